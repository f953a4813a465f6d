/*
 * Shows one category of records chosen by the type extra. It reads the type and a serialized
 * NotifyResult from the launching Intent, cancels the notification whose id equals that type, and
 * sets the matching title. It then hands the chosen list to NotifierListAdapter.
 */
package com.zaltadex.tools.newstocknotifier;

import android.app.ListActivity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.util.List;

public class ShowNotifierActivity extends ListActivity{
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_list);
        
        Intent intent = getIntent();
        int notifyType = intent.getExtras().getInt("com.zaltadex.tools.newstocknotifier.type");
        NotifyResult notifyResult =  (NotifyResult)intent.getExtras().getSerializable("com.zaltadex.tools.newstocknotifier.data");
        
        TextView titleView = (TextView)findViewById(R.id.notify_title);
        NotificationManager myNotiManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Notification ids are the type numbers, so opening a list clears its own notification.
        myNotiManager.cancel(notifyType);
        
        List<NotifyData> notifyData = null;
        // Types 1, 2 and 3 select the sgrq, zqgbr and shrq lists with their matching titles.
        if(notifyType == 1){
        		notifyData = notifyResult.getSgrqData();
        		titleView.setText(getResources().getString(R.string.shengou_notify_title));
        }else if(notifyType == 2){
        		notifyData = notifyResult.getZqgbrData();
        		titleView.setText(getResources().getString(R.string.jiedong_notify_title));
        }else if(notifyType == 3){
        		notifyData = notifyResult.getShrqData();
        		titleView.setText(getResources().getString(R.string.shangshi_notify_title));
        }
        
        Log.v("Test", "notifyType = " + notifyType);
        Log.v("Test", "notifyData.size() = " + notifyData.size());

        // The adapter receives the same notifyType, so its row layout and its today highlight
        // match the list chosen here.
        NotifierListAdapter notifyListAdapter = new NotifierListAdapter(this,notifyType,notifyData);
        setListAdapter(notifyListAdapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent gets a matching onResume and onPause call each time this activity is shown
		// and hidden.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
