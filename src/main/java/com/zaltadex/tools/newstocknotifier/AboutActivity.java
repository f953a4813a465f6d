/*
 * Fills the About screen: the app name from resources, then a space and the installed package's
 * versionName, goes into appFullName; if the package lookup throws, the trace is printed and only
 * the bare name is shown.
 */
package com.zaltadex.tools.newstocknotifier;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name and version. admogo_layout is the ad area, left empty.
 */
public class AboutActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		String name = getResources().getString(R.string.app_name);
		try {
			name += " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.appFullName)).setText(name);
	}
}
