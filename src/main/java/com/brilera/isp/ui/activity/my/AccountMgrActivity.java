/*
 * Lets the signed-in user view and change the account shown on screen: the avatar, the password
 * page, an account switch, and logout. An avatar change flows from the photo dialog to either the
 * camera or the gallery, then to the crop screen, and then to an upload; onActivityResult joins
 * these steps by request code. The camera file and the crop file are kept in fields between those
 * steps, and photoImgFile is saved in instance state so it can be found again if the activity is
 * recreated. After the upload, the new URL is sent to the server and also written into the
 * in-memory login info and the local user database.
 */
package com.brilera.isp.ui.activity.my;

import android.app.ActivityManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.camera.CropImageIntentBuilder;
import com.android.volley.VolleyError;
import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.common.AppContants;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.common.image.ImageLoaderManager;
import com.brilera.isp.util.picture.ImageUtils;
import com.brilera.isp.db.entity.UserInfo;
import com.brilera.isp.entity.CommonResponseEntity;
import com.brilera.isp.manager.data.UserInfoManager;
import com.brilera.isp.manager.http.NetworkLister;
import com.brilera.isp.manager.http.UserHttpManager;
import com.brilera.isp.manager.http.upload.UploadManager;
import com.brilera.isp.ui.activity.BaseActivity;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.ui.widget.views.PhotoSelectDialog;
import com.brilera.isp.ui.widget.views.ZZDialog;
import com.brilera.isp.utils.CommonUtils;
import com.brilera.isp.utils.ShareUtils;
import com.brilera.isp.utils.StringUtil;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户管理
 *
 */
public class AccountMgrActivity extends CommonBaseActivity implements PhotoSelectDialog.OnButtonClickListener {

    /**
     * Request codes that onActivityResult uses to tell which started activity has returned.
     */
    private static final int PICK_PICTURE_RESUMABLE = 0;
    private static final int PICK_PICTURE_CAMERA = 1;
    private static final int REQUEST_CROP_PICTURE = 2;

    private View mUserNameLayout;
    private View mUserIconLayout;
    private View mPasswordLayout;
    private View mExitView;
    private ImageView userPhoto;

    private TextView mUserTextView;
    private PhotoSelectDialog photoSelectDialog;
    /**
     * Target file for the camera picture, set in takePhoto and read again when the camera returns.
     */
    private File photoImgFile;
    /**
     * Output file of the latest crop. beginCrop replaces it and handleCrop uploads it.
     */
    private File croppedImageFile;
    /**
     * True from onCreate until onDestroy. Upload callbacks check it so they touch no views or
     * caches once the activity is destroyed. It is volatile because it is read from a network
     * callback.
     */
    private volatile boolean isCreated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCreated = true;
        isShowTopActionBar(true);
        super.onCreate(savedInstanceState);
        // Restores the camera file path that onSaveInstanceState stored, so a camera result that
        // arrives after recreation still points at the right file.
        if (savedInstanceState != null && savedInstanceState.getString("photoImgFile") != null) {
            photoImgFile = new File(savedInstanceState.getString("photoImgFile"));
        }
        setActionBarTitle("个人信息");

