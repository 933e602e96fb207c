/*
 * Backs a chat list with rows built from a Conversation's messages. Each message gets one of ten
 * row layouts, chosen from its message type, message code and direction, and its text, pictures,
 * avatar, time label and tap handlers are bound through a ViewHolder cached in the row's tag.
 * Outgoing messages whose send state is not 0, 1 or 2 are set to state 1 and handed to a
 * ten-thread pool, which calls the IM service, the image upload or the feedback HTTP call. Those
 * callbacks write state 0 or 2 back into the conversation, then refresh the row on the UI thread.
 * A shared popup copies long-pressed text, and one touch listener opens tapped links.
 */
package com.brilera.isp.adapters;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.common.image.ImageLoaderManager;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.db.entity.UserInfo;
import com.brilera.isp.entity.CommonResponseEntity;
import com.brilera.isp.im.IMCallBack;
import com.brilera.isp.im.IMService;
import com.brilera.isp.manager.chat.Conversation;
import com.brilera.isp.manager.chat.Message;
import com.brilera.isp.manager.data.UserInfoManager;
import com.brilera.isp.manager.http.BaseNetworkLoadedListener;
import com.brilera.isp.manager.http.CommonHttpManager;
import com.brilera.isp.manager.http.NetworkLister;
import com.brilera.isp.manager.http.upload.UploadManager;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.ui.activity.ImagePreViewActivity;
import com.brilera.isp.ui.activity.WebActivity;
import com.brilera.isp.utils.BuildConfiguration;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.isp.util.Logger;
import com.brilera.isp.utils.SmileUtils;
import com.brilera.isp.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several paths cast the context to Activity (runOnUiThread, UIHelper.switchPage), so the adapter
 * must be built with an Activity.
 */
public class MessageAdapter extends BaseAdapter {

	/**
	 * View type ids returned by getItemViewType; they must stay within 0 to 9 because
	 * getViewTypeCount reports 10 and ListView keeps one recycle bin per value.
	 */
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	private static final int MESSAGE_TYPE_SEND_TXT = 1;
	private static final int MESSAGE_TYPE_RECV_IMAGE = 2;
	private static final int MESSAGE_TYPE_SEND_IMAGE = 3;
	private static final int MESSAGE_TYPE_RECV_NOTICE = 4;
	private static final int MESSAGE_TYPE_SEND_NOTICE = 5;
	private static final int MESSAGE_TYPE_RECV_HOMEWORK = 6;
	private static final int MESSAGE_TYPE_RECV_ADDDEL = 7;
	private static final int MESSAGE_TYPE_SEND_SHARE = 8;
	private static final int MESSAGE_TYPE_RECV_SHARE = 9;

