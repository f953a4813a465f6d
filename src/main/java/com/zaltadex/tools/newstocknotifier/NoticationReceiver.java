/*
 * Posts stock-issue notifications when it receives a broadcast. The receiver hands the context to
 * an AsyncTask, which loads one web page and parses its table into rows. If that load or parse
 * fails, it loads a second page with a different column layout. Each row is tested against three
 * of its dates and added to the matching lists of a NotifyResult when that date falls within the
 * look-ahead window read from NotifyBTime. For each of the three notice kinds that is enabled, one
 * notification is posted, carrying the whole result and a type number 1 to 3 for
 * ShowNotifierActivity. If both sources fail, a single no-data notice is posted instead.
 */
package com.zaltadex.tools.newstocknotifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.util.Date;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class NoticationReceiver extends BroadcastReceiver {
	/**
	 *Class name: NotifyTask
	 * 
	 *Description:  Runs the notify all method off the main thread, since it does network access.
	 * 
	 */
    class NotifyTask extends AsyncTask<Context, Void, Integer> {
    	//在doInBackground方法当中，并不可以对UI进行设置的操作 
        @Override 
        protected Integer doInBackground(Context... params) { 
            // The Integer result is always 0 and is not used afterwards.
            doNotifyAll(params[0]);
            return 0;
        } 
    } 
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.v("Test", "onReceive");
		
		// onReceive returns right after starting the task; the network work and all notifications
		// happen on the background thread.
		new NotifyTask().execute(context);
	}
	
	// 发起通知
	public void doNotifyAll(Context context) {
		
		// NotifyBTime must be a decimal integer string, since isNeedNotify passes it to
		// Integer.parseInt; the default "3" gives a three-day window.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		// 获取提前提醒的天数。
		String notifyBTime = sharedPreferences.getString("NotifyBTime", "3");
		
		Log.v("Test", "notifyBTime="+notifyBTime);
		
		// Returns null only when the page load or its parsing fails. A page that loads but has no
		// matching rows still gives a non-null result, so the second source is not tried.
		NotifyResult notifyResult = getNotifyResult2(notifyBTime);
		//如果从sohu获取数据失败则从hexun获取。
		if(notifyResult == null){
			notifyResult = getNotifyResult(notifyBTime);
		}
		
		NotificationManager notificationManager = 
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Reached only when both sources failed to load or parse.
		if (notifyResult == null) {
			Log.v("Test", "can not get data");
			
			Notification notification = new Notification(R.drawable.icon, //图标
					context.getResources().getString(R.string.app_name),  //状态栏文本 
					System.currentTimeMillis()); //时间
			
			notification.defaults = Notification.DEFAULT_SOUND; //播放系统默认的声音
			
			//创建intent
			Intent intent = new Intent(context, AboutActivity.class);
			//加时间戳使每次的action都不相同
			intent.setAction("newmessage"+System.currentTimeMillis());
	
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					0, intent, 0);
			
			notification.setLatestEventInfo(context, context.getResources().getString(R.string.xingu_notify_nodata_title), 
					context.getResources().getString(R.string.xingu_notify_nodata_content), contentIntent);
			
			// Id 0 is separate from the ids 1 to 3 used below, so the no-data notice never
			// replaces a data notice.
			notificationManager.notify(0,notification);
		}else{
			// Each enabled kind is posted even when its list is empty, and the text then shows a
			// count of 0.
			if(sharedPreferences.getBoolean("ShengouEnable", true)){
				Log.v("Test", "today sgrq records found, size="+notifyResult.getSgrqData().size());
				
				Notification notification = new Notification(R.drawable.icon, //图标
							context.getResources().getString(R.string.app_name),  //状态栏文本 
							System.currentTimeMillis()); //时间
					
					notification.defaults = Notification.DEFAULT_SOUND; //播放系统默认的声音
					
					//创建intent
					Intent intent = new Intent(context, ShowNotifierActivity.class);
					intent.putExtra("com.zaltadex.tools.newstocknotifier.type", 1);
					// The full result is attached to all three notices; only the type extra (1, 2
					// or 3 here) tells which list the notice refers to.
					intent.putExtra("com.zaltadex.tools.newstocknotifier.data", notifyResult);
					//加时间戳使每次的action都不相同
					intent.setAction("newmessage"+System.currentTimeMillis());
					//点击该通知后要跳转的Activity  
					PendingIntent contentIntent = PendingIntent.getActivity(context,
							1, intent, 0);
					
					notification.setLatestEventInfo(context, context.getResources().getString(R.string.shengou_notify_title), 
							String.format(context.getResources().getString(R.string.shengou_notify_content),notifyResult.getSgrqData().size()), contentIntent);
					
					// With flags 0, PendingIntents that differ only in extras are treated as the
					// same one. The unique action stops an older intent with stale data from being
					// reused, and the request code, the notification id, keeps the three notices
					// apart when they are built in the same millisecond.
					notificationManager.notify(1,notification);
			}
			// Same pattern as above with type 2, request code 2 and notification id 2 for the
			// zqgbr list.
			if(sharedPreferences.getBoolean("JiedongEnable", true)){
				Log.v("Test", "today zqgbr records found, size=" + notifyResult.getZqgbrData().size());
	
				Notification notification = new Notification(R.drawable.icon, //图标
							context.getResources().getString(R.string.app_name),  //状态栏文本 
							System.currentTimeMillis()); //时间
					
					notification.defaults = Notification.DEFAULT_SOUND; //播放系统默认的声音
					
					//创建intent
					Intent intent = new Intent(context, ShowNotifierActivity.class);
					intent.putExtra("com.zaltadex.tools.newstocknotifier.type", 2);
					intent.putExtra("com.zaltadex.tools.newstocknotifier.data", notifyResult);
					//加时间戳使每次的action都不相同
					intent.setAction("newmessage"+System.currentTimeMillis());
					//点击该通知后要跳转的Activity  
					PendingIntent contentIntent = PendingIntent.getActivity(context,
							2, intent, 0);
					
					notification.setLatestEventInfo(context, context.getResources().getString(R.string.jiedong_notify_title), 
							String.format(context.getResources().getString(R.string.jiedong_notify_content),notifyResult.getZqgbrData().size()), contentIntent);
					
					notificationManager.notify(2,notification);
			}
			// Same pattern with type 3, request code 3 and notification id 3 for the shrq list.
			if(sharedPreferences.getBoolean("ShangshiEnable", true)){
				Log.v("Test", "today shrq records found, size=" + notifyResult.getShrqData().size());
	
				Notification notification = new Notification(R.drawable.icon, //图标
							context.getResources().getString(R.string.app_name),  //状态栏文本 
							System.currentTimeMillis()); //时间
					
					notification.defaults = Notification.DEFAULT_SOUND; //播放系统默认的声音
					
					//创建intent
					Intent intent = new Intent(context, ShowNotifierActivity.class);
					intent.putExtra("com.zaltadex.tools.newstocknotifier.type", 3);
					intent.putExtra("com.zaltadex.tools.newstocknotifier.data", notifyResult);
					//加时间戳使每次的action都不相同
					intent.setAction("newmessage"+System.currentTimeMillis());
					//点击该通知后要跳转的Activity  
					PendingIntent contentIntent = PendingIntent.getActivity(context,
							3, intent, 0);
					
					notification.setLatestEventInfo(context, context.getResources().getString(R.string.shangshi_notify_title), 
							String.format(context.getResources().getString(R.string.shangshi_notify_content),notifyResult.getShrqData().size()), contentIntent);
					
					notificationManager.notify(3, notification);
			}
		}
	}

	// 从sohu获取数据
	public NotifyResult getNotifyResult2(String notifyBTime) {
		// loadHtml signals every failure with the literal string "Error", which is tested below.
		String htmlContent = loadHtml("http://q.stock.sohu.com/ipoinfo.shtml");
		NotifyResult result = null;
		if(!"Error".equals(htmlContent)){
			String[][] dataTable = getDataTable2(htmlContent);
			// 解析失败时返回null，以便从hexun获取。
			if(dataTable == null){
				return null;
			}
			
			result = new NotifyResult();
			
			//对每行进行判断。
			for(String[] line:dataTable){
				// One NotifyData per table row; the same object may be added to more than one of
				// the three lists.
				NotifyData lineData = new NotifyData();
				
				lineData.setGpdm(line[0]);
				lineData.setGpjc(trimGpjc(line[1]));
				
				// Column 3 of this table is not copied into the row.
				lineData.setSgdm(line[2]);
				lineData.setSgrq(line[4]);
				lineData.setFxj(line[5]);
				lineData.setSgsx(line[6]);
				lineData.setFxsyl(line[7]);
				
				lineData.setZqgbr(line[8]);
				lineData.setZql(line[9]);
				lineData.setFxzs(line[10]);
				
				lineData.setShrq(line[11]);
				
				//格式化日期
				Date sgrqDate = DateUtil.tryParseDate(lineData.getSgrq());
				// A date that parses is rewritten in DateUtil's format; otherwise the raw cell
				// text is kept and the parsed value stays null, so isNeedNotify rejects it.
				if(sgrqDate != null){
					lineData.setSgrq(DateUtil.formatDate(sgrqDate));
				}
				
				Date zqgbrDate = DateUtil.tryParseDate(lineData.getZqgbr());
				if(zqgbrDate != null){
					lineData.setZqgbr(DateUtil.formatDate(zqgbrDate));
				}
				
				Date shrqDate = DateUtil.tryParseDate(lineData.getShrq());
				if(shrqDate != null){
					lineData.setShrq(DateUtil.formatDate(shrqDate));
				}
	
				//先测试申购日期
				if (isNeedNotify(sgrqDate, notifyBTime)){
					// The three checks are independent, so a row whose dates all fall in the
					// window appears in all three lists.
					result.getSgrqData().add(lineData);
				}
	
				//然后测试解冻日期
				if (isNeedNotify(zqgbrDate, notifyBTime)){
					result.getZqgbrData().add(lineData);
				}
	
				//然后测试上市日期
				if (isNeedNotify(shrqDate, notifyBTime)){
					result.getShrqData().add(lineData);
				}
			}	
		}
		return result;
	}

    /**
     * Returns the text between an opening span tag and its closing tag when there is any, and
     * otherwise, or on any exception, the cell text unchanged.
     */
    private String trimGpjc(String gpjc){
    	
    	try {
			String name = StringTools.getValue(new String[]{"<span",">"}, 
					new String[]{"</span>"}, 
						gpjc);
			if (name != null && name.length()>0){
				return name;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gpjc;
    }
    
	private String[][] getDataTable2(String htmlContent) {
		String[][] result = null;
		try {
			// The call gives a table marker, the closing tag, and for each of 12 columns a
			// sequence of start markers plus an end marker; the 12 columns line up with line[0] to
			// line[11] above. Any exception leaves the result null, which makes the caller fall
			// back to the other source.
			result = StringTools.getLineValues(
					new String[]{"<table id=\"BIZ_MS_dxph\" class=\"tableMSInfo\">"}, 
						new String[]{"</table>"}, 
						new String[][]{
							new String[]{"<tr","<td","e0",">"},
							new String[]{"<td","e1",">","<a",">"},
							new String[]{"<td","e2",">"},
							new String[]{"<td","e3",">"},
							new String[]{"<td","e4",">"},
							new String[]{"<td","e5",">"},
							new String[]{"<td","e6",">"},
							new String[]{"<td","e7",">"},
							new String[]{"<td","e8",">"},
							new String[]{"<td","e9",">"},
							new String[]{"<td","e10",">"},
							new String[]{"<td","e12",">"}
						}, 
						new String[][]{
							new String[]{"</td>"},
							new String[]{"</a>"},
							new String[]{"</td>"},
							new String[]{"</td>"},
							new String[]{"</td>"},
							new String[]{"</td>"},
							new String[]{"</td>"},
							new String[]{"</td>"},
							new String[]{"</td>"},
							new String[]{"</td>"},
							new String[]{"</td>"},
							new String[]{"</td>"}
						}, 
						htmlContent);	
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 从hexun获取通知数据
	 */
	public NotifyResult getNotifyResult(String notifyBTime) {
		// Fallback source, tried only when the first one returns null.
		String htmlContent = loadHtml("http://datainfo.hexun.com/newstock/xgcx.aspx?data_type=fld_Net_Pay_Date&page=1&tag=2");

		NotifyResult result = null;
		if(!"Error".equals(htmlContent)){
			String[][] dataTable = getDataTable(htmlContent);
			if(dataTable == null){
				return null;
			}
			
			result = new NotifyResult();
			
			//对每行进行判断。
			for(String[] line:dataTable){
				NotifyData lineData = new NotifyData();
				
				// This layout has 16 columns in a different order; the indexes here follow
				// getDataTable's column list, not the first source.
				lineData.setGpdm(line[0]);
				lineData.setGpjc(line[1]);
				lineData.setSgdm(line[2]);
				lineData.setFxzs(line[3]);
				
				lineData.setSgsx(line[5]);
				lineData.setFxj(line[6]);
				lineData.setFxsyl(line[7]);
	
				lineData.setSgrq(line[8]);
				lineData.setDjzj(line[9]);
				lineData.setZql(line[10]);
	
				// Columns 4, 11, 14 and 15 are not copied into the row.
				lineData.setZqgbr(line[12]);
				lineData.setShrq(line[13]);
	
				//格式化日期
				Date sgrqDate = DateUtil.tryParseDate(lineData.getSgrq());
				if(sgrqDate != null){
					lineData.setSgrq(DateUtil.formatDate(sgrqDate));
				}
				
				Date zqgbrDate = DateUtil.tryParseDate(lineData.getZqgbr());
				if(zqgbrDate != null){
					lineData.setZqgbr(DateUtil.formatDate(zqgbrDate));
				}
				
				Date shrqDate = DateUtil.tryParseDate(lineData.getShrq());
				if(shrqDate != null){
					lineData.setShrq(DateUtil.formatDate(shrqDate));
				}
	
				//先测试申购日期
				if (isNeedNotify(sgrqDate, notifyBTime)){
					result.getSgrqData().add(lineData);
				}
	
				//然后测试解冻日期
				if (isNeedNotify(zqgbrDate, notifyBTime)){
					result.getZqgbrData().add(lineData);
				}
	
				//然后测试上市日期
				if (isNeedNotify(shrqDate, notifyBTime)){
					result.getShrqData().add(lineData);
				}
			}
		}
		
		return result;
	}	

	// 测试是否需要提醒
	private boolean isNeedNotify(Date notifyDate,String notifyBTime) {
		boolean isNeedNotify;
		
		if (notifyDate == null ){
			isNeedNotify = false;
		}else{
			Date now = DateUtil.getStart(new Date());
			long now_l = now.getTime()/1000;
			long notifyDate_l = notifyDate.getTime() / 1000;
			int days = Integer.parseInt(notifyBTime);
			
			// Both bounds are inclusive and are compared in whole seconds; with "3", a date two
			// days after DateUtil.getStart of now passes, one four days after fails, and one
			// before that start fails.
			boolean before = now_l + days*24*60*60 >= notifyDate_l;
			boolean after = now_l<=notifyDate_l;
			if (before && after){  //在今天到今天加提前天数之间，则执行通知
				isNeedNotify = true;
			}else{
				isNeedNotify = false;
			}
		}
		
		return isNeedNotify;
	}

	/**
	 * 抓取网页
	 */
	public String loadHtml(String url){
		
		try {
			// Connect and socket-read timeouts are both 30000 ms, so a stalled server ends the
			// attempt after 30 seconds.
			HttpParams httpParameters = new BasicHttpParams();
			// 设置30s的超时时间
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			
			HttpRequestRetryHandler myRetryHandler = new HttpRequestRetryHandler() {   
		           public boolean retryRequest(IOException exception, int executionCount,   
		                   HttpContext context) {   
		               // executionCount includes the first try, so at most five requests are made
		               // in all.
		               if (executionCount >= 5) {    
		                   // 超过最大尝试次数 (这里设置为5的话，意味着包括第一次尝试的请求在内，可以连续请求5次)   
		                  return false;   
		               }   
		               if (exception instanceof NoHttpResponseException) {   
		                   // 如果服务器丢掉了连接, 那么就重试   
		                  return true;   
		               }   
		               if (exception instanceof SSLHandshakeException) {   
		                   // 不要重试SSL握手异常   
		                   return false;   
		               }   
		               // A plain GET carries no entity, so for the GET used here any other
		               // IOException is retried up to the limit.
		               HttpRequest request = (HttpRequest) context   
		                      .getAttribute(ExecutionContext.HTTP_REQUEST);   
		               if (!(request instanceof HttpEntityEnclosingRequest)) {   
		                   // 如果请求不带实体（幂等），就重试   
		                   return true;   
		               }   
		               return false;   
		           }   
		       };   
			
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			httpclient.setHttpRequestRetryHandler(myRetryHandler);   
			
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpget);

			HttpEntity entity = response.getEntity();

			if (entity != null) {

				// The second argument is only the charset used when the response does not declare
				// one.
				return EntityUtils.toString(entity,"UTF-8");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A null entity or any exception ends here; callers compare against this exact string, so
		// a page whose body is exactly "Error" would also count as a failure.
		return "Error";
	}

	/**
	 * 解析网页信息，获取所有的表格的行列信息。
	 */
	public String[][] getDataTable(String html){
		String[][] result = null;
		try {
			// The start markers locate the table by its id and skip two row openings; then 16
			// column patterns, each ending at a closing anchor or td tag, give the 16 cells of
			// every row.
			result = StringTools.getLineValues(
					new String[]{"<table","id","id=\"newstock\"",">","<tr","<tr"}, 
						new String[]{"</table>"}, 
						new String[][]{
							new String[]{"tr","td","font","<a",">"},
							new String[]{"td", "width='59'", "<a",">"},
							new String[]{"td", "width='60'",">"},
							new String[]{"td", "width='80'",">"},
							new String[]{"td", "width='80'",">"},
							new String[]{"td", "width='60'",">"},
							new String[]{"td", "width='53'",">"},
							new String[]{"td", "width='77'",">"},
							new String[]{"td", "width='75'",">"},
							new String[]{"td", "width='70'",">"},
							new String[]{"td", "width='72'",">"},
							new String[]{"td", "width='50'",">"},
							new String[]{"td", "width='64'",">"},
							new String[]{"td", "width='64'",">"},
							new String[]{"td", "width='42'",">"},
							new String[]{"td", "display:none",">"}
						}, 
						new String[][]{
							new String[]{"</a>"},
							new String[]{"</a>"},
							new String[]{"</td>"},
							new String[]{"</td>"},
							new String[]{"</td>"},
							new String[]{"</td>"},
							new String[]{"</td>"},
							new String[]{"</td>"},
							new String[]{"</td>"},
							new String[]{"</td>"},
							new String[]{"</td>"},
							new String[]{"</td>"},
							new String[]{"</td>"},
							new String[]{"</td>"},
							new String[]{"</td>"},
							new String[]{"</td>"}
						}, 
						html);	
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
