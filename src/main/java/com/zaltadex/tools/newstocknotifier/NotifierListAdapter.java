/*
 * Turns a list of NotifyData records into list rows, shown in reverse so the last record in the
 * list comes first. getView picks one of three row layouts by notifyType, fills it through
 * putNotifyData, and tints the row dark red when the date that type depends on falls on today.
 * getItem uses the same reversed index, so each position matches the row shown.
 */
package com.zaltadex.tools.newstocknotifier;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

class NotifierListAdapter extends BaseAdapter {

	private List<NotifyData> notifyData;
	private Activity activity;
	private int notifyType;

	public NotifierListAdapter(Activity activity, int notifyType,
			List<NotifyData> notifyData) {
		this.activity = activity;
		this.notifyType = notifyType;
		this.notifyData = notifyData;
	}

	@Override
	public int getCount() {
		return notifyData.size();
	}

	@Override
	public Object getItem(int position) {
		// Same order as getView.
		return notifyData.get(notifyData.size() - position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The index is reversed: with 5 records, position 0 reads index 4 and position 4 reads
		// index 0.
		NotifyData itemData = notifyData.get(notifyData.size() - position - 1);
		// For a notifyType other than 1, 2 or 3, no branch runs and this null is what gets
		// returned.
		View itemView = null;
		Date today = new Date();
		if (notifyType == 1) {
			// A fresh row is inflated on every call; convertView is not reused.
			itemView = activity.getLayoutInflater().inflate(
					R.layout.shengou_item, null);
			putNotifyData(itemView, itemData);
			// The date that decides highlighting differs per type: sgrq for type 1, zqgbr for type
			// 2 and shrq for type 3.
			if(DateUtil.isSameDay(itemData.getSgrq(), today)){
				itemView.setBackgroundColor(0xff300808); 
			}
		} else if (notifyType == 2) {
			itemView = activity.getLayoutInflater().inflate(
					R.layout.jiedong_item, null);
			putNotifyData(itemView, itemData);
			if(DateUtil.isSameDay(itemData.getZqgbr(), today)){
				itemView.setBackgroundColor(0xff300808); 
			}
		} else if (notifyType == 3) {
			itemView = activity.getLayoutInflater().inflate(
					R.layout.shangshi_item, null);
			putNotifyData(itemView, itemData);
			if(DateUtil.isSameDay(itemData.getShrq(), today)){
				itemView.setBackgroundColor(0xff300808); 
			}
		}
		return itemView;
	}

	/**
	 * Writes every field to whichever of these ids the inflated layout has, so the three row
	 * layouts can share one fill method; the three date fields go through DateUtil.getDateText
	 * first.
	 */
	public void putNotifyData(View parent, NotifyData notifyData) {
		putItemText(parent, R.id.gpdm, notifyData.getGpdm());
		putItemText(parent, R.id.gpjc, notifyData.getGpjc());
		putItemText(parent, R.id.sgdm, notifyData.getSgdm());
		putItemText(parent, R.id.fxzs, notifyData.getFxzs());
		putItemText(parent, R.id.sgsx, notifyData.getSgsx());
		putItemText(parent, R.id.fxj, notifyData.getFxj());
		putItemText(parent, R.id.fxsyl, notifyData.getFxsyl());
		putItemText(parent, R.id.sgrq, DateUtil.getDateText(notifyData.getSgrq()));
		putItemText(parent, R.id.zql, notifyData.getZql());
		putItemText(parent, R.id.zqgbr, DateUtil.getDateText(notifyData.getZqgbr()));
		putItemText(parent, R.id.shrq, DateUtil.getDateText(notifyData.getShrq()));
	}

	/**
	 * An id that the layout lacks gives a null view, and that field is simply skipped.
	 */
	public void putItemText(View parent, int resId, String text) {
		TextView textView = (TextView) parent.findViewById(resId);
		if (textView != null) {
			textView.setText(text);
		}
	}
}
