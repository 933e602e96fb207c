package com.brilera.isp.ui.activity.my.notice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.adapters.ImageAdapter;
import com.brilera.isp.common.AppContants;
import com.brilera.isp.entity.GetGradeAndClassTreeResponseEntity;
import com.brilera.isp.ui.activity.ImagePreViewActivity;
import com.brilera.isp.ui.fragment.BaseTabFragment;
import com.brilera.isp.ui.widget.photopick.ImageInfo;
import com.brilera.isp.ui.widget.photopick.PhotoPickActivity;
import com.brilera.isp.ui.widget.views.PhotoSelectDialog;
import com.brilera.isp.utils.CommonUtils;
import com.brilera.isp.utils.ShareUtils;
import com.brilera.isp.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeAddFragment extends BaseTabFragment {

    /**
     * Request codes that let onActivityResult tell gallery, camera and preview results apart.
     */
    public static final int REQUEST_CODE_LOCAL = 1;
    public static final int REQUEST_CODE_CAMERA = 2;
    public static final int REQUEST_CODE_IMAGE_EDIT = 3;

    /**
     * Placeholder entry kept as the last item of noticeImages while there is room for another
     * image; a tap on it opens the photo chooser instead of the preview.
     */
    public static final String PHOTO_ADD = "add";

    private NoticeAddActivity mActivity;

    private View mNoticeSenderView;
    private TextView mNoticeSenderContent;
    private EditText mNoticeTitle, mNoticeContent;
    private ImageView mImageView, mDelImageView;
    private Bitmap mBitmap;
    private ImageButton mImageButton;
    /**
     * File the camera app is told to write to; onActivityResult reads it back, so it must still be
     * set when the capture returns.
     */
    private File cameraFile;
    private GridView imgsGridView;
    /**
     * Backing list of the grid, holding at most four images plus, when there is room, a trailing
     * PHOTO_ADD.
     */
    private List<String> noticeImages = new ArrayList<>();
    private PhotoSelectDialog photoSelectDialog;
    private ImageAdapter noticeImagesAdapter;

    /**
     * Local path of the last image taken from the camera or from a gallery URI.
     */
    private String mPicLocalPath;

    private String mGroupName;
    private String mGroupId;
    private TextView mNoticeSenderText;

    private List<String> shouldUploadImageList = new ArrayList<>();
    /**
     * Local entries whose upload came back empty, filled by handImageUploadResponse and passed to
     * the adapter so failed images can be marked.
     */
    private List<String> failedUploadList = new ArrayList<>();

    /**
     * Both values come from the arguments and default to -1, in which case neither handleIntent
     * nor sendNotice takes any branch.
     */
    private int mNoticeType;
    private int mModel;
    /**
     * Notice type code set by requestAddSchoolNotice from the activity's sender tag and sent as a
     * string.
     */
    private int mNType;
    private ArrayList<GetGradeAndClassTreeResponseEntity.ModelEntity.GradeClassListEntity.ClassListEntity> mClasses;
    /**
     * Class codes of the selected classes, rebuilt by setShowType, and target codes built per
     * submission in requestAddSchoolNotice.
     */
    private ArrayList<String> mClassIdArray, mTarget;

    /**
     * Copied from the activity in setShowType; when true a target code is added and a class
     * selection is no longer required.
     */
    private boolean isOrg;

    /**
     * Created in setUpViews, so submission and the upload callbacks depend on setUpViews having
     * run.
     */
    private ArrayList<String> mImagePath;

    /**
     * Limits on title and body length; going over turns the text red, and only the body limit also
     * blocks submission.
     */
    public static final int MAX_TITLE_COUNT = 50;
    public static final int MAX_CONTENT_COUNT = 310;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a NoticeAddActivity; any other activity makes this cast throw
        // ClassCastException.
        mActivity = (NoticeAddActivity) activity;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    public void onFragmentSwitchClickRightButton() {
        super.onFragmentSwitchClickRightButton();
        // The host's right-hand button submits the form through requestSubmitNotice.
        requestSubmitNotice();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.noticeSenderLayout:
                // Tapping the recipient row asks the activity to show another fragment, passing 2
                // and 1.
                mActivity.showFragment(2, 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void setShowType(int type, HashMap<String, Object> object) {
        super.setShowType(type, object);
        // Type 2 shows a fixed recipient label; type 4 reads the class selection and the checkbox
        // state back from the activity.
        if (type == 2) {
            mNoticeSenderContent.setText("全校");
        } else if (type == 4) {
            isOrg = mActivity.isCheckOrg();
            mClasses = mActivity.getGradeSelected();
            mClassIdArray = new ArrayList<>();
            // The class codes are rebuilt on every call, so an earlier selection is replaced and
            // not merged.
            for (int i = 0; i < mClasses.size(); i++) {
                mClassIdArray.add(mClasses.get(i).getClasscode());
            }
            // The label is the first class's full name alone, or, for more than one, that name
            // followed by the count; three selected classes give the first name, the joining text,
            // the number 3 and the class suffix.
            StringBuffer buffer = new StringBuffer();
            if (mClasses != null) {
                if (mClasses.size() == 0) {
                    buffer.append("");
                } else if (mClasses.size() > 1) {
                    buffer.append(mClasses.get(0).getmClassAllName()).append("等").append(mClasses.size()).append("个班");
                } else {
                    buffer.append(mClasses.get(0).getmClassAllName());
                }
            }
            // When the organisation option is checked, a fixed prefix is shown in front of the
            // class label.
            if (isOrg) {
                mNoticeSenderContent.setText(" 非任课老师 " + buffer.toString());
            } else {
                mNoticeSenderContent.setText(buffer.toString());
            }

        }
    }

    @Override
    public void setUpViews() {
        super.setUpViews();
        // mImagePath is created here, before any image can be picked or submitted.
        mImagePath = new ArrayList<>();
        mNoticeSenderView = view.findViewById(R.id.noticeSenderLayout);
        mNoticeSenderContent = (TextView) view.findViewById(R.id.noticeSenderContent);
        mNoticeSenderView.setOnClickListener(this);
        mNoticeSenderText = (TextView) view.findViewById(R.id.noticeSender);
        mNoticeTitle = (EditText) view.findViewById(R.id.noticeTitle);
        mNoticeTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length counts UTF-16 characters; a title over 50 is shown in opaque red and back
                // in black once shortened, but the text is never cut.
                if (s.toString().length() > MAX_TITLE_COUNT) {
                    mNoticeTitle.setTextColor(0xffff0000);
                } else {
                    mNoticeTitle.setTextColor(0xff000000);
                }
            }
        });
        mNoticeContent = (EditText) view.findViewById(R.id.noticeContent);
        mNoticeContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same colouring for the body at 310 characters; requestSubmitNotice also refuses
                // a body over this length.
                if (s.toString().length() > MAX_CONTENT_COUNT) {
                    mNoticeContent.setTextColor(0xffff0000);
                } else {
                    mNoticeContent.setTextColor(0xff000000);
                }
            }
        });

        // Gridview 加照片选择
        imgsGridView = (GridView) view.findViewById(R.id.noticeImages);

        // Each chooser button dismisses the dialog first and then starts the gallery or camera
        // flow.
        photoSelectDialog = new PhotoSelectDialog(getActivity());

        photoSelectDialog.setOnButtonClickListener(new PhotoSelectDialog.OnButtonClickListener() {

            public void gallery() {
                photoSelectDialog.dismiss();
                // 本地相册
                selectPicFromLocal();
            }

            public void cancel() {
                photoSelectDialog.dismiss();
            }

            public void camera() {
                photoSelectDialog.dismiss();
                // 直接拍照
                selectPicFromCamera();

            }
        });

        // The grid starts with only the placeholder, so the first tap always opens the chooser.
        noticeImages.add(PHOTO_ADD);
        noticeImagesAdapter = new ImageAdapter(getActivity(), noticeImages);
        // Deletes from the adapter go through removeItem, which asks for confirmation before
        // changing any list.
        noticeImagesAdapter.setmDelLisenter(new ImageAdapter.OnDeleteLisenter() {
            @Override
            public void onImageDel(String item) {
                removeItem(item);
            }
        });
        imgsGridView.setAdapter(noticeImagesAdapter);
        imgsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tapping the placeholder opens the chooser; tapping an image opens the preview
                // with the image list.
                if(noticeImages.get(position).equals(PHOTO_ADD)) {
                    photoSelectDialog.show();
                } else {
                    Intent intent = new Intent(getActivity(), ImagePreViewActivity.class);

                    List<String> images = new ArrayList<String>();
                    images.addAll(noticeImages);

                    // The trailing placeholder is dropped from the copy so the preview only sees
                    // real images; tap positions stay valid because the placeholder is last. For
                    // the list a, b, placeholder, tapping index 1 opens the preview on b with two
                    // URLs.
                    if (noticeImages.get(noticeImages.size() - 1).equals(PHOTO_ADD)) {
                        images.remove(images.size() - 1);
                    }

                    String[] urls = new String[images.size()];
                    images.toArray(urls);

                    intent.putExtra("image_urls", urls);
                    intent.putExtra("image_index", position);
                    // Opened for result under REQUEST_CODE_IMAGE_EDIT; the edited list comes back
                    // under the image_result extra.
                    intent.putExtra("STATE", 1);
                    startActivityForResult(intent, REQUEST_CODE_IMAGE_EDIT);
                }

            }
        });


        // Runs last because it writes to the views found above.
        handleIntent();

    }

    private void handleIntent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys give -1, which matches none of the checks below.
            mNoticeType = bundle.getInt("noticeType", -1);
            mModel = bundle.getInt("model", -1);

            // For kind 100012 in mode 101 the recipient is the group from the arguments, and the
            // row is disabled so the group cannot be changed.
            if (mNoticeType == 100012) {
                if (mModel == 101) {
                    mGroupName = bundle.getString("groupName");
                    mGroupId = bundle.getString("groupID");
                    mNoticeSenderContent.setText(mGroupName);
                    mNoticeSenderView.setEnabled(false);
                } else if (mModel == 102) {
                    initEditGroupNotice(bundle);
                }

                // Only the label text differs between the two notice kinds.
                mNoticeSenderText.setText("发布对象");
            } else if (mNoticeType == 100011) {
                if (mModel == 102) {
                    initEditSchoolNotice(bundle);
                }

                mNoticeSenderText.setText("发送对象");
            }
        }
    }

    public void initEditSchoolNotice(Bundle bundle) {

    }

    public void initEditGroupNotice(Bundle bundle) {
    }

    private void showNoticeImage() {
    }

    /**
     * Validates the form and either sends at once, asks for confirmation first or shows a toast;
     * the title itself is not checked here.
     */
    public void requestSubmitNotice() {
        String title = mNoticeTitle.getText().toString();
        String content = mNoticeContent.getText().toString();

        // Refuses to send when there are no uploaded paths, no pending images and no body text.
        if((mImagePath == null || mImagePath.size() == 0) && (shouldUploadImageList == null || shouldUploadImageList.size() == 0)
                && TextUtils.isEmpty(content)) {
            mActivity.showButtomToast("您还没有编辑作业内容或是添加照片！！");
        } else {

            // An image-only notice with pending uploads asks for confirmation unless the stored
            // setting says to skip it.
            if (TextUtils.isEmpty(content)) {
                if (shouldUploadImageList != null && shouldUploadImageList.size() > 0) {
                    // Boolean.valueOf returns true only for the text true, ignoring case, so a
                    // missing or any other stored value leads to the dialog.
                    String isTips = ShareUtils.getInstance().getSetting(getActivity(), "notice_setting_photo");
                    if (isTips == null) {
                        showSendPictureDialog(title, content);
                    } else if(!Boolean.valueOf(isTips)) {
                        showSendPictureDialog(title, content);
                    } else {
                        sendNotice(title, content);
                    }
                } else {
                    sendNotice(title, content);
                }

            } else {
                // A body over 310 characters is refused with a toast and nothing is sent.
                if (content.length() > MAX_CONTENT_COUNT) {
                    mActivity.showButtomToast("公告内容大于" + MAX_CONTENT_COUNT + "个字");
                } else {
                    sendNotice(title, content);
                }

            }
        }

    }

    private void sendNotice(String title, String content) {
        // Dispatches on kind and mode; any other combination, including the -1 defaults, does
        // nothing.
        if (mNoticeType == 100012) {
            if (mModel == 101) {
                requestAddGroupNotice(title, content);
            } else if (mModel == 102) {
                requestEditGroupNotice(title, content);
            }
        } else if (mNoticeType == 100011) {
            if (mModel == 101) {
                requestAddSchoolNotice(title, content);
            } else if (mModel == 102) {
                requestEditSchoolNotice(title, content);
            }
        }
    }

    /**
     * Confirmation dialog shown before sending an image-only notice, with a checkbox to stop it
     * from appearing again.
     */
    private void showSendPictureDialog(final String title, final String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("友情提醒");
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_check_layout, null);
        TextView textView = (TextView) v.findViewById(R.id.dialog_tips);
        textView.setText(getResources().getString(R.string.send_safe_Tips, "公告"));
        builder.setView(v);
        final CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkDialogBtn);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        builder.setPositiveButton("继续发布", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a checked box is stored, as the text true, so later image-only submissions
                // send straight away; an unchecked box leaves the stored value as it was.
                boolean isCheck = checkBox.isChecked();
                if (isCheck) {
                    ShareUtils.getInstance().setSetting(getActivity(), "notice_setting_photo", String.valueOf(isCheck));
                }

                sendNotice(title, content);
            }
        });

        // Going back only closes the dialog; nothing is sent and the form keeps its state.
        builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * Publishes a group notice, uploading any pending images first and then sending type 2 with
     * the group id.
     */
    private void requestAddGroupNotice(final String title, final String content) {

        // Pending images are uploaded first so their returned paths can be sent in mImagePath.
        if(shouldUploadImageList != null && shouldUploadImageList.size() > 0) {
            mActivity.requestUploadNoticeImage(shouldUploadImageList, new OnFragmentRequestLisenter() {
                @Override
                public void OnFragmentRequestSuccess(JSONObject jsonObject) {
                    try {
                        // After this call mImagePath has gained the uploaded paths and the pending
                        // list holds only the failures.
                        handImageUploadResponse(jsonObject);

                        // With every upload done the notice is sent, using type 2 and the group
                        // id.
                        if (shouldUploadImageList.size() <= 0) {
                            mActivity.requestAddNotice(title, content, mImagePath, String.valueOf(2), "", new ArrayList<String>(), new ArrayList<String>(),
                                    new ArrayList<String>(), mGroupId);
                        } else {
                            // If some uploads failed, the grid marks them and the user chooses
                            // whether to publish with only the images that did upload.
                            showImageUploadFailedInfo();
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("图片上传失败警告！！");
                            builder.setMessage("您有图片上传失败，是否确定继续发布该条公告");
                            builder.setPositiveButton("继续发布", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mActivity.requestAddNotice(title, content, mImagePath, String.valueOf(2), "", new ArrayList<String>(), new ArrayList<String>(),
                                            new ArrayList<String>(), mGroupId);
                                }
                            });
                            builder.setNegativeButton("取消", null);
                            builder.create().show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void OnFragmentRequestFail(int errorCode, String errorMsg) {

                }
            });
        } else {

            // With nothing to upload, the notice is sent with the paths already in mImagePath.
            mActivity.requestAddNotice(title, content, mImagePath, String.valueOf(2), "", new ArrayList<String>(), new ArrayList<String>(),
                    new ArrayList<String>(), mGroupId);
        }

    }

    private void requestEditGroupNotice(final String title, final String content) {
    }

    /**
     * Expects an images array aligned by index with shouldUploadImageList, where an empty entry
     * means that upload failed; a missing key throws JSONException. For pending a, b, c and a
     * response of u1, an empty string and u3, mImagePath gains u1 and u3 and the pending list
     * becomes b alone.
     */
    private void handImageUploadResponse(JSONObject jsonObject) throws JSONException{
        JSONArray jsonArray = jsonObject.getJSONArray("images");
        // Cleared first so failures from an earlier attempt are not carried over.
        failedUploadList.clear();
        for(int i = 0; i < jsonArray.length(); i++) {
            String url = jsonArray.getString(i);
            if(StringUtil.notEmpty(url)) {
                mImagePath.add(jsonArray.getString(i));
            } else {
                // The index check skips response entries beyond the pending list instead of
                // throwing.
                if(shouldUploadImageList != null && (i < shouldUploadImageList.size())) {
                    failedUploadList.add(shouldUploadImageList.get(i));
                }
            }
        }
        // The pending list is replaced by the failures, so a later submit retries only those
        // images.
        shouldUploadImageList.clear();
        shouldUploadImageList.addAll(failedUploadList);
    }

    /**
     * Publishes a school notice: works out the type and target codes from the activity's sender
     * tag, checks a recipient is chosen, then uploads and sends like the group flow.
     */
    private void requestAddSchoolNotice(final String title, final String content) {
        // A new target list on each call, so codes from an earlier submit do not pile up.
        mTarget = new ArrayList<>();
        // Maps the sender tag to a type code and target codes; an unmatched tag leaves mNType as
        // it was, 0 on first use, and adds no targets.
        switch (mActivity.getSenderTag()) {
            case 100001:
                mNType = 3;
                break;
            case 100002:
                mNType = 1;
                mTarget.add("1");
                break;
            case 100003:
                mNType = 1;
                mTarget.add("2");
                break;
            case 100004:
                mNType = 1;
                mTarget.add("2");
                mTarget.add("1");
                break;
            default:
                break;
        }

        // With no classes selected the target codes from the switch are dropped.
        if (mClassIdArray == null || mClassIdArray.size() == 0) {
            mTarget.clear();
        }

        // A class selection is required unless the type code is 3 or the organisation option is
        // on.
        if (mNType != 3 && (mClassIdArray == null || mClassIdArray.size() == 0) && !isOrg) {
            mActivity.showButtomToast("您还未选中发送对象");
        } else {
            // Added after the clearing above, so this code is sent even when no classes are
            // selected.
            if (isOrg) {
                mTarget.add("3");
            }

            // Same upload, partial-failure and confirm flow as the group notice, but sending the
            // type code, the class codes and the target codes.
            if (shouldUploadImageList != null && shouldUploadImageList.size() > 0) {
                mActivity.requestUploadNoticeImage(shouldUploadImageList, new OnFragmentRequestLisenter() {
                    @Override
                    public void OnFragmentRequestSuccess(JSONObject jsonObject) {
                        try {
                            handImageUploadResponse(jsonObject);

                            if(shouldUploadImageList.size() <= 0) {
                                mActivity.requestAddNotice(title, content, mImagePath, String.valueOf(mNType), "", new ArrayList<String>(), mClassIdArray, mTarget,"");
                            } else {
                                showImageUploadFailedInfo();
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("图片上传失败警告！！");
                                builder.setMessage("您有图片上传失败，是否确定继续发布该条公告");
                                builder.setPositiveButton("继续发布", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mActivity.requestAddNotice(title, content, mImagePath, String.valueOf(mNType), "", new ArrayList<String>(), mClassIdArray, mTarget,"");
                                    }
                                });
                                builder.setNegativeButton("取消", null);
                                builder.create().show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void OnFragmentRequestFail(int errorCode, String errorMsg) {

                    }
                });
            } else {
                mActivity.requestAddNotice(title, content, mImagePath, String.valueOf(mNType), "", new ArrayList<String>(), mClassIdArray, mTarget,"");
            }

        }
    }

    /**
     * Rebuilds the adapter with the failure list so the grid can mark the images that did not
     * upload.
     */
    private void showImageUploadFailedInfo() {
        noticeImagesAdapter = new ImageAdapter(getActivity(), noticeImages);
        noticeImagesAdapter.setmDelLisenter(new ImageAdapter.OnDeleteLisenter() {
            @Override
            public void onImageDel(String item) {
                removeItem(item);
            }
        });
        noticeImagesAdapter.setFailUploadList(failedUploadList);
        imgsGridView.setAdapter(noticeImagesAdapter);
        noticeImagesAdapter.notifyDataSetChanged();
    }

    private void requestEditSchoolNotice(String title, String content) {
    }

    /**
     * Single-upload result: a null url shows a toast; otherwise mImagePath is replaced with this
     * one url.
     */
    public void uploadImageResponse(String url) {
        if (url == null) {
            mActivity.showButtomToast("图片上传失败");
        } else {
            mImagePath.clear();
            mImagePath.add(url);
        }
    }

    @Override
    public int layoutId() {
        return R.layout.layout_add_notice;
    }


    /**
     * Returns a bitmap for a file path, using the MediaStore mini thumbnail when the path is
     * indexed and decoding the file itself when it is not.
     */
    public static Bitmap getImageThumbnail(Context context, ContentResolver cr, String Imagepath) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 takes 2 bytes per pixel instead of the 4 of ARGB_8888, and a sample size of 1
        // keeps full resolution when decoding the file.
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The query uses the resolver from context, while the thumbnail lookup below uses the cr
        // argument.
        ContentResolver testcr = context.getContentResolver();
        String[] projection = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID};
        String whereClause = MediaStore.Images.Media.DATA + " = ?";
        String[] whereArgs = {String.valueOf(Imagepath)};
        Cursor cursor = testcr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, whereClause, whereArgs, null);
        int _id = 0;
        String imgPath = "";
        if (cursor != null && cursor.getCount() > 0) {

            if (cursor.moveToFirst()) {
                int _idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int _dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // When several rows share the path, the loop leaves the id of the last one.
                do {
                    _id = cursor.getInt(_idColumn);
                    imgPath = cursor.getString(_dataColumn);
                } while (cursor.moveToNext());
            }
            cursor.close();
            // 根据ID解析
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, _id, MediaStore.Images.Thumbnails.MINI_KIND, options);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            //解码图片
            bitmap = BitmapFactory.decodeFile(Imagepath, options);
        }
        return bitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_LOCAL) {
                // Newer devices use PhotoPickActivity, which returns a list of ImageInfo under
                // data; older ones return a single content URI from ACTION_GET_CONTENT.
                if (Build.VERSION.SDK_INT > 10) {
                    if (data != null) {
                        ArrayList<ImageInfo> imageInfos = (ArrayList<ImageInfo>)
                                data.getSerializableExtra("data");
                        if (imageInfos != null) {

                            String[] urls = new String[imageInfos.size()];
                            for (int i = 0; i < imageInfos.size(); i++) {
                                urls[i] = imageInfos.get(i).path;
                            }
                            updateShouldUploadImageList(urls);
                            // The grid is rebuilt from the pending list alone, followed by the
                            // placeholder when there are fewer than four entries.
                            noticeImages.clear();
                            for (int i = 0; i < shouldUploadImageList.size(); i++) {
                                noticeImages.add(shouldUploadImageList.get(i));
                            }

                            if (noticeImages.size() < 4) {
                                noticeImages.add(PHOTO_ADD);
                            }

                            noticeImagesAdapter = new ImageAdapter(getActivity(), noticeImages);
                            noticeImagesAdapter.setmDelLisenter(new ImageAdapter.OnDeleteLisenter() {
                                @Override
                                public void onImageDel(String item) {
                                    removeItem(item);
                                }
                            });
                            imgsGridView.setAdapter(noticeImagesAdapter);
                            noticeImagesAdapter.notifyDataSetChanged();

                        }
                    }

                } else {
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            sendPicByUri(selectedImage);
                        }
                    }
                }
            } else if (requestCode == REQUEST_CODE_CAMERA) {
                // The camera writes to cameraFile, so the result intent is not read; the file is
                // used only if it exists.
                if (cameraFile != null && cameraFile.exists()) {
                    sendPicture(cameraFile.getAbsolutePath());
                }
            } else if (requestCode == REQUEST_CODE_IMAGE_EDIT) {
                // The preview returns the URLs that remain; they are split back into pending and
                // uploaded lists and shown in the returned order.
                String[] urls = data.getStringArrayExtra("image_result");
                if(urls != null) {
                    updatemImagePathAndShouldUploadList(urls);
                    noticeImages.clear();
                    Collections.addAll(noticeImages, urls);
                    if (noticeImages.size() < 4) {
                        noticeImages.add(PHOTO_ADD);
                    }
                    noticeImagesAdapter = new ImageAdapter(getActivity(), noticeImages);
                    noticeImagesAdapter.setmDelLisenter(new ImageAdapter.OnDeleteLisenter() {
                        @Override
                        public void onImageDel(String item) {
                            removeItem(item);
                        }
                    });
                    imgsGridView.setAdapter(noticeImagesAdapter);
                    noticeImagesAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void updatemImagePathAndShouldUploadList(String[] urls) {
        mImagePath.clear();
        shouldUploadImageList.clear();
        for(int i = 0; i < urls.length; i++) {
            if(urls[i].startsWith("file://")) {
                shouldUploadImageList.add(urls[i]);
            } else {
                mImagePath.add(urls[i]);
            }
        }
    }

    private void updateShouldUploadImageList(String[] urls) {
        for(int i = 0; i < urls.length; i++) {
            if(urls[i].startsWith("file://") && shouldUploadImageList.size() < 4) {
                shouldUploadImageList.add(urls[i]);
            }
        }
    }

    /**
     * Camera result path; it goes through the same grid and pending-list update as a gallery pick.
     */
    private void sendPicture(String absolutePath) {
        mPicLocalPath = absolutePath;
        setImageView(mPicLocalPath);

    }

    /**
     * 发送本地图片
     *
     * @param selectedImage
     */
    private void sendPicByUri(Uri selectedImage) {

        // Resolves the URI to a file path through the MediaStore DATA column; when the query
        // returns no cursor, the URI's own path is used as a file.
        Cursor cursor = getActivity().getContentResolver().query(selectedImage, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String picturePath = cursor.getString(columnIndex);
            if (cursor != null) {
                cursor.close();
            }
            // A missing path, or one stored as the text null, stops here with a toast.
            if (picturePath == null || picturePath.equals("null")) {
                mActivity.showButtomToast("找不到图片");
                return;
            }
            mPicLocalPath = picturePath;
        } else {
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                mActivity.showButtomToast("找不到图片");
                return;

            }
            mPicLocalPath = file.getAbsolutePath();
        }
        setImageView(mPicLocalPath);
    }

    /**
     * Adds a local image to the grid and to the pending uploads.
     */
    private void setImageView(String path) {

        final String uri = "file://" + path;

        // Inserts before the last entry, which is the placeholder while there is room; the list
        // holding only the placeholder becomes the new image followed by the placeholder.
        noticeImages.add(noticeImages.size() - 1, uri);

        // Trims the list to four entries, so a fourth image pushes the placeholder out: a, b, c,
        // d, placeholder becomes a, b, c, d.
        while (noticeImages.size() >= 5) {
            noticeImages.remove(4);
        }

        noticeImagesAdapter = new ImageAdapter(getActivity(), noticeImages);
        noticeImagesAdapter.setmDelLisenter(new ImageAdapter.OnDeleteLisenter() {
            @Override
            public void onImageDel(String item) {
                removeItem(item);
            }
        });
        imgsGridView.setAdapter(noticeImagesAdapter);
        noticeImagesAdapter.notifyDataSetChanged();

        shouldUploadImageList.add(uri);
    }

    /**
     * 拍照上传
     */
    public void selectPicFromCamera() {
        // The photo is written to external storage, so the camera is not opened without it.
        if (!CommonUtils.isExitsSdcard()) {
            mActivity.showButtomToast("SD卡不存在，不能拍照");
            return;
        }

        boolean ret;
        // Named by the current time in milliseconds so each capture gets its own file.
        cameraFile = new File(AppContants.BASE_CAMERA_IMAGE_PATH, System.currentTimeMillis() + ".jpg");
        // Creates the parent folder when missing; if that fails the camera is not started.
        if (cameraFile.getParentFile().isDirectory()) {
            ret = true;
        } else {
            ret = cameraFile.getParentFile().mkdirs();
        }
        if (ret) {
            // EXTRA_OUTPUT makes the camera app save the full image to cameraFile.
            startActivityForResult(
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
                    REQUEST_CODE_CAMERA);
        } else {
            mActivity.showButtomToast("不能拍照上传图片");
        }

    }

    /**
     * 从图库获取图片
     */
    public void selectPicFromLocal() {
        if (Build.VERSION.SDK_INT > 10) {
            Intent intent = new Intent(getActivity(), PhotoPickActivity.class);
            // EXTRA_MAX is the number of free slots: with one image pending, up to three more can
            // be picked.
            intent.putExtra("EXTRA_MAX", 4 - shouldUploadImageList.size());
            startActivityForResult(intent, REQUEST_CODE_LOCAL);
        } else {
            Intent intent;
            // The legacy picker has no count limit and returns one image URI.
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_LOCAL);
        }
    }

    /**
     * Asks for confirmation and, only if confirmed, removes the image from the grid and from both
     * path lists.
     */
    private void removeItem(final String item) {

        showDialog("", "您是否要取消发送这张图片??", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The grid index is found before any list changes.
                        int index = noticeImages.indexOf(item);

                        // The image is removed by value from the pending list and from the
                        // uploaded server images.
                        if (!shouldUploadImageList.isEmpty()) {
                            // Removal is by value, so it applies to whichever list holds the entry
                            // and is a no-op for the other.
                            shouldUploadImageList.remove(item);
                        }
                        mImagePath.remove(item);

                        noticeImages.remove(index);

                        // Restores the trailing placeholder after a removal from a full grid, as
                        // long as fewer than four entries remain.
                        if (noticeImages.get(noticeImages.size() - 1) != PHOTO_ADD){
                            if(noticeImages.size() < 4) {
                                noticeImages.add(PHOTO_ADD);
                            }
                        }

                        // Notifies the current adapter, which was built on the same noticeImages
                        // list.
                        noticeImagesAdapter.notifyDataSetChanged();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, "确定", "取消"
        );
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles mBitmap if it holds a live bitmap and clears the field so the recycled bitmap
        // is not used again.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
