/*
 * Drives the NewStockNotifier preference screen under Robolectric, each test starting from empty
 * preferences unless it writes some first. Clicks go through click(), which drains the main looper
 * so dialogs and listeners have run; the one daily alarm is then read back from ShadowAlarmManager
 * by assertDailyAlarmAt. The last test skips the screen and sends BOOT_COMPLETED, so the app's
 * receiver must rebuild the alarm from the saved preferences alone.
 */
package com.zaltadex.tools.newstocknotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The settings screen, its daily alarm, and the reboot. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

	private NewStockNotifier open() {
		// setup() takes the activity through create, start and resume, so the first-run pick, the
		// summaries and the alarm are in place when it returns.
		return Robolectric.buildActivity(NewStockNotifier.class).setup().get();
	}

	private void click(NewStockNotifier screen, String key) {
		screen.findPreference(key).performClick(screen.getPreferenceScreen());
		// Dialogs and preference-change work may be posted to the main looper; idling runs them
		// before the test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The one alarm set, checked to fire daily at the given time, within the next day. */
	private ShadowAlarmManager.ScheduledAlarm assertDailyAlarmAt(String time) {
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertEquals(time, new SimpleDateFormat("HH:mm").format(new Date(alarm.getTriggerAtMs())));
		long now = System.currentTimeMillis();
		// Strictly after now and at most a day ahead: at 10:00 a saved 07:05 must fire tomorrow at
		// 07:05, while 23:59 fires later today.
		assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
		return alarm;
	}

	@Test
	public void firstRunPicksMorningTimeShowsItAndSetsTheAlarmForIt() {
		NewStockNotifier screen = open();
		String time = prefs.getString("NotifyTime", null);
		// First run chooses a time between 05:00 and 09:59 and saves it; the assertion message
		// shows the value when it doesn't match.
		assertTrue(time, time.matches("0[5-9]:[0-5][0-9]"));
		ShadowAlarmManager.ScheduledAlarm alarm = assertDailyAlarmAt(time);
		assertEquals(time, screen.findPreference("NotifyTime").getSummary());
		// The NotifyEnable summary gives the next trigger's date and time, so it must agree with
		// the alarm itself.
		assertEquals("下次提醒时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(alarm.getTriggerAtMs())),
				screen.findPreference("NotifyEnable").getSummary());
		// Days ahead is 3 when nothing is saved.
		assertEquals("提前3天", screen.findPreference("NotifyBTime").getSummary());
	}

	@Test
	public void notifyEnableOffCancelsTheAlarmAndOnSetsItAgain() {
		// With FirstRun false the screen opens as on a later start and must keep the saved 23:59.
		prefs.edit().putString("NotifyTime", "23:59").putBoolean("FirstRun", false).commit();
		NewStockNotifier screen = open();
		click(screen, "NotifyEnable");
		assertFalse(((CheckBoxPreference) screen.findPreference("NotifyEnable")).isChecked());
		// Every setting that depends on notifying is disabled while it is off.
		for (String key : new String[] {"NotifyTime", "ShengouEnable", "JiedongEnable", "ShangshiEnable", "NotifyNow"}) {
			assertFalse(key, screen.findPreference(key).isEnabled());
		}
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		click(screen, "NotifyEnable");
		assertTrue(screen.findPreference("NotifyNow").isEnabled());
		assertDailyAlarmAt("23:59");
	}

	@Test
	public void timePickerOpensAtSavedTimeAndMovesTheAlarm() {
		prefs.edit().putString("NotifyTime", "07:05").putBoolean("FirstRun", false).commit();
		NewStockNotifier screen = open();
		click(screen, "NotifyTime");
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The picker opens on the saved hour and minute, in 24-hour form.
		assertEquals(7, shadowOf(picker).getHourOfDay());
		assertEquals(5, shadowOf(picker).getMinute());
		assertTrue(shadowOf(picker).getIs24HourView());

		// updateTime sets the wheels as a user would; the positive button then saves, shows and
		// reschedules 23:58.
		picker.updateTime(23, 58);
		picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
		assertEquals("23:58", prefs.getString("NotifyTime", null));
		assertEquals("23:58", screen.findPreference("NotifyTime").getSummary());
		// Only the end is checked because the date part depends on whether 23:58 has passed today.
		assertTrue(screen.findPreference("NotifyEnable").getSummary().toString().endsWith(" 23:58"));
		assertDailyAlarmAt("23:58");
	}

	@Test
	public void daysAheadEntryIsSavedAndShown() {
		NewStockNotifier screen = open();
		click(screen, "NotifyBTime");
		// Index 4 is the fifth entry; it saves the string "5" and the summary follows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5", prefs.getString("NotifyBTime", null));
		assertEquals("提前5天", screen.findPreference("NotifyBTime").getSummary());
	}

	@Test
	public void notifyNowRunsTheCheckAndNoSiteGivesTheNoDataNotice() {
		// No site is served in this test, so the fetch fails; with AsyncTask work inline the
		// resulting notice is already posted when click returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		click(open(), "NotifyNow");
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		assertEquals(1, shadowOf(manager).size());
		// The one notice has id 0, apart from the daily notices' 1 to 3, and a tap on it opens
		// AboutActivity.
		Intent intent = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void helpOpensTheHelpPage() throws Exception {
		NewStockNotifier screen = open();
		click(screen, "Help");
		// Help starts another activity instead of showing the page itself; its intent is then used
		// to build HelpActivity.
		Intent started = shadowOf(screen).getNextStartedActivity();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started).setup().get();
		WebView page = (WebView) help.findViewById(R.id.helpWebView);
		assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
		// Also checks that the asset exists and holds the help text, read as UTF-8.
		assertTrue(new String(help.getAssets().open("help.html").readAllBytes(), "UTF-8").contains("提醒时间"));
	}

	@Test
	public void aboutShowsNameAndVersion() {
		NewStockNotifier screen = open();
		click(screen, "About");
		Intent started = shadowOf(screen).getNextStartedActivity();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
		// App name and versionName joined by one space, as AboutActivity builds it.
		assertEquals("新股提醒 1.0", ((TextView) about.findViewById(R.id.appFullName)).getText().toString());
	}

	@Test
	public void rebootSetsTheAlarmForTomorrowWhenTodaysTimeHasPassedAndNoneWhenOff() {
		// Neither FirstRun nor NotifyEnable is saved: the receiver reads NotifyTime alone and
		// treats notifying as on.
		prefs.edit().putString("NotifyTime", "00:00").commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// By any moment the test runs, today's 00:00 is past, so the alarm must be tomorrow's
		// midnight: one day after today's start, within under a second.
		long fromToday = assertDailyAlarmAt("00:00").getTriggerAtMs() - DateUtil.getStart(new Date()).getTime();
		assertTrue(fromToday >= AlarmManager.INTERVAL_DAY && fromToday < AlarmManager.INTERVAL_DAY + 1000);

		// getNextScheduledAlarm removes the alarm from the shadow's list, so the check below sees
		// only what the second broadcast sets.
		alarms.getNextScheduledAlarm();
		prefs.edit().putBoolean("NotifyEnable", false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(alarms.peekNextScheduledAlarm());
	}
}
