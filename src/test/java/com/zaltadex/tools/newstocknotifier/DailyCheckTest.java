/*
 * Runs the whole daily check under Robolectric: each test serves the rows below on one listing
 * site, lets NotifyUtil schedule its alarm, fires that alarm and drains the main looper, then
 * reads the posted notifications. Ids 1, 2 and 3 carry the subscription, result and listing
 * notices. Each tap intent holds a type and a NotifyResult, which list() unpacks and
 * ShowNotifierActivity shows. Preferences written before runCheckServing change which notices
 * appear and how many days ahead count.
 */
package com.zaltadex.tools.newstocknotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sites.ListingSites;

/** The daily check, fired by its alarm, against the stand-in sites, and the list. */
@RunWith(RobolectricTestRunner.class)
// Instrumented, the app reads Robolectric's clock, which stands still: the notices are built in one millisecond.
@Config(instrumentedPackages = "com.zaltadex.tools.newstocknotifier")
public class DailyCheckTest {
	/**
	 * Column names in the order each line of rows gives its values; ListingSites looks cells up by
	 * these names.
	 */
	private static final String HEAD = "gpdm,gpjc,sgdm,fxzs,fxj,fxsyl,sgrq,sgsx,djzj,zql,zqgbr,shrq";
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = app.getSystemService(NotificationManager.class);

