/*
 * Robolectric tests that work the settings activity as a user would, through its preference rows
 * and its limit dialog, then check both the widgets and the default shared preferences. Values
 * written to prefs before open() show on the built screen. tap and press idle the main looper
 * after each click, so work the activity posts has run before the asserts.
 */
package de.velverex.volumelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private MainActivity activity;

	private void open() {
		// setup() takes the activity through create, start and resume, so the preference screen
		// and its list exist before box or tap look anything up.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private CheckBoxPreference box(String key) {
		return (CheckBoxPreference) activity.getPreferenceScreen().findPreference(key);
	}

	/** Taps the row of the given preference, as a user does. */
	private void tap(String key) {
		Preference preference = activity.getPreferenceScreen().findPreference(key);
		ListAdapter adapter = activity.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == preference) {
				// The screen's own item handler, given the row's position and id, runs the same
				// path as a real click, so checkboxes toggle and the limit row opens its dialog.
				activity.getPreferenceScreen().onItemClick(activity.getListView(), null, i, adapter.getItemId(i));
			}
		}
		ShadowLooper.idleMainLooper();
	}

	private void press(int button) {
		// Acts on the most recently shown dialog, so it must come after the tap that opened it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void screenShowsLimitAndCounterWithHeadphonesOffWhileLimiterIsOff() {
		// Written before open(), so the Donate summary shows 3. The other asserts check the
		// defaults: a limit of 75 and a checked music stream. The headphone row is disabled while
		// the limiter is off.
		prefs.edit().putInt(MediaButtonReceiver.VOLUME_COUNTER, 3).commit();
		open();
		assertEquals(app.getString(R.string.pref_limit_volume_summary, 75), box("LimitVolume").getSummary());
		assertEquals(app.getString(R.string.pref_donate_summary, 3),
				activity.getPreferenceScreen().findPreference("Donate").getSummary());
		assertFalse(box("LimitVolumeHeadphones").isEnabled());
		assertTrue(box("StreamMusic").isChecked());
	}

	@Test
	public void lockModesStayExclusive() {
		open();
		tap("AlwaysOff");
		tap("OnlyScreenOff");
		assertTrue(box("OnlyScreenOff").isChecked());
		// The default of true would make this fail if the key were never written, so it proves
		// AlwaysOff was stored as false.
		assertFalse(prefs.getBoolean("AlwaysOff", true));
		tap("OnlyScreenLocked");
		assertFalse(box("OnlyScreenOff").isChecked());
		tap("AlwaysOff");
		assertFalse(box("OnlyScreenLocked").isChecked());
		assertTrue(prefs.getBoolean("AlwaysOff", false));
	}

	@Test
	public void limiterDialogStoresLevelAndLimitsAtOnce() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
		prefs.edit().putInt("LimitVolumeLevel", 60).commit();
		open();
		tap("LimitVolume");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		SeekBar slider = (SeekBar) dialog.findViewById(R.id.seekBarDialogLimit);
		TextView label = (TextView) dialog.findViewById(R.id.textViewDialogLimitPercent);
		// The slider and label start from the stored level 60, and moving the slider updates the
		// label at once, before any button is pressed.
		assertEquals(60, slider.getProgress());
		assertEquals("60%", label.getText().toString());
		slider.setProgress(40);
		assertEquals("40%", label.getText().toString());

		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(40, prefs.getInt("LimitVolumeLevel", 0));
		assertEquals(app.getString(R.string.pref_limit_volume_summary, 40), box("LimitVolume").getSummary());
		assertTrue(box("LimitVolumeHeadphones").isEnabled());
		// 6 is 40% of the 15 set above. Accepting the dialog stores the level and lowers music
		// straight away, without waiting for a volume change.
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		tap("LimitVolume");
		assertFalse(box("LimitVolumeHeadphones").isEnabled());
	}

	@Test
	public void cancellingTheDialogTurnsTheLimiterOff() {
		open();
		tap("LimitVolume");
		// Cancel leaves the limiter unchecked on screen and in prefs; the default of true in the
		// read proves false was written.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(box("LimitVolume").isChecked());
		assertFalse(prefs.getBoolean("LimitVolume", true));
	}
}