        // The switch-account button appears only when a mobile user token is saved; its clicks
        // reach the HeadRightIV case of onClick.
        if(ShareUtils.getInstance().findMobileUserToken(mContext)!=null) {
        	setRightImageView(R.drawable.switch_account_selector, this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoImgFile != null) {
            // Only the path is stored. onCreate rebuilds the File from it.
            outState.putString("photoImgFile", photoImgFile.getAbsolutePath());
        }
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.HeadRightIV:
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("flag", 2);
                UIHelper.switchPage(this, 41, param);
                break;
            case R.id.userIconLayout:
                if (photoSelectDialog != null) {
                    photoSelectDialog.show();
                }
                break;
            case R.id.UserIconImage:
                Map<String, Object> params = new HashMap<String, Object>();
                // Passes the current avatar URL to the next page, which is opened in a new task.
                params.put("IMAGE_PIC_URL", RRTApplication.getInstance().getLoginInfo().getImgSign());
                params.put("FLAG_FROM", "account_icon");
                UIHelper.switchPage(this, 34, params, Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case R.id.passwordLayout:
                UIHelper.switchPage(this, 5, null);
                break;
            case R.id.exitLoginLayout:
                ZZDialog dialog = new ZZDialog(this);
                dialog.init("退出登录", "你是否要退出当前用户?",
                        new ZZDialog.OnOKClickListener() {
                            @Override
                            public void onOkClick(View v) {
                                // The logout steps run in order: end the statistics event, clear
                                // the saved login, reset the application's login state, and open
                                // the page with NEW_TASK|CLEAR_TASK so the old back stack is
                                // dropped. finish() then closes this screen.
                                StatService.onEventEnd(mContext, "UserOnLineDate", "退出");
                                ShareUtils.getInstance().clearLoginInfo(mContext);
                                RRTApplication.getInstance().logout();
                                UIHelper.switchPage(AccountMgrActivity.this, 0, null, Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                finish();
                            }
                        }, new ZZDialog.OnCancelClickListener() {
                            @Override
                            public void onCancelClick(View v) {
                            }
                        });
                dialog.setTitleSize(16f);
                dialog.show();
                break;
            default:
                break;
        }

    }

    @Override
    protected void initViews() {
        mUserNameLayout = findViewById(R.id.userNameLayout);
        mUserIconLayout = findViewById(R.id.userIconLayout);
        mPasswordLayout = findViewById(R.id.passwordLayout);

        mUserIconLayout.setOnClickListener(this);
        mPasswordLayout.setOnClickListener(this);

        mUserTextView = (TextView) findViewById(R.id.UserNamecontent);

        // Requires the login info to be set already; the account name is read from it.
        mUserTextView.setText(RRTApplication.getInstance().getLoginInfo().getAccount());

        photoSelectDialog = new PhotoSelectDialog(this);
        photoSelectDialog.setOnButtonClickListener(this);

        mExitView = findViewById(R.id.exitLoginLayout);
        mExitView.setOnClickListener(this);

        userPhoto = (ImageView) findViewById(R.id.UserIconImage);
        // Software layer rendering for the avatar view is switched on only for API levels above
        // 11.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            userPhoto.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The avatar is loaded only when an image URL is stored; otherwise the layout's default
        // image stays.
        if (StringUtil.notEmpty(RRTApplication.getInstance().getLoginInfo().getImgSign())) {
            displayPhoto(RRTApplication.getInstance().getLoginInfo().getImgSign(), userPhoto);
        }

        userPhoto.setOnClickListener(this);
    }

    private void displayPhoto(String url, ImageView imageView) {
        ImageLoaderManager.displayImagePhoto(this, url, imageView);
    }

    @Override
    protected int layoutId() {
        return R.layout.layout_my_info;
    }

    @Override
    public void camera() {
        photoSelectDialog.dismiss();
        takePhoto();
    }

    private void takePhoto() {
        // Without external storage the camera cannot write its output file, so the user is shown a
        // toast instead.
        if (!CommonUtils.isExitsSdcard()) {
            showButtomToast("SD卡不存在，不能拍照上传头像");
        } else {

            // The file is named by the current time in milliseconds, for example
            // 1700000000000.jpg, so that each capture gets a new name.
            photoImgFile = new File(AppContants.BASE_CAMERA_IMAGE_PATH,
                                    System.currentTimeMillis() + ".jpg");

            boolean ret = false;

            // ret is true if the folder already exists or mkdirs creates it. The camera is started
            // only then, because it writes the picture to photoImgFile through EXTRA_OUTPUT.
            if (photoImgFile.getParentFile().isDirectory()) {
                ret = true;
            } else {
                ret = photoImgFile.getParentFile().mkdirs();
            }

            if (ret) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoImgFile)), PICK_PICTURE_CAMERA);
            } else {
                showButtomToast("不能拍照上传头像，请使用选择图片进行头像修改");
            }
        }
    }

    @Override
    public void gallery() {
        photoSelectDialog.dismiss();
        pictureSelect();
    }

    private void pictureSelect() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_PICTURE_RESUMABLE);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (intent.resolveActivity(getPackageManager()) == null) {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, PICK_PICTURE_RESUMABLE);
                } else {
                    showButtomToast("打开系统图库失败");
                }
            } else {
                startActivityForResult(intent, PICK_PICTURE_RESUMABLE);
            }
        }
    }

    @Override
    public void cancel() {
        photoSelectDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. A cancelled camera, picker or crop does nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_PICTURE_RESUMABLE && null != data) {
                Uri uri = data.getData();
                // The picked URI is queried for its file-path column. The path is null when there
                // is no row or no such column.
                Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
                String picturePath;
                if (null != cursor) {
                    boolean hasRow = cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                    picturePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                    if (null != cursor) {
                        cursor.close();
                    }
                    // Rejects a missing path, or the literal text "null", and an image that
                    // ImageUtils cannot open. The crop is started only when both checks pass. If
                    // the query returns no cursor, these checks are skipped and the URI goes
                    // straight to the crop.
                    if (picturePath == null || picturePath.equals("null")) {
                        showButtomToast("找不到图片");
                        return;
                    }
                    if (ImageUtils.getImageStream(picturePath) == null) {
                        showButtomToast("无法加载该图片");
                        return;
                    }
                }

                beginCrop(uri);
            } else if (requestCode == PICK_PICTURE_CAMERA) {
                // 从相机照相
                String picturePath = photoImgFile.getAbsolutePath();

                if (picturePath == null || picturePath.equals("null")) {
                    showButtomToast("找不到图片");
                } else {
                    if (ImageUtils.getImageStream(picturePath) == null) {
                        showButtomToast("无法加载该图片");
                    } else {
                        beginCrop(Uri.fromFile(photoImgFile));
                    }
                }
            } else if (requestCode == REQUEST_CROP_PICTURE) {
                handleCrop(resultCode);
            }
        }
    }

    private void handleCrop(int resultCode) {
        // handleCrop is called only from the RESULT_OK branch, so this test always passes here. An
        // upload is started only when a crop file was set up.
        if (resultCode == RESULT_OK) {
            if (croppedImageFile != null) {
                doUpload(Uri.fromFile(croppedImageFile));
            }
        }
    }

    private void beginCrop(Uri source) {
        // A new random file name in app-private storage for each crop, so an earlier crop is never
        // overwritten.
        croppedImageFile = new File(getFilesDir(), "cropped" + UUID.randomUUID().toString());
        Uri croppedImage = Uri.fromFile(croppedImageFile);
        // Asks for a 512 by 512 result written to croppedImage. The result comes back under
        // REQUEST_CROP_PICTURE.
        CropImageIntentBuilder cropImage = new CropImageIntentBuilder(512, 512, croppedImage);
        cropImage.setOutlineColor(0xFF03A9F4);
        cropImage.setSourceImage(source);
        startActivityForResult(cropImage.getIntent(mContext), REQUEST_CROP_PICTURE);
    }

    private void doUpload(final Uri data) {
        String imgName = String.valueOf(RRTApplication.getInstance().getUserId_2());
        // Upload name is the user id plus 10 random characters plus ".jpeg"; for user id 1024 it
        // could be "1024aB3dE5fG7h.jpeg".
        final String newName = imgName + StringUtil.getRandomString(10) + ".jpeg";
        final UploadManager uploadManager = new UploadManager();
        uploadManager.uploadPhoto(newName, data, new NetworkLister() {
            @Override
            public void handleSuccess(JSONObject jsonObject) {
                try {
                    // The response's "model" field holds a JSON string that is parsed into a map,
                    // and its "path" entry is the new avatar URL. If parsing gives null, photoUrl
                    // stays null.
                    Map<String, Object> retMap = StringUtil.getMap(jsonObject.getString("model"));
                    String photoUrl = null;
                    if (retMap != null) {
                        photoUrl = retMap.get("path").toString();
                    }
                    // The server update is sent, and then, without waiting for its answer, the
                    // memory copy, the database copy and the shown image are all updated.
                    if (isCreated) {
                        //更新头像地址
                        UserHttpManager.getInstance(mContext).updateImgSign(photoUrl, new BaseActivity.AbsNetworkLoadedListener<CommonResponseEntity>("更新头像中") {
                            @Override
                            protected void onNetWorkRequestSuccess(CommonResponseEntity response) {
                                super.onNetWorkRequestSuccess(response);
                                showButtomToast("更新头像成功");
                            }

                            @Override
                            protected void onNetWorkRequestFail(int status, String msg) {
                                updateImageFailedTips();
                            }

                            @Override
                            protected void onNetWorkRequestError(VolleyError error) {
                                updateImageFailedTips();
                            }
                        });

                        //更新内存缓存
                        RRTApplication.getInstance().getLoginInfo().setImgSign(photoUrl);
                        //更新数据库缓存
                        UserInfo userInfo = UserInfoManager.getInstance(mContext).getUserInfo(RRTApplication.getInstance().getUserId_2() + "");
                        // An existing stored user gets only the new image URL. Otherwise a new
                        // record is built with id, nickname and image URL before it is saved under
                        // the user id.
                        if(userInfo != null){
                            userInfo.setImgSign(photoUrl);
                        }else{
                            userInfo = new UserInfo();
                            userInfo.setUserId(RRTApplication.getInstance().getUserId_2());
                            userInfo.setNickName(RRTApplication.getInstance().getUserName());
                            userInfo.setImgSign(photoUrl);
                        }
                        UserInfoManager.getInstance(mContext).saveUserInfo(RRTApplication.getInstance().getUserId_2() + "", userInfo);
                        //更新头像图标
                        displayPhoto(data, userPhoto);
                    }
                } catch (JSONException e) {
                    // A malformed response is reported as a failed update. The finally block then
                    // quits the upload manager on this path too.
                    updateImageFailedTips();
                    e.printStackTrace();
                }finally {
                    uploadManager.quit();
                }
            }
            @Override
            public void handleError(VolleyError error) {
                // Each upload outcome, success or either kind of error, calls quit on the upload
                // manager.
                uploadManager.quit();
                updateImageFailedTips();
            }

            @Override
            public void handleError(int statusCode, String msg) {
                uploadManager.quit();
                updateImageFailedTips();
            }

            private void updateImageFailedTips() {
                showButtomToast("更新头像失败");
            }
        });
    }

    /**
     * Shows the local cropped file by turning its URI into a string for the image loader, so no
     * new download is needed.
     */
    protected void displayPhoto(Uri data, ImageView userPhoto) {
        displayPhoto(data.toString(), userPhoto);
    }

    @Override
    protected void onDestroy() {
    	// Cleared first so that any upload callback still pending skips its view and cache
    	// updates.
    	this.isCreated = false;
        ActivityManager m = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        // Asks the system to end the background process with this name.
        m.killBackgroundProcesses("com.brilera.isp:crop");
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // closed and released here.
        if (photoSelectDialog != null) {
            photoSelectDialog.dismiss();
            photoSelectDialog = null;
        }
        // Clears Glide's memory cache of loaded images.
        Glide.get(this).clearMemory();
        super.onDestroy();
    }
}
