/*
 * Group variant of the conversation screen: text and images are sent through the group calls of
 * the message manager, and the thread comes from a GROUPVIEW intent. handleIntent resolves or
 * creates the thread id and the group id, then loads that thread's messages. Sending text or
 * images posts the manager call to the handler. onActivityResult turns a picked or captured image
 * into an image message.
 */
package com.brilera.isp.ui.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.app.DialogFragment;
import android.text.Editable;

import com.brilera.core.BaseDialog;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.messages.ISPMessageManager;
import com.brilera.isp.messages.messagebody.ISPMessageBody;
import com.brilera.isp.ui.dialog.ReloginDialog;
import com.brilera.isp.util.Constants;
import com.brilera.isp.util.ISPDbUtils;
import com.brilera.isp.util.picture.ImageUtils;
import com.brilera.isp.util.upload.UploadUtil;

public class GroupChatFragment extends ConversationFragment {

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with RESULT_OK is handled. Every other result just deletes the
		// temporary capture file.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 0) {
			// If the result carries a Uri, a picked image is used and the capture file is no
			// longer needed. Otherwise the image is the one captured to mLastCaptureUri.
			if (data != null && data.getData() != null) {
				userMediaUri = data.getData();
				ImageUtils.deleteTempImageFile(mLastCaptureUri);
			} else {
				userMediaUri = mLastCaptureUri;
			}

			try {
				int type = Constants.mediaUriMatcher.match(userMediaUri);
				// -1: 未匹配, 2: 图片
				if (type == -1) {
					// An unmatched Uri falls back to a type taken from its file path. If that
					// gives an image, the image is cropped and the pre-crop file is deleted.
					type = getFileType(userMediaUri.getPath());
					if (type == 2) {
						Uri newUri = ImageUtils.cropUserImage(context,
								userMediaUri);
						if (newUri != null) {
							ImageUtils.deleteTempImageFile(userMediaUri);
							userMediaUri = newUri;
							UploadUtil.insertImage(userMediaUri);
						}
					}

				}
				if (type == 2) {
					String path = getPath(userMediaUri);
					sendImageMessage(path);
				}
			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();
			}
		} else {
			ImageUtils.deleteTempImageFile(mLastCaptureUri);
		}
	}

	/**
	 * Text is sent only when the group connection is ready and the box is not empty. The box is
	 * cleared at once while the send runs on the handler.
	 */
	protected void doSendMessage() {
		if (mAddresseeNumber != null) {
			try {
				// 得到信件内容
				Editable aText = mMessageEdit.getText();
				String aContent = aText.toString();
				final ISPMessageManager manager = ISPApplication.getInstance()
						.getMessagesManager();
				if (manager != null && manager.isGroupReady(mAddresseeNumber)) {
					if (aContent != null && aContent.length() > 0) {
						final ISPMessageBody body = messageFormatter
								.stringMessageToMessageBody(aText);
						handler.post(new Runnable() {
							@Override
							public void run() {
								manager.sendGroupMessage(mThreadId,
										mAddresseeNumber, body);
							}
						});
						mMessageEdit.setText("");
					}

				} else {
					// A group that is not ready shows the server timeout message, and the typed
					// text is kept.
					q.toast(this.getString(R.string.login_servertimeout), 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void sendImageMessage(final String filepath) {
		if (mAddresseeNumber != null) {

			final ISPMessageManager manager = ISPApplication.getInstance()
					.getMessagesManager();
			if (manager != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						manager.sendGroupImageMessage(mThreadId,
								mAddresseeNumber, filepath);
					}
				});
			}
		}
	}

	protected void handleIntent(Intent intent) {
		String action = intent.getAction();

		if (action.equals("com.brilera.isp.action.GROUPVIEW")) {
			// A thread_id of 0 means no local thread exists. One is then created from t_id and
			// type, and its id is read from the second path segment of the Uri returned by the
			// insert.
			mThreadId = intent.getIntExtra("thread_id", 0);
			if (mThreadId == 0) {
				int t_id = intent.getIntExtra("t_id", 0);
				int type = intent.getIntExtra("type", 0);
				if (t_id > 0) {
					ContentValues values = new ContentValues();
					values.put("lastdate",
							Long.valueOf(System.currentTimeMillis()));
					values.put("type", Integer.valueOf(type));
					values.put("t_id", Integer.valueOf(t_id));
					Uri result = context.getContentResolver().insert(
							IspDatabaseProvider.Threads.CONTENT_URI, values);
					String threadidString = result.getPathSegments().get(1);
					mThreadId = Integer.parseInt(threadidString);
				}
			}
			// If the intent has no grid extra, the group id is looked up from the thread.
			mAddresseeNumber = intent.getStringExtra("grid");
			if (mAddresseeNumber == null) {
				mAddresseeNumber = ISPDbUtils.getIspidByThreadId(
						context, mThreadId);
			}

			// The thread's messages are loaded in ascending _id order.
			Cursor cursor = context.getContentResolver().query(
					IspDatabaseProvider.Messages.CONTENT_URI, PROJECTION,
					"thread_id=?",
					new String[] { String.valueOf(mThreadId) },
					BaseColumns._ID + " ASC");
			if (cursor != null) {

				updateCursor(cursor, true);
			}

		}

		// This is set even when the action is not GROUPVIEW.
		currentThread = mThreadId;
	}
	@Override
	public void onForcereferral() {
		// 弹出重新登录对话框
		DialogFragment df = ReloginDialog.newInstance();
		BaseDialog.show(getActivity().getSupportFragmentManager(), df);
	}
}
