/*
 * Shows a weekly class timetable. onPostCreate starts a background task that sends a schedule
 * request for the current ISP id and waits up to 15 seconds on a latch passed to that request,
 * then stores the returned title and class list in activity fields. When the task finishes it
 * checks today's tab. The tab listener then filters the classes by day and places each one in the
 * morning or afternoon column by its time slot. onDestroy cancels the task, which interrupts the
 * network worker, and closes the progress dialog.
 */
package com.brilera.isp.ui.activity.app;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brilera.isp.ISPActivity;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.controller.dao.ScheduleClassInfo;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.apphttpmanager.ScheduleRequest;
import com.brilera.isp.util.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AppScheduleActivity extends ISPActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener{

	private TextView mBackButton,titleTextView;
	private RadioGroup weektabs;
	private LinearLayout morningLayout, afternoonLayout;
	/**
	 * Stays null until a fetch succeeds; doInBackground treats a non-null list as already loaded
	 * and skips the network.
	 */
	public ArrayList<ScheduleClassInfo> classes;
	private String name;
	private ScheduleAsynTask scheduleAsynTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.layout_appschedule);
		titleTextView = (TextView) findViewById(R.id.name);
		mBackButton = (TextView) findViewById(R.id.btn_back);
		weektabs = (RadioGroup) findViewById(R.id.check);
		morningLayout = (LinearLayout) findViewById(R.id.morclass);
		afternoonLayout = (LinearLayout) findViewById(R.id.aftclass);
		
		weektabs.setOnCheckedChangeListener(this);
		mBackButton.setOnClickListener(this);
		
		q.id(R.id.header).text(R.string.appname_schedule);
		
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Any failure while reading the ISP id or starting the task is only printed, which leaves
		// the screen empty.
		try{
			ISPApplication application = (ISPApplication) getApplication();
			String ispid = application.getMessagesManager().getISPID();
			scheduleAsynTask = new ScheduleAsynTask(ispid);
			scheduleAsynTask.execute();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		if(scheduleAsynTask != null){
			// cancel(true) also interrupts the background thread, so a pending latch.await ends
			// with InterruptedException.
			scheduleAsynTask.cancel(true);
			// After cancellation onPostExecute does not run, so the dialog it would normally
			// dismiss is closed here.
			if(scheduleAsynTask.dialog != null && scheduleAsynTask.dialog.isShowing()){
				scheduleAsynTask.dialog.dismiss();
			}
			scheduleAsynTask = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		if(v==mBackButton){
			this.finish();
		}
	}
	
	
	class ScheduleAsynTask extends AsyncTask<Void, Void, Boolean>{
		
		private NetworkConnector.WorkerRequestTask workerRequestTask = null;
		private String ispid;
		private ProgressDialog dialog;
		
		public ScheduleAsynTask(String isp) {
			this.ispid = isp;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Stops the connector's worker as well as the AsyncTask, so a cancelled load does not
			// keep its request running.
			if(workerRequestTask != null){
				workerRequestTask.interrupt();
			}
			this.workerRequestTask = null;
		}
		
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(AppScheduleActivity.this);
			dialog.setMessage(getString(R.string.progress_loading));
			dialog.show();
			super.onPreExecute();
		}
		
		// 0 = Monday ... 6 = Sunday
		private int getWeek(){
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// DAY_OF_WEEK runs from Sunday=1 to Saturday=7; subtracting 2 gives Monday=0, and
			// Sunday's -1 becomes 6. This tab index assumes the radio group's children are ordered
			// Monday first.
			int w = calendar.get(Calendar.DAY_OF_WEEK)-2;
			if(w<0) w = 6;
			return w;
		}
		
		@Override
		protected void onPostExecute(Boolean isdone) {
			super.onPostExecute(isdone);
			this.dialog.dismiss();
			if(!isdone){
				ToastUtils.showLong(AppScheduleActivity.this,R.string.networktimeout);
			}else if(classes.size()==0){
				ToastUtils.showLong(AppScheduleActivity.this, R.string.noschedule);
			}else{
				titleTextView.setText(name);
				int n = getWeek();
				RadioButton radioButton = (RadioButton) weektabs.getChildAt(n);
				// Checking the tab fires onCheckedChanged, which does the actual rendering.
				radioButton.setChecked(true);
			}
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			if(classes!=null){
				return true;
			}else{
				NetworkConnector networkConnector = new NetworkConnector();

				CountDownLatch latch = new CountDownLatch(1);
				ScheduleRequest listRequest = new ScheduleRequest(ispid, latch);

				try {

					workerRequestTask = networkConnector.makeRequest(
							listRequest.getUrl(), listRequest.toString(),
							listRequest);
					// The boolean result of await is ignored, so a timeout falls through to read
					// whatever the request holds; a null result then yields false.
					latch.await(15, TimeUnit.SECONDS);
					name = listRequest.getName();
					classes = listRequest.getResult();
					if(classes==null){
						return false;
					}
					return true;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// Runs on every path, after name and classes have already been read from the
					// request.
					listRequest.clearParams();
				}
				return false;
			}

		}
		
	
	}
	
	/**
	 * Linear filter that keeps the server order; returns an empty list when no class matches.
	 * Callers must ensure classes is non-null.
	 */
	private ArrayList<ScheduleClassInfo> getArrayListbyday(int day){
		ArrayList<ScheduleClassInfo> currentdaylist = new ArrayList<ScheduleClassInfo>();
		for(ScheduleClassInfo scheduleClassInfo : classes){
			if(scheduleClassInfo.getDay()==day){
				currentdaylist.add(scheduleClassInfo);
			}
		}
		return currentdaylist;
	}
	
	

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Converts the tab index to the day numbering used by ScheduleClassInfo: index 0 (Monday)
		// becomes 1, and index 6 becomes 7 and wraps to 0. For example, the fifth tab (index 4)
		// shows day 5.
		int n = group.indexOfChild(group.findViewById(checkedId));
		n++;
		if(n>=7){
			n=0;
		}
		viewClasses(n);
	}
	
	private void viewClasses(int n){
		// The tabs stay disabled while the columns are rebuilt, and the finally block re-enables
		// them even on the early return or an exception.
		weektabs.setEnabled(false);
		try{
			if(classes==null){
				return;
			}
			// removeAllViewsInLayout does not request a layout pass itself, which is why both
			// columns are invalidated in the finally block.
			morningLayout.removeAllViewsInLayout();
			afternoonLayout.removeAllViewsInLayout();
			ArrayList<ScheduleClassInfo> currentdaylist = getArrayListbyday(n);
			for(ScheduleClassInfo scheduleClassInfo : currentdaylist){
				int tsel = scheduleClassInfo.getTimesel();
				// Slot 1 goes to the morning column and slot 2 to the afternoon column; any other
				// value is silently left out.
				switch(tsel){
				case 1:
					morningLayout.addView(getClassView(scheduleClassInfo));
					break;
				case 2:
					afternoonLayout.addView(getClassView(scheduleClassInfo));
					break;
				default:
					break;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			weektabs.setEnabled(true);
			morningLayout.invalidate();
			afternoonLayout.invalidate();
		}
	}
	
	private View getClassView(ScheduleClassInfo scheduleClassInfo){
		LinearLayout item =(LinearLayout) getLayoutInflater().inflate(R.layout.item_appschedule, null);
		TextView textView;
		textView = (TextView) item.findViewById(R.id.name);
		textView.setText(scheduleClassInfo.getName());
		textView = (TextView) item.findViewById(R.id.number);
		// getNo is converted with String.valueOf, so setText receives text and not a numeric value
		// that would be read as a resource id.
		textView.setText(String.valueOf(scheduleClassInfo.getNo()));
		textView = (TextView) item.findViewById(R.id.section);
		textView.setText(scheduleClassInfo.getSection());
		return item;
	}

}
