/*
 * Shows one stored message in full. setupUI binds the views, then reads message_id, the sender
 * name and msg_type from the hosting activity's intent. It queries the Messages provider for
 * address, body and datetime, parses the body into a title and first body item, and looks up the
 * sender's bound mobile in the Friends provider. A header button toggles a popup with chat and
 * call actions, and onResume can mark the message read and lower the badge counts. The fields
 * filled while loading (message_id, ispid, datetime, phonenumber) are read by these later
 * handlers, so init must run before handleIntent.
 */
package com.brilera.isp.ui.fragment.app;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilera.core.BaseDialog;
import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.database.DbUtils;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.database.MessageCount;
import com.brilera.isp.database.MessagecountItem;
import com.brilera.isp.messages.messagebody.ISPMessageBody;
import com.brilera.isp.messages.messagebody.ISPMessageBodyFormat;
import com.brilera.isp.messages.messagebody.ISPMessageFormatManager;
import com.brilera.isp.notification.IspNotificationManager;
import com.brilera.isp.ui.activity.ConversationActivity;
import com.brilera.isp.ui.activity.MainTabActivity;
import com.brilera.isp.ui.dialog.ChooseDialog;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.isp.util.DensityUtil;
import com.brilera.isp.util.ISPDbUtils;

public class IspContentFragment extends BaseFragment implements View.OnClickListener {
    private TextView mBackButton;
    private TextView fromname;
    private TextView fromtime;
    private TextView title;
    private TextView content;
    private TextView newmessage;
    private TextView headerName;

    private View popview;
    private View messagelayout;
    private View phonelayout;
    private PopupWindow pop;

    private String phonenumber;
    private long datetime;
    private String body, ispid, message_id;
    private int msg_type;

    /**
     * Parses a raw body string into an ISPMessageBody that exposes a title, a sender and a list of
     * body items.
     */
    private ISPMessageBodyFormat bodyFormat = ISPMessageFormatManager.getInstance();

    @Override
    public int layoutId() {
        return R.layout.layout_appinfo;
    }

    @Override
    protected void setupUI(View view, Bundle savedInstanceState) throws Exception {
        // init must come first, because handleIntent writes into the TextViews that init looks up.
        init();
        handleIntent(getActivity().getIntent());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the popup window from outliving the fragment's views.
        if (null != pop) {
            pop.dismiss();
        }
    }

