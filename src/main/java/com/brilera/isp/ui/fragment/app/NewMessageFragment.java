/*
 * Composes and sends a new message to a group. setupUI binds the title and content fields and
 * reads the group name, group id and msg_type from the hosting activity's intent. Tapping submit
 * trims both fields, rejects empty ones with a toast, and starts a SendMessageTask with the user's
 * ISP id. The task sends a publish request for type 1 or a work request for type 5, waits up to 15
 * seconds, and clears the fields on success. Starting a send first cancels any earlier task, so at
 * most one is tracked.
 */
package com.brilera.isp.ui.fragment.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilera.core.BaseFragment;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.network.IspHttpParams;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.NetworkListener;
import com.brilera.isp.network.apphttpmanager.SendAppPublishRequest;
import com.brilera.isp.network.apphttpmanager.SendAppWorkRequest;
import com.brilera.isp.util.ToastUtils;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NewMessageFragment extends BaseFragment implements View.OnClickListener{
	private EditText newcontent,newtitle;
	private  TextView groupname;
	private TextView mBackButton;
	private TextView submitButton;
	
	private int currentType;
	/**
	 * Group id taken from the "groupid" extra and passed through unchanged to the request.
	 */
	private String ids;
	private NewMessageFragment instFragment;
	
	@Override
	public int layoutId() {
		return R.layout.layout_appnewmsg;
	}

	@Override
	protected void setupUI(View view, Bundle savedInstanceState) throws Exception {
		instFragment = this;
		init();
		initintent(getActivity().getIntent());
	}

	private void initintent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
            	String grname = bundle.getString("grname");
            	ids = bundle.getString("groupid");
            	currentType = bundle.getInt("msg_type");
            	groupname.setText(grname);
            }
        }
	}

	private void init() {
		newtitle = (EditText)v.findViewById(R.id.new_message_title);
		newcontent = (EditText)v.findViewById(R.id.new_message_edit);
		groupname = (TextView) v.findViewById(R.id.header);
		submitButton = (TextView) v.findViewById(R.id.btn_cancel);
		submitButton.setOnClickListener(this);
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setText(R.string.new_message);
		mBackButton = (TextView) v.findViewById(R.id.btn_back);
        mBackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == submitButton) {
			dosendMessage();
		}else if(v == mBackButton){
			getActivity().finish();
		}
	}
	
	private void dosendMessage() {
		// Cancelling an earlier send also interrupts its network request through onCancelled.
		if (sendMessageTask != null) {
			sendMessageTask.cancel(true);
			sendMessageTask = null;
        }
		final String content = newcontent.getText().toString().trim();
		final String title = newtitle.getText().toString().trim();
		// Input made only of spaces trims to an empty string and is rejected here with the
		// not-empty toast.
		if (title != null && content !=null && title.length() >0 && content.length() >0) {
			ISPApplication application = (ISPApplication)getActivity().getApplication();
			String ispid = application.getMessagesManager().getISPID();
			sendMessageTask = new SendMessageTask(ispid, ids,title, content , currentType);
			sendMessageTask.execute();	
		}else{
			ToastUtils.showLong(context, R.string.newappnotnull);
		}

	}
	/**
	 * Sends one message off the UI thread; the result is true only when the request reports code
	 * 1.
	 */
	class SendMessageTask extends AsyncTask<Void, Void, Boolean> {
		private NetworkConnector.WorkerRequestTask workerRequestTask = null;
		private ProgressDialog dialog;
		private String ispid;
		private String ids;
		private String title;
		private String content;
		private int type;

		public SendMessageTask(String ispid,String ids , String title ,String content  , int type) {
			this.ispid = ispid;
			this.ids = ids;
			this.title = title;
			this.content = content;
			this.type = type;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// workerRequestTask is assigned on the background thread once makeRequest returns. If
			// cancel arrives before that, there is nothing to interrupt.
			if(workerRequestTask != null ){
				workerRequestTask.interrupt();
			}
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			NetworkConnector networkConnector = new NetworkConnector();
			// The latch is handed to the request, and the await below waits on it.
			CountDownLatch localCountDownLatch = new CountDownLatch(1);
			IspHttpParams<Integer>     listRequest =null;
			if (type == 1) {
				listRequest = new SendAppPublishRequest(ispid, ids, title, content, localCountDownLatch);
			}else if (type == 5) {
				listRequest = new SendAppWorkRequest(ispid, ids, title, content, localCountDownLatch);
			}else {
				// Any type other than 1 or 5 fails without a network call, and onPostExecute then
				// shows the timeout toast.
				return false;
			}
			try {

				String urlString = listRequest.getUrl();
				workerRequestTask = networkConnector.makeRequest(urlString,listRequest.toString(),(NetworkListener) listRequest);
				
				// The wait ends after 15 seconds whether or not the latch reached zero, and
				// getResult is read either way; only a result of 1 counts as success.
				localCountDownLatch.await(15, TimeUnit.SECONDS);
	        	int code = listRequest.getResult();
	        	if (code == 1) {
					return true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}finally{
				// clearParams runs on every path once a request object exists, including IO errors
				// and interruption.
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
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Every failure, including IO errors, interruption and unknown types, shows the same
			// timeout toast. The progress dialog is dismissed on both branches.
			if (!result) {
				dialog.dismiss();
				ToastUtils.showLong(context, R.string.networktimeout);
			} else {
				dialog.dismiss();
				ToastUtils.showLong(context, R.string.sendmessage_ok);
				newtitle.setText("");
				newcontent.setText("");
			}
		}

	}
	/**
	 * Holds the latest task so dosendMessage can cancel it before starting another.
	 */
	private SendMessageTask sendMessageTask;
}
