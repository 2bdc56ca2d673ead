/*
 * A test with no asserts that builds the settings activity and prints its title and every
 * preference, one line each, to standard output.
 */
package de.velverex.volumelock;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: opens MainActivity as Android does and prints what the settings screen shows. */
@RunWith(RobolectricTestRunner.class)
public class ShowSettings {

	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println(activity.getTitle());
		print(activity.getPreferenceScreen(), "");
	}

	/**
	 * Walks the tree depth-first, indenting each nested group two more spaces. Checkbox rows add
	 * their checked and enabled state, and rows with no summary print the title alone.
	 */
	private static void print(PreferenceGroup group, String indent) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			String line = indent + p.getTitle() + (p.getSummary() == null ? "" : " - " + p.getSummary());
			if (p instanceof CheckBoxPreference) {
				line += " [" + (((CheckBoxPreference) p).isChecked() ? "checked" : "unchecked") + ", "
						+ (p.isEnabled() ? "enabled" : "disabled") + "]";
			}
			System.out.println(line);
			if (p instanceof PreferenceGroup) {
				print((PreferenceGroup) p, indent + "  ");
			}
		}
	}
}
