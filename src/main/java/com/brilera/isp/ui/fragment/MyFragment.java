/*
 * Shows the signed-in user's account summary as a tab screen and sends taps on its rows to other
 * pages through UIHelper.switchPage, using a numeric page id and an optional map of extras.
 * setUpViews binds the views and then calls requestMyDetail. That request's success callback
 * passes the server model to fillMyDetailInfo, which stores it in mMyUserDetail and runs
 * handMyInfo. handMyInfo chooses which rows are visible and what status text they show, based on
 * the app's user relation type and the detail's verify status. onResume redraws the avatar from
 * the cached login info and toggles the settings red dot, and the education card click only works
 * once a detail has been stored.
 */
package com.brilera.isp.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.common.AccountInfo;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.common.image.ImageLoaderManager;
import com.brilera.isp.entity.UserDetailResponseEntity;
import com.brilera.isp.manager.http.BaseNetworkLoadedListener;
import com.brilera.isp.manager.http.UserHttpManager;
import com.brilera.isp.ui.activity.MainTabActivity;
import com.brilera.isp.utils.CommonUtils;
import com.brilera.isp.utils.ShareUtils;
import com.brilera.isp.utils.StringUtil;
import com.bumptech.glide.Glide;

import java.util.HashMap;

/**
 * Tab fragment whose click handler, status renderers and network callbacks all share the view
 * fields and the last fetched detail below.
 */
public class MyFragment extends BaseTabFragment {

    private TextView mAccountTextView;
    private TextView mLoginNameTextView;

    private View mEduCommCardView, mMyInfoView, mEduCardView, mSchoolNoticeView, mHomeworkManagerView;

    private View mStudentCardView, mE_EcordView, mSettings;

    /**
     * Last user detail received from the server; it is read by the click handler and by every
     * status renderer, which dereference it without a null check.
     */
    private UserDetailResponseEntity.ModelEntity mMyUserDetail;

    private ScrollView mContent;

    private ImageView mUserIcon;

    private TextView mEduCardTextView;

    private TextView mERcordTextView;

    /**
     * Host activity, set in onAttach; used for strings, toasts, photo loading and clearing the
     * Glide cache on destroy.
     */
    private MainTabActivity mActivity;

    /**
     * fillMyDetailInfo resets this to -1 and userTypeHandle sets it to 1 or 2;
     * setContentWithVerifyStatus hides the homework row whenever it is 2.
     */
    private int currentType;
    private ImageView redPoint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any host other than
        // MainTabActivity.
        mActivity = (MainTabActivity) context;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_myinfo://-----------我的信息
                UIHelper.switchPage(this, 2, null);
                break;
            case R.id.eduCarLayout://-----------我的教育卡
                // This reads mMyUserDetail, which stays null until fillMyDetailInfo runs
                // after a successful detail request. A tap before that, or after a failed request,
                // does nothing. Only statuses -2 and 39 open the card page; every
                // other status shows the unauthenticated toast.
                if (mMyUserDetail == null) {
                    break;
                }
                if (mMyUserDetail.getVerifyStatus() == -2
                        || mMyUserDetail.getVerifyStatus() == 39) {
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("name", mMyUserDetail.getUserName());
                    data.put("number", mMyUserDetail.getEduCard());
                    data.put("icon", mMyUserDetail.getImgSign());
                    UIHelper.switchPage(this, 33, data);
                } else {
                    mActivity.showButtomToast(R.string.my_unauthenticated_tips);
                }
                break;
            // This row and the e-record row both open page 6, but only the e-record branch passes
            // a baseUrl extra.
            case R.id.eduCommCarLayout:
                UIHelper.switchPage(this, 6, null);
                break;
            case R.id.noticeLayout:
                // The notice page gets a fixed notice type and an admin flag that is true only for
                // login relation types 2 and 3.
                HashMap<String, Object> data4 = new HashMap<String, Object>();
                data4.put("noticeType", 100011);
                data4.put("isAddAdmin", isCanSendSchoolNotice());
                UIHelper.switchPage(this, 3, data4);
                break;
            case R.id.HomeworkLayout:
                HashMap<String, Object> data3 = new HashMap<String, Object>();
                data3.put("homeworkType", 100011);
                data3.put("isAddAdmin", isCanSendHomework());
                UIHelper.switchPage(this, 4, data3);
                break;

