/*
 * Sends a free-text suggestion from the user. Submitting trims the input; empty text only shows a
 * toast. Otherwise a SendMessageTask is started with the ispid from the messages manager. The task
 * shows a progress dialog, sends the request and waits up to 15 seconds, counting only a result of
 * 0 as success, which also clears the input. Back finishes the activity.
 */
package com.brilera.isp.ui.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilera.core.BaseFragment;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.apphttpmanager.SuggestionRequest;
import com.brilera.isp.util.ToastUtils;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SuggestionFragment extends BaseFragment implements View.OnClickListener{

	private EditText newcontent;
	private TextView mBackButton;
	private TextView submitButton;
	private SendMessageTask sendMessageTask;
	@Override
	public int layoutId() {
		return R.layout.layout_suggestion;
	}
	
	@Override
	protected void setupUI(View view, Bundle savedInstanceState) throws Exception {
		init();
	}
	
	private void init(){
		newcontent = (EditText)v.findViewById(R.id.new_message_edit);
		// The view with id btn_cancel serves as the submit button here. It is made visible and
		// given the send label.
		submitButton = (TextView) v.findViewById(R.id.btn_cancel);
		submitButton.setOnClickListener(this);
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setText(R.string.new_message);
		mBackButton = (TextView) v.findViewById(R.id.btn_back);
		mBackButton.setOnClickListener(this);
		q.id(R.id.header).text(R.string.more_jianyi);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume starts with an empty text box.
		newcontent.setText("");
	}
	
	@Override
	public void onClick(View v) {
		if(v == submitButton){
			dosendMessage();
		}else if (v ==mBackButton) {
			this.getActivity().finish();
		}
	}
	
	private void dosendMessage() {
		// Any running send is cancelled first, even when the new input then turns out to be empty.
		if(sendMessageTask != null){
			sendMessageTask.cancel(true);
			sendMessageTask = null;
		}
		String content = newcontent.getText().toString().trim();
		String ispid;
		// After toString().trim() the content is never null, so only the length decides. For
		// example, "   " trims to "" and is rejected.
		if(content != null && content.length()>0){
			ISPApplication app = (ISPApplication) getActivity().getApplication();
			ispid = app.getMessagesManager().getISPID();
			sendMessageTask = new SendMessageTask(ispid, content);
			sendMessageTask.execute();
		}else{
			ToastUtils.showLong(context, R.string.newappnotnull);
		}
	}
	
	/**
	 * One send of a suggestion. The progress dialog is opened in onPreExecute and dismissed on
	 * both result paths.
	 */
	class SendMessageTask extends AsyncTask<Void, Void, Boolean>{
		private String ispid;
		private String content;
		private ProgressDialog dialog;
		private NetworkConnector.WorkerRequestTask workerRequestTask = null;
		
		public SendMessageTask(String ispid, String content){
			this.ispid = ispid;
			this.content = content;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Stops the network worker if the request was already started.
			if (null != workerRequestTask) {
				workerRequestTask.interrupt();
			}
		}
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			NetworkConnector networkConnector = new NetworkConnector();
			// The request counts this latch down when it completes. The wait below gives up after
			// 15 seconds.
			CountDownLatch localCountDownLatch = new CountDownLatch(1);
			SuggestionRequest listRequest = new SuggestionRequest(this.ispid, content,
					localCountDownLatch);
			try {
				String urlString =  listRequest.getUrl();
				workerRequestTask = networkConnector.makeRequest(urlString,
						listRequest.toString(), listRequest);
				localCountDownLatch.await(15, TimeUnit.SECONDS);
				// Only a result of 0 counts as success. A timeout, any other value or an exception
				// gives false.
				if (listRequest.getResult()==0) {//返回0号
					return true;
				} 
			}  catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally{
				// Runs on every path, including after an exception, so the request's parameters
				// are always cleared.
				if(listRequest != null){
					listRequest.clearParams();
				}
			}
			return false;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(context);
			dialog.setMessage(getString(R.string.progress_loading));
			dialog.show();
		}

		@Override
		protected void onPostExecute(Boolean s) {
			super.onPostExecute(s);
			if(!s){
				dialog.dismiss();
				ToastUtils.showLong(context, R.string.networktimeout);
			}else{
				dialog.dismiss();
				ToastUtils.showLong(context, R.string.sendmessage_ok);
				// The text is cleared only after a successful send, so failed text stays for
				// another try.
				newcontent.setText("");
			}
		}
	}
	
}
