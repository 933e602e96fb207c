/*
 * Shows one user's profile, picked by the "userId" extra, and lets the viewer open a chat with
 * that user or open the avatar. initViews reads the extra and fills the views from the record
 * UserInfoManager has stored. Unless that record's shouldUpdate is 0, it also asks UserHttpManager
 * for details. The success callback merges the response into the shared userInfo field, saves it
 * and redraws through updateView. onClick reads the same field, so until a record is loaded the
 * avatar tap is ignored and the message button only shows a toast.
 */
package com.brilera.isp.ui.activity.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.common.image.ImageLoaderManager;
import com.brilera.isp.db.entity.UserInfo;
import com.brilera.isp.entity.UserDetailResponseEntity;
import com.brilera.isp.manager.data.UserInfoManager;
import com.brilera.isp.manager.http.UserHttpManager;
import com.brilera.isp.ui.activity.BaseActivity;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.utils.StringUtil;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述:个人信息资料
 */

public class UserDetailActivity extends CommonBaseActivity {

    private ImageView userPhoto;
    private TextView tvName;//真实姓名

    private TextView tvUseName;
    private TextView tvEduContent;

    private TextView tvPhoneNumber;

    private String userId;

    /**
     * Holds the record on screen. It is set from local storage in initViews, replaced by the saved
     * result after a network fetch, and read by onClick.
     */
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isShowTopActionBar(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    /**
     * 设置layout
     *
     * @return
     */
    @Override
    protected int layoutId() {
        return R.layout.layout_userdetail;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send_msg:
                // A chat opens only when a record is loaded and its user id differs from
                // getUserId_2. A null record also falls to the else branch, so the same toast
                // about chatting with yourself appears then.
                if (userInfo != null && userInfo.getUserId() != RRTApplication.getInstance().getUserId_2()) {
                    //跳转到聊天界面
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("chatType", 1);// 1:个人
                    params.put("chatTitle", userInfo.getNickName());
                    params.put("chatId", userInfo.getUserId());//单聊此处是对方的userId
                    params.put("chatJid", userInfo.getJid());

                    // finish closes this profile, so leaving the chat does not return to it.
                    UIHelper.switchPage(this, 15, params, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    finish();
                } else {
                    showButtomToast("不能和自己聊天");
                }
                break;
            case R.id.imageView1:
                // Passes the record's imgSign as the picture address. A tap before any record is
                // loaded is ignored.
                if (userInfo != null) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("IMAGE_PIC_URL", userInfo.getImgSign());
                    params.put("FLAG_FROM", "account_icon");
                    UIHelper.switchPage(this, 34, params, Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                break;
        }
    }

    /**
     * 初始化
     *
     */
    @Override
    protected void initViews() {
        // Must run first, because both the local lookup and the network request below use userId.
        handIntent();
        setActionBarTitle("详细资料");
        tvName = (TextView) findViewById(R.id.text_name);
        tvUseName = (TextView) findViewById(R.id.text_username);
        tvEduContent = (TextView) findViewById(R.id.eduCarContent);

        userPhoto = (ImageView) findViewById(R.id.imageView1);

        findViewById(R.id.btn_send_msg).setOnClickListener(this);

        //显示用户详细信息
        userInfo = UserInfoManager.getInstance(mContext).getUserInfo(userId);
        // On your own profile the message button is disabled; onClick still guards the same case.
        if (userInfo != null && userInfo.getUserId() == RRTApplication.getInstance().getUserId_2()) {
            findViewById(R.id.btn_send_msg).setEnabled(false);
        }
        if (userInfo != null) {
            updateView(userInfo);
        }

        //获取用户详细的信息
        if (userInfo == null || !StringUtil.notEmpty(userInfo.getShouldUpdate()) || userInfo.getShouldUpdate().intValue() != 0) {
            UserHttpManager.getInstance(mContext).getUserDetail(userId, new BaseActivity.AbsNetworkLoadedListener<UserDetailResponseEntity>() {
                @Override
                protected void onNetWorkRequestSuccess(UserDetailResponseEntity response) {
                    super.onNetWorkRequestSuccess(response);
                    //网络的数据和本地数据合并生成新的userInfo
                    if (userInfo == null) {
                        userInfo = new UserInfo();
                        String domain = RRTApplication.getInstance().getLoginInfo().getIm().getDomain();
                        userInfo.setJid(String.valueOf(response.getModel().getIspId()).concat("@").concat(domain));
                        userInfo.setUserId(response.getModel().getIspId());
                    }

                    userInfo.setLoginAccount(response.getModel().getLoginAccount());
                    userInfo.setImgSign(response.getModel().getImgSign());
                    userInfo.setNickName(response.getModel().getUserName());
                    String roleCode = response.getModel().getRoleCode();
                    // A missing roleCode is stored as -1, which updateView turns into no role
                    // word. "3" parses to 3, which is shown as teacher.
                    userInfo.setRoleCode(StringUtil.notEmpty(roleCode) ? Integer.parseInt(roleCode) : -1);
                    userInfo.setShouldUpdate(0);//覆盖了该字段

                    //存储到数据库
                    userInfo = UserInfoManager.getInstance(mContext).saveUserInfo(userId, userInfo);

                    //刷新UI
                    updateView(userInfo);
                }

                // Failures only run the base class handling; the views keep whatever the stored
                // record put there.
                @Override
                protected void onNetWorkRequestFail(int errorCode, String errorMsg) {
                    super.onNetWorkRequestFail(errorCode, errorMsg);
                }

                @Override
                protected void onNetWorkRequestError(VolleyError volleyError) {
                    super.onNetWorkRequestError(volleyError);
                }
            });
        }
    }

    /**
     * An empty name or account leaves the old text in place. The description is authInfo when
     * present. Otherwise it is school name plus class name plus a role word: code 1 adds student,
     * 3 adds teacher, 5 adds administrator, and any other code adds nothing. The click listener is
     * attached here, so the avatar responds only after a record has been shown.
     */
    private void updateView(UserInfo userInfo) {
        if (StringUtil.notEmpty(userInfo.getNickName())) {
            tvName.setText(userInfo.getNickName());
        }
        if (StringUtil.notEmpty(userInfo.getLoginAccount())) {
            tvUseName.setText("用户名:" + userInfo.getLoginAccount());
        }
        String eduContent = userInfo.getAuthInfo();

        if (StringUtil.empty(eduContent)) {

            eduContent = userInfo.getSchoolName() + userInfo.getClassName();
            if (StringUtil.notEmpty(userInfo.getRoleCode())) {
                if (1 == userInfo.getRoleCode().intValue()) {
                    eduContent += "学生";
                } else if (3 == userInfo.getRoleCode().intValue()) {
                    eduContent += "老师";
                } else if (5 == userInfo.getRoleCode().intValue()) {
                    eduContent += "管理员";
                }
            }
        }
        tvEduContent.setText(eduContent);


        // An empty imgSign falls back to the bundled default avatar instead of a load.
        if (StringUtil.notEmpty(userInfo.getImgSign())) {
            displayPhoto(userInfo.getImgSign(), userPhoto);
        } else {
            userPhoto.setImageResource(R.drawable.default_avatar);
        }
        userPhoto.setOnClickListener(this);
    }

    /**
     * display user photo
     *
     * @param url       the photo url
     * @param imageView the imageview
     */
    private void displayPhoto(String url, ImageView imageView) {
        ImageLoaderManager.displayImagePhoto(this, url, imageView);
    }

    /**
     * 取得userId
     */
    private void handIntent() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
    }


    @Override
    protected void onDestroy() {
        // Clears Glide's in-memory image cache before the base class tears down.
        Glide.get(this).clearMemory();
        super.onDestroy();
    }

    /**
     * 该方法用于发送短信
     */
    public void sendSMS(String PhoneNum) {
        // An empty number does nothing. Otherwise an ACTION_SENDTO intent with an smsto URI opens
        // a messaging screen addressed to that number.
        if (StringUtil.notEmpty(PhoneNum)) {
            Uri smsToUri = Uri.parse("smsto:" + PhoneNum);
            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            startActivity(intent);
        }


    }

}
