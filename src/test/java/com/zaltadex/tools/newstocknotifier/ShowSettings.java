/*
 * Opens the settings screen the way a launcher would, through the package manager's launch intent,
 * and prints it to standard output. The output is the title and the launched class name, then one
 * line per preference with its title, its summary if any and a disabled mark, nested groups
 * indented two spaces deeper. It asserts nothing; it fails only if the activity can't be built.
 */
package com.zaltadex.tools.newstocknotifier;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (see README): creates the launcher activity as Android would and prints the settings
 * screen. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowSettings {
	@Test
	public void show() {
		// The launch intent resolves to the activity the manifest marks for the launcher, so the
		// printed class name shows which one Android starts.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		NewStockNotifier screen = Robolectric.buildActivity(NewStockNotifier.class, launch).setup().get();
		System.out.println("== " + screen.getTitle() + " (" + launch.getComponent().getClassName() + ") ==");
		print(screen.getPreferenceScreen(), "");
	}

	private void print(PreferenceGroup group, String indent) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			// Groups are never marked disabled; only leaf preferences are.
			System.out.println(indent + p.getTitle() + (p.getSummary() == null ? "" : " | " + p.getSummary())
					+ (p instanceof PreferenceGroup || p.isEnabled() ? "" : " (disabled)"));
			if (p instanceof PreferenceGroup) {
				print((PreferenceGroup) p, indent + "  ");
			}
		}
	}
}
