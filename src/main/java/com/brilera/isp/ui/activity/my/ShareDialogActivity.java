package com.brilera.isp.ui.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.common.image.ImageLoaderManager;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.utils.StringUtil;

/**
 * 分享弹窗：显示要分享的标题、内容、图片与链接，确认后交给系统分享
 * （extras: title, content, imageUrl, H5Url, shareArray 分享渠道；微信渠道未接入）
 */
public class ShareDialogActivity extends CommonBaseActivity {

	private String mTitle;
	private String mContent;
	private String mH5Url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		mTitle = getIntent().getStringExtra("title");
		mContent = getIntent().getStringExtra("content");
		mH5Url = getIntent().getStringExtra("H5Url");
		String imageUrl = getIntent().getStringExtra("imageUrl");

		((TextView) findViewById(R.id.shareTitle)).setText(mTitle);
		((TextView) findViewById(R.id.shareContent)).setText(mContent);
		((TextView) findViewById(R.id.shareUrl)).setText(mH5Url);
		ImageView image = (ImageView) findViewById(R.id.shareImage);
		if (StringUtil.notEmpty(imageUrl)) {
			ImageLoaderManager.displayShareImage(this, imageUrl, image);
		} else {
			image.setImageResource(R.drawable.ic_launcher);
		}
		findViewById(R.id.shareOkBtn).setOnClickListener(this);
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
		case R.id.shareOkBtn:
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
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
