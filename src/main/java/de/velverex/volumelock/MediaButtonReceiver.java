/*
 * Keeps the music, notification and alarm volumes from being changed while a freeze condition
 * holds, and can cap them at a percent of each stream's maximum. Every onReceive fetches fresh
 * system service handles and runs one pass of onVolChange; MainActivity also calls it directly
 * with a null intent, which works because the intent is never read. A pass snapshots the three
 * volumes, then either puts back the levels saved in shared preferences or limits and saves the
 * current ones. Each volume actually changed adds one to VOLUME_COUNTER, which the settings screen
 * displays.
 */
package de.velverex.volumelock;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;

public class MediaButtonReceiver extends BroadcastReceiver {

	/**
	 * Preference keys for the saved reference levels, written by storeLockVolume and read back by
	 * restoreLockVolume.
	 */
	static final String LOCKED_VOLUME_ALARM = "lockedVolAlarm";
	static final String LOCKED_VOLUME_NOTIFICATION = "lockedVolNotification";
	static final String LOCKED_VOLUME_MUSIC = "lockedVolMusic";
	/**
	 * Public because MainActivity reads it for the donate summary.
	 */
	public static final String VOLUME_COUNTER = "volCounter";

	private AudioManager mAudioManager;
	private SharedPreferences prefs;
	private PowerManager mPowerManager;
	private KeyguardManager mKeyguardManager;

