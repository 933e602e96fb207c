/*
 * Offers two confirmed clear actions and a back button. After confirmation in a ChooseDialog, each
 * action deletes a range of thread types from the threads provider, recounts unread messages into
 * the message badge counters when rows were deleted, and cancels the app's notification. Clearing
 * messages deletes thread types above 99, and clearing apps deletes types 1 through 99. The back
 * button finishes the hosting activity.
 */
package com.brilera.isp.ui.fragment;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilera.core.BaseDialog;
import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.database.DbUtils;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.database.MessageCount;
import com.brilera.isp.database.MessagecountItem;
import com.brilera.isp.notification.IspNotificationManager;
import com.brilera.isp.ui.dialog.ChooseDialog;

/**
 * Handles its own button clicks and tells them apart by comparing the clicked view with the three
 * stored fields.
 */
public class ClearHistoryFragment extends BaseFragment implements View.OnClickListener {
	//清除应用记录
	private Button clearappButton;
	//清除消息记录
	private Button clearmessageButton;
	private TextView backButton;
	
	@Override
	public int layoutId() {
		return R.layout.layout_clearhistory;
	}

	@Override
	protected void setupUI(View view, Bundle savedInstanceState)
			throws Exception {
		initview();
	}

	 /**
     * 清除消息中心记录
     */
    private void clearMessage() {

        Uri uri = IspDatabaseProvider.Threads.CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
		// Types above 99 include the type 102 threads opened from the contact list.
		int nums = contentResolver.delete(uri, "type>99",null);
        // Counters are recomputed only when rows were deleted, while the notification is cancelled
        // in either case.
        if (nums > 0) {

            int readNum = 0;
            try {
                String[] projection = new String[] { "_id", };
                // Counts unread messages of any type except 1; readNum stays 0 when the cursor is
                // null or empty.
                String selection = "read=0 AND type<>1";
                Cursor cursor = context.getContentResolver().query(IspDatabaseProvider.Messages.CONTENT_URI,
                        projection, selection, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    readNum = cursor.getCount();
                }
                DbUtils.closeCursor(cursor);
                MessageCount.getInstance().incMessagesBadgesCount(
                        new MessagecountItem(
                                "msgreadcount",
                                readNum, 1));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        IspNotificationManager.getInstance().cancelNotification();
    }

    /**
	 * 清除应用记录
	 */
	private void clearApps(){
		Uri uri = IspDatabaseProvider.Threads.CONTENT_URI;
		ContentResolver contentResolver = context.getContentResolver();

		// Only thread types 1 through 99 go, so type 0 and types from 100 up remain.
		int nums = contentResolver.delete(uri, "type>0 AND type<100",null);
        if (nums > 0) {
            try {
            	updateMessageCount();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        IspNotificationManager.getInstance().cancelNotification();
	}
	
	/**
	 * Makes two independent counts and stores each under its own key. Unread messages of any type
	 * except 1 go to msgreadcount. Unread type 0 messages with a positive msgtype go to
	 * appreadcount. An unread type 0 message with msgtype 3 therefore adds one to both counts.
	 */
	private void updateMessageCount() {
		
		int readNum = 0;
		
		String[] projectionh = new String[] { "_id", };
		String selectiond = "read=0 AND type<>1";

		Cursor cursorh = context.getContentResolver().query(IspDatabaseProvider.Messages.CONTENT_URI, projectionh, selectiond,
				null, null);
		if (cursorh != null && cursorh.moveToFirst()) {
			readNum = cursorh.getCount();
		}

		DbUtils.closeCursor(cursorh);

		// 以下是统计应用的未读消息
		int channelreadNum = 0;

		String selectionchannel = "read=0 AND type=0 AND msgtype>0";

		Cursor cursor = context.getContentResolver().query(IspDatabaseProvider.Messages.CONTENT_URI, projectionh,
				selectionchannel, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			channelreadNum = cursor.getCount();
		}
		DbUtils.closeCursor(cursor);
		try {
			MessageCount.getInstance().incMessagesBadgesCount(
					new MessagecountItem("appreadcount", channelreadNum,
							1));
			MessageCount.getInstance().incMessagesBadgesCount(new MessagecountItem("msgreadcount", readNum,
					1));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	private void initview() {

		clearmessageButton = (Button) v.findViewById(R.id.btn_clear_messages);
		clearappButton = (Button) v.findViewById(R.id.btn_clear_apps);
		backButton = (TextView) v.findViewById(R.id.btn_back);

		backButton.setOnClickListener(this);
		clearmessageButton.setOnClickListener(this);
		clearappButton.setOnClickListener(this);
		q.id(R.id.header).text(R.string.clear_title);
	}
	
	@Override
	public void onClick(View v) {
		if (v == clearappButton) {
			
			DialogFragment mChooseDialog = ChooseDialog.newInstance(getString(R.string.clear_apphistory), getString(R.string.clear_title), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Dismisses the dialog before the deletion runs.
					dialog.dismiss();
					clearApps();
				}
			}, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
				}
			}, R.string.dialog_cancel);
			BaseDialog.show(getActivity().getSupportFragmentManager(), mChooseDialog);
					

		} else if (v == clearmessageButton) {
			
			DialogFragment mChooseDialog = ChooseDialog.newInstance(getString(R.string.clear_history), getString(R.string.clear_title), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming runs clearMessage.
					clearMessage();
				}
			}, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
				}
			}, R.string.dialog_cancel);
			BaseDialog.show(getActivity().getSupportFragmentManager(), mChooseDialog);
			
			
		}else if(backButton==v){
			// Back closes the whole hosting activity, not just this fragment.
			getActivity().finish();
		}

	}
}
