/*
 * Schedules and cancels a daily broadcast to NoticationReceiver through AlarmManager, driven by
 * the NotifyEnable and NotifyTime values in default shared preferences. Both methods build an
 * identical PendingIntent, with the same receiver and request code 0. That match is what lets
 * cancelNotify remove the alarm that startNotify set.
 */
package com.zaltadex.tools.newstocknotifier;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

public class NotifyUtil {
	/**
	 * The value is read as HH:mm. The hour is the first two characters and the minute is
	 * everything after index 3, so stored times must keep that form.
	 */
	public static final String DEFAULT_NOTIFY_TIME="09:00";
	
	//设置闹钟
	public static void startNotify(Context context){
		Log.v("Test","startNotify");
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Log.v("Test","NotifyEnable:" + settings.getBoolean("NotifyEnable", true));
		Log.v("Test","NotifyTime:" + settings.getString("NotifyTime", DEFAULT_NOTIFY_TIME));
		
		
		// An unset preference counts as enabled.
		if(!settings.getBoolean("NotifyEnable", true)){
			Log.v("Test","skip for disable!");
			return;
		}
		
		//获取定时回调的广播
		Intent notiIntent = new Intent(context,NoticationReceiver.class);
		
		PendingIntent sender = PendingIntent.getBroadcast(context,
                0, notiIntent, 0);  
        
		// 获取闹钟管理的实例  
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);  
        
        //获取设定的回调时间 
        Calendar c=Calendar.getInstance(); 
		
		String notifyTime = settings.getString("NotifyTime", DEFAULT_NOTIFY_TIME);
		c.set(Calendar.HOUR_OF_DAY,Integer.parseInt(notifyTime.substring(0,2)));
		c.set(Calendar.MINUTE,Integer.parseInt(notifyTime.substring(3)));
		c.set(Calendar.SECOND, 0); 
		
		long notiTime = c.getTimeInMillis();  
		
		//获取当前时间，与设定时间比较，若小于，则设定到当天的回调时间
		//若大于，则设定到第二天的回调时间
		
		long currentTime = System.currentTimeMillis();
		// Example: at 10:30 with NotifyTime 09:00, today's 09:00 has already passed, so the first
		// alarm goes to 09:00 tomorrow.
		if(currentTime > notiTime){
			notiTime += AlarmManager.INTERVAL_DAY;
		}
	
	    // 设置闹钟，从回调时间开始，周期为一天
        am.setRepeating(AlarmManager.RTC, notiTime, AlarmManager.INTERVAL_DAY, sender);  
	}
	
	//取消闹钟
	public static void cancelNotify(Context context){
		Log.v("Test","cancelNotify");
		// 获取定时回调的广播
		Intent notiIntent = new Intent(context,NoticationReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context,
	            0, notiIntent, 0);  
		        
		// 获取闹钟管理的实例  
	    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    // 取消闹钟
	    am.cancel(sender);
	}
}
