/*
 * Shows the app's settings screen from the preferences XML and keeps its checkboxes consistent
 * with each other. Click listeners make the three freeze modes AlwaysOff, OnlyScreenOff and
 * OnlyScreenLocked mutually exclusive, and ticking LimitVolume opens a slider dialog whose
 * confirmed percent is saved under LimitVolumeLevel. Summaries are filled from the same shared
 * preferences that MediaButtonReceiver reads and writes, including the count of volume corrections
 * it keeps under VOLUME_COUNTER. Confirming the dialog runs one receiver pass at once, so the new
 * limit applies without waiting for a broadcast.
 */
package de.velverex.volumelock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class MainActivity extends PreferenceActivity {

	/**
	 * Default shared preferences, set in onCreate and later used by showVolumeLimitDialog; this is
	 * the same store MediaButtonReceiver uses, so every key string here must match the receiver's
	 * keys.
	 */
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		Preference prefDonate = getPreferenceScreen().findPreference("Donate");

		final CheckBoxPreference prefAlwaysOff = (CheckBoxPreference) getPreferenceScreen().findPreference("AlwaysOff");
		final CheckBoxPreference prefScreenOff = (CheckBoxPreference) getPreferenceScreen().findPreference("OnlyScreenOff");
		final CheckBoxPreference prefScreenLocked = (CheckBoxPreference) getPreferenceScreen().findPreference("OnlyScreenLocked");
		final CheckBoxPreference prefLimitVolume = (CheckBoxPreference) getPreferenceScreen().findPreference("LimitVolume");
		final CheckBoxPreference prefLimitVolumeHeadphones = (CheckBoxPreference) getPreferenceScreen().findPreference("LimitVolumeHeadphones");

		// set dynamic value in summary for Volume Limiter
		int percent = prefs.getInt("LimitVolumeLevel", 75);
		// 75 is the fallback level; it must agree with the defaults in showVolumeLimitDialog and
		// MediaButtonReceiver.limitVolume, or the summary would show a different percent than the
		// one applied.
		prefLimitVolume.setSummary(getString(R.string.pref_limit_volume_summary, percent));

		int counter = prefs.getInt(MediaButtonReceiver.VOLUME_COUNTER, 0);
		prefDonate.setSummary(getString(R.string.pref_donate_summary, counter));

		// The headphones option only matters while limiting is on; after this it is enabled again
		// only when the limit dialog is confirmed.
		if (!prefLimitVolume.isChecked()) {
			prefLimitVolumeHeadphones.setEnabled(false);
		}

		// listeners

		prefAlwaysOff.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			// Preference flips the checkbox before calling this listener, so isChecked already
			// holds the new state; returning false lets the normal click handling continue.
			public boolean onPreferenceClick(Preference preference) {
				// Ticking one freeze mode clears the other two, while unticking it just leaves all
				// three off.
				if (prefAlwaysOff.isChecked()) {
					prefScreenOff.setChecked(false);
					prefScreenLocked.setChecked(false);
				}
				return false;
			}
		});

		prefScreenOff.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				if (prefScreenOff.isChecked()) {
					prefAlwaysOff.setChecked(false);
					prefScreenLocked.setChecked(false);
				}
				return false;
			}
		});

		prefScreenLocked.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				if (prefScreenLocked.isChecked()) {
					prefAlwaysOff.setChecked(false);
					prefScreenOff.setChecked(false);
				}
				return false;
			}
		});

		prefLimitVolume.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {

				// A fresh tick first asks for the level; cancelling the dialog unticks the box
				// again.
				if (prefLimitVolume.isChecked()) {
					showVolumeLimitDialog();
				} else {
					prefLimitVolumeHeadphones.setEnabled(false);
				}
				return false;
			}
		});
	}

	/**
	 * Opens a dialog whose slider starts at the stored level. Only the positive button saves
	 * anything, while the negative button and a cancel both untick LimitVolume, so the checkbox is
	 * not left on with an unconfirmed level.
	 */
	private void showVolumeLimitDialog() {
		final CheckBoxPreference prefLimitVolume = (CheckBoxPreference) getPreferenceScreen().findPreference("LimitVolume");
		final CheckBoxPreference prefLimitVolumeHeadphones = (CheckBoxPreference) getPreferenceScreen().findPreference("LimitVolumeHeadphones");
		final int currentPercent = prefs.getInt("LimitVolumeLevel", 75);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_limit_title);

		View dialog = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_limit, null);
		final TextView percent = dialog.findViewById(R.id.textViewDialogLimitPercent);
		final SeekBar slider = dialog.findViewById(R.id.seekBarDialogLimit);

		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The label follows every slider move, e.g. progress 60 shows "60%".
				percent.setText(progress + "%");
			}
		});

		builder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Summary, stored level and the headphones option are updated together so the
				// screen matches what the receiver will read.
				prefLimitVolume.setSummary(getString(R.string.pref_limit_volume_summary, slider.getProgress()));

				SharedPreferences.Editor e = prefs.edit();
				e.putInt("LimitVolumeLevel", slider.getProgress());
				// commit writes synchronously, so the receiver pass started just below already
				// sees the new level.
				e.commit();

				prefLimitVolumeHeadphones.setEnabled(true);

				// first run
				new MediaButtonReceiver().onReceive(getApplicationContext(), null);
			}
		});

		builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				prefLimitVolume.setChecked(false);
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				prefLimitVolume.setChecked(false);
			}
		});

		// Set after the change listener is attached, so the listener can fill the label from the
		// stored value.
		slider.setProgress(currentPercent);
		builder.setView(dialog);
		builder.create().show();
	}
}
