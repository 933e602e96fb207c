/*
 * Shows the full text of a published item. The title, sender, time and type from the intent's
 * extras are shown at once, while a PublishedContentTask fetches the body from the server off the
 * UI thread. Type 1 uses the publish details request and type 5 the work details request, and the
 * same two values choose the header title. The task waits up to 15 seconds, then shows the
 * returned text with web links made clickable; a null result shows the network timeout toast.
 * onDestroy cancels a running task, which interrupts its network request.
 */
package com.brilera.isp.ui.fragment.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.network.IspHttpParams;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.NetworkListener;
import com.brilera.isp.network.apphttpmanager.PublishedDetailsRequest;
import com.brilera.isp.network.apphttpmanager.PublishedWorkDetailsRequest;
import com.brilera.isp.util.ToastUtils;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PublishedContentFragment extends BaseFragment implements View.OnClickListener{
	private TextView mBackButton;
    private TextView headerName;

    private TextView fromname;
    private TextView fromtime;
    private TextView title;
    private TextView content;
    
    private int msg_type;
    private String message_id;
    /**
     * Holds the one running fetch so handleIntent and onDestroy can cancel it.
     */
    private PublishedContentTask task;
	@Override
	public int layoutId() {
		return R.layout.layout_apppublishinfo;
	}

	@Override
	protected void setupUI(View view, Bundle savedInstanceState) throws Exception {
		init();
        handleIntent(getActivity().getIntent());
	}

	
    @Override
    public void onDestroy() {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a late result never
        // writes into the destroyed fragment's views.
        if(task != null){
            task.cancel(true);
            task = null;
        }
        super.onDestroy();
    }

    private void updateHeader(int msg_type) {
    	// Types other than 1 and 5 leave the header text as the layout sets it.
    	if (msg_type == 5) {
        	headerName.setText(R.string.appname_publishedwork);
    	}else if (msg_type == 1) {
    		headerName.setText(R.string.appname_published);
		}
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                message_id = bundle.getString("message_id");
                String name = bundle.getString("name");
                msg_type = bundle.getInt("msg_type");
                // The time arrives as a ready-made string and is shown without formatting.
                String date = bundle.getString("datetime");
                String title = bundle.getString("title");
                String namefrom = getResources().getString(R.string.content_person, name);
                String datetime = getResources().getString(R.string.content_time, date);
                fromname.setText(namefrom);
                updateHeader(msg_type);
                fromtime.setText(datetime);
                this.title.setText(title);
                // An earlier fetch is cancelled before a new one starts, so only the latest one
                // fills the content.
                if(task != null){
                		task.cancel(true);
                		task = null;
                	}
                task = new PublishedContentTask(msg_type);
                task.execute();
            }
        }
    }

    private void init() {
        headerName = (TextView) v.findViewById(R.id.header);
        fromname = (TextView) v.findViewById(R.id.from);
        fromtime = (TextView) v.findViewById(R.id.date);
        title = (TextView) v.findViewById(R.id.contenttitle);
        content = (TextView) v.findViewById(R.id.messagecontent);
        mBackButton = (TextView) v.findViewById(R.id.btn_back);
        mBackButton.setOnClickListener(this);
   
    }
	@Override
	public void onClick(View v) {
		if (v == mBackButton) {
			getActivity().finish();
		}
	}
	class PublishedContentTask extends AsyncTask<Void, Void, String> {
		private NetworkConnector.WorkerRequestTask workerRequestTask = null;
		private ProgressDialog dialog;
		private int type;
		private int code;

		/**
		 * The type given here picks which details request doInBackground builds.
		 */
		public PublishedContentTask(int MSG_TYPE) {
			this.type = MSG_TYPE;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(workerRequestTask != null ){
				workerRequestTask.interrupt();
			}
		}
		@Override
		protected String doInBackground(Void... params) {
			NetworkConnector networkConnector = new NetworkConnector();
			CountDownLatch localCountDownLatch = new CountDownLatch(1);
			IspHttpParams<String>    listRequest = null;
			if (type == 1) {
				// message_id is the outer fragment's field, which handleIntent sets before execute
				// is called.
				listRequest = new PublishedDetailsRequest(message_id, localCountDownLatch);
			}else if (type == 5) {
				listRequest = new PublishedWorkDetailsRequest(message_id, localCountDownLatch);
			}
			try {

				String urlString = listRequest.getUrl();
				workerRequestTask = networkConnector.makeRequest(urlString,listRequest.toString(),(NetworkListener) listRequest);
				
				// The result is read after at most 15 seconds whether or not a response arrived; a
				// null result later shows the timeout toast.
				localCountDownLatch.await(15, TimeUnit.SECONDS);
	        	code = listRequest.getCode();
	        	return listRequest.getResult();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}finally{
				// clearParams runs in finally, after getCode and getResult have been read on the
				// success path.
				if(listRequest != null){
					listRequest.clearParams();
				}
			}
			return null;
		}
		 @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        dialog = new ProgressDialog(context);
		        dialog.setMessage(getString(R.string.progress_loading));
		        dialog.show();
		    }
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress dialog is dismissed before either outcome is shown.
			dialog.dismiss();
			if (result == null) {
				ToastUtils.showLong(context, R.string.networktimeout);
			} else {
				// setText must come before Linkify, which makes web URLs in the current text
				// clickable.
				content.setText(result);
				Linkify.addLinks(content, Linkify.WEB_URLS);
			}
		}

	}
}
