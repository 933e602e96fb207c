/*
 * Asks the server which of the locally stored ISP ids are online and keeps the answer for bound
 * clients. onCreate loads the ids. Each bind, or a call to UpdateBinder.doOnlinecheck, cancels any
 * running UpdateAsyTask and starts a fresh one, whose request fills onlineids and broadcasts
 * UPDATE_WIDGETS when a result exists. Clients read the list through getOnlineIds. Unbinding
 * cancels the task and drops both lists, after which getOnlineIds returns null until a later check
 * sets it.
 */
package com.brilera.isp.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.httpmanager.QueryUserStatusRequest;
import com.brilera.isp.util.ISPDbUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 向服务器端请求用户在线状态的service
 * 
 */
public class UserStatusServices extends Service {

	private static final String TAG = UserStatusServices.class.getSimpleName();
	private UpdateBinder binder = new UpdateBinder();
	private ArrayList<String> localIspids;

	// 结果返回
	private ArrayList<String> onlineids = new ArrayList<String>();
	private UpdateAsyTask task;

	@Override
	public IBinder onBind(Intent intent) {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		task = new UpdateAsyTask();
		task.execute();
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localIspids = ISPDbUtils.loadIspids(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		if (localIspids != null) {
			localIspids.clear();
			localIspids = null;
		}
		if (onlineids != null) {
			onlineids.clear();
			onlineids = null;
		}
		return super.onUnbind(intent);
	}

	class UpdateAsyTask extends AsyncTask<Void, Void, Void> {
		private NetworkConnector.WorkerRequestTask workerRequestTask = null;

		@Override
		protected void onCancelled() {
			// Interrupting the worker stops the network request that docheck is waiting on when
			// the task is cancelled.
			if (workerRequestTask != null) {
				workerRequestTask.interrupt();
			}
			workerRequestTask = null;
			super.onCancelled();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			docheck();
			return null;
		}

		private synchronized void docheck() {
			NetworkConnector networkConnector = new NetworkConnector();
			// The request is given this latch of count 1, and the thread waits on it for at most
			// 25 seconds; after a timeout the result is read anyway and may be null.
			CountDownLatch localCountDownLatch = new CountDownLatch(1);
			QueryUserStatusRequest listRequest = new QueryUserStatusRequest(
					localIspids, localCountDownLatch);
			try {
				workerRequestTask = networkConnector.makeRequest(
						listRequest.getUrl(), listRequest.toString(),
						listRequest);
				localCountDownLatch.await(25L, TimeUnit.SECONDS);
				onlineids = listRequest.getResult();
				if (onlineids != null) {
					// 通知更新widgets
					sendBroadcast(new Intent(
							"com.brilera.isp.action.UPDATE_WIDGETS"));
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The result is read again here, so a non-null result also reaches this point
				// after the try block and the widgets broadcast is sent a second time.
				if (listRequest != null) {
					onlineids = listRequest.getResult();
					if (onlineids != null) {
						// 通知更新widgets
						sendBroadcast(new Intent(
								"com.brilera.isp.action.UPDATE_WIDGETS"));
					}
					listRequest.clearParams();
				}
			}
		}
	}

	public class UpdateBinder extends Binder {
		public synchronized ArrayList<String> getOnlineIds() {
			return onlineids;
		}

		public synchronized void doOnlinecheck() {
			if (task != null) {
				task.cancel(true);
				task = null;
			}
			task = new UpdateAsyTask();
			task.execute();
		}
	}
}