    /**
     * Works as a toggle: when a popup is already open, a tap closes it and clears pop instead of
     * opening a second one.
     */
    private void showPopview() {
        if (pop != null) {
            pop.dismiss();
            pop = null;
            return;
        }
        pop = new PopupWindow(popview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // The x offset is the button width minus 130dp in pixels. For example, a 200 px button
        // where dip2px(130) returns 260 gives 200 − 260 = −60, so the popup opens 60 px left of
        // the button's left edge.
        int x = newmessage.getWidth() - DensityUtil.dip2px(context, 130);
        pop.showAsDropDown(newmessage, x, 0);
    }

    /**
     * Looks up a t_id for ispid with type 102. If an existing thread is found, only its thread_id
     * is passed; otherwise the t_id and type are passed instead. When no t_id exists (-1), no
     * activity is started.
     */
    private void doChat() {
        Intent intent = new Intent(context, ConversationActivity.class).setAction(
                "com.brilera.isp.action.VIEW").addFlags(
                Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        final int t_id = ISPDbUtils.getTidByJid(context, ispid, 102);
        if (t_id != -1) {
            final int thread_id = ISPDbUtils.getThreadIdByTid(context, t_id, 102);
            if (thread_id != -1) {
                intent.putExtra("thread_id", thread_id);
            } else {
                intent.putExtra("t_id", t_id);
                intent.putExtra("type", 102);
            }
            if(ispid!=null){
            	intent.putExtra("isp_id", ispid);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Both popup entries close the popup and clear pop, so the next header tap builds a fresh
        // one through showPopview.
        if (v == messagelayout) {
            pop.dismiss();
            pop = null;
            doChat();
        } else if (v == phonelayout) {
            pop.dismiss();
            pop = null;
        	// Confirming dials phonenumber directly with ACTION_CALL. Any exception from starting
        	// the call, such as a SecurityException without call permission, is caught and
        	// printed.
        	DialogFragment dialog = ChooseDialog.newInstance(
                    getString(R.string.dialog_message),
                    getString(R.string.dialog_title),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
	                            Intent intent = new Intent(Intent.ACTION_CALL,
	                                    Uri.parse("tel:" + phonenumber))
	                                    .addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	                            IspContentFragment.this.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, R.string.dialog_cancel);
            BaseDialog.show(getActivity().getSupportFragmentManager(), dialog);
        	
       } else if (v == mBackButton) {
            getActivity().finish();
        } else if (v == newmessage) {
            showPopview();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // When the screen was opened from a notification, closing it brings MainTabActivity
            // forward, and CLEAR_TOP removes any activities above it. The try block keeps a
            // failure here from breaking teardown.
            if (getActivity().getIntent().hasExtra("notification")) {
                context.startActivity(new Intent(context.getApplicationContext(), MainTabActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onResume() {
    	super.onResume();
    	Intent intent = getActivity().getIntent();
        // If this is the message the current notification points at, the notification is cancelled
        // and the message is treated as unread, which marks it read. Otherwise the "read_status"
        // extra decides, and an absent extra leaves the read state unchanged.
        if(message_id.equals(IspNotificationManager.getInstance().getNotifyMessageid())) {
            IspNotificationManager.getInstance().cancelNotification();
            updaeReadStatus(false,message_id);
            
        }else if (intent.hasExtra("read_status")) {
			boolean read_status = intent.getBooleanExtra(
					"read_status", false);
			updaeReadStatus(read_status,message_id);
        }
    }
    
    /**
     * Acts only when booleanExtra is false. Because the selection also requires read=0, an
     * already-read row matches nothing and update returns 0, so the badges are not lowered twice
     * for one message.
     */
    private void updaeReadStatus(boolean booleanExtra, String message_id) {
    	if(!booleanExtra){
			ContentValues values = new ContentValues();
			values.put("read", 1);
			String selection = "message_id=? AND read=0";
			String[] selectionArgs = { message_id };
			 int updaterowid = context.getContentResolver().update(IspDatabaseProvider.Messages.CONTENT_URI, values,
			 		selection, selectionArgs);
			 if(updaterowid > 0){
				try{
				// Each item carries -1, lowering the app and message read-count badges by one
				// each.
				MessageCount.getInstance().incMessagesBadgesCount(new MessagecountItem("appreadcount",-1,0));
				MessageCount.getInstance().incMessagesBadgesCount(new MessagecountItem("msgreadcount",-1,0));
				}catch(Exception e){
					e.printStackTrace();
				}
			 }
	   }
		
	}

	private void updateHeader(int msg_type) {
    	// msg_type is 1-based here: type 1 maps to APP_NAMES[0] and type 7 to APP_NAMES[6].
    	String cmccname = getString(ISPDbUtils.APP_NAMES[msg_type-1]);
    	headerName.setText(cmccname);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // message_id is kept in a field because onResume compares it and marks that
                // message read.
                message_id = bundle.getString("message_id");
                String name = bundle.getString("name");
                msg_type = bundle.getInt("msg_type");
                String namefrom = getResources().getString(R.string.content_person, name);
                fromname.setText(namefrom);
                updateHeader(msg_type);
                try {
                    // The load is wrapped so that a query or parse failure still leaves the sender
                    // and time lines filled. In that case datetime keeps its earlier value, which
                    // is 0 on first load.
                    updateMessageContent(message_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This reads the datetime field set by initControls; the local datetime declared
                // next shadows it only for the label text.
                String date = DateFormatUtils.dateLongToString(datetime, "yyyy-MM-dd HH:mm:ss");
                String datetime = getResources().getString(R.string.content_time, date);
                fromtime.setText(datetime);
            }
        }
    }

    /**
     * Only the first matching row is used. When there is no row, the cursor is closed here;
     * otherwise initControls closes it after reading.
     */
    private void updateMessageContent(String message_id) {
        String[] projection = { "address", "body", "datetime" };
        String selection = "message_id=?";
        String[] selectionArgs = { message_id };
        final Uri baseUri = IspDatabaseProvider.Messages.CONTENT_URI;
        Cursor c = context.getContentResolver().query(baseUri, projection, selection,
                selectionArgs, null);
        if (c != null && c.moveToFirst()) {
            initControls(c);
        } else {
            DbUtils.closeCursor(c);
        }
    }

    private void initControls(Cursor c) {
        // Columns are read by position in the projection: 0 is address, 1 is body, 2 is datetime.
        // The cursor is closed right after, so nothing below may read from c.
        ispid = c.getString(0);
        body = c.getString(1);
        datetime = c.getLong(2);
        DbUtils.closeCursor(c);
        ISPMessageBody messageBody = bodyFormat.createMessageBody(body);
        String titleString = messageBody.getTitle();
       
        // For type 7, the sender parsed from the body replaces the intent's name, and the friend
        // lookup below leaves phonenumber unset.
        if (msg_type == 7) {

			String from = messageBody.getFrom();
			String namefrom = getResources().getString(
					R.string.content_person, from);
			fromname.setText(namefrom);
        }
        
        // Only the first body item is shown, and its value becomes the visible content.
        String contentString = messageBody.getBodyItem().get(0).value;
        
        content.setText(contentString);
        // Linkify works on the text already set, so it must follow setText; web URLs in the
        // content become clickable.
        Linkify.addLinks(content, Linkify.WEB_URLS);
        title.setText(titleString);
        
        // look up the sender's bound mobile number for the call action
        final Uri baseUri = IspDatabaseProvider.Friends.CONTENT_URI;
        String[] projection = { "bindmobile" };
        String selection = "ispid=?";
        // Only the part before "@" is the key in Friends; for example "abc@host" becomes "abc",
        // and a value with no "@" is used whole.
        String isp = ispid.split("@")[0];
        String[] selectionArgs = { isp };
        Cursor fCursor = context.getContentResolver().query(baseUri, projection, selection,
                selectionArgs, null);
        if (fCursor != null && fCursor.moveToFirst()) {
            if (msg_type != 7) {
                phonenumber = fCursor.getString(0);
            }

        }
        // The cursor is closed on every path. When no friend row matched, phonenumber keeps its
        // earlier value, which is null at first.
        DbUtils.closeCursor(fCursor);

    }

    private void init() {
        // The popup content is inflated once here and reused each time showPopview creates a new
        // PopupWindow.
        popview = getActivity().getLayoutInflater().inflate(R.layout.ske_popmenuview, null);
        phonelayout = popview.findViewById(R.id.call_button);
        messagelayout = popview.findViewById(R.id.sms_button);

        headerName = (TextView) v.findViewById(R.id.header);
        fromname = (TextView) v.findViewById(R.id.from);
        fromtime = (TextView) v.findViewById(R.id.date);
        title = (TextView) v.findViewById(R.id.contenttitle);
        content = (TextView) v.findViewById(R.id.messagecontent);
        newmessage = (TextView) v.findViewById(R.id.btn_cancel);
        mBackButton = (TextView) v.findViewById(R.id.btn_back);
        
        // The header's right button (btn_cancel) is reused as the popup trigger and labelled with
        // the settings tab name.
        newmessage.setVisibility(View.VISIBLE);
        newmessage.setText(R.string.tabname_setting);
        
        mBackButton.setOnClickListener(this);
        newmessage.setOnClickListener(this);
        messagelayout.setOnClickListener(this);
        phonelayout.setOnClickListener(this);
    }

}
