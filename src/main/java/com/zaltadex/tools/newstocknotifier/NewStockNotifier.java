/*
 * A settings screen for daily stock notices. It loads the preference XML, caches its items in
 * fields and enables or disables the dependent items from the NotifyEnable flag. On the first run
 * it stores a generated NotifyTime before it registers as the change listener, so that write never
 * reaches onSharedPreferenceChanged. Changes to NotifyEnable start or cancel the notification
 * through NotifyUtil. The notify-time item opens a 24-hour time picker, and onTimeSet saves the
 * chosen time and reschedules. Item summaries are refreshed recursively from the stored values.
 */
package com.zaltadex.tools.newstocknotifier;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.TimePicker;

import com.admogo.AdMogoManager;
import com.mobclick.android.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NewStockNotifier extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,TimePickerDialog.OnTimeSetListener{
	private final static int DIALOG_TIMEPICKER = 0;
	private SharedPreferences sharedPreferences;
	private CheckBoxPreference notifyEnablePref;
	private Preference shengouEnablePref;
	private Preference jiedongEnablePref;
	private Preference shangshiEnablePref;
	private Preference notifyTimePref;
	private Preference helpPref;
	private Preference aboutPref;
	private Preference notifyNowPref;
	
	/**
	 * Cached "HH:mm" copy of the stored notify time, read by the summary and the time dialogs;
	 * onTimeSet assigns it before it saves, so the listener sees the new value.
	 */
	private String notifyTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置偏好文件
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// 装入配置界面XML
		addPreferencesFromResource(R.xml.preferences);
		
		notifyTimePref = findPreference("NotifyTime");
		helpPref = findPreference("Help");
		aboutPref = findPreference("About");
		shengouEnablePref = findPreference("ShengouEnable");
		jiedongEnablePref = findPreference("JiedongEnable");
		shangshiEnablePref = findPreference("ShangshiEnable");
		notifyEnablePref = (CheckBoxPreference)findPreference("NotifyEnable");
		notifyNowPref = findPreference("NotifyNow");
		
		// 设置各配置是否可用。
		boolean notifyEnable = sharedPreferences.getBoolean("NotifyEnable", true);
		// The same five items are toggled in onSharedPreferenceChanged, so both places must list
		// the same preferences.
		notifyTimePref.setEnabled(notifyEnable);
		shengouEnablePref.setEnabled(notifyEnable);
		jiedongEnablePref.setEnabled(notifyEnable);
		shangshiEnablePref.setEnabled(notifyEnable);
		notifyNowPref.setEnabled(notifyEnable);
		
		// 初始化通知时间
		initDefaultNotifyTime();
		// Runs every time the screen is opened, not only after a setting changes, and after the
		// first-run time is stored, so the alarm is set for the time the screen shows.
		NotifyUtil.startNotify(this);
		
		// 取得通知时间
		notifyTime = sharedPreferences.getString("NotifyTime", "08:00");
		
		// 初始化配置。
		initSummaries(this.getPreferenceScreen()); 
		
		// 注册回调
		getPreferenceScreen().getSharedPreferences()	
        .registerOnSharedPreferenceChangeListener(this); 
	}

	/**
	 * 初始化默认通知时间
	 */
	private void initDefaultNotifyTime() {
		// 程序初次运行的时候。
		if(sharedPreferences.getBoolean("FirstRun", true)){
			// The hour is picked by the current milliseconds modulo 5 and the minute by the
			// milliseconds modulo 60; for example 1000123 gives index 3, "08", and minute 43, so
			// "08:43". Results always fall between 05:00 and 09:59.
			String[] h = {"05","06","07","08","09"};
			// 小时
			String nth = h[(int)(System.currentTimeMillis() % h.length)];
			// 分钟
			String ntm = String.format("%02d", System.currentTimeMillis() % 60);
			// 保存配置。
			// 通知时间
			sharedPreferences.edit().putString("NotifyTime", nth + ":" + ntm).commit();
			// 是否是第一次运行
			sharedPreferences.edit().putBoolean("FirstRun", false).commit();
		}
	}

	/**
	 * 递归初始化摘要
	 */
	private void initSummaries(PreferenceGroup  pg){  
	    // Walks nested groups depth first, so every leaf item on any sub-screen gets its summary
	    // set.
	    for(int i=0;i<pg.getPreferenceCount();++i){  
	        Preference p=pg.getPreference(i);  
	        if(p instanceof PreferenceGroup){  
	        	initSummaries((PreferenceGroup) p);  
	        }else{  
	        	setSummary(p);
	        }         
	    }  
	}
	
	/**
	 * 设置摘要
	 */
	private void setSummary(Preference pref) {
		
		// Only three kinds of item get a summary; when NotifyEnable is off, the checkbox keeps
		// whatever summary it already showed.
		if(pref.equals(notifyEnablePref)){
			boolean notifyEnable = sharedPreferences.getBoolean("NotifyEnable", true);
			if (notifyEnable) {
				notifyEnablePref.setSummary(getResources().getString(R.string.next_notify_time) + getNextNotifyStr());
			}
		} else if(pref.equals(notifyTimePref)){
			notifyTimePref.setSummary(notifyTime);
		} else if (pref instanceof ListPreference) {
			ListPreference listPref = (ListPreference) pref;
			pref.setSummary(listPref.getEntry());
		}
	}

	/**
	 * Expects NotifyTime as two-digit hour, colon, then minutes, because it parses the substrings
	 * at 0..2 and from 3.
	 */
	private String getNextNotifyStr() {
		long now = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		String notifyTime = sharedPreferences.getString("NotifyTime", NotifyUtil.DEFAULT_NOTIFY_TIME);
		
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(notifyTime.substring(0, 2)));
		c.set(Calendar.MINUTE, Integer.parseInt(notifyTime.substring(3)));
		c.set(Calendar.SECOND, 0);
		
		long notiTime = c.getTimeInMillis();
		// If today's time has already passed, the next notice is tomorrow; at 10:00 with "08:30"
		// stored, the result shows tomorrow's date followed by " 08:30".
		if(notiTime < now){
			notiTime += AlarmManager.INTERVAL_DAY;
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		return sdf.format(new Date(notiTime)) + " " + notifyTime;
	}

	// 响应界面改变事件
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		// Runs for each committed key, including the time written by onTimeSet; the dependent
		// items and the schedule are touched only for NotifyEnable.
		Preference pref = findPreference(key);
		// 更新摘要
		setSummary(pref);
		
		if(key.equals("NotifyEnable")){
			boolean notifyEnable = sp.getBoolean("NotifyEnable", true);
			notifyTimePref.setEnabled(notifyEnable);
			shengouEnablePref.setEnabled(notifyEnable);
			jiedongEnablePref.setEnabled(notifyEnable);
			shangshiEnablePref.setEnabled(notifyEnable);
			notifyNowPref.setEnabled(notifyEnable);
			if(notifyEnable){
				NotifyUtil.startNotify(this);
			}else{
				NotifyUtil.cancelNotify(this);
			}
		}
	}
	
	@Override
	public  Dialog onCreateDialog(int id){
		Dialog d = null;
		
		switch(id){
			case DIALOG_TIMEPICKER:
				// The last argument true makes the picker use 24-hour mode, matching the "HH:mm"
				// format that onTimeSet writes.
				d = new TimePickerDialog(this, 
					this, 
					Integer.parseInt(notifyTime.substring(0,2)), 
					Integer.parseInt(notifyTime.substring(3)), true);
				d.setTitle(getResources().getString(R.string.notify_time));
				break;
		}
		return d;
	}
	
	@Override
	public  void onPrepareDialog(int id,Dialog d){
		
		switch(id){
			case DIALOG_TIMEPICKER:
				TimePickerDialog timePicker = (TimePickerDialog)d;
				// Runs before each display of the dialog, so the picker shows the cached time even
				// if the dialog object is reused.
				timePicker.updateTime(Integer.parseInt(notifyTime.substring(0,2)), Integer.parseInt(notifyTime.substring(3)));
				break;
		}
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		
		if(preference == notifyTimePref){
			// Removing first forces onCreateDialog to build a new picker from the current
			// notifyTime.
			removeDialog(DIALOG_TIMEPICKER);
			showDialog(DIALOG_TIMEPICKER);
		}
		if(preference == notifyNowPref){
			// 发送广播消息
			Intent notiIntent= new Intent(this,NoticationReceiver.class);   
	        // The broadcast goes straight to NoticationReceiver, so the fetch and the notices
	        // happen now rather than at the scheduled time.
	        sendBroadcast(notiIntent);  
		} else if(preference == helpPref ){
			Intent intent = new Intent();
			intent.setClass(this, HelpActivity.class);
			startActivity(intent);
		} else if(preference == aboutPref ){
			Intent intent = new Intent();
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
		}
		
		// Returning false leaves the default handling in place, such as toggling checkboxes and
		// opening list dialogs.
		return false;
	}

	// 时间设置返回
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		notifyTime = String.format("%02d", hourOfDay)+":"+String.format("%02d", minute);
		sharedPreferences.edit().putString("NotifyTime", notifyTime).commit();
		
		// Refreshes every summary so that the next-notify text on the checkbox reflects the new
		// time.
		initSummaries(this.getPreferenceScreen());
		NotifyUtil.startNotify(this);
	}

	@Override
	protected void onDestroy() {
		   AdMogoManager.clear(); 
		// Pairs with the registration in onCreate, so the destroyed activity gets no further
		// change callbacks.
		getPreferenceScreen().getSharedPreferences()
        .unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	public void onResume() {   
		   super.onResume();   
		    MobclickAgent.onResume(this);    
		   }     
	public void onPause() {   
		   super.onPause();   
		    MobclickAgent.onPause(this);    
		}        
}
