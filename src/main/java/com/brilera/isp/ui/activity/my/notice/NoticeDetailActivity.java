/*
 * Shows one notice, fetched by the id passed in the launching intent, and lets a permitted user
 * edit or delete it. initViews reads the extras and binds the views, then requestNoticeDetail
 * fetches the notice; its success callback stores it in mNoticeInfo and hands it to
 * handleNoticeDetail. That method fills the text, picks single-image or grid display, wires the
 * image preview and adds the edit/delete menu. Menu choices either start NoticeAddActivity for a
 * result or confirm and send a delete. A successful edit refetches the notice and sets
 * shouldRefreshList, so the action-bar back reports RESULT_OK; a successful delete finishes with
 * RESULT_OK and the notice id.
 */
package com.brilera.isp.ui.activity.my.notice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.adapters.ImageAdapter;
import com.brilera.isp.common.image.ImageLoaderManager;
import com.brilera.isp.entity.NoticeInfo;
import com.brilera.isp.manager.http.NoticeManager;
import com.brilera.isp.ui.activity.BaseActivity;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.ui.activity.ImagePreViewActivity;
import com.brilera.isp.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告详情
 */
public class NoticeDetailActivity extends CommonBaseActivity {
    private TextView mNoticeTitleView;
    private TextView mNoticeContentView;
    private TextView mSenderView;
    private TextView mSenderDateView;
    private Button mConfirmButton;
    private ImageView mImageView;
    /**
     * Numeric id from the "noticeId" extra, used by every fetch; the delete takes its id from
     * mNoticeInfo instead.
     */
    private long  mNid;
    /**
     * Latest successfully parsed notice; it is null until the first fetch succeeds, and the edit
     * and delete menu actions pass it on.
     */
    private NoticeInfo mNoticeInfo;
    private GridView imgsGridView;
    public final static int REQUEST_CODE_EDIT = 1;
    public final static int REQUEST_CODE_DEL = 2;
    /**
     * Stays 0 when the "noticeType" extra is absent; editNotice treats any value other than 100012
     * as 100011.
     */
    private int mNoticeType;
    private String mGroupID;
    private String mGroupName;
    /**
     * Set after a successful edit so the caller's list can reload; onCreate clears it.
     */
    public boolean shouldRefreshList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isShowTopActionBar(true);
        super.onCreate(savedInstanceState);
        setActionBarTitle("公告详情");
        shouldRefreshList = false;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActionBarBackClick() {
        // Reports RESULT_OK only when an edit succeeded on this screen; otherwise the result is
        // left as it was.
        if (shouldRefreshList) {
            setResult(RESULT_OK);
        }
        super.onActionBarBackClick();
    }
    @Override
    protected void initViews() {
        // The id arrives as a String and is parsed with Long.parseLong, so a non-numeric value
        // throws NumberFormatException; with no id the views are not bound and nothing is fetched.
        String nid = getIntent().getStringExtra("noticeId");
        if (nid != null) {
            if (getIntent().hasExtra("groupID")) {
                mGroupID = getIntent().getStringExtra("groupID");
            }
            if (getIntent().hasExtra("noticeType")) {
                String noticeType = getIntent().getStringExtra("noticeType");
                if (noticeType != null) {
                    // Integer.parseInt throws on a non-numeric type string.
                    mNoticeType = Integer.parseInt(noticeType);
                }
            }
            if (getIntent().hasExtra("groupName")) {
                mGroupName = getIntent().getStringExtra("groupName");
            }
            mNid = Long.parseLong(nid);
            mNoticeTitleView = (TextView) findViewById(R.id.noticeTitle);
            mSenderDateView = (TextView) findViewById(R.id.senderDate);
            mSenderView = (TextView) findViewById(R.id.senderName);
            mNoticeContentView = (TextView) findViewById(R.id.noticeContent);
            mConfirmButton = (Button) findViewById(R.id.confirmBtn);
            mImageView = (ImageView) findViewById(R.id.noticeImages);
            imgsGridView = (GridView) findViewById(R.id.noticeMoreImages);
            // The fetch runs only after every view is bound, because its success path writes into
            // them.
            requestNoticeDetail();
        }
    }