            case R.id.eRecordLayout:
                //授权改变
                ShareUtils.getInstance().setAuthChanged(mContext, true);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("baseUrl", (RRTApplication.getInstance().getLoginInfo().getAuthUrl()));
                UIHelper.switchPage(this, 6, map);
                break;
            case R.id.settings://设置
                UIHelper.switchPage(this, 54, null);
                break;
            // The student card row and the debug setting view are registered in initViews, but no
            // case matches them, so their taps land here and do nothing.
            default:
                break;
        }

    }

    @Override
    public int layoutId() {
        return R.layout.fragment_my;
    }

    @Override
    public void setUpViews() {
        super.setUpViews();
        // initViews must run first: it assigns mContent, which getLoadingTargetView returns, and
        // requestMyDetail does nothing while that is null. The response handlers also write into
        // the views bound there.
        initViews();
        requestMyDetail();
    }

    private void initViews() {
        // headerTextView and view are fields supplied by BaseTabFragment.
        headerTextView.setText(R.string.main_tab_my);
        mMyInfoView = view.findViewById(R.id.rel_myinfo);
        mStudentCardView = view.findViewById(R.id.studentIDLayout);
        mEduCardView = view.findViewById(R.id.eduCarLayout);
        mEduCommCardView = view.findViewById(R.id.eduCommCarLayout);
        mSchoolNoticeView = view.findViewById(R.id.noticeLayout);
        mHomeworkManagerView = view.findViewById(R.id.HomeworkLayout);
        mE_EcordView = view.findViewById(R.id.eRecordLayout);
        mSettings = view.findViewById(R.id.settings);

        mMyInfoView.setOnClickListener(this);
        mStudentCardView.setOnClickListener(this);
        mEduCardView.setOnClickListener(this);
        mEduCommCardView.setOnClickListener(this);
        mSchoolNoticeView.setOnClickListener(this);
        mHomeworkManagerView.setOnClickListener(this);
        mE_EcordView.setOnClickListener(this);
        mSettings.setOnClickListener(this);
        view.findViewById(R.id.debugSetting).setOnClickListener(this);


        mAccountTextView = (TextView) view.findViewById(R.id.IDTextView);
        mLoginNameTextView = (TextView) view.findViewById(R.id.UserNameText);
        mUserIcon = (ImageView) view.findViewById(R.id.UserPhoto);
        mEduCardTextView = (TextView) view.findViewById(R.id.eduCarContent);
        mERcordTextView = (TextView) view.findViewById(R.id.eRecordContent);

        mContent = (ScrollView)view.findViewById(R.id.content);

        redPoint = (ImageView) view.findViewById(R.id.settingsContent);
        // Here the dot is shown only when the update flag is set and the stored apk version
        // differs from the running version name. onResume checks the flag alone, so after a resume
        // the dot follows only the flag; for example, flag true with matching versions is hidden
        // here and shown after resume.
        if(AccountInfo.getShouldupdate(mContext)&&!AccountInfo.getApkVersion(mContext).equals(CommonUtils.getVersionName(mContext))){
            redPoint.setVisibility(View.VISIBLE);
        }else {
            redPoint.setVisibility(View.GONE);
        }
    }

    @Override
    protected View getLoadingTargetView() {
        // Target for the loading and network-error overlays; it stays null until initViews binds
        // it.
        return mContent;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The avatar is redrawn only when login info exists and its cached image sign is
        // non-empty; otherwise the current image is left as it is.
        if (RRTApplication.getInstance().getLoginInfo() != null){
            if (StringUtil.notEmpty(RRTApplication.getInstance().getLoginInfo().getImgSign())){
                displayPhoto(RRTApplication.getInstance().getLoginInfo().getImgSign(), mUserIcon);
            }
        }
        if(AccountInfo.getShouldupdate(mContext)){
            // The null checks keep this from failing if redPoint has not been bound yet.
            if (redPoint != null){
                redPoint.setVisibility(View.VISIBLE);
            }
        }else {
            if (redPoint != null){
                redPoint.setVisibility(View.GONE);
            }
        }
    }

    private void displayPhoto(String url, ImageView view) {
        ImageLoaderManager.displayImagePhoto(mActivity, url, view);
    }

    /**
     * detailEntry must be non-null once the views are bound. The detail is stored even when the
     * name view is null, so a later tap on the card row can still use it. currentType is reset to
     * -1 so the homework row is not hidden by a value left from an earlier call.
     */
    public void fillMyDetailInfo(UserDetailResponseEntity.ModelEntity detailEntry) {
        currentType = -1;
        mMyUserDetail = detailEntry;
        if (mLoginNameTextView != null) {
            mLoginNameTextView.setText(mActivity.getString(R.string.my_username, detailEntry.getLoginAccount()));
            if (StringUtil.notEmpty(detailEntry.getImgSign())){
                // Writing the new image sign back into the shared login info lets onResume show
                // the same photo later. This line assumes getLoginInfo() returns non-null.
                RRTApplication.getInstance().getLoginInfo().setImgSign(detailEntry.getImgSign());
                displayPhoto(RRTApplication.getInstance().getLoginInfo().getImgSign(), mUserIcon);
            }
            handMyInfo();
        }
    }

    /**
     * All four rows are first made visible, then the header text is set from the status, and the
     * user-type switch hides rows as needed. Example: for user type 33, status -2 and a non-empty
     * firstPassTime, the name and card number are shown. updateHomeworkNoticeShow(-2) shows both
     * rows, and the case-33 branch then hides homework, leaving only the notice row.
     */
    private void handMyInfo() {
        mEduCardView.setVisibility(View.VISIBLE);
        mE_EcordView.setVisibility(View.VISIBLE);
        mSchoolNoticeView.setVisibility(View.VISIBLE);
        mHomeworkManagerView.setVisibility(View.VISIBLE);
        int status = mMyUserDetail.getVerifyStatus();
        // 设置账号头信息
        int userType = RRTApplication.getInstance().getUserRelType();
        updateNameAndStatusText(status);
        switch (userType) {
            case 2:
            case 3:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                // This overwrites the account text that updateNameAndStatusText just set. The
                // notice row stays visible for these types because this branch never hides it.
                mAccountTextView.setText(mMyUserDetail.getUserName());
                mHomeworkManagerView.setVisibility(View.GONE);
                mEduCardView.setVisibility(View.GONE);
                mE_EcordView.setVisibility(View.GONE);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 17:
                updateVerifyStatus(status);
                break;

            case 33:
                updateVerifyStatus(status);
                mHomeworkManagerView.setVisibility(View.GONE);
                break;
            default:
                // verifyStatus 认证状态 -2 已完成申请 -1未完成申请 10申请驳回 11 驳回后再次申请 20已申请
                // 30 审批驳回后首次申请 39 授权完成再次申请
                updateVerifyStatus(status);
                break;
        }

    }

    /**
     * A null or empty firstPassTime is treated as never verified. The rows are hidden and their
     * texts set to undone, then updateNameAndStatusText overwrites the texts for known statuses.
     * Example: status -2 with an empty firstPassTime ends showing the card number and user name
     * while both rows stay hidden. For an unknown status, only the account text changes, to the
     * user name.
     */
    private void updateVerifyStatus(int status) {
        if (mMyUserDetail.getFirstPassTime() == null || "".equals(mMyUserDetail.getFirstPassTime())) {
            mERcordTextView.setText(R.string.my_verity_undone);
            mEduCardTextView.setText(R.string.my_verity_undone);
            mAccountTextView.setText("未认证");
            // 通知，作业管理按钮不显示
            mSchoolNoticeView.setVisibility(View.GONE);
            mHomeworkManagerView.setVisibility(View.GONE);
            updateNameAndStatusText(status);
        } else {
            // 通知，作业管理按钮显示
            updateHomeworkNoticeShow(status);
        }
    }

    /**
     * Only reached when firstPassTime is non-empty. Statuses -2, 10, 20 and 39 show both rows; -1,
     * 11, 30 and any other value hide both.
     */
    private void updateHomeworkNoticeShow(int status) {
        switch (status) {
            case -2:   //已完成申请
                mSchoolNoticeView.setVisibility(View.VISIBLE);
                mHomeworkManagerView.setVisibility(View.VISIBLE);
                break;
            case -1:   //未完成申请
                mSchoolNoticeView.setVisibility(View.GONE);
                mHomeworkManagerView.setVisibility(View.GONE);
                break;
            case 10: //申请驳回
                mSchoolNoticeView.setVisibility(View.VISIBLE);
                mHomeworkManagerView.setVisibility(View.VISIBLE);
                break;
            case 11://驳回后再次申请
                mSchoolNoticeView.setVisibility(View.GONE);
                mHomeworkManagerView.setVisibility(View.GONE);
                break;
            case 20:  //已申请
                mSchoolNoticeView.setVisibility(View.VISIBLE);
                mHomeworkManagerView.setVisibility(View.VISIBLE);
                break;
            case 30:   //审批驳回后首次申请
                mSchoolNoticeView.setVisibility(View.GONE);
                mHomeworkManagerView.setVisibility(View.GONE);
                break;
            case 39://授权完成后再次申请
                mSchoolNoticeView.setVisibility(View.VISIBLE);
                mHomeworkManagerView.setVisibility(View.VISIBLE);
                break;
            default:
                mSchoolNoticeView.setVisibility(View.GONE);
                mHomeworkManagerView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sets the header and row texts for a status. Only -2 and 39 show the real card number and
     * user name. The default case changes only the account text, so the two row texts keep
     * whatever an earlier call left.
     */
    private void updateNameAndStatusText(int status) {
        switch (status) {
            case -2:
                mERcordTextView.setText(R.string.my_verity_done);
                mEduCardTextView.setText(mMyUserDetail.getEduCard());
                mAccountTextView.setText(mMyUserDetail.getUserName());
                break;
            case -1:
                mERcordTextView.setText(R.string.my_verity_undone);
                mEduCardTextView.setText(R.string.my_verity_undone);
                mAccountTextView.setText("未认证");
                break;
            case 10:
                // The unauthenticated-account format string is filled with an empty argument.
                mAccountTextView.setText(mActivity.getString(R.string.my_unauthenticated_account, ""));
                mERcordTextView.setText(R.string.my_verity_reject);
                mEduCardTextView.setText(R.string.my_verity_reject);
                break;
            case 11:
                mERcordTextView.setText(R.string.my_verity_reject_again);
                mEduCardTextView.setText(R.string.my_verity_reject_again);
                mAccountTextView.setText(mActivity.getString(R.string.my_unauthenticated_account, ""));
                break;
            case 30:
                mERcordTextView.setText(R.string.my_verity_undone);
                mEduCardTextView.setText(R.string.my_verity_undone);
                mAccountTextView.setText(mActivity.getString(R.string.my_unauthenticated_account, ""));
                break;
            case 20:

                mERcordTextView.setText(R.string.my_verity_pending);
                mEduCardTextView.setText(R.string.my_verity_pending);
                mAccountTextView.setText(mActivity.getString(R.string.my_unauthenticated_account, ""));
                break;
            case 39:
                mERcordTextView.setText(R.string.my_verity_done);
                mEduCardTextView.setText(mMyUserDetail.getEduCard());
                mAccountTextView.setText(mMyUserDetail.getUserName());
                break;
            default:
                mAccountTextView.setText(mMyUserDetail.getUserName());
                break;
        }
    }

    /**
     * True only for relation types 2 and 3; every other type gets false.
     */
    private boolean isCanSendSchoolNotice() {
        int relType = RRTApplication.getInstance().getLoginInfo().getRelType();
        if (relType == 2
                || relType == 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for relation types 4 through 7.
     */
    public boolean isCanSendHomework() {
        int rel = RRTApplication.getInstance().getLoginInfo().getRelType();
        switch (rel) {
            case 4:
            case 5:
            case 6:
            case 7:
                return true;
            default:
                return false;
        }
    }

    /**
     * Uses the same type grouping as handMyInfo. Types in the first group set currentType to 1 and
     * keep the notice row visible. Type 33 sets currentType to 2 before rendering so the homework
     * row stays hidden.
     */
    private void userTypeHandle(int userType) {
        switch (userType) {
            case 2:
            case 3:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                currentType = 1;
                mSchoolNoticeView.setVisibility(View.VISIBLE);
                mAccountTextView.setText(mMyUserDetail.getUserName());
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 17:
                setContentWithVerifyStatus();
                break;
            case 33:
                currentType = 2;
                setContentWithVerifyStatus();
                break;
            default:
                // verifyStatus 认证状态 -2 已完成申请 -1未完成申请 10申请驳回 11 驳回后再次申请 20已申请
                // 30 审批驳回后首次申请 39 授权完成再次申请
                setContentWithVerifyStatus();
                break;
        }
    }

    /**
     * Both rows are hidden up front so that any status not turning them on below ends hidden. The
     * texts per status match updateNameAndStatusText.
     */
    private void setContentWithVerifyStatus() {
        int status = mMyUserDetail.getVerifyStatus();
        mSchoolNoticeView.setVisibility(View.GONE);
        mHomeworkManagerView.setVisibility(View.GONE);
        switch (status) {
            case -2:
                mERcordTextView.setText(R.string.my_verity_done);
                mEduCardTextView.setText(mMyUserDetail.getEduCard());
                mAccountTextView.setText(mMyUserDetail.getUserName());

                mSchoolNoticeView.setVisibility(View.VISIBLE);
                mHomeworkManagerView.setVisibility(View.VISIBLE);
                if (currentType == 2) {
                    mHomeworkManagerView.setVisibility(View.GONE);
                }
                break;
            case -1:
                mERcordTextView.setText(R.string.my_verity_undone);
                mEduCardTextView.setText(R.string.my_verity_undone);
                mAccountTextView.setText("未认证");

                mSchoolNoticeView.setVisibility(View.GONE);
                mHomeworkManagerView.setVisibility(View.GONE);
                break;
            case 10:
                mAccountTextView.setText(mActivity.getString(R.string.my_unauthenticated_account, ""));
                mERcordTextView.setText(R.string.my_verity_reject);
                mEduCardTextView.setText(R.string.my_verity_reject);

                mSchoolNoticeView.setVisibility(View.GONE);
                mHomeworkManagerView.setVisibility(View.GONE);
                break;
            case 11:
                mERcordTextView.setText(R.string.my_verity_reject_again);
                mEduCardTextView.setText(R.string.my_verity_reject_again);
                mAccountTextView.setText(mActivity.getString(R.string.my_unauthenticated_account, ""));

                mSchoolNoticeView.setVisibility(View.GONE);
                mHomeworkManagerView.setVisibility(View.GONE);
                break;
            case 30:
                mERcordTextView.setText(R.string.my_verity_undone);
                mEduCardTextView.setText(R.string.my_verity_undone);
                mAccountTextView.setText(mActivity.getString(R.string.my_unauthenticated_account, ""));

                mSchoolNoticeView.setVisibility(View.GONE);
                mHomeworkManagerView.setVisibility(View.GONE);
                break;
            case 20:

                mERcordTextView.setText(R.string.my_verity_pending);
                mEduCardTextView.setText(R.string.my_verity_pending);
                mAccountTextView.setText(mActivity.getString(R.string.my_unauthenticated_account, ""));

                mSchoolNoticeView.setVisibility(View.GONE);
                mHomeworkManagerView.setVisibility(View.GONE);
                break;
            case 39:
                mERcordTextView.setText(R.string.my_verity_done);
                mEduCardTextView.setText(mMyUserDetail.getEduCard());
                mAccountTextView.setText(mMyUserDetail.getUserName());

                mSchoolNoticeView.setVisibility(View.VISIBLE);
                mHomeworkManagerView.setVisibility(View.VISIBLE);
                if (currentType == 2) {
                    mHomeworkManagerView.setVisibility(View.GONE);
                }
                break;
            default:
                mAccountTextView.setText(mMyUserDetail.getUserName());

                mSchoolNoticeView.setVisibility(View.GONE);
                mHomeworkManagerView.setVisibility(View.GONE);
                break;
        }

        // getRoleCode must be a numeric string, since Integer.parseInt throws
        // NumberFormatException otherwise. For role code 3 with a non-empty firstPassTime, every
        // status except 11 re-shows the notice row, and also the homework row unless currentType
        // is 2. Example: status 10 ends with both rows visible.
        if (Integer.parseInt(mMyUserDetail.getRoleCode()) == 3) {
            if (mMyUserDetail.getFirstPassTime() != null && !"".equals(mMyUserDetail.getFirstPassTime())) {
                if (status != 11) {
                    mSchoolNoticeView.setVisibility(View.VISIBLE);
                    if (currentType != 2) {
                        mHomeworkManagerView.setVisibility(View.VISIBLE);
                    }
                }

            }
        }

        // When confirmation is needed, the e-record text is replaced by the re-auth tip in blue.
        // The else branch restores gray because the color set by an earlier call would otherwise
        // remain.
        if (Boolean.valueOf(mMyUserDetail.getNeedConfirm())) {
            mERcordTextView.setText(R.string.auth_again_tips);
            mERcordTextView.setTextColor(Color.parseColor("#0079FF"));
        }else{
            mERcordTextView.setTextColor(getResources().getColor(R.color.text_common_gray));
        }

    }

    /**
     * Does nothing unless the loading view is bound, and sends no request when the user id is -1.
     */
    public void requestMyDetail() {
        if (getLoadingTargetView() != null) {
            showLoading();
            if (RRTApplication.getInstance().getUserId_2() != -1) {
                // The numeric user id is sent as its decimal string.
                UserHttpManager.getInstance(mContext).getUserDetail("" + RRTApplication.getInstance().getUserId_2(), new BaseNetworkLoadedListener<UserDetailResponseEntity>() {


                    @Override
                    public void onSuccess(UserDetailResponseEntity data) {
                        hideLoading();
                        // The model is passed straight to fillMyDetailInfo, which expects it to be
                        // non-null.
                        fillMyDetailInfo(data.getModel());
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        hideLoading();
                        // The loading view is shown again with the server message as its text.
                        showLoading( msg);
                    }

                    @Override
                    public void onException(VolleyError error) {
                        hideLoading();
                        // A network failure shows the error state, and tapping it calls
                        // requestMyDetail again, which restarts the loading view.
                        toggleNetworkError(true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestMyDetail();

                            }
                        });
                    }

                });
            }

        }

    }

    /**
     * Only requests when mActivity is set, which happens in onAttach.
     */
    public void refresh() {
        if (mActivity!=null){
            requestMyDetail();
        }

    }

    @Override
    public void onDestroy() {
        // Clears Glide's in-memory image cache using the host activity as the context, before the
        // base class tears down.
        Glide.get(mActivity).clearMemory();
        super.onDestroy();
    }
}