	/**
	 * Used for inflation, starting activities, the clipboard and the popup.
	 */
	private Context context = null;
	/**
	 * Appended to relative picture paths of received images to form the thumbnail URL; see
	 * handleImageMessage.
	 */
	private final String imageSufix = "_150x250.jpg";
	/**
	 * Source of the rows and store for send-state updates; when null, getCount reports zero rows.
	 */
	private Conversation conversation;
	private LayoutInflater inflater;
	/**
	 * Shared by every background send and retry; each submission runs one send or upload, with up
	 * to ten running at once.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(10);

	public MessageAdapter(Context context, Conversation conversation) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.conversation = conversation;
	}

	@Override
	public int getCount() {
		return conversation != null ? conversation.getMsgCount() : 0;
	}

	@Override
	public Object getItem(int position) {
		return conversation != null ? conversation.getMessage(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a message's id changes when messages are inserted
		// before it.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return.
		return 10;
	}

	@Override
	public int getItemViewType(int position) {
		// The message type is checked first: type 6 gives the notice rows and types 7 and 8 the
		// add/delete row, and only other types fall through to the message code. fromStatus 1
		// picks the received variant and any other value the sent one. For example, type 3 with
		// code 41 and fromStatus 0 yields MESSAGE_TYPE_SEND_IMAGE.
		MessageInfo message = (MessageInfo) getItem(position);
		if (message.getMessageType() == 6) {
			if (message.getFromStatus() == 1) {
				return MESSAGE_TYPE_RECV_NOTICE;
			} else {
				return MESSAGE_TYPE_SEND_NOTICE;
			}
		} else if (message.getMessageType() == 7 || message.getMessageType() == 8) {
			return MESSAGE_TYPE_RECV_ADDDEL;
		} else {
			if (message.getMessageCode() == 40) {
				if (message.getFromStatus() == 1) {
					return MESSAGE_TYPE_RECV_TXT;
				} else {
					return MESSAGE_TYPE_SEND_TXT;
				}
			} else if (message.getMessageCode() == 41) {
				if (message.getFromStatus() == 1) {
					return MESSAGE_TYPE_RECV_IMAGE;
				} else {
					return MESSAGE_TYPE_SEND_IMAGE;
				}
			} else if (message.getMessageCode() == 44) {
				// Code 44 gives the received homework row whatever the direction.
				return MESSAGE_TYPE_RECV_HOMEWORK;
			} else if (message.getMessageCode() == 46) {
				if (message.getFromStatus() == 1) {
					return MESSAGE_TYPE_RECV_SHARE;
				} else {
					return MESSAGE_TYPE_SEND_SHARE;
				}
			} else {
				// Any other code is drawn with the plain text layouts.
				if (message.getFromStatus() == 1) {
					return MESSAGE_TYPE_RECV_TXT;
				} else {
					return MESSAGE_TYPE_SEND_TXT;
				}
			}
		}

	}

	/**
	 * Inflates the layout for a view type without a parent; a value outside the ten constants
	 * returns null.
	 */
	private View createViewByMessage(int ret) {

		View view = null;
		switch (ret) {
		case MESSAGE_TYPE_SEND_TXT:
			view = inflater.inflate(R.layout.row_send_message, null);
			break;
		case MESSAGE_TYPE_RECV_TXT:
			view = inflater.inflate(R.layout.row_received_message, null);
			break;
		case MESSAGE_TYPE_SEND_IMAGE:
			view = inflater.inflate(R.layout.row_send_picture, null);
			break;
		case MESSAGE_TYPE_RECV_IMAGE:
			view = inflater.inflate(R.layout.row_received_picture, null);
			break;
		case MESSAGE_TYPE_SEND_NOTICE:
			view = inflater.inflate(R.layout.row_send_notice, null);
			break;
		case MESSAGE_TYPE_RECV_NOTICE:
			view = inflater.inflate(R.layout.row_received_notice, null);
			break;
		case MESSAGE_TYPE_SEND_SHARE:
			view = inflater.inflate(R.layout.row_send_share, null);
			break;
		case MESSAGE_TYPE_RECV_SHARE:
			view = inflater.inflate(R.layout.row_received_share, null);
			break;
		case MESSAGE_TYPE_RECV_HOMEWORK:
			view = inflater.inflate(R.layout.row_received_homework, null);
			break;
		case MESSAGE_TYPE_RECV_ADDDEL:
			view = inflater.inflate(R.layout.row_addordel, null);
			break;
		}
		return view;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final MessageInfo message = (MessageInfo) getItem(position);
		int ret = getItemViewType(position);
		final ViewHolder holder;
		// Views are recycled per view type, so a convertView always came from the same layout, and
		// its tag holds a ViewHolder filled for that type.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createViewByMessage(ret);
			Logger.d("nick", "type" + ret);
			// Each branch looks up only the ids its layout has. Fields it skips stay null, so the
			// bind methods below may touch only the fields valid for the row's type.
			if (ret == MESSAGE_TYPE_RECV_TXT) {
				holder.pb = (ProgressBar) (convertView != null ? convertView.findViewById(R.id.pb_sending) : null);
				holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
				holder.head_iv = (ImageView) convertView.findViewById(R.id.iv_userhead);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
			} else if (MESSAGE_TYPE_SEND_TXT == ret) {
				holder.pb = (ProgressBar) (convertView != null ? convertView.findViewById(R.id.pb_sending) : null);
				holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
				holder.head_iv = (ImageView) convertView.findViewById(R.id.iv_userhead);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
			} else if (MESSAGE_TYPE_SEND_IMAGE == ret) {
				// In image rows tv is the upload percentage text, not the message content.
				holder.iv = (ImageView) (convertView != null ? convertView.findViewById(R.id.iv_sendPicture) : null);
				holder.head_iv = (ImageView) convertView.findViewById(R.id.iv_userhead);
				holder.tv = (TextView) convertView.findViewById(R.id.percentage);
				holder.pb = (ProgressBar) convertView.findViewById(R.id.progressBar);
				holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
				holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
			} else if (MESSAGE_TYPE_RECV_IMAGE == ret) {
				holder.iv = (ImageView) (convertView != null ? convertView.findViewById(R.id.iv_sendPicture) : null);
				holder.head_iv = (ImageView) convertView.findViewById(R.id.iv_userhead);
				holder.tv = (TextView) convertView.findViewById(R.id.percentage);
				holder.pb = (ProgressBar) convertView.findViewById(R.id.progressBar);
				holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
				holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
			} else if (MESSAGE_TYPE_RECV_NOTICE == ret || MESSAGE_TYPE_SEND_NOTICE == ret) {
				holder.staus_iv = (ImageView) (convertView != null ? convertView.findViewById(R.id.msg_status) : null);
				holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
				holder.head_iv = (ImageView) convertView.findViewById(R.id.iv_userhead);
				holder.title = (TextView) convertView.findViewById(R.id.notice);
				holder.relNotice = (RelativeLayout) convertView.findViewById(R.id.rel_notice);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_notice_title);
			} else if (MESSAGE_TYPE_RECV_ADDDEL == ret) {
				// The add/delete row has only a timestamp view, which is reused as tv to show the
				// message content.
				holder.tv = (TextView) (convertView != null ? convertView.findViewById(R.id.timestamp) : null);
			} else if (MESSAGE_TYPE_RECV_HOMEWORK == ret) {
				holder.staus_iv = (ImageView) (convertView != null ? convertView.findViewById(R.id.msg_status) : null);
				// The homework layout uses its own ids for the same holder fields.
				holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_useridText);
				holder.head_iv = (ImageView) convertView.findViewById(R.id.iv_userheadText);
				holder.relNotice = (RelativeLayout) convertView.findViewById(R.id.rel_notice_text);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_homework_title_text);
				holder.imageIcon = (ImageView) convertView.findViewById(R.id.imageview);
				holder.title = (TextView) convertView.findViewById(R.id.homeworkSubjectText);
				holder.timeText = (TextView) convertView.findViewById(R.id.HomeworkDateText);
			} else if (MESSAGE_TYPE_SEND_SHARE == ret || MESSAGE_TYPE_RECV_SHARE == ret) {
				holder.staus_iv = (ImageView) (convertView != null ? convertView.findViewById(R.id.msg_status) : null);
				holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
				holder.head_iv = (ImageView) convertView.findViewById(R.id.iv_userhead);
				holder.pb = (ProgressBar) convertView.findViewById(R.id.progressBar);
				holder.imageIcon = (ImageView) convertView.findViewById(R.id.iv_share);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_share_content);
				holder.relNotice = (RelativeLayout) convertView.findViewById(R.id.rel_notice_text);
			}
			// The tag is set once at creation, so recycled views skip every lookup above.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Add/delete rows only show their text; every other row runs the full bind sequence.
		if (MESSAGE_TYPE_RECV_ADDDEL == ret) {
			if (holder != null && null != holder.tv) {
				holder.tv.setText(message.getMsgContent());
			}
		} else {
			if (holder != null) {
				// Order: handleMessage sets content and send-state widgets and may start a send,
				// followed by the time label, the picture tap, the retry tap, the code-specific
				// content, the nickname and the avatar. For code 46, displayContent runs after
				// handleShareMessage and sets the same text and image fields again.
				handleMessage(position, message, holder);
				displayTimeStamp(position, convertView, message);
				showBigImage(message, holder);
				handleSendFailClick(message, holder);
				displayContent(message, holder);
				displayNickName(message, holder);
				displayPhoto(message, holder);
			}
		}
		return convertView;
	}

	/**
	 * Only code 41 rows get a picture tap. The tap asks the conversation for all image URLs plus
	 * this message's index among them and opens the preview at that index.
	 */
	private void showBigImage(final MessageInfo message, final ViewHolder holder) {
		if (message.getMessageCode() == 41) {
			holder.iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChatImageShowClass chatImageShowClass = conversation.getAllImageUrls(message);
					// The array is sized from the list, so toArray fills it instead of allocating
					// another.
					String[] urls = new String[chatImageShowClass.getImgs().size()];
					Intent intent = new Intent(context, ImagePreViewActivity.class);
					intent.putExtra("image_urls", chatImageShowClass.getImgs().toArray(urls));
					intent.putExtra("image_index", chatImageShowClass.getPos());
					context.startActivity(intent);
				}
			});
		}
	}

	/**
	 * The retry tap is armed only for an outgoing message (fromStatus 0) in state 2, the state
	 * every failure callback here writes.
	 */
	private void handleSendFailClick(final MessageInfo message, final ViewHolder holder) {
		if (message.getFromStatus() == 0 && message.getSendState() == 2) {
			holder.staus_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The progress widgets show at once, before the background resend reports
					// back.
					holder.staus_iv.setVisibility(View.GONE);
					holder.pb.setVisibility(View.VISIBLE);
					holder.tv.setVisibility(View.VISIBLE);
					// Text and share codes are resent as they are. A picture is handled below, and
					// any other code does nothing on tap beyond the widget changes above.
					switch (message.getMessageCode()) {
						case 40:
						case 46:
							executorService.submit(new Runnable() {
								@Override
								public void run() {
									sendFailMsgInBackground(message, holder);
								}
							});
							break;
						case 41:
							executorService.submit(new Runnable() {
								@Override
								public void run() {
									// A picture that already has a server URL only needs the
									// message resent. Otherwise the upload is redone first, with
									// both times restamped to now.
									if (StringUtil.notEmpty(message.getMsgPictureUrl())) {
										sendFailMsgInBackground(message, holder);
									} else {
										message.setMsgSeverTime(System.currentTimeMillis());
										message.setMsgLacalTime(System.currentTimeMillis());
										sendPicInBackground(message, holder, true);
									}
								}
							});
							break;
					}
				}
			});
		}
	}

	/**
	 * Content of the last long-pressed text message, read when the popup's copy item is tapped;
	 * shared by all rows.
	 */
	private String copyString;

	/**
	 * First-time upload, so success ends in the normal success path.
	 */
	private void sendPicInBackground(final MessageInfo message, final ViewHolder holder) {
		sendPicInBackground(message, holder, false);
	}

	/**
	 * Uploads the local picture, stores the returned path as the picture URL, then sends the
	 * message; isFailed is passed through so a retry ends in updateFailedMsgSuccessState. With an
	 * empty local path nothing happens and the state stays as the caller set it.
	 */
	private void sendPicInBackground(final MessageInfo message, final ViewHolder holder, final boolean isFailed) {
		String imageUrl = message.getMsgPicturePath();
		if (StringUtil.notEmpty(imageUrl)) {
			final UploadManager uploadManager = new UploadManager();
			uploadManager.uploadImage(imageUrl, imageUrl, new NetworkLister() {
				@Override
				public void handleSuccess(JSONObject response) {
					try {
						// The response's model field holds a JSON string whose path entry becomes
						// the message's picture URL.
						Map<String, Object> retMap = StringUtil.getMap(response.getString("model"));
						assert retMap != null;
						message.setMsgPictureUrl(retMap.get("path").toString());
						// Marked as sending before the message itself is submitted to the pool.
						message.setSendState(1);
						executorService.submit(new Runnable() {
							@Override
							public void run() {
								sendMsgInBackground(message, holder, isFailed);
							}
						});
					} catch (JSONException e) {
						// A parse failure is only logged; the message is neither sent nor marked
						// failed.
						e.printStackTrace();

					}
					// The upload manager is quit on every outcome.
					uploadManager.quit();
				}

				@Override
				public void handleError(VolleyError error) {
					// Upload errors mark the message failed (state 2), which makes the retry tap
					// available on the next bind.
					uploadManager.quit();
					updateMsgFailState(message.getMsgId(), holder);
				}

				@Override
				public void handleError(int errorCode, String errorMsg) {
					uploadManager.quit();
					updateMsgFailState(message.getMsgId(), holder);
				}
			});

		}
	}

	/**
	 * Dispatches on message code; 42 and 44 share handleNoticeMessage, and any unlisted code binds
	 * nothing here.
	 */
	private void handleMessage(int position, MessageInfo message, ViewHolder holder) {
		switch (message.getMessageCode()) {
		case 40:
			handleTextMessage(message, holder, position);
			break;
		case 41:
			handleImageMessage(message, holder, position);
			break;
		case 42:
			handleNoticeMessage(message, holder, position);
			break;
		case 44:
			Log.e("handleMessage", " Message.Code.HOMEWORK---------");
			handleNoticeMessage(message, holder, position);
			break;
		case 46:
			handleShareMessage(message, holder, position);
			break;
		default:
			break;
		}
	}

	/**
	 * Binds the share text, title and thumbnail, then, for outgoing messages, shows progress or
	 * the failure icon according to the send state.
	 */
	private void handleShareMessage(final MessageInfo message, final ViewHolder holder, int position) {
		// Content and title are HTML-unescaped before display, so entities such as &amp; show as
		// characters.
		holder.tv.setText(StringEscapeUtils.unescapeHtml4(message.getMsgContent()));
		holder.title.setText(StringEscapeUtils.unescapeHtml4(message.getMsgNoticeTitle()));

		// Without a picture URL the launcher icon is set as the background instead.
		if (message.getMsgPictureUrl() != null && !message.getMsgPictureUrl().equals("")) {
			ImageLoaderManager.displayShareImage(context, message.getMsgPictureUrl(), holder.imageIcon);
		} else {
			holder.imageIcon.setBackgroundResource(R.drawable.ic_launcher);
		}
		if (message.getFromStatus() == 0) {
			switch (message.getSendState()) {
				case 0:
					holder.pb.setVisibility(View.GONE);
					holder.staus_iv.setVisibility(View.GONE);
					break;
				case 1:
					holder.pb.setVisibility(View.VISIBLE);
					holder.staus_iv.setVisibility(View.GONE);
					break;
				case 2:
					holder.pb.setVisibility(View.GONE);
					holder.staus_iv.setVisibility(View.VISIBLE);
					break;
				// A state other than 0, 1 or 2 counts as not yet sent. It is set to 1 right away,
				// so a later bind of the same message does not submit it again, and the send then
				// runs on the pool.
				default:
					// 表示正在发送
					message.setSendState(1);
					executorService.submit(new Runnable() {
						@Override
						public void run() {
							sendMsgInBackground(message, holder);
						}
					});
					break;
			}
		}
	}

	private void handleNoticeMessage(MessageInfo message, ViewHolder holder, int position) {
	}

	/**
	 * Shows a time label on the first row and on any row whose time is not close enough to the
	 * previous message's. The server time is preferred, with the local time used when it is empty.
	 */
	private void displayTimeStamp(int position, View convertView,
			MessageInfo message) {
		TextView timestamp = (TextView) convertView
				.findViewById(R.id.timestamp);
		long time = StringUtil.notEmpty(message.getMsgSeverTime()) ? message
				.getMsgSeverTime() : message.getMsgLacalTime();

		// The first row always shows its time.
		if (position == 0) {
			timestamp.setText(DateFormatUtils.getVisbleTime(time));
			timestamp.setVisibility(View.VISIBLE);
		} else {
			MessageInfo messageInfo = conversation
					.getMessage(position - 1);
			if (messageInfo != null) {
				long time1 = StringUtil.notEmpty(messageInfo
						.getMsgSeverTime()) ? messageInfo
						.getMsgSeverTime() : messageInfo
						.getMsgLacalTime();

				// When the two times count as close, the label is hidden, so a run of messages
				// shares the label above its first row.
				if (DateFormatUtils
						.isCloseEnough(time, time1)) {
					timestamp.setVisibility(View.GONE);
				} else {
					timestamp.setText(DateFormatUtils
							.getVisbleTime(time));
					timestamp.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * Binds code-specific content and tap handlers for codes 42, 44 and 46; other codes rely on
	 * handleMessage alone.
	 */
	private void displayContent(final MessageInfo message, final ViewHolder holder) {
		if (message.getMessageCode() == 42) {
			final String title;
			// An empty title is replaced by a fixed placeholder.
			if (StringUtil.empty(message.getMsgNoticeTitle())) {
				title = "无主题";
			} else {
				title = message.getMsgNoticeTitle();
			}
			holder.title.setText(title);
			// Empty content is replaced by a fixed placeholder; otherwise it is unescaped and
			// passed through SmileUtils.getSmiledText, whose Spannable is shown.
			Spannable span = SmileUtils.getSmiledText(
					RRTApplication.getInstance().getApplicationContext(),
					StringEscapeUtils.unescapeHtml4(((message.getMsgContent() == null || "".equals(message.getMsgContent())) ?
							"[图片]" : message.getMsgContent())));
			holder.tv.setText(span, TextView.BufferType.SPANNABLE);

			holder.relNotice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tap opens the notice page through the passport jump URL, with the
					// application's token as ticket and the message id in the target path. The URL
					// goes to UIHelper.switchPage as baseUrl, the same target the homework and
					// share rows use.
					String url = String.format("%s/jump.action?ticket=%s&intoMyCenterUrl=%s/zz/notice/%s.html"
							, BuildConfiguration.H5_PASSPORT_URL , RRTApplication.getInstance().getToken()
							, BuildConfiguration.H5_MAIN_URL, message.getMsgId());
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("baseUrl", url);
					UIHelper.switchPage((Activity)context, 6, hashMap, Intent.FLAG_ACTIVITY_NEW_TASK);
				}
			});
		} else if (message.getMessageCode() == 44) {
			// Homework rows use the important-message fields. The date goes through
			// DateFormatUtils.getWeekFormat, and the icon name is appended to the subject image
			// host.
			final String title = message.getMsgNoticeTitle();
			final String content = message.getMsgContent();
			final String date = message.getImportantMsgSendDate();
			final String icon = message.getRelationHeadImgUrl();
			Logger.d("nick", holder.toString() + holder.title);
			holder.title.setText(title);
			holder.tv.setText(StringEscapeUtils.unescapeHtml4(((content == null || "".equals(content)) ? "[图片]" : content)));
			holder.timeText.setText(DateFormatUtils.getWeekFormat(date));
			ImageLoaderManager.displaySubjectIcon(context,
					BuildConfiguration.HOST_IMG_URL_SUBJECT + icon, holder.imageIcon);

			holder.relNotice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Homework links carry the important-message id, not the message id.
					String url = String.format("%s/jump.action?ticket=%s&intoMyCenterUrl=%s/zz/homework/%s.html"
									, BuildConfiguration.H5_PASSPORT_URL , RRTApplication.getInstance().getToken()
									, BuildConfiguration.H5_MAIN_URL, message.getImportantMsgId());
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("baseUrl", url);
					UIHelper.switchPage((Activity)context, 6, hashMap, Intent.FLAG_ACTIVITY_NEW_TASK);
				}
			});

		}else if(message.getMessageCode() == 46){
			final String title = message.getMsgNoticeTitle();
			final String content = message.getMsgContent();
			holder.title.setText(StringEscapeUtils.unescapeHtml4(title));
			holder.tv.setText(StringEscapeUtils.unescapeHtml4(content));

			ImageLoaderManager.displayShareImage(context,
					message.getMsgPictureUrl(), holder.imageIcon);

			// Share rows pass the news URL carried in the message straight through, without the
			// jump wrapper.
			holder.relNotice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("baseUrl", message.getEduNewsUrl());
					UIHelper.switchPage((Activity)context, 6, hashMap, Intent.FLAG_ACTIVITY_NEW_TASK);
				}
			});

		}
	}

	private void displayPhoto(final MessageInfo message, ViewHolder holder) {
		// Clears any listener left from a recycled row first, so the avatar is tappable only where
		// a branch below sets one.
		holder.head_iv.setOnClickListener(null);
		// Outgoing rows show the logged-in user's avatar. Incoming rows of types 1, 10 and 6 get
		// fixed drawables and no tap handler, and other incoming rows look up the sender. A
		// fromStatus other than 0 or 1 leaves the image unchanged.
		if (message.getFromStatus() == 0) {
			displaySendPhoto(holder);
		} else if (message.getFromStatus() == 1) {
			if (message.getMessageType() == 1) {
				holder.head_iv.setImageResource(R.drawable.rrt_group);
			} else if (message.getMessageType() == 10) {
				holder.head_iv.setImageResource(R.drawable.assignment);
			} else if (message.getMessageType() == 6) {
				holder.head_iv.setImageResource(R.drawable.group_notice);
			} else
			{
				displayReceivePhoto(message, holder);
			}
		}
	}

	private void displayNickName(MessageInfo message, ViewHolder holder) {
		// Only incoming type 3 rows show the sender name and only incoming type 6 rows hide it;
		// for all others the label is left unchanged here.
		if (message.getMessageType() == 3
				&& message.getFromStatus() == 1) {
			Logger.d("nick", holder.toString() + holder.tv_userId);
			Logger.d("nick", message.getMsgId());
			holder.tv_userId.setVisibility(View.VISIBLE);
			holder.tv_userId.setText(message.getRelationName());
		}
		if (message.getMessageType() == 6
				&& message.getFromStatus() == 1) {
			holder.tv_userId.setVisibility(View.GONE);
		}

	}

	/**
	 * Uses the login info's image sign, or the default avatar when it is empty. The tap calls
	 * UIHelper.switchPage with the same page id as displayReceivePhoto, passing the current user's
	 * id.
	 */
	private void displaySendPhoto(ViewHolder holder) {
		if (StringUtil.notEmpty(RRTApplication.getInstance().getLoginInfo().getImgSign())) {
			displayPhoto(RRTApplication.getInstance().getLoginInfo().getImgSign(), holder.head_iv);
		} else {
			holder.head_iv.setImageResource(R.drawable.default_avatar);
		}

		holder.head_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> params = new HashMap<>();
				params.put("userId", RRTApplication.getInstance().getUserId_2());
				UIHelper.switchPage((Activity)context, 16, params);
			}
		});
	}

	private void displayReceivePhoto(MessageInfo message,
			ViewHolder holder) {
		// The default avatar is set first, so a recycled row does not keep a previous sender's
		// photo when the cached user info has none.
		holder.head_iv.setImageResource(R.drawable.default_avatar);
		if (message != null
				&& StringUtil.notEmpty(message.getRelationId())) {
			// Only the part of the relation id before any '@' is used as the user id; for example
			// "123@host" gives "123".
			final String userId = message.getRelationId().split("@")[0];

			// User info comes from UserInfoManager; without an image sign the default avatar
			// stays.
			UserInfo userInfo = UserInfoManager.getInstance(RRTApplication.getInstance().getApplicationContext()).getUserInfo(userId);
			if (userInfo != null
					&& StringUtil.notEmpty(userInfo.getImgSign())) {
				displayPhoto(userInfo.getImgSign(), holder.head_iv);
			}
			// The tap handler is set even when no photo was found.
			holder.head_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> params = new HashMap<>();
					params.put("userId", userId);
					UIHelper.switchPage((Activity)context, 16, params);
				}
			});
		}
	}

	private void displayPhoto(String url, ImageView imageView) {
		ImageLoaderManager.displayImagePhoto(context, url, imageView);
	}

	private void handleImageMessage(final MessageInfo message, final ViewHolder holder, int position) {
		// Incoming pictures load from the server URL and hide the upload widgets. Outgoing ones
		// load from the local file and show upload progress or failure according to the send
		// state.
		if (message.getFromStatus() == 1) {
			holder.pb.setVisibility(View.GONE);
			holder.tv.setVisibility(View.GONE);

			String imageUrl = message.getMsgPictureUrl();
			if (StringUtil.notEmpty(imageUrl)) {
				// A URL without an http or https scheme is treated as a relative path: the
				// download prefix is put in front and the thumbnail suffix after it, so "a/b"
				// becomes prefix + "a/b_150x250.jpg".
				if (!imageUrl.contains("http://") && !imageUrl.contains("https://")) {
					imageUrl = RRTApplication.getInstance().getImageDownPrePath()
							+ imageUrl + imageSufix;
				}
				ImageLoaderManager.displayReceiveImage(context, imageUrl, holder.iv);
			}
		} else {
			String imageUrl = message.getMsgPicturePath();
			if (StringUtil.notEmpty(imageUrl)) {
				// The file scheme is added so the image loader reads the path from local storage.
				imageUrl = "file://" + imageUrl;
				ImageLoaderManager.displaySendImage(context, imageUrl, holder.iv);
			}
			switch (message.getSendState()) {

				// 发送成功
				case 0:
					holder.pb.setVisibility(View.GONE);
					holder.tv.setVisibility(View.GONE);
					holder.staus_iv.setVisibility(View.GONE);
					break;

				// 正在发送
				case 1:
					holder.staus_iv.setVisibility(View.GONE);
					holder.pb.setVisibility(View.VISIBLE);
					holder.tv.setVisibility(View.VISIBLE);
					break;

				// 发送失败
				case 2:
					holder.pb.setVisibility(View.GONE);
					holder.tv.setVisibility(View.GONE);
					holder.staus_iv.setVisibility(View.VISIBLE);
					break;

				// As with text, an unknown state becomes 1 before submitting, and here the upload
				// runs first and sends the message on success.
				default:
					// 表示正在发送
					message.setSendState(1);
					executorService.submit(new Runnable() {
						@Override
						public void run() {
							sendPicInBackground(message, holder);
						}
					});
					break;
			}
		}

	}

	private void handleTextMessage(final MessageInfo message,
			final ViewHolder holder, int position) {
		// Content is parsed as HTML, so anchors become URLSpans, which linkOnTouchListener opens
		// on tap.
		Spannable span = SmileUtils.getSmiledText(RRTApplication
				.getInstance().getApplicationContext(),
				(CharSequence) Html.fromHtml(message.getMsgContent()));
		holder.tv.setText(span);
		holder.tv.setOnTouchListener(linkOnTouchListener);

		// A long press stores the raw content for the copy action and shows the popup; returning
		// true stops the press from also being handled as a click.
		holder.tv.setOnLongClickListener(new View.OnLongClickListener() {//长按复制

			@Override
			public boolean onLongClick(View v) {
				copyString = message.getMsgContent();
				showDialog(v);
				return true;
			}
		});

		// Send states map as elsewhere: 0 hides both widgets, 1 shows progress, 2 shows the retry
		// icon, and anything else starts a send.
		if (message.getFromStatus() == 0) {
			switch (message.getSendState()) {

			// 发送成功
			case 0:
				holder.pb.setVisibility(View.GONE);
				holder.staus_iv.setVisibility(View.GONE);
				break;

			// 正在发送
			case 1:
				holder.pb.setVisibility(View.VISIBLE);
				holder.staus_iv.setVisibility(View.GONE);
				break;

			// 发送失败
			case 2:
				holder.pb.setVisibility(View.GONE);
				holder.staus_iv.setVisibility(View.VISIBLE);
				break;

			default:
				// 表示正在发送
				message.setSendState(1);
				executorService.submit(new Runnable() {
					@Override
					public void run() {
						sendMsgInBackground(message, holder);
					}
				});
				break;
			}
		}

	}

	/**
	 * Created on the first long press and reused for every row after that.
	 */
	private PopupWindow popupWindow;
	private TextView tvCopy;

	/**
	 * Puts the content, passed through SmileUtils, on the clipboard; API 11 and later use
	 * android.content.ClipboardManager and older versions the android.text one.
	 */
	public void copy(Context context, String content) {
		if (Build.VERSION.SDK_INT >= 11) {
			ClipboardManager cmb = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			Spannable spannable = SmileUtils.getSmiledText(
					context, content);
			cmb.setText(spannable);
		} else {
			android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			Spannable spannable = SmileUtils.getSmiledText(
					context, content);
			clipboardManager.setText(spannable);
		}
	}

	private void copy(String msgContent) {
		copy(context, msgContent);
	}

	/**
	 * Caches one row's child views; each layout fills only the fields it has, and the rest stay
	 * null.
	 */
	private static class ViewHolder {
		TextView tv;
		TextView tv_userId;
		ProgressBar pb;
		ImageView staus_iv;
		ImageView head_iv;
		ImageView iv;
		TextView tv_file_name;
		TextView tv_file_size;
		TextView tv_file_download_state;
		ImageView imageIcon;
		TextView timeText;
		ImageView playBtn;
		TextView timeLength;
		TextView size;
		LinearLayout container_status_btn;
		LinearLayout ll_container;
		ImageView iv_read_status;
		// 显示已读回执状态
		TextView tv_ack;
		// 显示送达回执状态
		TextView tv_delivered;

		TextView title;
		RelativeLayout relNotice;
	}

	/**
	 * Sends through IMService.sendTextMessage, the call used for type 2 below, with empty
	 * callbacks, so neither the conversation nor any row is updated.
	 */
	public void sendShareAlertMsg(MessageInfo message) {
		IMService.sendTextMessage(message, new IMCallBack() {

			@Override
			public void onSuccess(String msgId) {
			}

			@Override
			public void onProgress(String msgId, int progress) {

			}

			@Override
			public void onError(String msgId, String error) {
			}
		});
	}

	/**
	 * A retry restamps both times with now and passes isFailed, so success goes through
	 * updateFailedMsgSuccessState.
	 */
	private void sendFailMsgInBackground(final MessageInfo message, final ViewHolder holder) {
		message.setMsgSeverTime(System.currentTimeMillis());
		message.setMsgLacalTime(System.currentTimeMillis());
		sendMsgInBackground(message, holder, true);
	}
	private void sendMsgInBackground(final MessageInfo message, final ViewHolder holder) {
		sendMsgInBackground(message, holder, false);
	}

	/**
	 * Routes by message type: 2 through sendTextMessage, 3 through sendGroupTextMessage and 1
	 * through the feedback HTTP call; other types are not sent and keep their current state.
	 * updateSendedView posts to the UI thread, so these callbacks may run on any thread.
	 */
	private void sendMsgInBackground(final MessageInfo message, final ViewHolder holder,
									 final boolean isFailed) {
		if (message.getMessageType() == 2) {
			IMService.sendTextMessage(message, new IMCallBack() {

				@Override
				public void onSuccess(String msgId) {
					if (!isFailed) {
						updateMsgSuccessState(msgId, holder);
					} else {
						updateFailedMsgSuccessState(msgId, holder);
					}
				}

				@Override
				public void onProgress(String msgId, int progress) {

				}

				@Override
				public void onError(String msgId, String error) {
					updateMsgFailState(msgId, holder);
				}
			});

		} else if (message.getMessageType() == 3) {
			IMService.sendGroupTextMessage(message, new IMCallBack() {

				@Override
				public void onSuccess(String msgId) {
					if (!isFailed) {
						updateMsgSuccessState(msgId, holder);
					} else {
						updateFailedMsgSuccessState(msgId, holder);
					}
				}

				@Override
				public void onProgress(String msgId, int progress) {

				}

				@Override
				public void onError(String msgId, String error) {
					updateMsgFailState(msgId, holder);
				}
			});
		} else if (message.getMessageType() == 1) {//发送意见反馈
			// Feedback gets no IM receipt: on HTTP success the message is marked sent and a local
			// reply is added.
			CommonHttpManager.getInstance(context).feedback(message.getMsgContent(),
					new BaseNetworkLoadedListener<CommonResponseEntity>() {
						@Override
						public void onSuccess(CommonResponseEntity data) {
							updateMsgSuccessState(message.getMsgId(), holder);

							// Builds an incoming code-40 reply from the fixed relation id 000000,
							// marked read, with a random id and current times, and adds it to the
							// conversation.
							MessageInfo messageInfo = Message.createReceiveMessage(1);
							messageInfo.setMsgId(UUID.randomUUID().toString());

							messageInfo
									.setMsgContent("感谢你对产品的支持");

							messageInfo.setIsRead(1);
							//接收状态
							messageInfo.setSendState(0);

							messageInfo
									.setRelationName(context
											.getResources()
											.getString(
													R.string.app_name)
											+ "团队");
							messageInfo
									.setRelationId("000000");

							messageInfo
									.setMsgSessionID(RRTApplication.getInstance()
											.getJid() + "000000");

							messageInfo
									.setMessageCode(40);
							// 本地时间
							messageInfo.setMsgLacalTime(System.currentTimeMillis());

							// 服务器端时间
							messageInfo.setMsgSeverTime(System.currentTimeMillis());
							conversation.receiveMessage(messageInfo);

							// 广播出去
							Intent intent = new Intent("com.brilera.isp.action.IM_MESSAGE");
							intent.setPackage(context.getPackageName());
							Bundle bundle = new Bundle();
							bundle.putSerializable("data", messageInfo);
							intent.putExtras(bundle);
							context.sendOrderedBroadcast(intent, null);
						}

						@Override
						public void onError(int errorCode, String msg) {
							// An HTTP error and an exception both mark the feedback message
							// failed.
							updateMsgFailState(message.getMsgId(), holder);
						}

						@Override
						public void onException(VolleyError error) {
							updateMsgFailState(message.getMsgId(), holder);
						}
					});
		}
	}

	/**
	 * A successful retry first asks the conversation to replace the failed entry, then sets state
	 * 0 and refreshes the row.
	 */
	private void updateFailedMsgSuccessState(String msgId, ViewHolder holder) {
		conversation.replaceFailMsg(msgId);
		conversation.updateMessage(msgId, 0);
		MessageInfo mInfo = conversation.getMessageInfo(msgId);
		updateSendedView(mInfo, holder);
	}

	private void updateMsgSuccessState(String msgId, ViewHolder holder) {
		updateMsgState(msgId, 0, holder);
	}

	private void updateMsgFailState(String msgId, ViewHolder holder) {
		updateMsgState(msgId, 2, holder);
	}

	private void updateMsgState(String msgId, int state, ViewHolder holder) {

		// The new state is written to the conversation and the message read back, so the view
		// reflects the stored copy; a null result leaves the view untouched.
		conversation.updateMessage(msgId, state);
		MessageInfo mInfo = conversation.getMessageInfo(msgId);
		updateSendedView(mInfo, holder);
	}

	/**
	 * Posts to the UI thread because send callbacks may arrive on other threads; the context must
	 * be an Activity.
	 */
	private void updateSendedView(final MessageInfo message, final ViewHolder holder) {
		if (context != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (message != null && holder != null) {
						if (StringUtil.notEmpty(message.getSendState()) && message.getSendState() == 0) {
							if (StringUtil.notEmpty(message.getMessageCode())
									&& message.getMessageCode() == 41) {
								// Image rows use INVISIBLE rather than GONE, so the widgets keep
								// their space in the layout.
								holder.pb.setVisibility(View.INVISIBLE);
								holder.staus_iv.setVisibility(View.INVISIBLE);
							} else {
								holder.pb.setVisibility(View.GONE);
								holder.staus_iv.setVisibility(View.GONE);
							}
						} else if (StringUtil.notEmpty(message.getSendState()) && message.getSendState() == 2) {
							if (StringUtil.notEmpty(message.getMessageCode())
									&& message.getMessageCode() == 41) {
								holder.pb.setVisibility(View.INVISIBLE);
							} else {
								holder.pb.setVisibility(View.GONE);
							}
							holder.staus_iv.setVisibility(View.VISIBLE);
						}
						// The list is then asked to rebind visible rows from the updated
						// conversation.
						notifyDataSetChanged();
					}
				}
			});
		}
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * Handles the popup's copy item: copies the last long-pressed content and closes the popup.
	 */
	private View.OnClickListener clickListener  =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_copy:
					copy(copyString);
					popupWindow.dismiss();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Builds the popup once, closes it if it is already open, then shows it centred above the
	 * pressed view.
	 */
	private void showDialog(View view) {
		if (popupWindow == null) {
			View popView = LayoutInflater.from(context).inflate(
					R.layout.layout_long_click_dialog, null);
			tvCopy = (TextView) popView.findViewById(R.id.tv_copy);
			tvCopy.setOnClickListener(clickListener);
			popupWindow = new PopupWindow(popView,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setOutsideTouchable(true);

			// A background drawable is set so touches outside the popup can dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}

		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		// Before the popup has been laid out, the copy view measures 0, so fixed fallback sizes
		// are used.
		int dh = tvCopy.getHeight() == 0 ? 90 : tvCopy.getHeight();
		int dw = tvCopy.getWidth() == 0 ? 140 : tvCopy.getWidth();

		int[] location = new int[2];
		view.getLocationOnScreen(location);
		if (location[1] - dh > 0) {
		}
		// The offsets centre the popup and lift it above the view. For a 300-wide, 100-high view
		// and a 140 by 90 popup, x is (300-140)/2 = 80 and y is -100-90 = -190, measured from the
		// view's bottom edge.
		popupWindow.showAsDropDown(view, (view.getWidth() - dw) / 2,
				-view.getHeight() - dh);
	}
	/**
	 * Result of Conversation.getAllImageUrls: the image URLs for the preview and the index of the
	 * tapped one among them.
	 */
	public static class ChatImageShowClass {
		int pos;
		List<String> imgs;

		public void setPos(int pos) {
			this.pos = pos;
		}

		public void setImgs(List<String> imgs) {
			this.imgs = imgs;
		}

		public int getPos() {
			return this.pos;
		}

		public List<String> getImgs() {
			return this.imgs;
		}
	}

	/**
	 * Consumes a touch by returning true only when an ACTION_UP lands on a ClickableSpan; other
	 * touches return false, so long press and normal handling continue.
	 */
	View.OnTouchListener linkOnTouchListener = new View.OnTouchListener() {

		// Time of the last ACTION_DOWN, shared by every row because one listener instance is
		// attached to all text views.
		long startTime;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startTime = System.currentTimeMillis();
			}

			boolean ret = false;
			CharSequence text = ((TextView) v).getText();
			// The text is wrapped in a Spannable so its spans can be queried.
			Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
			TextView widget = (TextView) v;
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Converts the touch point to text coordinates by removing the padding and adding
				// the scroll, then maps it to a line and a character offset.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				ClickableSpan[] link = stext.getSpans(off, off, ClickableSpan.class);
				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						long endTime = System.currentTimeMillis();

						// Presses longer than 500 ms are consumed without opening the link; a 700
						// ms hold, for instance, is left to the long-press copy popup.
						if (endTime - startTime > 500) {
							return true;
						}
						/**支持拨打电话，访问网页*/
						if (link[0] instanceof URLSpan) {
							String url = ((URLSpan) link[0]).getURL();
							Uri uri = Uri.parse(url);
							Context context = widget.getContext();
							String scheme = uri.getScheme();
							// http and https links open in the in-app WebActivity.
							if (StringUtil.notEmpty(scheme) && scheme.startsWith("http")) {
								Intent intent = new Intent(context, WebActivity.class);
								intent.putExtra("baseUrl", url);
								intent.putExtra("prePage", "15");
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							} else {
								// Other schemes, such as tel: or mailto:, go to whichever app
								// handles them. If none resolves, a toast is shown through
								// CommonBaseActivity, so the widget's context must be one.
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								intent.putExtra("com.android.browser.application_id", context.getPackageName());
								//若存在可响应此链接的应用
								if (intent.resolveActivity(context.getPackageManager()) != null) {
									context.startActivity(intent);
								} else {
									((CommonBaseActivity) context).showButtomToast("没有找到打开对应链接的应用程序");
								}
							}
						}
					}
					ret = true;
				}
			}
			return ret;
		}
	};
}