	/**
	 * Per-pass state: the fields are filled anew on every onReceive, so nothing carries over
	 * between broadcasts except through prefs.
	 */
	private int currentVolMusic;
	private int currentVolNotification;
	private int currentVolAlarm;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);

		mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		this.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		onVolChange();
	}

	/**
	 * Volumes are read once at the start. Both store and restore compare against these snapshots,
	 * and limiting lowers a snapshot to the volume it sets, so the limited volume is stored.
	 */
	private void onVolChange() {
		this.currentVolMusic = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		this.currentVolNotification = mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		this.currentVolAlarm = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);

		boolean alwaysOff = prefs.getBoolean("AlwaysOff", false);
		boolean onlyWhenScreenOff = prefs.getBoolean("OnlyScreenOff", false);
		boolean onlyWhenScreenLocked = prefs.getBoolean("OnlyScreenLocked", false);

		boolean limitVolume = prefs.getBoolean("LimitVolume", false);

		// Freeze modes are tested in this order. When one applies, the saved levels win and
		// storeLockVolume is not reached, so the reference stays at the value from before the
		// freeze.
		if (alwaysOff) {
			restoreLockVolume();
		} else if (onlyWhenScreenOff && !mPowerManager.isScreenOn()) {
			restoreLockVolume();
		} else if (onlyWhenScreenLocked && mKeyguardManager.isKeyguardLocked()) {
			restoreLockVolume();
		} else {
			// only execute if we don't restore volume

			// only manipulate volume, if feature is enabled
			if (limitVolume) {
				boolean onlyIfHeadphones = prefs.getBoolean("LimitVolumeHeadphones", false);

				// only limit volume if headphones plugged
				if (onlyIfHeadphones) {
					// Either a wired headset or Bluetooth A2DP output counts as headphones; with
					// neither, the volume is saved without limiting.
					if (mAudioManager.isWiredHeadsetOn() || mAudioManager.isBluetoothA2dpOn()) {
						limitVolume();
					}
				} else {
					limitVolume();
				}
			}

			// Runs after limiting, so the capped levels become the new reference.
			storeLockVolume();
		}
	}

	private void storeLockVolume() {
		SharedPreferences.Editor e = prefs.edit();
		e.putInt(LOCKED_VOLUME_MUSIC, this.currentVolMusic);
		e.putInt(LOCKED_VOLUME_NOTIFICATION, this.currentVolNotification);
		e.putInt(LOCKED_VOLUME_ALARM, this.currentVolAlarm);
		e.commit();
	}

	private void restoreLockVolume() {
		// -10 marks a key that has never been written, since real stream volumes are never
		// negative.
		int lockedVolumeMusic = prefs.getInt(LOCKED_VOLUME_MUSIC, -10);
		int lockedVolumeNotification = prefs.getInt(LOCKED_VOLUME_NOTIFICATION, -10);
		int lockedVolumeAlarm = prefs.getInt(LOCKED_VOLUME_ALARM, -10);

		if (lockedVolumeAlarm == -10 || lockedVolumeNotification == -10 || lockedVolumeAlarm == -10) {
			// saved volume could not get resolved, store current instead
			storeLockVolume();
			return;
		}

		// By default only music is restored; notification and alarm must be switched on in
		// settings.
		boolean streamMusic = prefs.getBoolean("StreamMusic", true);
		boolean streamNotification = prefs.getBoolean("StreamNotification", false);
		boolean streamAlarm = prefs.getBoolean("StreamAlarm", false);

		int volCounter = prefs.getInt(VOLUME_COUNTER, 0);

		// A stream is set only when it differs from the saved level, so the counter counts real
		// corrections; e.g. music saved at 8 and now at 12 is set back to 8 and the counter rises
		// by one.
		if (streamMusic && this.currentVolMusic != lockedVolumeMusic) {
			this.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, lockedVolumeMusic, AudioManager.FLAG_ALLOW_RINGER_MODES);
			volCounter++;
		}

		if (streamNotification && this.currentVolNotification != lockedVolumeNotification) {
			this.mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, lockedVolumeNotification, AudioManager.FLAG_ALLOW_RINGER_MODES);
			volCounter++;
		}

		if (streamAlarm && this.currentVolAlarm != lockedVolumeAlarm) {
			this.mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, lockedVolumeAlarm, AudioManager.FLAG_ALLOW_RINGER_MODES);
			volCounter++;
		}

		// The counter is written back even when no stream was changed.
		SharedPreferences.Editor e = prefs.edit();
		e.putInt(VOLUME_COUNTER, volCounter);
		e.commit();
	}

	private void limitVolume() {
		int volCounter = prefs.getInt(VOLUME_COUNTER, 0);

		// Turns the stored integer percent into a fraction, e.g. 75 becomes 0.75.
		float limitVolume = (prefs.getInt("LimitVolumeLevel", 75) / 100f);

		boolean streamMusic = prefs.getBoolean("StreamMusic", true);
		boolean streamNotification = prefs.getBoolean("StreamNotification", false);
		boolean streamAlarm = prefs.getBoolean("StreamAlarm", false);

		// The cast truncates toward zero: a music maximum of 15 at 75% gives 11.25, so the cap is
		// 11.
		int limitStreamMusic = (int) (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * limitVolume);
		int limitStreamNotification = (int) (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) * limitVolume);
		int limitStreamAlarm = (int) (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * limitVolume);

		// Only lowers volume, so a stream at or below its cap is left alone. Updating the snapshot
		// lets storeLockVolume save the capped level rather than the one read at the start.
		if (streamMusic && this.currentVolMusic > limitStreamMusic) {
			this.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, limitStreamMusic, AudioManager.FLAG_ALLOW_RINGER_MODES);
			this.currentVolMusic = limitStreamMusic;
			volCounter++;
		}

		if (streamNotification && this.currentVolNotification > limitStreamNotification) {
			this.mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, limitStreamNotification, AudioManager.FLAG_ALLOW_RINGER_MODES);
			this.currentVolNotification = limitStreamNotification;
			volCounter++;
		}

		if (streamAlarm && this.currentVolAlarm > limitStreamAlarm) {
			this.mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, limitStreamAlarm, AudioManager.FLAG_ALLOW_RINGER_MODES);
			this.currentVolAlarm = limitStreamAlarm;
			volCounter++;
		}

		SharedPreferences.Editor e = prefs.edit();
		e.putInt(VOLUME_COUNTER, volCounter);
		e.commit();
	}
}
