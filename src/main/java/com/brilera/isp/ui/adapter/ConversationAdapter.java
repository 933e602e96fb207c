/*
 * Binds rows of a message cursor into a chat list, choosing among three row layouts by the
 * cursor's type column: incoming, outgoing and group-app notices. newView inflates the layout and
 * keeps its child views in a wrapper stored as the view's tag, and bindView reads the row's
 * columns and parses the stored body through the shared message formatter. It then fills a text
 * body, an image thumbnail or a file card. Clicks on those views come back to onClick, which
 * re-queries the message by the _id held in the view's tag and then opens, downloads, resends or
 * shows a web page. Downloads are tracked in the message manager's listener map keyed by message
 * id, which initdownprogress reads to attach a progress bar.
 */
package com.brilera.isp.ui.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.database.DbUtils;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.messages.ISPMessageManager;
import com.brilera.isp.messages.messagebody.ISPMessageBody;
import com.brilera.isp.messages.messagebody.ISPMessageBodyFormat;
import com.brilera.isp.messages.messagebody.ISPMessageFormatManager;
import com.brilera.isp.messages.messagebody.MessageBodyItem;
import com.brilera.isp.ui.activity.ImageShowActivity;
import com.brilera.isp.ui.activity.WebViewActitivy;
import com.brilera.isp.util.Constants;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.isp.utils.FileUtils;
import com.brilera.isp.util.ISPCopyUtil;
import com.brilera.isp.util.ISPDbUtils;
import com.brilera.isp.util.ToastUtils;
import com.brilera.isp.util.picture.ImageSpanUtil;
import com.brilera.isp.util.picture.ThumbnailUtils;
import com.ralsarex.uam.jslt.api.util.CommUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class ConversationAdapter extends CursorAdapter implements View.OnClickListener {
	
	/**
	 * Row type values as stored in the cursor's type column; 0 and 1 select the incoming and
	 * outgoing layouts, and TYPE_OUTGOING + 1 (2) selects the group-app notice layout.
	 */
	public  final static int  TYPE_INCOMING = 0;

	public static final int TYPE_OUTGOING = 1;

	public static final int TYPE_MAX_COUNT = 8;

	/**
	 * Built once from the adapter's context in the constructor and used by newView for every row
	 * layout.
	 */
	final LayoutInflater localLayoutInflater;
	
	/**
	 * Attached only to plain-text bodies in bindbody, so long presses on image or file rows do
	 * nothing here.
	 */
	private View.OnLongClickListener copyListener;

	/**
	 * May be null; initdownprogress and the download paths in onClick check for that before use,
	 * but the resend path does not.
	 */
	final ISPMessageManager manager;

	private Context mContext;
	
	private String mAddresseeNumber;
	
	private boolean isgroup;
	
	/**
	 * Created on the thread that builds the adapter, so resend requests posted to it run later on
	 * that thread's looper rather than inside the click.
	 */
	private Handler handler;
	
	private ISPMessageBodyFormat messageFormatter;
	
	private final boolean showStatus = true;

	/**
	 * Column indexes into the adapter's cursor; the cursor passed in must list its columns in this
	 * order, since every read in bindView and newView uses these numbers.
	 */
	final static int PROJECTION_ID = 0;

	final static int PROJECTION_DATE = 1;

	final static int PROJECTION_TYPE = 2;

	final static int PROJECTION_BODY = 3;

	final static int PROJECTION_STATUS = 4;

	static final int PROJECTION_READ = 5;
	
	static final int PROJECTION_THREAD_ID = 6;
	
	static final int PROJECTION_ADDRESS = 7;
	
	static final int PROJECTION_EXTRA_STATUS = 8;
	
	static final int PROJECTION_HAS_EXTRA = 9;
	
	static final int PROJECTION_MESSAGE_ID = 10;
	
	/**
	 * The third super argument turns on auto-requery, so content changes on the cursor re-run its
	 * query through onContentChanged.
	 */
	public ConversationAdapter(String ispid, Context paramContext,
			Cursor paramCursor, boolean isgroup) {
		super(paramContext, paramCursor, true);
		this.mContext = paramContext;
		this.mAddresseeNumber = ispid;
		this.isgroup = isgroup;
		handler = new Handler();
		messageFormatter = ISPMessageFormatManager.getInstance();
		manager = ISPApplication.getInstance().getMessagesManager();
		localLayoutInflater = LayoutInflater.from(this.mContext);
		// On a long press, copies the visible text to the system clipboard, then looks up the
		// stored body by the _id string that bindbody put in the view's tag. If that body contains
		// faces, a face-rendered SpannableString is kept in ISPCopyUtil; otherwise ISPCopyUtil is
		// cleared with null.
		copyListener = new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				if(v instanceof TextView){
					TextView textView = (TextView)v;
					
					try{
						// Below API 14 the legacy text ClipboardManager is used; from 14 on,
						// setClipboardText puts a ClipData on the newer clipboard service.
						if (android.os.Build.VERSION.SDK_INT < 14) {  
						    ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);  
						    cm.setText(textView.getText()); 
						} else {  
							setClipboardText(textView.getText());
						}  
						
						// The tag must be the String set by bindbody; a non-String tag throws
						// ClassCastException, which the catch below swallows along with any query
						// failure.
						String id = (String) textView.getTag();
						Uri uri = IspDatabaseProvider.Messages.CONTENT_URI;
						String[] projection = { "body" };
						String[] selectionArgs = { id};
						Cursor cursor = mContext.getContentResolver().query(uri,
								projection, "_id=?", selectionArgs, null);
						
						String body = "";
						ISPMessageBody messageBody;
						if (cursor != null && cursor.moveToFirst()) {
							body = cursor.getString(0);
							messageBody = messageFormatter.createMessageBody(body);
							if (messageBody.hasFace()) {
								body = messageFormatter.messageBodyTostringMessage(messageBody);
								SpannableString spannableString = ImageSpanUtil.getfacestring(mContext, body);
								ISPCopyUtil.getInstance().setText(spannableString);
							} else {
								// Clearing ISPCopyUtil here means a later copy of a face-free
								// message does not leave an earlier spannable behind.
								ISPCopyUtil.getInstance().setText(null);
							}
						}
						
						DbUtils.closeCursor(cursor);
						
						ToastUtils.showLong(mContext, R.string.copy_toast);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				
				// Returning true consumes the long press even when the view is not a TextView, so
				// no other long-click handling runs.
				return true;
			}
		};
	}

	/**
	 * Reached only on API 14 and above from the copy listener, which satisfies the API 11
	 * requirement of ClipData and the newer ClipboardManager.
	 */
	@SuppressLint("ServiceCast")
	@TargetApi(11)
	private void setClipboardText(CharSequence text) {  
		android.content.ClipboardManager cm = (android.content.ClipboardManager) mContext.getSystemService("clipboard");
		ClipData data = ClipData.newPlainText("ispcopy", text);
		cm.setPrimaryClip(data);  
	} 
	
	/**
	 * Turns a name such as "h" plus the looked-up head value into a drawable id by name;
	 * getIdentifier returns 0 when no drawable has that name.
	 */
	private void bindHeadImage(String head,MsgIncomingWrapper incomingWrapper){
		try{
			int resId = mContext.getResources().getIdentifier(head, "drawable", ISPApplication.getInstance().getPackageName());
			incomingWrapper.headIcon.setImageResource(resId);
		}catch (Exception ex) {
			ex.printStackTrace();
		} 
	}
	
	/**
	 * Shows a picture message as a thumbnail instead of text, using the first body item's value as
	 * the image path. Incoming paths are relative and get the image directory prefixed; outgoing
	 * paths are used as stored.
	 */
	private void bindextrabody(MsgWrapper msgWrapper,View paramView,String messageid,
			int extra_status,int type,ISPMessageBody mbody,long id){
		
		msgWrapper.body.setLongClickable(false);
		msgWrapper.body.setVisibility(View.GONE);
		MessageBodyItem item = mbody.getBodyItem().get(0);
		String imagePath = item.value;
		if(type == TYPE_INCOMING){
			imagePath = Constants.ISP_IMAGE_PATH.concat(imagePath);
			initdownprogress(msgWrapper,extra_status,messageid);
			// A relative name that resolves outside the image directory, such as one containing
			// "../", hides the thumbnail and stops before any file is read.
			if(!isInBaseDir(Constants.ISP_IMAGE_PATH, imagePath)){
				msgWrapper.imagebody.setVisibility(View.GONE);
				return;
			}
		} 
		msgWrapper.imagebody.setVisibility(View.VISIBLE);
		Bitmap bitmap = ImageSpanUtil.getImageString(mContext, imagePath,extra_status);
		// Landscape bitmaps get the _H constant as width and the other as height; portrait or
		// square ones get them swapped. For example, a 200x100 bitmap takes the landscape branch
		// and a 100x100 one the portrait branch.
		if(bitmap.getWidth() > bitmap.getHeight()){
			ViewGroup.LayoutParams l = msgWrapper.imagebody.getLayoutParams();
			l.width = ThumbnailUtils.TARGET_SIZE_MICRO_THUMBNAIL_H;
			l.height = ThumbnailUtils.TARGET_SIZE_MICRO_THUMBNAIL;
			msgWrapper.imagebody.setLayoutParams(l);
		}else {
			ViewGroup.LayoutParams l = msgWrapper.imagebody.getLayoutParams();
			l.width = ThumbnailUtils.TARGET_SIZE_MICRO_THUMBNAIL;
			l.height = ThumbnailUtils.TARGET_SIZE_MICRO_THUMBNAIL_H;
			msgWrapper.imagebody.setLayoutParams(l);
		}
		msgWrapper.imagebody.setImageBitmap(bitmap);
		// The row _id, boxed as a Long, is what onClick reads back for R.id.imagemessage.
		msgWrapper.imagebody.setTag(id);
		msgWrapper.imagebody.setOnClickListener(this);
	}
	
	/**
	 * Shows a text message: flattens the parsed body to a string, hides the thumbnail and clears
	 * any click handler a recycled row view may still carry.
	 */
	private void bindbody(MsgWrapper msgWrapper,View paramView,int type,
			ISPMessageBody mbody,long id){
		
		String body = messageFormatter.messageBodyTostringMessage(mbody);
		paramView.setOnClickListener(null);
		msgWrapper.imagebody.setVisibility(View.GONE);
		// Stored as a String because the copy listener casts the tag to String and queries by it.
		msgWrapper.body.setTag(String.valueOf(id));
		if(type == TYPE_INCOMING){
			// Only incoming rows hide the bar here; the outgoing bar is already set from the send
			// status in bindView before this runs.
			msgWrapper.progressBar.setVisibility(View.GONE);
		}
		msgWrapper.body.setVisibility(View.VISIBLE);
		try { 
			if (mbody.hasFace()) {
				SpannableString spannableString = ImageSpanUtil.getfacestring(
						mContext, body);
				msgWrapper.body.setText(spannableString);
			} else {
				msgWrapper.body.setText(body);
			}
			
			// Runs after setText so the face spans are already in place when web URLs are turned
			// into links.
			Linkify.addLinks(msgWrapper.body, Linkify.WEB_URLS); 
			msgWrapper.body.setLongClickable(true);
			msgWrapper.body.setOnLongClickListener(copyListener);
		} catch (Exception e) {
			e.printStackTrace();

			// If building the face string or linkifying fails, the row still shows the plain text,
			// without long-press copy.
			msgWrapper.body.setText(body);
		}
	}
	
	/**
	 * Every field is re-read from the cursor on each call because CursorAdapter recycles row
	 * views; anything one branch sets (visibility, listeners, tags) must be reset by the others.
	 */
	@Override
	public void bindView(View paramView, Context paramContext, Cursor paramCursor) {
		final int type = paramCursor.getInt(PROJECTION_TYPE);
		final long id = paramCursor.getLong(PROJECTION_ID);
		String messageid = paramCursor.getString(PROJECTION_MESSAGE_ID);
		MsgWrapper msgWrapper = (MsgWrapper) paramView.getTag();
		final int status = paramCursor.getInt(PROJECTION_STATUS);
		final int extra_status = paramCursor.getInt(PROJECTION_EXTRA_STATUS);
		final long date = paramCursor.getLong(PROJECTION_DATE);
		final int hasextra = paramCursor.getInt(PROJECTION_HAS_EXTRA);
		final String bodyxml = paramCursor.getString(PROJECTION_BODY);
		final ISPMessageBody mbody = messageFormatter.createMessageBody(bodyxml);
		
		// Formats the stored epoch millis as month-day and 24-hour time, for example "03-14
		// 09:05".
		String datetime = DateFormatUtils.dateLongToString(date,"MM-dd HH:mm");
		msgWrapper.date.setText(datetime);
		
		// The type decides which wrapper subclass the tag holds; the cast in each case relies on
		// newView having built the view for the same type.
		switch (type) {
		case TYPE_INCOMING:
			
			try {
				MsgIncomingWrapper incomingWrapper = (MsgIncomingWrapper) msgWrapper;
				// In a one-to-one chat the sender is the conversation's addressee; in a group the
				// sender comes from the row's address column (index 7, PROJECTION_ADDRESS).
				String adress = mAddresseeNumber;
 				if(isgroup){
					incomingWrapper.grmembername.setVisibility(View.VISIBLE);
					int position = 7;
					adress = paramCursor.getString(position);
					String name = ISPDbUtils.getMemnameByAddress(paramContext, adress);
					incomingWrapper.grmembername.setText(name);
				}
				String head = "h"+ISPDbUtils.getHeadImageFromIspid(paramContext, adress);
				bindHeadImage(head,incomingWrapper);
				
				// hasextra == 1 marks an attachment: pictures become thumbnails, and any other
				// type becomes a file card with name, extension, size and a download state.
				if(hasextra == 1){
					if(mbody.getExtraType()  == ISPMessageBody.MessageType.PIC){
						incomingWrapper.divider.setVisibility(View.GONE);
						incomingWrapper.downstatus.setVisibility(View.GONE);
						incomingWrapper.filetype.setVisibility(View.GONE);
						incomingWrapper.formmat.setVisibility(View.GONE);
						bindextrabody(incomingWrapper,paramView,messageid,extra_status,type,mbody,id);
					}else{
						incomingWrapper.imagebody.setVisibility(View.GONE);
						incomingWrapper.divider.setVisibility(View.VISIBLE);
						incomingWrapper.downstatus.setVisibility(View.VISIBLE);
						incomingWrapper.filetype.setVisibility(View.VISIBLE);
						incomingWrapper.formmat.setVisibility(View.VISIBLE);
						incomingWrapper.body.setVisibility(View.VISIBLE);
						incomingWrapper.body.setLongClickable(false);
						
						String filename = mbody.getFilename();
						String filesize = mbody.getFilesize();
						filesize = getFormatSize(filesize);
						// The text after the last dot becomes the tag; with no dot, lastIndexOf
						// gives -1, so position is 0 and the whole name is used. For "report.PDF",
						// position is 7, the tag is "pdf", the format line reads "PDF   " plus the
						// size, and bindfiletype picks the unknown icon.
						int position = filename.lastIndexOf(".") + 1;
						String tag = filename.substring(position);
						tag = tag.toLowerCase();
						
						incomingWrapper.body.setText(filename);
						incomingWrapper.formmat.setText(tag.toUpperCase().concat("   ").concat(filesize));
						bindfiletype(incomingWrapper,tag);
						incomingWrapper.filetype.setTag(id);
						incomingWrapper.filetype.setOnClickListener(this);
						// Status 4 is the one case where the "not received" text and a possible
						// progress bar are shown; other statuses leave the label blank.
						if(extra_status == 4){
							incomingWrapper.downstatus.setText(R.string.msg_status_noreceive);
						}else{
							incomingWrapper.downstatus.setText("");
						}
						initdownprogress(incomingWrapper,extra_status,messageid);
					}
				}else{
					incomingWrapper.divider.setVisibility(View.GONE);
					incomingWrapper.downstatus.setVisibility(View.GONE);
					incomingWrapper.filetype.setVisibility(View.GONE);
					incomingWrapper.formmat.setVisibility(View.GONE);
					bindbody(incomingWrapper,paramView,type,mbody,id);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError localOutOfMemoryError) {
				System.gc();
				localOutOfMemoryError.printStackTrace();
			}
			break;
		case TYPE_OUTGOING:
			
			try {
				// The wrapper remembers the id and status it was created with; status is updated
				// only when this view still belongs to the same message.
				if ((msgWrapper.getMsgId() == id) && (msgWrapper.status != status)) {
					msgWrapper.status = status;
				} 
		
				MsgOutgoingWrapper outgoingWrapper = (MsgOutgoingWrapper) msgWrapper;
				// getDeliveryText throws for a status outside -1 to 4, and the catch below then
				// skips the rest of this row's binding.
				outgoingWrapper.stateText.setText(getDeliveryText(status));
				
				paramView.findViewById(R.id.msg_layout).setBackgroundResource(R.drawable.msg_outgoing_bg);
				
				// A negative status shows the resend button tagged with the row _id; 0 shows the
				// progress bar; any positive status hides both.
				if (status < 0) {
					outgoingWrapper.resendBtn.setVisibility(View.VISIBLE);
					outgoingWrapper.resendBtn.setTag(id);
					outgoingWrapper.resendBtn.setOnClickListener(this);
					outgoingWrapper.progressBar.setVisibility(View.GONE);
				} else if(status == 0){
					outgoingWrapper.resendBtn.setVisibility(View.GONE);
					outgoingWrapper.progressBar.setVisibility(View.VISIBLE);
				}else{
					outgoingWrapper.resendBtn.setVisibility(View.GONE);
					outgoingWrapper.progressBar.setVisibility(View.GONE);
				}
				
				if(hasextra == 1){
					bindextrabody(outgoingWrapper,paramView,
							messageid,extra_status,type,mbody,id);
					
				}else{
					bindbody(outgoingWrapper,paramView,type,
							mbody,id);
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError localOutOfMemoryError) {
				System.gc();
				localOutOfMemoryError.printStackTrace();
			}
			break;
		case TYPE_OUTGOING + 1:
			try {
				
				MsgGrappWrapper grappWrapper = (MsgGrappWrapper) msgWrapper;
				// Notice rows are only filled in group chats; in a one-to-one chat the recycled
				// view keeps whatever it last showed.
				if(isgroup){
					String grtype = mbody.getMsgtype();
					String name = mbody.getFrom();
					String opertype = mbody.getOpertype();
					int position = 7;
					// Column 7 (PROJECTION_ADDRESS) holds the member id, which supplies the
					// display name when the body has none, and the head image.
					String grmember = paramCursor.getString(position);
					
					if(name == null){
						name = ISPDbUtils.getContactNameFromIspid(paramContext,grmember);
					}
					
					// When the member is the current user's own id, the name is replaced by the
					// "me" string, overriding both the body's sender and the contact lookup.
					if(grmember.equals(ISPApplication.getInstance().getJid())){
						name = paramContext.getResources()
								.getString(R.string.grapp_me);
					}
					bindiconandtype(grappWrapper,grtype,name,opertype);
					
					String body = messageFormatter.messageBodyTostringMessage(mbody);
					paramView.setOnClickListener(null);
					// The card layout is tagged with the row _id so onClick for R.id.msg_layout
					// can reload the body and find its URL.
					grappWrapper.viewGrapp.setTag(id);
					grappWrapper.body.setText(body);
					Linkify.addLinks(grappWrapper.body, Linkify.WEB_URLS); 
					grappWrapper.viewGrapp.setOnClickListener(this);
					String grmemberhead = "h"+ISPDbUtils.getHeadImageFromIspid(paramContext, grmember);
					int resId = mContext.getResources().getIdentifier(
							grmemberhead, "drawable",
							ISPApplication.getInstance().getPackageName());
					grappWrapper.headIcon.setImageResource(resId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError localOutOfMemoryError) {
				System.gc();
				localOutOfMemoryError.printStackTrace();
			}

			break;
		}
	}

	/**
	 * Converts a byte count to text using 1024-based units. "512" becomes "512B" (len 0), "2048"
	 * becomes "2KB" (len 2, size under 1), and "3145728" becomes "3.0MB" (len 3072, size 3.0). A
	 * value that is not a number is returned unchanged.
	 */
	private String getFormatSize(String filesize) {
		try{
			long len = Long.parseLong(filesize)/1024;
			if(len == 0){
				filesize = filesize.concat("B");
			}else{
				float size = len/1024f;
				if(size < 1){
					filesize = String.valueOf(len).concat("KB");
				}else{
					//保留一位小数
					DecimalFormat fnum = new DecimalFormat("##0.0");  
					String dd = fnum.format(size);
					filesize = dd.concat("MB");
				}
			}
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return filesize;
	}
	
	/**
	 * The message type picks the small icon, label and activity name, with "comment" values as the
	 * default for any other type. An opertype of "warn" or "comment" then overrides icon and label
	 * but not the name. For example, "grvote" with "warn" shows the close icon, the joingrshare
	 * label and the vote name.
	 */
	private void bindiconandtype(MsgGrappWrapper grappWrapper,String type,String name,String opertype){
		
		int typeid = R.drawable.grapp_small_comment;
		int iconid = R.string.joingrcomment;
		int grtype = R.string.grapp_pinglun;
		if("grspeak".equals(type)){
			typeid = R.drawable.grapp_small_note;
			iconid = R.string.joingrspeak;
			grtype = R.string.grapp_laba;
		}else if("grvote".equals(type)){
			typeid = R.drawable.grapp_small_vote;
			iconid = R.string.joingrvote;
			grtype = R.string.grapp_toupiao;
		}else if("gract".equals(type)){
			typeid = R.drawable.grapp_small_act;
			iconid = R.string.joingract;
			grtype = R.string.grapp_huodong;
		}else if("grlook".equals(type)){
			typeid = R.drawable.grapp_small_survey;
			iconid = R.string.joingrlook;
			grtype = R.string.grapp_diaocha;
		}else if("grshare".equals(type)){
			typeid = R.drawable.grapp_small_share;
			iconid = R.string.joingrshare;
			grtype = R.string.grapp_gongxiang;
		}
		
		if("warn".equals(opertype)){
			typeid = R.drawable.grapp_small_close;
			iconid = R.string.joingrshare;
		}else if("comment".equals(opertype)){
			typeid = R.drawable.grapp_small_comment;
			iconid = R.string.joingrcomment;
		}
		
		grappWrapper.imagebody.setImageResource(typeid);
		grappWrapper.grapptypename.setText(iconid);

		String grappname = mContext.getResources()
				.getString(grtype);
		
		String string = getOpertypeString(opertype, name, grappname);
		grappWrapper.grmembername.setText(string);
		
	}
	
	/**
	 * Builds the member line as name, a space and an action phrase around the activity name. Any
	 * other opertype gives an empty string. All branches except "no_attend_warn" need name to be
	 * non-null.
	 */
	private String getOpertypeString(String opertype,String name,String grappname){
		Resources resources = mContext.getResources();
		
		String string = "";
		if("create".equals(opertype)){
			string = name.concat(" ")
					.concat(resources.getString(R.string.grapp_start))
					.concat(grappname);
		}else if("stop".equals(opertype)){
			string = name.concat(" ")
					.concat(resources.getString(R.string.grapp_stop))
					.concat(grappname);
		}else if("attend".equals(opertype)){
			string = name.concat(" ")
					.concat(resources.getString(R.string.grapp_join))
					.concat(grappname);
		}else if("warn".equals(opertype)){
			// Here grappname is passed as a format argument to the resource string instead of
			// being appended.
			string = name.concat(" ")
					.concat(resources.getString(R.string.grapp_close, grappname));
		}else if("comment".equals(opertype)){
			string = name.concat(" ")
					.concat(resources.getString(R.string.grapp_pinglun));
		}else if("no_attend_warn".equals(opertype)){
			string = resources.getString(R.string.grapp_no_attend, grappname);
		}
		
		return string;
	}
	
	/**
	 * Matches the lower-cased extension from bindView; any extension not listed, including an
	 * empty one, gets the unknown-type icon.
	 */
	private void bindfiletype(MsgIncomingWrapper incomingWrapper,String tag){
		if(tag.equals("mp3")){
			incomingWrapper.filetype.setImageResource(R.drawable.typemusic);
		}else if(tag.equals("mp4")){
			incomingWrapper.filetype.setImageResource(R.drawable.typemovie);
		}else if(tag.equals("png") || tag.equals("gif")
				|| tag.equals("jpg") || tag.equals("jepg") || tag.equals("bmp") ){
			incomingWrapper.filetype.setImageResource(R.drawable.typeimage);
		}else if(tag.equals("txt") ||  tag.equals("doc") || tag.equals("docx")){
			incomingWrapper.filetype.setImageResource(R.drawable.typefile);
		}else{
			incomingWrapper.filetype.setImageResource(R.drawable.typeunknown);
		}
	}
	
	/**
	 * Maps a send status to its label: 2 delivered, 1 sent, -1 error, and 0, 3 and 4 all
	 * "sending". Any other value throws IllegalArgumentException.
	 */
	public String getDeliveryText(int paramInt) {
		String str2;
		switch (paramInt) {
		case 2:
			str2 = mContext.getString(R.string.msg_status_delivered);
			break;
		case 0:
			str2 = mContext.getString(R.string.msg_status_sending);
			break;
		case 3:
			str2 = mContext.getString(R.string.msg_status_sending);
			break;
		case 1:
			str2 = mContext.getString(R.string.msg_status_sent);
			break;
		case -1:
			str2 = mContext.getString(R.string.msg_status_error);
			break;
		case 4:
			str2 = mContext.getString(R.string.msg_status_sending);
			break;
		default:
			throw new IllegalArgumentException(
					"Can't find Messages.STATUS = " + paramInt);
		}
		return str2;
	}
	
	/**
	 * Shows the incoming progress bar only while extra_status is 4 and the manager has a download
	 * listener for this message id. It hands that bar to the listener so updates reach the row
	 * currently on screen. Any other case hides the bar.
	 */
	private void initdownprogress(MsgWrapper msgWrapper,int extra_status,
			String messageid){
		if(manager != null){
			try {
				// Throws ClassCastException for an outgoing wrapper; the catch swallows it, so
				// outgoing picture rows leave their progress bar as set in bindView.
				MsgIncomingWrapper incomingWrapper = (MsgIncomingWrapper) msgWrapper;
				if(extra_status == 4){
					if(manager.getDownloadListeners().containsKey(messageid)){
						ISPMessageManager.DownLoadProgressListener dListener = manager.getDownloadListeners().get(messageid);
						dListener.setProgressBar(incomingWrapper.progressBar);
						incomingWrapper.progressBar.setVisibility(View.VISIBLE);
					}else{
						incomingWrapper.progressBar.setVisibility(View.GONE);
					}
				}else{
					incomingWrapper.progressBar.setVisibility(View.GONE);
				} 
			} catch (Exception ex) {
				ex.printStackTrace();
			} 
		}
	} 
	
	
	@Override
	public void changeCursor(Cursor paramCursor) {
		super.changeCursor(paramCursor);
	}

	/**
	 * Holds the notice-card views; viewGrapp is the clickable card, and imagebody, inherited from
	 * MsgWrapper, shows the small type icon.
	 */
	class MsgGrappWrapper extends MsgWrapper{
		public final View viewGrapp;
		public final TextView grmembername;
		public final TextView grapptypename;
		public final ImageView headIcon;
		
		protected MsgGrappWrapper(View view){
			super(view);
			viewGrapp = view.findViewById(R.id.msg_layout);
			grapptypename = (TextView) view.findViewById(R.id.grapptype);
			grmembername = (TextView) view.findViewById(R.id.grmembername);
			headIcon = (ImageView) view.findViewById(R.id.icon);
		}
	}
	
	class MsgIncomingWrapper extends MsgWrapper {
		public final TextView grmembername;
		public final ImageView headIcon;
		public final TextView formmat;
		public final TextView downstatus;
		public final View divider;
		public final ImageView filetype;

		private MsgIncomingWrapper(View paramView) {
			super(paramView);
			this.grmembername = (TextView) paramView.findViewById(R.id.grmembername);
			this.headIcon = (ImageView) paramView.findViewById(R.id.icon);
			this.formmat = (TextView) paramView.findViewById(R.id.mFormat);
			this.downstatus = (TextView) paramView.findViewById(R.id.state_text);
			this.divider = paramView.findViewById(R.id.divider);
			this.filetype =  (ImageView) paramView.findViewById(R.id.filetype);
		}
	}

	class MsgOutgoingWrapper extends MsgWrapper {

		public final TextView stateText;
		public final LinearLayout stateLayout;
		public final ImageView resendBtn;
		private MsgOutgoingWrapper(View paramView) {
			super(paramView);
			this.stateText = (TextView) paramView.findViewById(R.id.state_text);
			this.stateLayout = (LinearLayout) paramView.findViewById(R.id.state_layout);
			this.resendBtn = (ImageView) paramView.findViewById(R.id.resend_button);
		}
	}
	
	/**
	 * View holder kept as the row view's tag so bindView can skip findViewById. msgId and status
	 * are set by newView and start at -1 before that.
	 */
	class MsgWrapper {
		public final TextView body;
		private long msgId;
		public int status;
		public final TextView date;
		public ProgressBar progressBar;
		public final ImageView imagebody;
		protected MsgWrapper(View paramView) {
			this.date = (TextView) paramView.findViewById(R.id.date);
			this.body = (TextView) paramView.findViewById(R.id.message);
			this.imagebody = (ImageView) paramView.findViewById(R.id.imagemessage);
			this.progressBar = (ProgressBar) paramView.findViewById(R.id.mprogress);
			this.status = -1;
		}

		public long getMsgId() {
			return this.msgId;
		}

		public void setMsgId(long paramLong) {
			this.msgId = paramLong;
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
	}

	/**
	 * Runs when the auto-requery cursor reports a change; exceptions from the requery are printed
	 * and dropped so the list is not brought down.
	 */
	@Override
	protected void onContentChanged() {
		try {
			super.onContentChanged();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Compares canonical paths so "." and ".." segments and symbolic links are resolved first. The
	 * separator check keeps a sibling such as "/data/imgx" from matching base "/data/img". An
	 * IOException while resolving counts as outside.
	 */
	private static boolean isInBaseDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Opens the image viewer only when the file exists; otherwise the tap does nothing.
	 */
	private void viewImage(String imagePath) {
		Intent intent = new Intent(mContext,ImageShowActivity.class);
		File imageFile = new File(imagePath);
		if (imageFile.exists()) {
			intent.putExtra("fileid", imagePath);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * FileUtils.openFile supplies the viewing intent; a null intent or a failure to start it
	 * leaves the tap without effect.
	 */
	private void viewFile(String filePath){
		try{
			Intent intent = FileUtils.openFile(filePath);
			if(intent != null){
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				mContext.startActivity(intent);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View paramView) {
		
		// File card tap: extra_status 3 opens the local file from the file directory, and any
		// other value starts a download into it once the name stays inside that directory.
		if(paramView.getId() == R.id.filetype){
			long id = (Long) paramView.getTag();
			Uri uri = IspDatabaseProvider.Messages.CONTENT_URI;
			String[] projection = { "body",
					"extra_status","message_id"};
			String[] selectionArgs = { String.valueOf(id) };
			Cursor cursor = mContext.getContentResolver().query(uri,
					projection, "_id=?", selectionArgs, null);

			String body = "";
			if (cursor != null && cursor.moveToFirst()) {
				body = cursor.getString(0);
				int extra_status = cursor.getInt(1);
				String messageId = cursor.getString(2);
				
				ISPMessageBody messageBody = messageFormatter.createMessageBody(body);
				String imagePath = messageBody.getBodyItem().get(0).value;
				String filename = messageBody.getFilename();
				if(extra_status == 3){
					filename = Constants.ISP_FILE_PATH + filename;
					if(isInBaseDir(Constants.ISP_FILE_PATH, filename)){
						viewFile(filename);
					}
				}else{
					if (manager != null && isInBaseDir(Constants.ISP_FILE_PATH, Constants.ISP_FILE_PATH + filename)) {
						ISPMessageManager.DownLoadProgressListener dListener =
								manager.new DownLoadProgressListener(null);
						// A listener is stored only when none exists for this message id, so a
						// listener already in the map stays there.
						if(!manager.getDownloadListeners().containsKey(messageId)){
							manager.getDownloadListeners().put(messageId, dListener);
						}
						manager.downloadMedia(dListener, messageId, imagePath,filename);
						// Re-binding lets initdownprogress attach a progress bar to the row when
						// its status allows.
						notifyDataSetChanged();
					}
				}
				
			}
			
			DbUtils.closeCursor(cursor);
			
		}else if(paramView.getId() == R.id.msg_layout){
			long id = (Long) paramView.getTag();
			Uri uri = IspDatabaseProvider.Messages.CONTENT_URI;
			String[] projection = { "body",
					"message_id"};
			// The extra "2" restricts the lookup to group-app notice rows, so a tap on a row of
			// another type finds nothing.
			String[] selectionArgs = { String.valueOf(id),"2" };
			Cursor cursor = mContext.getContentResolver().query(uri,
					projection, "_id=? AND type=?", selectionArgs, null);

			String body = "";
			if (cursor != null && cursor.moveToFirst()) {
				body = cursor.getString(0);
				
				ISPMessageBody messageBody = messageFormatter.createMessageBody(body);
				String msgtype = messageBody.getMsgtype();
				
				ArrayList<MessageBodyItem> bodyItem = messageBody.getBodyItem();
				
				Iterator<MessageBodyItem> iterator = bodyItem.iterator();
				String url = null;
				// Every URL item overwrites the last, so the final URL in the body is the one
				// opened.
				while (iterator.hasNext()) {
					MessageBodyItem messageBodyResult = iterator
							.next();
					if(messageBodyResult.type == ISPMessageBody.MessageType.URL){
						url = messageBodyResult.value;
					}
					
				}
				
				// Share notices never open a page. Other notices get "&tag=1&param=" plus the
				// user's jid after CommUtil.encrypt. mContext must be an Activity for the cast to
				// succeed.
				if(url != null && !"grshare".equals(msgtype)){
					String key = "YOUR_ENCRYPTION_KEY";
					String ispid = CommUtil.encrypt(key, ISPApplication.getInstance().getJid());
					url = url.concat("&tag=1&param=").concat(ispid);
					WebViewActitivy.open((Activity) mContext, "", url);
				}
			}
			DbUtils.closeCursor(cursor);
		}else if(paramView.getId() == R.id.resend_button){
			final long id = (Long) paramView.getTag();
			try{
				// Posting defers the resend out of the click callback; id, group flag and
				// addressee are captured as they are now.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						manager.resendMessage(id, isgroup, mAddresseeNumber);
						
					}
				});
			}catch (Exception ex) {
				ex.printStackTrace();
			} 
		}else if(paramView.getId() == R.id.imagemessage){
			long id = (Long) paramView.getTag();
			Uri uri = IspDatabaseProvider.Messages.CONTENT_URI;
			String[] projection = { "body",
					"type",
					"extra_status","message_id"};
			String[] selectionArgs = { String.valueOf(id) };
			Cursor cursor = mContext.getContentResolver().query(uri,
					projection, "_id=?", selectionArgs, null);

			String body = "";
			if (cursor != null && cursor.moveToFirst()) {
				body = cursor.getString(0);
				int type = cursor.getInt(1);
				int extra_status = cursor.getInt(2);
				String messageId = cursor.getString(3);
				
				ISPMessageBody messageBody = messageFormatter.createMessageBody(body);
				
				String imagePath = messageBody.getBodyItem().get(0).value;
				
				// For incoming images, extra_status 3 shows the local file, and any other value
				// downloads it with no file name. Outgoing images are shown straight from their
				// stored path.
				if(type == TYPE_INCOMING){
					if(extra_status == 3){
						imagePath = Constants.ISP_IMAGE_PATH + imagePath;
						if(isInBaseDir(Constants.ISP_IMAGE_PATH, imagePath)){
							viewImage(imagePath);
						}
					}else{
						if (manager != null && isInBaseDir(Constants.ISP_IMAGE_PATH, Constants.ISP_IMAGE_PATH + imagePath)) {
							ISPMessageManager.DownLoadProgressListener dListener =
									manager.new DownLoadProgressListener(null);
							if(!manager.getDownloadListeners().containsKey(messageId)){
								manager.getDownloadListeners().put(messageId, dListener);
							}
							manager.downloadMedia(dListener, messageId, imagePath,null);
						}
					}
				}else{
					viewImage(imagePath);
				}
				
			}
			DbUtils.closeCursor(cursor);
		}
	}

	/**
	 * Reads the type column of the row at the position, so the value lines up with the cases in
	 * newView.
	 */
	@Override
	public int getItemViewType(int position) {
		Cursor cursor = this.getCursor();
		if (position <= cursor.getCount() && cursor.moveToPosition(position)) {
			return cursor.getInt(PROJECTION_TYPE);
		}
		return TYPE_INCOMING;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}
	/**
	 * Inflates the layout for the row's type, with no parent, and stores its wrapper as the tag.
	 * Any type other than 0, 1 or 2 throws IllegalArgumentException, and the row's id and status
	 * are copied into the wrapper for the status check in bindView.
	 */
	@Override
	public View newView(Context paramContext, Cursor paramCursor, ViewGroup paramViewGroup) {
		final int type = paramCursor.getInt(PROJECTION_TYPE);
		final long id = paramCursor.getLong(PROJECTION_ID);
		final int status = paramCursor.getInt(PROJECTION_STATUS);
		View localView;
		MsgWrapper wrapper;
		switch (type) {
		default:
			throw new IllegalArgumentException("Unknown view type for cursor position " + paramCursor.getPosition());
		case TYPE_INCOMING:
			localView = this.localLayoutInflater.inflate(R.layout.item_msgincoming, null);
			wrapper = new MsgIncomingWrapper(localView);
			localView.setTag(wrapper);
			break;
		case TYPE_OUTGOING:
			localView = this.localLayoutInflater.inflate(R.layout.item_msgoutgoing, null);
			wrapper = new MsgOutgoingWrapper(localView);
			localView.setTag(wrapper);
			break;
		case TYPE_OUTGOING + 1:
			localView = this.localLayoutInflater.inflate(R.layout.item_mspgrapp, null);
			wrapper = new MsgGrappWrapper(localView);
			localView.setTag(wrapper);
			break;
		}
		wrapper.setMsgId(id);
		wrapper.status = status;
		return localView;
	}
}
