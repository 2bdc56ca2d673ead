/*
 * Robolectric tests for the reaction to volume changes: each case picks a lock mode in the default
 * prefs, then calls volumeChanged and checks whether the new music level was kept or put back.
 * volumeChanged sets the level, broadcasts the system volume-change action, idles the looper so
 * the receiver runs, and reads the result.
 */
package de.velverex.volumelock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MediaButtonReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	/** Sets the music volume, then sends the broadcast Android sends on each volume change. */
	private int volumeChanged(int music) {
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, music, 0);
		app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
		// Broadcast delivery is queued on the main looper; without idling, the volume would be
		// read before the receiver ran.
		ShadowLooper.idleMainLooper();
		return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Test
	public void lockAlwaysStoresFirstThenPutsEnabledStreamsBack() {
		prefs.edit().putBoolean("AlwaysOff", true).commit();
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 3, 0);
		// With nothing stored yet, the first change is kept and becomes the locked music level.
		assertEquals(5, volumeChanged(5));
		assertEquals(5, prefs.getInt(MediaButtonReceiver.LOCKED_VOLUME_MUSIC, -1));

		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 7, 0);
		// 9 is put back to the stored 5, while notification keeps its new 7.
		assertEquals(5, volumeChanged(9));
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		assertEquals(1, prefs.getInt(MediaButtonReceiver.VOLUME_COUNTER, 0));
	}

	@Test
	public void screenOffAndScreenLockedLockOnlyWhileTheyHold() {
		prefs.edit().putBoolean("OnlyScreenOff", true).commit();
		volumeChanged(5);
		assertEquals(8, volumeChanged(8));
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		// With the screen now off, 2 is reverted to 8, the level last accepted while it was on.
		assertEquals(8, volumeChanged(2));

		prefs.edit().putBoolean("OnlyScreenOff", false).putBoolean("OnlyScreenLocked", true).commit();
		// The screen is still off, but this mode looks at the keyguard, so 2 is kept until it
		// locks.
		assertEquals(2, volumeChanged(2));
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
		assertEquals(2, volumeChanged(12));
	}

	@Test
	public void limiterWithHeadphonesOnlyLowersMusicWhileHeadsetIsIn() {
		prefs.edit().putBoolean("LimitVolume", true).putBoolean("LimitVolumeHeadphones", true).commit();
		assertEquals(15, volumeChanged(15));
		audio.setWiredHeadsetOn(true);
		// 15 drops to 11, which is 75% of 15 cut to a whole step; 4 is below that and stays.
		assertEquals(11, volumeChanged(15));
		assertEquals(11, prefs.getInt(MediaButtonReceiver.LOCKED_VOLUME_MUSIC, -1));
		assertEquals(4, volumeChanged(4));
	}
}
