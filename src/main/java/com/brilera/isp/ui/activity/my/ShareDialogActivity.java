/*
 * Shows the title, content, image and link to be shared, taken from the Intent extras, and offers
 * up to three share buttons chosen by the "shareArray" extra. The group and contact buttons build
 * a MessageInfo and hand it to ShareSelectLayoutActivity with a shareType. The third button sends
 * the text through the system chooser. Every action closes this activity.
 */
package com.brilera.isp.ui.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.common.image.ImageLoaderManager;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.manager.chat.Message;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.utils.StringUtil;

/**
 * 分享弹窗：显示要分享的标题、内容、图片与链接，提供调用方 shareArray 指定的渠道（未指定时全部）：
 * 65537 群组、65538 联系人（ShareSelectLayoutActivity 的两个页签，分享进聊天），其余（如 65539、65541）交给系统分享
 * （extras: title, content, imageUrl, H5Url, shareArray；微信渠道未接入）
 */
public class ShareDialogActivity extends CommonBaseActivity {

	private String mTitle;
	private String mContent;
	private String mH5Url;
	private String mImageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		mTitle = getIntent().getStringExtra("title");
		mContent = getIntent().getStringExtra("content");
		mH5Url = getIntent().getStringExtra("H5Url");
		mImageUrl = getIntent().getStringExtra("imageUrl");

		((TextView) findViewById(R.id.shareTitle)).setText(mTitle);
		((TextView) findViewById(R.id.shareContent)).setText(mContent);
		((TextView) findViewById(R.id.shareUrl)).setText(mH5Url);
		ImageView image = (ImageView) findViewById(R.id.shareImage);
		// With no image URL, the launcher icon is shown instead.
		if (StringUtil.notEmpty(mImageUrl)) {
			ImageLoaderManager.displayShareImage(this, mImageUrl, image);
		} else {
			image.setImageResource(R.drawable.ic_launcher);
		}
		int[] channels = getIntent().getIntArrayExtra("shareArray");
		// A missing shareArray offers all three buttons.
		boolean[] offered = {channels == null, channels == null, channels == null};
		for (int i = 0; channels != null && i < channels.length; i++) {
			// 65537 maps to the group button, 65538 to the contact button, and any other code to
			// the system share button. For example, {65538, 65539} gives {false, true, true}.
			offered[channels[i] == 65537 ? 0 : channels[i] == 65538 ? 1 : 2] = true;
		}
		int[] buttons = {R.id.shareGroupBtn, R.id.shareContactBtn, R.id.shareOkBtn};
		for (int i = 0; i < buttons.length; i++) {
			findViewById(buttons[i]).setVisibility(offered[i] ? View.VISIBLE : View.GONE);
			// Listeners are attached even to hidden buttons, but gone views cannot be clicked.
			findViewById(buttons[i]).setOnClickListener(this);
		}
		findViewById(R.id.cancelBtn).setOnClickListener(this);
	}

	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	protected int layoutId() {
		return R.layout.activity_share_panel;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shareGroupBtn:
		case R.id.shareContactBtn:
			MessageInfo share = Message.createSendMessage(2);
			share.setMsgNoticeTitle(mTitle);
			share.setMsgContent(mContent);
			share.setMsgPictureUrl(mImageUrl);
			share.setEduNewsUrl(mH5Url);
			// shareType carries the chosen channel: 65537 for the group button and 65538 for the
			// contact button.
			startActivity(new Intent(this, ShareSelectLayoutActivity.class).putExtra("messageInfo", share)
					.putExtra("shareType", v.getId() == R.id.shareGroupBtn ? 65537 : 65538));
			finish();
			break;
		case R.id.shareOkBtn:
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
			// The shared text is the content followed by a space and the link.
			intent.putExtra(Intent.EXTRA_TEXT, mContent + " " + mH5Url);
			startActivity(Intent.createChooser(intent, "分享到"));
			finish();
			break;
		case R.id.cancelBtn:
			finish();
			break;
		default:
			break;
		}
	}
}
