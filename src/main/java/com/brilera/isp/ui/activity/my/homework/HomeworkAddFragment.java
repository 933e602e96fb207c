package com.brilera.isp.ui.activity.my.homework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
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
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.adapters.ImageAdapter;
import com.brilera.isp.common.AccountInfo;
import com.brilera.isp.common.AppContants;
import com.brilera.isp.entity.ClassListForTeacherResponseEntity;
import com.brilera.isp.entity.HomeWork2SubjectResponseEntity;
import com.brilera.isp.ui.activity.ImagePreViewActivity;
import com.brilera.isp.ui.fragment.BaseTabFragment;
import com.brilera.isp.ui.widget.photopick.ImageInfo;
import com.brilera.isp.ui.widget.photopick.PhotoPickActivity;
import com.brilera.isp.ui.widget.views.PhotoSelectDialog;
import com.brilera.isp.utils.CommonUtils;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.isp.utils.ShareUtils;
import com.brilera.isp.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkAddFragment extends BaseTabFragment {
    /**
     * Request codes that onActivityResult uses to tell the gallery picker, camera and
     * image-preview results apart.
     */
    public static final int REQUEST_CODE_LOCAL = 1;

    public static final int REQUEST_CODE_CAMERA = 2;

    public static final int REQUEST_CODE_IMAGE_EDIT = 3;

    /**
     * Sentinel entry kept as the last element of homeworkImages while fewer than four images are
     * shown; the grid shows it as the add tile, and tapping it opens the photo source dialog.
     */
    public static final String PHOTO_ADD = "add";

    private List<String> homeworkImages = new ArrayList<String>();
    // 待上传的本地图片路径
    private List<String> shouldUploadImageList = new ArrayList<String>();
    /**
     * Rebuilt from scratch on each upload response and handed to the adapter so failed images can
     * be marked in the grid.
     */
    private List<String> failedUploadList = new ArrayList<String>();// 上传失败的图片路径，用于在上传失败后显示失败标记

    private ImageAdapter homeworkImagesAdapter;
    private PhotoSelectDialog photoSelectDialog;
    private GridView imgsGridView;
    private HomeworkAddActivity mActivity;
    private CheckBox mCheckBox;

    private File cameraFile;
    private View mHomeSenderView, mCheckSubjectView, mSubmitHomeworkDateView;
    private TextView mDateTextView, mHomeworkSenderTextView,
            mHomeworkSubjectTextView;
    private EditText mHomeworkContentEdit;

    /**
     * Epoch milliseconds. Set only by setDateTime (future values only) or by the 12-hour default
     * in initAddSChoolHomework, and passed to the activity's date dialog as its starting value.
     */
    private long mSelectedDate;// 上交时间
    /**
     * Chosen recipients. getClassesIDs turns them into class codes for the add request, and
     * checkHomeworkSubmit refuses to submit while the list is null or empty.
     */
    private ArrayList<ClassListForTeacherResponseEntity.ModelEntity> mSelectGroup;
    private ArrayList<String> mClassNames;
    private ArrayList<String> mClassCode;

    /**
     * Read from the arguments: 100011 and 100012 pick the family or group homework branch, 1001
     * and 1002 pick add or edit mode. Any other value, including the -1 default, matches no
     * branch, so submit sends nothing.
     */
    private int mHomeworkType;
    private int mModel;
    /**
     * Selected subject. Submission is blocked while it is null, and its subject code is sent with
     * every add request.
     */
    private HomeWork2SubjectResponseEntity.ModelEntity mCSubject;

    private String mGroupID;
    private String mGroupName;
    /**
     * Character limit on the homework text. Above it the text turns red while typing, and
     * checkHomeworkSubmit refuses to send.
     */
    private static final int MAX_CONTENT_COUNT = 310;

    private ArrayList<String> mImagePath;// 已发送到服务器的图片地址
    private String mPicLocalPath;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast requires the host to be a HomeworkAddActivity; any other host throws
        // ClassCastException on attach.
        mActivity = (HomeworkAddActivity) activity;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    public void onFragmentSwitchClickRightButton() {
        super.onFragmentSwitchClickRightButton();
        // The host's right title-bar button acts as this screen's submit button.
        checkHomeworkSubmit();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // When the fragment becomes visible again with no subject chosen, the subject saved by
            // AccountInfo is restored.
            if (mCSubject == null) {
                mCSubject = AccountInfo.getSubjectRecord(mActivity);
            }
        }
    }

    /**
     * Checks run in order (subject, recipients, then text or image) and the first failure shows a
     * toast and stops. Text or at least one uploaded or pending image is enough to pass.
     */
    private void checkHomeworkSubmit() {
        if (mCSubject == null) {
            // 还没有选择学科
            mActivity.showButtomToast("您还没有选择学科");
        } else if (mSelectGroup == null || mSelectGroup.size() == 0) {
            // 还没有选择接收人群
            mActivity.showButtomToast("您还没有选择作业接收人");
        } else if ((mImagePath == null || mImagePath.size() == 0) && (shouldUploadImageList == null || shouldUploadImageList.size() == 0)
                && TextUtils.isEmpty(mHomeworkContentEdit.getText().toString())) {
            // 提示作业内容或者是图片的添加
            mActivity.showButtomToast("您还没有编辑作业内容或是添加照片！！");
        } else {
            final String content = mHomeworkContentEdit.getText().toString();
            // 上传作业
            if (TextUtils.isEmpty(content)) {
                // 没有作业内容
                if (shouldUploadImageList != null && shouldUploadImageList.size() > 0) {
                    // The setting holds "true" once the user ticks the checkbox in
                    // showSendPictureDialog. Boolean.valueOf is true only for "true" in any case,
                    // so null or any other value shows the dialog again.
                    String isTips = ShareUtils.getInstance().getSetting(getActivity(), "homework_setting_photo");

                    if (isTips == null) {
                        // Returning here means the request is sent only from the dialog's "继续发布"
                        // button, not a second time from the code below.
                        showSendPictureDialog(content);
                        return;
                    } else {
                        if (!Boolean.valueOf(isTips)) {
                            showSendPictureDialog(content);
                            return;
                        }
                    }
                }
                // Routes to the request for the current type and mode. Combinations outside
                // 100011/100012 and 1001/1002 fall through with no request.
                if (mHomeworkType == 100012) {
                    // 班群布置作业
                    if (mModel == 1001) {
                        // 添加模式
                        requestAddGroupHomework(content);
                    } else if (mModel == 1002) {
                        // 编辑模式
                        requestEditMyHomework(content);
                    }

                } else if (mHomeworkType == 100011) {
                    // 校园家庭布置作业
                    if (mModel == 1001) {
                        requestAddMyHomework(content);
                    } else if (mModel == 1002) {
                        // 编辑模式
                        requestEditMyHomework(content);
                    }
                }
            } else {
                // 有作业内容
                if (content.length() > MAX_CONTENT_COUNT) {
                    mActivity.showButtomToast("作业内容大于" + MAX_CONTENT_COUNT + "个字");
                } else {
                    if (mHomeworkType == 100012) {
                        // 班群布置作业
                        if (mModel == 1001) {
                            // 添加模式
                            requestAddGroupHomework(content);
                        } else if (mModel == 1002) {
                            // 编辑模式
                            requestEditMyHomework(content);
                        }

                    } else if (mHomeworkType == 100011) {
                        // 校园家庭布置作业
                        if (mModel == 1001) {
                            requestAddMyHomework(content);
                        } else if (mModel == 1002) {
                            // 编辑模式
                            requestEditMyHomework(content);
                        }
                    }
                }
            }
        }
    }

    /**
     * Confirmation shown before an image-only post. "继续发布" sends the same request the caller would
     * have sent, and "返回" only closes the dialog, so nothing is uploaded.
     */
    private void showSendPictureDialog(final String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("友情提醒");
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_check_layout, null);
        TextView textView = (TextView) v.findViewById(R.id.dialog_tips);
        textView.setText(getResources().getString(R.string.send_safe_Tips, "作业"));
        builder.setView(v);
        final CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkDialogBtn);
        // The listener does nothing. The checkbox state is read only when the positive button is
        // pressed.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        builder.setPositiveButton("继续发布", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean isCheck = checkBox.isChecked();
                if (isCheck) {
                    // Stored only when ticked, so leaving the box unticked keeps any earlier
                    // stored value.
                    ShareUtils.getInstance().setSetting(getActivity(), "homework_setting_photo", String.valueOf(isCheck));
                }
                if (mHomeworkType == 100012) {
                    // 班群布置作业
                    if (mModel == 1001) {
                        // 添加模式
                        requestAddGroupHomework(content);
                    } else if (mModel == 1002) {
                        // 编辑模式
                        requestEditMyHomework(content);
                    }

                } else if (mHomeworkType == 100011) {
                    // 校园家庭布置作业
                    if (mModel == 1001) {
                        requestAddMyHomework(content);
                    } else if (mModel == 1002) {
                        // 编辑模式
                        requestEditMyHomework(content);
                    }
                }
            }
        });
        builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Accepts only times strictly later than now. A past or current time shows a toast and leaves
     * both the label and mSelectedDate unchanged.
     */
    public void setDateTime(long time) {
        long current = new Date().getTime();
        if (time > current) {
            mDateTextView.setText(DateFormatUtils.getMillon(time));
            mSelectedDate = time;
        } else {
            mActivity.showButtomToast("上交时间不能小于当前时间");
        }
    }

    /**
     * 处理图片上传返回的结果，根据返回url来确定是否存在上传失败的图片
     *
     * @param jsonObject 请求图片上传返回的JSONObject
     * @throws JSONException
     */
    private void handImageUploadResponse(JSONObject jsonObject) throws JSONException {
        // Position i of the "images" array answers position i of shouldUploadImageList. For
        // uploads [a,b,c] and response ["u1","","u3"], mImagePath gains u1 and u3, and
        // shouldUploadImageList becomes [b], so the next submit re-uploads only b. A response
        // without "images" throws JSONException to the caller.
        JSONArray jsonArray = jsonObject.getJSONArray("images");
        // Cleared first so that the failed list reflects only this response.
        failedUploadList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            String url = jsonArray.getString(i);
            if (StringUtil.notEmpty(url)) {
                mImagePath.add(jsonArray.getString(i));
            } else {// 返回的url为空时，视为对应位置的图片上传失败
                // The bound check skips empty entries whose index has no matching local image.
                if (shouldUploadImageList != null && i < shouldUploadImageList.size()) {
                    failedUploadList.add(shouldUploadImageList.get(i));
                }
            }
        }
        // Clearing before addAll is safe because failedUploadList is a separate list; the pending
        // list then holds only the failures.
        shouldUploadImageList.clear();// 清空上传图片数组
        shouldUploadImageList.addAll(failedUploadList);// 将上传失败的图片路径加入
    }

    /**
     * 显示上传失败的标记
     */
    private void showImageUploadFailedInfo() {
        // A new adapter is built so that setFailUploadList applies, letting the grid mark the
        // failed images.
        homeworkImagesAdapter = new ImageAdapter(getActivity(), homeworkImages);
        homeworkImagesAdapter.setmDelLisenter(new ImageAdapter.OnDeleteLisenter() {

            @Override
            public void onImageDel(String item) {
                removeItem(item);
            }
        });
        homeworkImagesAdapter.setFailUploadList(failedUploadList);
        imgsGridView.setAdapter(homeworkImagesAdapter);
        homeworkImagesAdapter.notifyDataSetChanged();
    }

    /**
     * 班群作业
     *
     * @param content
     */
    private void requestAddGroupHomework(final String content) {
        // Pending local images are uploaded first and the add request is sent from the success
        // callback. With none pending, the add is sent at once with the URLs already in
        // mImagePath.
        if (shouldUploadImageList != null && shouldUploadImageList.size() > 0) {
            mActivity.requestUploadHomeworkImage(shouldUploadImageList, new OnFragmentRequestLisenter() {

                @Override
                public void OnFragmentRequestSuccess(JSONObject jsonObject) {
                    try {
                        handImageUploadResponse(jsonObject);
                        // Every image got a URL, so the homework goes out without asking.
                        if (shouldUploadImageList.size() <= 0) {
                            // 图片全部上传成功，直接发布作业
                            mActivity.requestAddHomework(mCSubject.getSubjectCode(), getClassesIDs(), content,
                                    mImagePath);
                        } else {
                            // Some uploads failed. The user can publish with only the uploaded
                            // URLs, or cancel; the failed images then stay in
                            // shouldUploadImageList for the next submit.
                            showImageUploadFailedInfo();
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("图片上传失败警告！！");
                            builder.setMessage("您有图片上传失败，是否确定继续发布该作业");
                            builder.setPositiveButton("继续发布", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mActivity.requestAddHomework(mCSubject.getSubjectCode(), getClassesIDs
                                            (), content, mImagePath);
                                }
                            });
                            builder.setNegativeButton("取消", null);
                            builder.create().show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // On upload failure nothing is published and both image lists stay as they were.
                @Override
                public void OnFragmentRequestFail(int errorCode, String errorMsg) {
                }
            });
        } else {
            mActivity.requestAddHomework(mCSubject.getSubjectCode(), getClassesIDs(), content, mImagePath);
        }
    }

    /**
     * 个人作业-添加
     *
     * @param content
     */
    private void requestAddMyHomework(final String content) {
        // Same upload-then-add flow as requestAddGroupHomework, ending in the same
        // requestAddHomework call with subject code, class codes, content and mImagePath.
        if (shouldUploadImageList != null && shouldUploadImageList.size() > 0) {
            mActivity.requestUploadHomeworkImage(shouldUploadImageList, new OnFragmentRequestLisenter() {

                @Override
                public void OnFragmentRequestSuccess(JSONObject jsonObject) {
                    try {
                        handImageUploadResponse(jsonObject);
                        if (shouldUploadImageList.size() <= 0) {
                            mActivity.requestAddHomework(mCSubject.getSubjectCode(), getClassesIDs(), content,
                                    mImagePath);
                        } else {
                            showImageUploadFailedInfo();
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("图片上传失败警告！！");
                            builder.setMessage("您有图片上传失败，是否确定继续发布该条作业");
                            builder.setPositiveButton("继续发布", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mActivity.requestAddHomework(mCSubject.getSubjectCode(), getClassesIDs
                                            (), content, mImagePath);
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
            mActivity.requestAddHomework(mCSubject.getSubjectCode(), getClassesIDs(), content, mImagePath);
        }
    }

    /**
     * 个人作业-编辑
     *
     * @param content
     */
    private void requestEditMyHomework(String content) {
    }

    /**
     * Each row passes its current selection to the picker screen the activity shows: the subject
     * under "subject", the recipients under "grades". The due-date row opens the date dialog at
     * mSelectedDate.
     */
    @Override
    public void onClick(View v) {
        HashMap<String, Object> hashMam;
        switch (v.getId()) {
            case R.id.subjectLayout:// 选择学科（点击时传递HomeWork2SubjectResponseEntity.ModelEntity）
                hashMam = new HashMap<String, Object>();
                hashMam.put("subject", mCSubject);
                mActivity.showFragment(3, 1, hashMam);
                break;
            case R.id.SubmitHomeworkLayout:
                mActivity.showDateDialog(mSelectedDate);

                break;
            case R.id.HomeworkSenderLayout:
                hashMam = new HashMap<String, Object>();
                hashMam.put("grades", mSelectGroup);
                mActivity.showFragment(2, 1, hashMam);
                break;
        }
    }

    @Override
    public void setShowType(int type, HashMap<String, Object> object) {
        super.setShowType(type, object);
        if (type == 4) {
            mClassCode = (ArrayList<String>) object.get("classcode");
            mClassNames = (ArrayList<String>) object.get("classname");
            if (mClassNames != null) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < mClassNames.size(); i++) {
                    buffer.append(mClassNames.get(i)).append(" ");
                }
                mHomeworkSenderTextView.setText(buffer.toString());
            }
        } else if (type == 1) {
            // 选择接收人
            mSelectGroup = (ArrayList<ClassListForTeacherResponseEntity.ModelEntity>) object.get("grades");
            StringBuffer buffer = new StringBuffer();
            // Cleared first, so an empty or null selection leaves the label blank. Three groups
            // show "已选择" plus the first class name plus "等".
            mHomeworkSenderTextView.setText("");
            if (mSelectGroup != null && mSelectGroup.size() > 0) {
                if (mSelectGroup.size() == 1) {
                    mHomeworkSenderTextView.setText("已选择" + mSelectGroup.get(0).getClassname());
                } else {
                    mHomeworkSenderTextView.setText("已选择" + mSelectGroup.get(0).getClassname() + "等");
                }
            }
        } else if (type == 2) {
            // 选择学科
            mCSubject = (HomeWork2SubjectResponseEntity.ModelEntity) object.get("subject");
            if (mCSubject != null) {
                mHomeworkSubjectTextView.setText(mCSubject.getSubjectName());
            } else {
                mHomeworkSubjectTextView.setText("");
            }
        }
    }

    /**
     * Returns the class codes of mSelectGroup in list order, or null when nothing is selected.
     */
    private ArrayList<Integer> getClassesIDs() {
        ArrayList<Integer> classIds = new ArrayList<Integer>();
        if (mSelectGroup == null || mSelectGroup.size() < 0) {
            return null;
        } else {
            for (int i = 0; i < mSelectGroup.size(); i++) {
                classIds.add(mSelectGroup.get(i).getClassCode());
            }
        }
        return classIds;
    }

    private void showHomeworkImage() {
    }

    @Override
    public void setUpViews() {
        super.setUpViews();
        // Created here, before any upload or removal can add to it or remove from it.
        mImagePath = new ArrayList<String>();
        mCheckSubjectView = view.findViewById(R.id.subjectLayout);
        mSubmitHomeworkDateView = view.findViewById(R.id.SubmitHomeworkLayout);
        mHomeSenderView = view.findViewById(R.id.HomeworkSenderLayout);
        mCheckSubjectView.setOnClickListener(this);
        mSubmitHomeworkDateView.setOnClickListener(this);
        mHomeSenderView.setOnClickListener(this);
        mHomeworkSubjectTextView = (TextView) view.findViewById(R.id.subjectcontent);
        mDateTextView = (TextView) view.findViewById(R.id.SubmitHomeworkDate);
        mHomeworkSenderTextView = (TextView) view.findViewById(R.id.HomeworkSenderContent);
        mHomeworkContentEdit = (EditText) view.findViewById(R.id.homeworkContent);
        mHomeworkContentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Colour gives live feedback on the 310-char limit. It is checked after every
                // edit, so pasting over the limit turns the text red at once.
                if (s.toString().length() > MAX_CONTENT_COUNT) {
                    mHomeworkContentEdit.setTextColor(Color.RED);
                } else {
                    mHomeworkContentEdit.setTextColor(Color.BLACK);
                }
            }
        });
        photoSelectDialog = new PhotoSelectDialog(getActivity());
        photoSelectDialog.setOnButtonClickListener(new PhotoSelectDialog.OnButtonClickListener() {

            @Override
            public void gallery() {
                photoSelectDialog.dismiss();
                selectPicFromLocal();
            }

            @Override
            public void cancel() {
                photoSelectDialog.dismiss();
            }

            @Override
            public void camera() {
                photoSelectDialog.dismiss();
                selectPicFromCamera();
            }
        });

        imgsGridView = (GridView) view.findViewById(R.id.homeworkImages);
        // The grid starts with only the add tile.
        homeworkImages.add(PHOTO_ADD);
        homeworkImagesAdapter = new ImageAdapter(getActivity(), homeworkImages);
        homeworkImagesAdapter.setmDelLisenter(new ImageAdapter.OnDeleteLisenter() {

            @Override
            public void onImageDel(String item) {
                removeItem(item);
            }
        });
        imgsGridView.setAdapter(homeworkImagesAdapter);
        imgsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A real image opens the preview with every image and the tapped index. The
                // preview's edited list comes back under "image_result" with
                // REQUEST_CODE_IMAGE_EDIT.
                if (homeworkImages.get(position).equals(PHOTO_ADD)) {
                    photoSelectDialog.show();
                } else {
                    Intent intent = new Intent(getActivity(),
                            ImagePreViewActivity.class);
                    List<String> images = new ArrayList<String>();
                    images.addAll(homeworkImages);
                    // The add tile is dropped from the copy sent to the preview. Because it is
                    // always last, the tapped position still indexes the same image.
                    if(homeworkImages.get(homeworkImages.size() -1).equals(PHOTO_ADD)){
                        images.remove(images.size()-1);
                    }
                    String[] urls = new String[images.size()];
                    images.toArray(urls);
                    intent.putExtra("image_urls",
                            urls);
                    intent.putExtra("image_index", position);
                    intent.putExtra("STATE", 1);
                    HomeworkAddFragment.this.startActivityForResult(intent,
                            REQUEST_CODE_IMAGE_EDIT);
                }
            }
        });
        mCheckBox = (CheckBox) view.findViewById(R.id.checkBtn);

        mHomeworkContentEdit.clearFocus();

        // 获取班级列表
        mActivity.getClassesList();
        // Runs after the views above are found, because handleIntent writes into the labels and
        // disables rows.
        handleIntent();
    }

    /**
     * Acts only for 100011 homework. The given class becomes the recipient only if none is chosen
     * yet, but the label always shows its name.
     */
    public void loadClassesList(ClassListForTeacherResponseEntity.ModelEntity classList) {
        if (mHomeworkType == 100011) {
            if (mSelectGroup == null) {
                mSelectGroup = new ArrayList<ClassListForTeacherResponseEntity.ModelEntity>();
                mSelectGroup.add(classList);
            }
            mHomeworkSenderTextView.setText("已选择" + classList.getClassname());
        }
    }

    public void loadSubjectInfo(HomeWork2SubjectResponseEntity.ModelEntity subInfo) {
        // A saved subject record wins over subInfo. subInfo is used, and saved for next time, only
        // when no record exists.
        HomeWork2SubjectResponseEntity.ModelEntity subject = AccountInfo.getSubjectRecord(mActivity);
        if (subject != null) {
            mCSubject = subject;
            mHomeworkSubjectTextView.setText(mCSubject.getSubjectName());
        } else {
            if (subInfo != null) {
                mCSubject = subInfo;
                mHomeworkSubjectTextView.setText(mCSubject.getSubjectName());
                saveSelectedSubject();
            }
        }
    }

    public void saveSelectedSubject() {
        AccountInfo.saveSubjectRecord(getActivity(), mCSubject);
    }

    private void handleIntent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys default to -1, which matches no branch below.
            mHomeworkType = bundle.getInt("homeworkType", -1);// 作业类型
            mModel = bundle.getInt("model", -1);// 模式
            if (mHomeworkType == 100012) {
                // 群作业
                if (mModel == 1001) {
                    // 添加
                    mGroupName = bundle.getString("groupName");
                    mGroupID = bundle.getString("groupID");
                    // In group add mode the group is the fixed recipient, so the recipient row is
                    // disabled.
                    mHomeworkSenderTextView.setText(mGroupName);
                    mHomeSenderView.setEnabled(false);
                    mSelectGroup = new ArrayList<ClassListForTeacherResponseEntity.ModelEntity>();
                    ClassListForTeacherResponseEntity.ModelEntity model = new ClassListForTeacherResponseEntity.ModelEntity();
                    model.setClassname(mGroupName);
                    // 从groupID中解析出班级编码
                    model.setClassCode(mGroupID.contains("2@") ? Integer.parseInt(mGroupID.split
                            ("2@")[0]) :
                            Integer.parseInt(mGroupID.split("@")[0]));
                    mSelectGroup.add(model);
                    if (mCSubject != null) {
                        mHomeworkSubjectTextView.setText(mCSubject.getSubjectName());
                    }
                } else if (mModel == 1002) {
                    // 编辑学校群作业
                    mCheckSubjectView.setEnabled(false);
                    initEditGroupHomework(bundle);
                }
            } else if (mHomeworkType == 100011) {
                // 校园家庭
                if (mModel == 1001) {
                    // 添加
                    initAddSChoolHomework(bundle);
                } else if (mModel == 1002) {
                    // 编辑校园群作业
                    mCheckSubjectView.setEnabled(false);
                    initEditMyHomework(bundle);
                }
            }
        }
    }

    private void initAddSChoolHomework(Bundle bundle) {
        // 添加校园作业，默认上交时间为12小时后
        mSelectedDate = new Date().getTime() + 12 * 60 * 60 * 1000;
        mDateTextView.setText(DateFormatUtils.getMillon(mSelectedDate));
        if (mCSubject != null) {
            mHomeworkSubjectTextView.setText(mCSubject.getSubjectName());
        }
    }

    /**
     * 编辑班群作业
     *
     * @param bundle
     */
    private void initEditGroupHomework(Bundle bundle) {

    }

    /**
     * 编辑自己布置的作业
     *
     * @param bundle
     */
    private void initEditMyHomework(Bundle bundle) {

    }

    // 根据选择的本地图片Uri获取图片路径并显示
    private void sendPicByUri(Uri selectedImage) {
        // Resolves a picked content Uri to a file path via the MediaStore DATA column. When the
        // query returns no cursor, the Uri path is used as a file path and must exist.
        Cursor cursor = getActivity().getContentResolver().query(selectedImage, null,
                null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String picturePath = cursor.getString(columnIndex);
            if (cursor != null) {
                cursor.close();
            }
            // Treats the literal string "null" from the column the same as a missing path.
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
     * Camera results come here with the absolute path of cameraFile.
     */
    private void sendPicture(String absolutePath) {
        mPicLocalPath = absolutePath;
        setImageView(mPicLocalPath);
    }

    /**
     * The new image goes just before the last entry, then the list is cut to four. For [a,b,c,ADD]
     * plus d, the list becomes [a,b,c,d,ADD] and then [a,b,c,d], so the add tile disappears once
     * four images are shown.
     */
    private void setImageView(String path) {
        String uri = "file://" + path;
        homeworkImages.add(homeworkImages.size() - 1, uri);
        while (homeworkImages.size() >= 5) {
            homeworkImages.remove(4);
        }
        // A fresh adapter is set each time, so the delete listener has to be attached again.
        homeworkImagesAdapter = new ImageAdapter(getActivity(), homeworkImages);
        homeworkImagesAdapter.setmDelLisenter(new ImageAdapter.OnDeleteLisenter() {
            @Override
            public void onImageDel(String item) {
                removeItem(item);
            }
        });
        imgsGridView.setAdapter(homeworkImagesAdapter);
        homeworkImagesAdapter.notifyDataSetChanged();
        shouldUploadImageList.add(uri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getActivity();
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_LOCAL) {

                // Above API 10, PhotoPickActivity returns a list of ImageInfo under "data". Older
                // devices use the system picker, which returns a single Uri.
                if (Build.VERSION.SDK_INT > 10) {
                    if (null != data) {
                        ArrayList<ImageInfo> lstImg = (ArrayList<ImageInfo>) data.getSerializableExtra("data");
                        if (lstImg != null) {
                            String[] urls = new String[lstImg.size()];
                            for (int i = 0; i < lstImg.size(); i++) {
                                urls[i] = lstImg.get(i).path;
                            }
                            // Picked paths are merged into the pending or uploaded lists first,
                            // then the grid is rebuilt from shouldUploadImageList alone.
                            updateShouldUploadImageList(urls);
                            homeworkImages.clear();
                            for (int i = 0; i < shouldUploadImageList.size(); i++) {
                                homeworkImages.add(shouldUploadImageList.get(i));
                            }
                            // The add tile comes back only while fewer than four images are shown.
                            if (homeworkImages.size() < 4) {
                                homeworkImages.add(PHOTO_ADD);
                            }
                            homeworkImagesAdapter = new ImageAdapter(getActivity(), homeworkImages);
                            homeworkImagesAdapter.setmDelLisenter(new ImageAdapter.OnDeleteLisenter() {

                                @Override
                                public void onImageDel(String item) {
                                    removeItem(item);
                                }
                            });
                            imgsGridView.setAdapter(homeworkImagesAdapter);
                            homeworkImagesAdapter.notifyDataSetChanged();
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
            } else if (requestCode == REQUEST_CODE_CAMERA) { // 拍照

                // The camera writes to cameraFile through EXTRA_OUTPUT, so the image is used only
                // if that file now exists.
                if (cameraFile != null && cameraFile.exists())
                    sendPicture(cameraFile.getAbsolutePath());
            } else if (requestCode == REQUEST_CODE_IMAGE_EDIT) {
                // The preview returns the images that remain. Both image lists and the grid are
                // rebuilt from that array.
                String[] urls = data
                        .getStringArrayExtra("image_result");
                if (urls != null) {
                    updatemImagePathAndShouldUploadList(urls);
                    homeworkImages.clear();
                    Collections.addAll(homeworkImages, urls);
                    if (homeworkImages.size() < 4) {
                        homeworkImages.add(PHOTO_ADD);
                    }
                    homeworkImagesAdapter = new ImageAdapter(getActivity(), homeworkImages);
                    homeworkImagesAdapter.setmDelLisenter(new ImageAdapter.OnDeleteLisenter() {
                        @Override
                        public void onImageDel(String item) {
                            removeItem(item);
                        }
                    });
                    imgsGridView.setAdapter(homeworkImagesAdapter);
                    homeworkImagesAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void updateShouldUploadImageList(String[] urls) {
        for (int i = 0; i < urls.length; i++) {
            if (urls[i].startsWith("file://")) {
                if (shouldUploadImageList.size() < 4) {
                    shouldUploadImageList.add(urls[i]);
                }
            } else {
                mImagePath.add(urls[i]);
            }
        }
    }

    /**
     * After confirmation, the item is removed from the grid and from both image lists. The add
     * tile is restored when the last entry isn't the tile and fewer than four images remain.
     */
    private void removeItem(final String item) {
        showDialog("", "您是否要取消发送这张图片??", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int index = homeworkImages.indexOf(item);
                shouldUploadImageList.remove(item);
                mImagePath.remove(item);
                homeworkImages.remove(index);
                if (homeworkImages.get(homeworkImages.size() - 1) != PHOTO_ADD) {
                    if (homeworkImages.size() < 4) {
                        homeworkImages.add(PHOTO_ADD);
                    }
                }
                homeworkImagesAdapter.notifyDataSetChanged();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, "确定", "取消");
    }

    private void updatemImagePathAndShouldUploadList(String[] urls) {
        mImagePath.clear();
        shouldUploadImageList.clear();
        for (int i = 0; i < urls.length; i++) {
            if (urls[i].startsWith("file://")) {
                shouldUploadImageList.add(urls[i]);
            } else {
                mImagePath.add(urls[i]);
            }
        }
    }

    /**
     * 照相获取图片（校验了是否存在SD卡和是否能创建文件的问题）
     */
    public void selectPicFromCamera() {

        // Without external storage the camera is not started.
        if (!CommonUtils.isExitsSdcard()) {
            mActivity.showButtomToast("SD卡不存在，不能拍照");
            return;
        }
        // Files are named by the current time in milliseconds, so each shot gets a new file under
        // BASE_CAMERA_IMAGE_PATH.
        cameraFile = new File(AppContants.BASE_CAMERA_IMAGE_PATH, System.currentTimeMillis() + ".jpg");
        cameraFile.getParentFile().mkdirs();

        // 检测是否存在路径，也有可能没有sd卡
        boolean ret = false;
        // The directory is checked again after mkdirs, and the camera starts only if the directory
        // exists or can be created.
        if (cameraFile.getParentFile().isDirectory()) {
            ret = true;
        } else {
            ret = cameraFile.getParentFile().mkdirs();
        }

        if (ret) {
            startActivityForResult(
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
                    REQUEST_CODE_CAMERA);
        } else {
            mActivity.showButtomToast("不能拍照上传图片");
        }

    }

    public void selectPicFromLocal() {

        // The picker limit is four minus the pending count, so with one image pending the user may
        // pick three more.
        if (Build.VERSION.SDK_INT > 10) {
            Intent intent = new Intent(getActivity(), PhotoPickActivity.class);
            intent.putExtra("EXTRA_MAX", 4 - shouldUploadImageList
                    .size());
            startActivityForResult(intent, REQUEST_CODE_LOCAL);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_LOCAL);
        }
    }

    @Override
    public int layoutId() {
        // Layout inflated for this fragment, holding every view id looked up in setUpViews.
        return R.layout.layout_add_homework;
    }

}
