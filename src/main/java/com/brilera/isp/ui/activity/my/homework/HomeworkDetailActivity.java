/*
 * Shows one homework item and lets the user mark it as received. Some users also get edit and
 * delete options. initViews reads the intent extras and binds the views, then
 * requestHomeWorkDetail asks WorkManager for the item, and handleHomeworkDetail fills in the text,
 * deadline, images and receiver list and decides whether to show the menu. Accepting adds the
 * current user's nickname to mUserNames and redraws the receiver list. A RESULT_OK reply from the
 * editor reloads the detail and sets shouldRefreshList, so that leaving through the action bar
 * back button returns RESULT_OK; a successful delete returns the deleted ID and closes the screen.
 */
package com.brilera.isp.ui.activity.my.homework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilera.isp.utils.StringUtil;
import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.adapters.ImageAdapter;
import com.brilera.isp.common.image.ImageLoaderManager;
import com.brilera.isp.entity.HomeworkInfo;
import com.brilera.isp.manager.http.WorkManager;
import com.brilera.isp.ui.activity.BaseActivity;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.ui.activity.ImagePreViewActivity;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.isp.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkDetailActivity extends CommonBaseActivity {
	/**
	 * Parsed from the "homeworkID" extra and sent with the detail and accept requests. Deletion
	 * uses the ID from the loaded HomeworkInfo instead.
	 */
	private long mHomeworkID;
	private long mHid;
	private String mGroupID;
	private String mGroupName;
	/**
	 * Stays 0 when the extra is absent. It is compared with 0x186AB and 0x186AC to choose the menu
	 * rules and the extras passed to the editor.
	 */
	private int mHomeworkType;
	private TextView mHomeworkLastTimeTips;
	private TextView mHomeworkContentTextView;
	private Button mHomeworkAcceptBtn;
	private TextView mAcceptUserListTextView;
	private TextView mModifierTextView;
	private ImageView mImageView;
	private GridView imgsGridView;
	private ImageAdapter homeworkImagesAdapter;
	private HomeworkInfo mHomeworkInfo;
	/**
	 * Names of users who have received the homework. Each detail load replaces the list, and a
	 * successful accept appends to it.
	 */
	private ArrayList<String> mUserNames = new ArrayList<String>();
    public final static int REQUEST_CODE_EDIT = 0x1;
    public final static int REQUEST_CODE_DEL = 0x2;
	/**
	 * Becomes true only after a successful edit, and is read when the user leaves through the
	 * action bar back button.
	 */
	public boolean shouldRefreshList = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowTopActionBar(true);
		super.onCreate(savedInstanceState);
		setActionBarTitle("作业详情");
		shouldRefreshList = false;
	}
	
	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	protected void initViews() {
		// Without a "homeworkID" extra, no views are bound and no request is sent, so the screen
		// stays empty.
		String hwID = getIntent().getStringExtra("homeworkID");
		if(hwID != null){
			// Integer.parseInt throws NumberFormatException for text that is not numeric or lies
			// outside the int range.
			mHomeworkID = Integer.parseInt(hwID);
			if(getIntent().hasExtra("groupID")){
				mGroupID = getIntent().getStringExtra("groupID");
			}
			if(getIntent().hasExtra("homeworkType")){
				// A present but non-numeric "homeworkType" value throws here. A null value leaves
				// the type at 0.
				String noticeType = getIntent().getStringExtra("homeworkType");
				if(noticeType != null)
					mHomeworkType = Integer.parseInt(noticeType);
			}
			if(getIntent().hasExtra("groupName")){
				mGroupName = getIntent().getStringExtra("groupName");
			}

			mHomeworkLastTimeTips = (TextView) findViewById(R.id.lastTimeHomeworkTips);
			mHomeworkContentTextView = (TextView) findViewById(R.id.homeworkContent);
			mHomeworkAcceptBtn = (Button) findViewById(R.id.acceptBtn);
			mModifierTextView = (TextView) findViewById(R.id.modifierInfo);
			mImageView = (ImageView) findViewById(R.id.noticeImages);
			imgsGridView = (GridView) findViewById(R.id.noticeMoreImages);

			
			mAcceptUserListTextView = (TextView) findViewById(R.id.acceptUserListTextView);
			// The accept listener below is attached before the detail arrives, so mUserNames is
			// empty until handleHomeworkDetail runs.
			requestHomeWorkDetail();
			
			// The button sends the accept request every time it is tapped while it is enabled.
			// handleHomeworkDetail later disables it when the item is expired or already read.
			mHomeworkAcceptBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
						requestAcceptHomework();
				}
			});
		}
	}
	
	@Override
	public void onClick(View arg0) {
		
	}
	
	@Override
	protected void onActionBarBackClick() {
		// -1 is the value of Activity.RESULT_OK, so the caller only sees success when an edit
		// happened during this visit.
		if(shouldRefreshList){
			setResult(-1);
		}
		super.onActionBarBackClick();
	}
	
	@Override
	protected int layoutId() {
		return R.layout.layout_my_homework_detail;
	}
	
	private void requestHomeWorkDetail(){
		// On success the response goes to handleHomeworkDetail. A JSONException there is only
		// printed, which can leave the screen partly filled.
		WorkManager.getInstance(this).homeWorkSee(mHomeworkID, new BaseActivity.NetWorkRequestHandle() {
			
			@Override
			protected void onNetWorkRequestSuccess(JSONObject response) {
				try {
					handleHomeworkDetail(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			protected void onNetWorkRequestFail(int errorCode, String errorMsg) {
				// On failure the screen closes itself after a delay of 2000 ms.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 2000);
			}
		});
	}
	
	private void requestAcceptHomework(){
		WorkManager.getInstance(this).acceptHomeWork(mHomeworkID, new BaseActivity.NetWorkRequestHandle() {
			
			@Override
			protected void onNetWorkRequestSuccess(JSONObject response) {
				// The list is updated locally instead of being fetched again. For example, [A, B]
				// becomes [A, B, Me] and the text reads "A、B、Me 3人已收到".
				mHomeworkAcceptBtn.setText("已收到");
				mHomeworkAcceptBtn.setEnabled(false);
				mUserNames.add(RRTApplication.getInstance().getLoginInfo()
						.getMUserNickName());
				acceptUsersText(mUserNames);
			}
			
			@Override
			protected void onNetWorkRequestFail(int errorCode, String errorMsg) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 2000);
			}
		});
	}
	
	private void handleHomeworkDetail(JSONObject response) throws JSONException{
		// Expects a "model" object holding "homeWorkData" and "homeWorkAcceptList". getJSONObject
		// and getJSONArray throw when either is missing.
		JSONObject jsonObject = response.getJSONObject("model");
		mHomeworkInfo = new HomeworkInfo(jsonObject.getJSONObject("homeWorkData"));
		// Only role code 1 sees the accept button.
		final int role = Integer.parseInt(RRTApplication.getInstance()
				.getLoginInfo().getMRoleCode());
		if(role != 1){
			mHomeworkAcceptBtn.setVisibility(View.GONE);
		}else{
			mHomeworkAcceptBtn.setVisibility(View.VISIBLE);
		}
		
		JSONArray jsonArray = jsonObject.getJSONArray("homeWorkAcceptList");
		// A fresh list is built, so reloading after an edit does not duplicate names.
		mUserNames = new ArrayList<String>();
		for(int i=0;i<jsonArray.length();i++){
			JSONObject object = jsonArray.getJSONObject(i);
			mUserNames.add(object.getString("name"));
		}
		
		setActionBarTitle(mHomeworkInfo.getmSubjectName());
		// A null result from StringUtil.getDateString is shown as expired: the remaining-time tip
		// is hidden and the button is disabled. Otherwise the remaining time is shown and the
		// button is enabled.
		long dealTime = DateFormatUtils.dateStringToLong(mHomeworkInfo.getmSubmitDate(), "yyyy-MM-dd HH:mm:ss");
		String timeContent = StringUtil.getDateString(dealTime);
		if(timeContent == null){
			findViewById(R.id.lastTimeHomeworkTips).setVisibility(View.GONE);
			mHomeworkAcceptBtn.setText("已过期");
			mHomeworkAcceptBtn.setEnabled(false);
		}else{
			findViewById(R.id.lastTimeHomeworkTips).setVisibility(View.VISIBLE);
			mHomeworkLastTimeTips.setText("离最后提交时间还剩"+timeContent);
			mHomeworkAcceptBtn.setText("收到");
			mHomeworkAcceptBtn.setEnabled(true);
		}
		// Runs after the deadline branch, so a read flag of 1 overrides an open deadline and keeps
		// the button disabled.
		if(mHomeworkInfo.getmReadFlag() == 1){
			mHomeworkAcceptBtn.setText("已收到");
			mHomeworkAcceptBtn.setEnabled(false);
		}
			
		// Exactly one image uses the single ImageView, more than one uses the grid, and a null or
		// empty list hides both.
		if (mHomeworkInfo.getmImgParams() != null && mHomeworkInfo.getmImgParams().size() > 0
				&& mHomeworkInfo.getmImgParams().size() == 1) {
			mImageView.setVisibility(View.VISIBLE);
			imgsGridView.setVisibility(View.GONE);
			ImageLoaderManager.displayImage(this, mHomeworkInfo.getmImgParams().get(0), mImageView);
		} else if (mHomeworkInfo.getmImgParams() != null && mHomeworkInfo.getmImgParams().size() > 0
				&& mHomeworkInfo.getmImgParams().size() > 1) {
			mImageView.setVisibility(View.GONE);
			imgsGridView.setVisibility(View.VISIBLE);
			homeworkImagesAdapter = new ImageAdapter(mContext,
					mHomeworkInfo.getmImgParams());
			imgsGridView.setAdapter(homeworkImagesAdapter);
		} else {
			mImageView.setVisibility(View.GONE);
			imgsGridView.setVisibility(View.GONE);
		}
		
		// The listener depends on isShown(), which is also false when an ancestor view is hidden.
		// In that case no click listener is attached.
		if (mHomeworkInfo.getmImgParams() != null
				&& mHomeworkInfo.getmImgParams().size() > 0) {
			final List<String> images = mHomeworkInfo.getmImgParams();
			if (imgsGridView.isShown()) {
				imgsGridView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								// Passes every URL plus the tapped position to the preview screen,
								// so it opens on the tapped image.
								String[] urls = new String[images.size()];
								images.toArray(urls);
								Intent intent = new Intent(
										HomeworkDetailActivity.this,
										ImagePreViewActivity.class);
								intent.putExtra("image_urls", urls);
								intent.putExtra("image_index", position);
								startActivity(intent);
							}
						});
			} else if (mImageView.isShown()) {
				mImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String[] urls = new String[mHomeworkInfo
								.getmImgParams().size()];
						mHomeworkInfo.getmImgParams().toArray(urls);
						Intent intent = new Intent(HomeworkDetailActivity.this,
								ImagePreViewActivity.class);
						intent.putExtra("image_urls", urls);
						// With only one image, the preview always starts at index 0.
						intent.putExtra("image_index", 0);
						startActivity(intent);
					}
				});
			}
		}
		
		// Prefixes the content with the organisation name, for example "OrgName: text".
		String content = mHomeworkInfo.getmOrgName() + ": " + mHomeworkInfo.getmContent();
		StringBuffer sb = new StringBuffer(
				content);
		String contentText = sb
				.append("\n\n(作业含有附件，请使用网页登陆查看详情)")
				.toString();
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(
				contentText);
		// The attachment note appears only when the web file URL is non-empty. The span starts at
		// content.length(), so only the appended note is coloured.
		if (TextUtils.isEmpty(mHomeworkInfo.getmPcFileUrl())) {
			mHomeworkContentTextView.setText(content);
		} else {
			spanBuilder.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.homework_text_color)), content.length(),
					contentText.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			mHomeworkContentTextView.setText(spanBuilder);
		}
		
		mModifierTextView.setText(mHomeworkInfo.getmCreaterName() + "老师  " + "在"
				+ mHomeworkInfo.getmCreateDate() + " 创建");
		acceptUsersText(mUserNames);
		
		// The boxed Integer is unboxed in each comparison below.
		Integer roleCode = Integer.parseInt(RRTApplication.getInstance()
				.getLoginInfo().getMRoleCode());
		// For the first type, every role except 1 gets the menu. For the second type, the menu
		// appears for relation type 4, or for role 3 when the creator matches getUserId_2(). Any
		// other type gets no menu.
		if(mHomeworkType == 0x186AB){
			if(roleCode != 1){
				showEditPopView();
			}		
		}else if(mHomeworkType == 0x186AC){
			if(Integer.valueOf(Integer.parseInt(RRTApplication.getInstance().getLoginInfo().getMRelType())) == 4){
				showEditPopView();
			}else if(roleCode == 3 && mHomeworkInfo.getmCreateor() == RRTApplication.getInstance().getUserId_2()){
				showEditPopView();
			}
		}
			
	}
	
	/**
	 * Joins the names with "、" and colours only the names, then appends the count. For example,
	 * [A, B] gives "A、B 2人已收到" with the span covering 0..3. A null or empty list gives the plain
	 * text "0人已收到".
	 */
	private void acceptUsersText(ArrayList<String> mUserNames2) {
		StringBuffer sb = new StringBuffer();
		if (mUserNames2 != null && mUserNames2.size() != 0) {
			// The loop stops one short so the last name, added after it, gets no trailing
			// separator.
			for (int i = 0; i < mUserNames2.size() - 1; i++) {
				sb.append(mUserNames2.get(i) + "、");
			}
			sb.append(mUserNames2.get(mUserNames2.size() - 1));
			SpannableStringBuilder spanBuilder = new SpannableStringBuilder(sb.toString() + " " + mUserNames2.size() + "人已收到");  
			spanBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.homework_text_color)), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
			mAcceptUserListTextView.setText(spanBuilder);
		} else {
			sb.append("0人已收到");
			mAcceptUserListTextView.setText(sb.toString());
		}
	}
	
	@Override
	protected void onDownDropMenuSelect(AdapterView<?> parent, View view,
			int position, long id) {
		super.onDownDropMenuSelect(parent, view, position, id);
		// The positions follow the entry order set in showEditPopView: 0 is edit and 1 is delete.
		switch (position) {
		case 0:
			dismissTopWindow();
			editHomework(mHomeworkInfo);
			break;
		case 1:
			dismissTopWindow();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("作业删除警告！！");
			builder.setMessage("是否确定删除这条作业，删除后将无法恢复？？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The delete request is sent only on confirm. Cancel just closes the dialog.
					requestDeleteHomework(mHomeworkInfo);
				}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();
			break;
		}
	}
	
	/**
	 * The order of these entries must match the positions handled in onDownDropMenuSelect.
	 */
	private void showEditPopView() {
		setRightImageDropDownView(R.drawable.dot_more_ico);
		onCreateRightDownDropMenu(new String[] {  "编辑", "删除" });
	}
	
	private void editHomework(HomeworkInfo homeworkInfo) {
		Bundle bundle = new Bundle();
		// The second type also forwards the group ID and name. Any other value, including the
		// default 0, is sent as the first type.
		if(mHomeworkType == 0x186AC){
			bundle.putInt("homeworkType", 0x186AC);
			bundle.putString("groupID", mGroupID);
			bundle.putString("groupName", mGroupName);
		}else{
			bundle.putInt("homeworkType", 0x186AB);
		}
		bundle.putSerializable("homework", homeworkInfo);
		bundle.putInt("model", 1002);
		Intent intent = new Intent(this, HomeworkAddActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_EDIT);
	}
	
	/**
	 * On success it shows a toast, returns the deleted ID as "hId" with result -1 and closes. On
	 * failure it does nothing, so the screen stays open.
	 */
	private void requestDeleteHomework(final HomeworkInfo homeworkInfo) {
		WorkManager.getInstance(this).delHomeWorkInfo(
				homeworkInfo.getmHomeworkID(),
				new BaseActivity.NetWorkRequestHandle() {

					@Override
					protected void onNetWorkRequestSuccess(JSONObject response) {
						ToastUtils.showShort(HomeworkDetailActivity.this,
								"删除作业成功");
						Intent intent = new Intent();
						intent.putExtra("hId", homeworkInfo.getmHomeworkID());
						setResult(-1,intent);
						HomeworkDetailActivity.this.finish();
					}

					@Override
					protected void onNetWorkRequestFail(int errorCode,
							String errorMsg) {
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to REQUEST_CODE_EDIT is acted on. It reloads the detail and marks
		// the caller's list for refresh.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_EDIT:
				shouldRefreshList = true;
				requestHomeWorkDetail();
				break;
			default:
				break;
			}
		}
	}
}