	/**
	 * Today plus fromToday days in local time, written like a listing cell, so the rows keep their
	 * place relative to whenever the test runs.
	 */
	private static String day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, fromToday);
		return DateUtil.formatDate(c.getTime());
	}

	// With 3 days ahead: subscriptions 600001 and 600002, results 600001, listings 600002.
	private final List<String> rows = Arrays.asList(HEAD,
			"600001,甲股份,730001,5000,10.50,22.99," + day(0) + ",15000,123.4,0.45%," + day(2) + "," + day(5),
			"600002,乙科技,730002,3000,8.00,18.50," + day(3) + ",10000,98.7,0.30%,待定," + day(1),
			"600003,丙电子,730003,2000,6.00,15.00," + day(-1) + ",9000,50.0,0.20%," + day(4) + ",--");

	/**
	 * Starts one server per site number given; a site left out has nothing listening, which is how
	 * a test takes the first site down.
	 */
	private void runCheckServing(int... sites) throws Exception {
		List<HttpServer> servers = new ArrayList<>();
		try {
			for (int site : sites) {
				servers.add(ListingSites.serve(site, rows));
			}
			// AsyncTask work then runs on the calling thread, so a fetch the alarm starts finishes
			// within fireAlarm instead of waiting on a background executor.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			NotifyUtil.startNotify(app);
			ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
			// The alarm startNotify has just set is the only one scheduled; firing it sends its
			// PendingIntent as the system would at the set time.
			alarms.fireAlarm(alarms.peekNextScheduledAlarm());
			// Runs any main-thread work still queued before the test reads the notifications.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Stopped in finally so port 80 on those addresses is free for the next test even when
			// the check throws.
			for (HttpServer server : servers) {
				server.stop(0);
			}
		}
	}

	private String text(int id) {
		return shadowOf(manager).getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private Intent tapIntent(int id) {
		return shadowOf(shadowOf(manager).getNotification(id).contentIntent).getSavedIntent();
	}

	/**
	 * Checks the tap intent's type first, then picks the NotifyResult list that type stands for: 1
	 * the subscription dates (sgrq), 2 the result dates (zqgbr), anything else the listing dates
	 * (shrq).
	 */
	private static List<NotifyData> list(Intent intent, int type) {
		assertEquals(type, intent.getIntExtra("com.zaltadex.tools.newstocknotifier.type", 0));
		NotifyResult result = (NotifyResult) intent.getSerializableExtra("com.zaltadex.tools.newstocknotifier.data");
		return type == 1 ? result.getSgrqData() : type == 2 ? result.getZqgbrData() : result.getShrqData();
	}

	/**
	 * Joins the getters in HEAD's order so a parsed row compares with a whole CSV line;
	 * String.join writes a null field as "null".
	 */
	private static String fields(NotifyData d) {
		return String.join(",", d.getGpdm(), d.getGpjc(), d.getSgdm(), d.getFxzs(), d.getFxj(), d.getFxsyl(),
				d.getSgrq(), d.getSgsx(), d.getDjzj(), d.getZql(), d.getZqgbr(), d.getShrq());
	}

	@Test
	public void firstSiteRowsInTheWindowNotifyEachEnabledKind() throws Exception {
		// Turning JiedongEnable off suppresses notice 2 only; the other two kinds stay on by
		// default.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("JiedongEnable", false).commit();
		runCheckServing(1);
		// With 3 days ahead the window runs from today to today+3 inclusive: 600002's subscription
		// on day 3 still counts, while 600003's on day -1 and 600001's listing on day 5 fall
		// outside.
		assertEquals(2, shadowOf(manager).size());
		assertEquals("近期有2只新股申购", text(1));
		assertNull(shadowOf(manager).getNotification(2));
		assertEquals("近期有1只新股上市", text(3));
		List<NotifyData> subscriptions = list(tapIntent(1), 1);
		// The first site has no frozen-funds (djzj) column.
		assertEquals(rows.get(1).replace("123.4", "null"), fields(subscriptions.get(0)));
		// Rows keep their CSV order inside the NotifyResult.
		assertEquals("600002", subscriptions.get(1).getGpdm());
		// The list shows the last row first; a tap on it must get that row.
		ShowNotifierActivity shown = Robolectric.buildActivity(ShowNotifierActivity.class, tapIntent(1)).setup().get();
		assertEquals("600002", ((NotifyData) shown.getListView().getItemAtPosition(0)).getGpdm());
		assertEquals("600002", list(tapIntent(3), 3).get(0).getGpdm());
	}

	@Test
	public void secondSiteIsReadWhenTheFirstIsDown() throws Exception {
		// Nothing listens for the first site, so the check must fall back to the second, whose
		// page also carries djzj; every field then matches its CSV line exactly.
		runCheckServing(2);
		assertEquals("近期有2只新股申购", text(1));
		// Result notice: 600001 on day 2 counts, 600003 on day 4 is one day past the window and
		// 600002's 待定 is no date.
		assertEquals("近期有1只新股公布中签结果", text(2));
		assertEquals("近期有1只新股上市", text(3));
		List<NotifyData> subscriptions = list(tapIntent(1), 1);
		assertEquals(rows.get(1), fields(subscriptions.get(0)));
		assertEquals(rows.get(2), fields(subscriptions.get(1)));
		assertEquals("600001", list(tapIntent(2), 2).get(0).getGpdm());
	}

	@Test
	public void notificationOpensItsListWithTodaysRowsTintedAndEmptyListSaysNoData() throws Exception {
		// One day ahead: subscriptions 600001 (today), no results, listings 600002 (tomorrow).
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("NotifyBTime", "1").commit();
		runCheckServing(1);

		ShowNotifierActivity subscriptions = Robolectric.buildActivity(ShowNotifierActivity.class, tapIntent(1)).setup().get();
		assertEquals("新股申购提醒", ((TextView) subscriptions.findViewById(R.id.notify_title)).getText().toString());
		assertEquals(1, subscriptions.getListAdapter().getCount());
		View row = subscriptions.getListAdapter().getView(0, null, subscriptions.getListView());
		assertEquals("甲股份", ((TextView) row.findViewById(R.id.gpjc)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.sgrq)).getText().toString().matches(day(0) + " 周[日一二三四五六]"));
		// A row dated today gets this background; the listing row below, dated tomorrow, gets
		// none.
		assertEquals(0xff300808, ((ColorDrawable) row.getBackground()).getColor());
		// Opening the subscription list has cancelled notification 1.
		assertNull(shadowOf(manager).getNotification(1));

		ShowNotifierActivity listings = Robolectric.buildActivity(ShowNotifierActivity.class, tapIntent(3)).setup().get();
		assertNull(listings.getListAdapter().getView(0, null, listings.getListView()).getBackground());

		// Notice 2 is posted even with no row in the window, since tapIntent(2) would fail on a
		// missing notification; its list opens empty and shows the empty view.
		ShowNotifierActivity results = Robolectric.buildActivity(ShowNotifierActivity.class, tapIntent(2)).setup().get();
		assertEquals(0, results.getListAdapter().getCount());
		TextView empty = (TextView) results.getListView().getEmptyView();
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("没有数据", empty.getText().toString());
	}
}