    private void requestNoticeDetail() {
        NoticeManager.getInstance(this).getNotice(mNid, new BaseActivity.NetWorkRequestHandle() {
            @Override
            protected void onNetWorkRequestSuccess(JSONObject response) {
                try {
                    // The notice lives under the "model" key; a JSONException is only printed and
                    // leaves the screen and mNoticeInfo unchanged.
                    NoticeInfo info = new NoticeInfo(response.getJSONObject("model"));
                    mNoticeInfo = info;
                    handleNoticeDetail(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onNetWorkRequestFail(int errorCode, String errorMsg) {
                // On failure the activity finishes after 2*1000 = 2000 ms rather than at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2*1000);
            }
        });
    }

    private List<String> noticeImages = new ArrayList<String>();

    private ImageAdapter noticeImagesAdapter;

    private void handleNoticeDetail(final NoticeInfo itemInfo) {
        // An empty or null subject shows the fixed "no subject" text instead.
        if (TextUtils.isEmpty(itemInfo.getmSubject())) {
            mNoticeTitleView.setText("无主题");
        } else {
            mNoticeTitleView.setText(itemInfo.getmSubject());
        }
        mSenderDateView.setText(itemInfo.getmDate());
        mSenderView.setText(itemInfo.getmCreateName());
        mNoticeContentView.setText(itemInfo.getmContent());


        // Exactly one URL goes into the single ImageView; two or more go into the grid through
        // ImageAdapter; a null or empty list hides both. For 3 URLs the second branch runs and
        // only the grid is visible.
        if (itemInfo.getmImgParams() != null && itemInfo.getmImgParams().size() > 0 && itemInfo.getmImgParams().size()==1) {
            mImageView.setVisibility(View.VISIBLE);
            imgsGridView.setVisibility(View.GONE);
            ImageLoaderManager.displayImage(this, itemInfo.getmImgParams().get(0), mImageView);
        } else if (itemInfo.getmImgParams() != null && itemInfo.getmImgParams().size() > 0 && itemInfo.getmImgParams().size()>1) {
            mImageView.setVisibility(View.GONE);
            imgsGridView.setVisibility(View.VISIBLE);
            noticeImagesAdapter = new ImageAdapter(mContext, itemInfo.getmImgParams());
            imgsGridView.setAdapter(noticeImagesAdapter);
        } else {
            mImageView.setVisibility(View.GONE);
            imgsGridView.setVisibility(View.GONE);
        }
        //判断是否可以删除和编辑
        Integer relType = Integer.parseInt(RRTApplication.getInstance().getLoginInfo().getMRelType());
        if (relType.intValue() == 2){
            showEditPopView();
        }else if(Long.parseLong(itemInfo.getmCreator())==RRTApplication.getInstance().getUserId_2()){
            showEditPopView();
        }
        //点击图片进入图片浏览界面
        if (itemInfo.getmImgParams() != null && itemInfo.getmImgParams().size() > 0) {
            final List<String> images = itemInfo.getmImgParams();
            // The visibility set just above decides which view gets the click handler. A grid tap
            // opens the preview at the tapped position, and the single image opens it at index 0.
            if (imgsGridView.isShown()) {
                imgsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The preview takes the URLs as a String array under "image_urls" plus a
                        // start index under "image_index".
                        String[] temp = new String[images.size()];
                        images.toArray(temp);
                        Intent showMutilImagesIntent = new Intent(NoticeDetailActivity.this, ImagePreViewActivity.class);
                        showMutilImagesIntent.putExtra("image_urls", temp);
                        showMutilImagesIntent.putExtra("image_index", position);
                        startActivity(showMutilImagesIntent);
                    }
                });
            } else if (mImageView.isShown()) {
                mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String[] temp = new String[itemInfo.getmImgParams().size()];
                        itemInfo.getmImgParams().toArray(temp);
                        Intent showMutilImagesIntent = new Intent(NoticeDetailActivity.this, ImagePreViewActivity.class);
                        showMutilImagesIntent.putExtra("image_urls", temp);
                        showMutilImagesIntent.putExtra("image_index", 0);
                        startActivity(showMutilImagesIntent);
                    }
                });
            }

        }

        //有附件时，显示附件提示
        if (itemInfo.getmFileParam()!=null&&itemInfo.getmFileParam().size()>0) {
            findViewById(R.id.fileTips).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.layout_my_notice_detail;
    }

    @Override
    protected void onDownDropMenuSelect(AdapterView<?> adapterView, View view, int position, long id) {
        super.onDownDropMenuSelect(adapterView, view, position, id);
        // Positions follow the names array in showEditPopView: 0 is edit and 1 is delete.
        switch (position) {
            case 0:
                dismissTopWindow();
                editNotice(mNoticeInfo);
                break;
            case 1:
                dismissTopWindow();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("公告删除警告！！");
                builder.setMessage("是否确定删除这条公告，删除后将无法恢复？？");
                // Only the positive button sends the delete; the negative button just closes the
                // dialog.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestDeleteNotice(mNoticeInfo);
                    }
                });
                builder.setNegativeButton("取消", null);
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
        }

    }

    /**
     * 编辑和删除
     */
    private void showEditPopView() {
        // Sets the menu icon, then builds the menu from the two names whose order
        // onDownDropMenuSelect relies on.
        setRightImageDropDownView(R.drawable.dot_more_ico);
        String[] names = new String[]{"编辑", "删除"};
        onCreateRightDownDropMenu(names);
    }

    /**
     * 编辑公告
     */
    private void editNotice(NoticeInfo noticeInfo) {
        Bundle bundle = new Bundle();
        // Group notices (type 100012) carry the group id and name to the editor; any other type,
        // including the default 0, is sent as 100011.
        if(mNoticeType==100012){
            bundle.putInt("noticeType", 100012);
            bundle.putString("groupID", mGroupID);
            bundle.putString("groupName", mGroupName);
        }else {
            bundle.putInt("noticeType", 100011);
        }
        bundle.putSerializable("notice", noticeInfo);
        bundle.putInt("model", 102);
        Intent intent = new Intent(NoticeDetailActivity.this, NoticeAddActivity.class);
        intent.putExtras(bundle);
        // The outcome comes back to onActivityResult under REQUEST_CODE_EDIT.
        startActivityForResult(intent, REQUEST_CODE_EDIT);
    }

    //删除公告
    private void requestDeleteNotice(final NoticeInfo noticeInfo) {
        // The id is parsed from the notice's own id string, so mNoticeInfo must have loaded before
        // a delete.
        NoticeManager.getInstance(NoticeDetailActivity.this).delNotice(Long.parseLong(noticeInfo.getmNID()), new BaseActivity.NetWorkRequestHandle() {
            @Override
            protected void onNetWorkRequestSuccess(JSONObject response) {
                ToastUtils.showShort(NoticeDetailActivity.this, "删除公告成功");
                Intent intent=new Intent();
                // The caller gets the deleted id as a String under "nId" together with RESULT_OK.
                intent.putExtra("nId",noticeInfo.getmNID());
                setResult(RESULT_OK,intent);
                finish();
            }

            @Override
            protected void onNetWorkRequestFail(int errorCode, String errorMsg) {
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful edit triggers a refetch, which re-runs handleNoticeDetail with the
        // updated notice and sets the flag read by onActionBarBackClick.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EDIT:
                    // 编辑公告
                    requestNoticeDetail();
                    shouldRefreshList = true;
                    break;

            }
        }
    }
}
