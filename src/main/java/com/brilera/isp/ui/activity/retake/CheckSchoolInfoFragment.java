/*
 * Runs the retake step where the user picks a region and then a school, and checks that school
 * against the one stored in the activity's retake user info. Confirming the area dialog stores the
 * city, county and org ids. Tapping the school field then asks the activity for a school list,
 * loads it into the school picker and shows the school dialog. Confirming that dialog stores
 * mSchoolId. The right button moves the activity forward only when both fields are filled and
 * mSchoolId equals the stored school id. Both dialogs are built in setUpViews, which needs
 * mRetakeActivity from onAttach.
 */
package com.brilera.isp.ui.activity.retake;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brilera.isp.R;
import com.brilera.isp.entity.FetchReTackeSchoolResponseEntity;
import com.brilera.isp.ui.fragment.BaseTabFragment;
import com.brilera.isp.ui.widget.scroller.CityPicker;
import com.brilera.isp.ui.widget.scroller.OnSelectingListener;
import com.brilera.isp.ui.widget.scroller.SchoolInfo;
import com.brilera.isp.ui.widget.scroller.SchoolPicker;
import com.brilera.isp.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CheckSchoolInfoFragment extends BaseTabFragment {

    private TextView mAreaTextView;

    private RetakeActivity mRetakeActivity;

    private Dialog mAreaDialog;

    private LinearLayout mFailedTips;

    private SchoolPicker mSchoolPicker;

    private TextView mSchoolTextView;

    private TextView mSchoolFailedTips;

    /**
     * Set from the area picker's country code on confirm. It is 0 when the code is empty and is
     * compared with the stored county id in makeRequestSchoolId.
     */
    private int mCountryId;

    /**
     * Set from the area picker's getSelectCountryId on confirm. It is -1 when empty and is sent as
     * the first argument of fetchReTakeSchool.
     */
    private int mOrgId;

    private int mCityId;

    /**
     * Id of the school confirmed in the school dialog, or 0 when the picker had no selected id.
     * The right-button check compares it with the stored school id.
     */
    private int mSchoolId;

    private Dialog mSchoolDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes false to the base class's checked flag before super.onCreate runs.
        setIsChecked(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int layoutId() {
        return R.layout.fragment_check_schoolinfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.edit_area:
            mAreaDialog.show();
            break;
        case R.id.edit_shcool:
            // Only setHint is used on the area field, so its text stays empty until the area
            // dialog's confirm writes the picker's city string.
            if (StringUtil.empty(mAreaTextView.getText().toString())) {
                mRetakeActivity.showButtomToast("请先选择学校所在的省、市、区！！！");
            } else {
                // Sends the picked org id, plus the user's own school id when the picked city and
                // county match the stored ones and -1 otherwise.
                mRetakeActivity.fetchReTakeSchool(mOrgId, makeRequestSchoolId(),
                        new OnFragmentRequestListener<FetchReTackeSchoolResponseEntity>() {

                            @Override
                            public void onFragmentRequestSuccess(FetchReTackeSchoolResponseEntity data) {
                                ArrayList<SchoolInfo> schoolInfos = new ArrayList<SchoolInfo>();
                                for (FetchReTackeSchoolResponseEntity.ModelEntity each : data.getModel()) {
                                    // A field that StringUtil.notEmpty rejects becomes an empty
                                    // string. Ids are turned into text by appending "".
                                    SchoolInfo schoolInfo = new SchoolInfo(
                                            StringUtil.notEmpty(each.getId()) ? each.getId() + "" : "",
                                            StringUtil.notEmpty(each.getSchoolName()) ? each.getSchoolName() : "",
                                            StringUtil.notEmpty(each.getOrgId()) ? each.getOrgId() + "" : "");
                                    schoolInfos.add(schoolInfo);
                                    mSchoolPicker.setmSchoolList(schoolInfos);
                                    mSchoolDialog.show();
                                }
                            }

                            @Override
                            public void onFragmentRequestFail(int errorCode, String errorMsg) {

                            }

                            @Override
                            public void onFragmentRequestError(VolleyError error) {

                            }
                        });
            }
            break;

        default:
            break;
        }
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    public void onFragmentSwitchClickRightButton() {
        // Checks run in order: area, then school text, then the id match. Only the first failing
        // check sets the tip text, which depends on whether the user is a teacher.
        if (StringUtil.empty(mAreaTextView.getText().toString())) {
            mFailedTips.setVisibility(View.VISIBLE);
            if (mRetakeActivity.isTeacher()) {
                mSchoolFailedTips.setText("请选择任教学校所在的省、市、区");
            } else {
                mSchoolFailedTips.setText("请选择就读学校所在的省、市、区");
            }
        } else if (StringUtil.empty(mSchoolTextView.getText().toString())) {
            mFailedTips.setVisibility(View.VISIBLE);
            if (mRetakeActivity.isTeacher()) {
                mSchoolFailedTips.setText("请选择任教学校");
            } else {
                mSchoolFailedTips.setText("请选择就读学校");
            }
        } else if (mSchoolId == Integer.parseInt(mRetakeActivity.getmRetakeUserInfo().getSchoolId())) {
            mRetakeActivity.goForwardFragment();
        } else {
            mFailedTips.setVisibility(View.VISIBLE);
            if (mRetakeActivity.isTeacher()) {
                mSchoolFailedTips.setText(R.string.teach_school_error);
            } else {
                mSchoolFailedTips.setText(R.string.stu_school_error);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a RetakeActivity, otherwise this cast throws ClassCastException.
        mRetakeActivity = (RetakeActivity) activity;
    }

    @Override
    public void setUpViews() {
        super.setUpViews();
        mAreaTextView = (TextView) view.findViewById(R.id.edit_area);
        mSchoolTextView = (TextView) view.findViewById(R.id.edit_shcool);
        mFailedTips = (LinearLayout) view.findViewById(R.id.error_tips);
        mSchoolFailedTips = (TextView) view.findViewById(R.id.school_failed_tips);

        // The error tip, school text, school hint and area hint all switch between teacher and
        // student wording.
        if (mRetakeActivity.isTeacher()) {
            mSchoolFailedTips.setText(R.string.teach_school_error);
            mSchoolTextView.setText("请选择任教学校");
            mSchoolTextView.setHint("请选择任教学校");
            mAreaTextView.setHint("请选择任教学校所在的省、市、区");
        } else {
            mSchoolFailedTips.setText(R.string.stu_school_error);
            mSchoolTextView.setText("请选择就读学校");
            mSchoolTextView.setHint("请选择就读学校");
            mAreaTextView.setHint("请选择就读学校所在的省、市、区");
        }

        mAreaTextView.setOnClickListener(this);
        mSchoolTextView.setOnClickListener(this);

        // Any touch on the content view hides the error row. Returning false lets the touch still
        // reach the fields underneath.
        view.findViewById(R.id.content).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mFailedTips.setVisibility(View.INVISIBLE);
                return false;
            }
        });
        // Both dialogs use mRetakeActivity as their context, so onAttach must already have run.
        initAreaDialog();
        initSchoolDialog();
    }

    private void initSchoolDialog() {

        mSchoolDialog = new Dialog(mRetakeActivity);
        mSchoolDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSchoolDialog.setContentView(R.layout.dialog_school);

        mSchoolPicker = (SchoolPicker) mSchoolDialog.findViewById(R.id.schoolpicker);
        mSchoolPicker.setOnSelectingListener(new OnSelectingListener() {

            @Override
            public void selected(boolean selected) {
            }
        });

        TextView tvCancel = (TextView) mSchoolDialog.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSchoolDialog.dismiss();
            }
        });
        TextView tvConfirm = (TextView) mSchoolDialog.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty id maps to 0, which cannot equal a parsed stored id of a real school,
                // so the right button then shows the mismatch error.
                String schoolId = mSchoolPicker.getSelectedSchoolId();
                mSchoolId = StringUtil.empty(schoolId) ? 0 : Integer.parseInt(schoolId);
                mSchoolTextView.setText(mSchoolPicker.getSelectedSchoolName());
                mSchoolDialog.dismiss();
            }
        });
        
        // Reads the picker's selection as soon as the dialog is built. This overwrites the role
        // prompt that setUpViews set as the school field's text.
        String schoolId = mSchoolPicker.getSelectedSchoolId();
        mSchoolId = StringUtil.empty(schoolId) ? 0 : Integer.parseInt(schoolId);
        mSchoolTextView.setText(mSchoolPicker.getSelectedSchoolName());
    }

    private void initAreaDialog() {

        mAreaDialog = new Dialog(mRetakeActivity);
        mAreaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAreaDialog.setContentView(R.layout.dialog_area);

        final Dialog fDialog = mAreaDialog;
        // Declared final so the confirm listener can read it inside the anonymous class.
        final CityPicker cityPicker = (CityPicker) fDialog.findViewById(R.id.citypicker);
        cityPicker.setOnSelectingListener(new OnSelectingListener() {

            @Override
            public void selected(boolean selected) {
            }
        });

        TextView tvCancel = (TextView) fDialog.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAreaDialog.dismiss();
            }
        });
        TextView tvConfirm = (TextView) fDialog.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirm copies the display string and the three codes. Empty codes fall back to
                // 0 for city and county and to -1 for the org id, and a non-numeric code makes
                // parseInt throw.
                mAreaTextView.setText(cityPicker.getCityString());
                String cityId = cityPicker.getSelectCityCode();
                mCityId = StringUtil.empty(cityId) ? 0 : Integer.parseInt(cityId);
                String countryId = cityPicker.getSelectCountryCode();
                mCountryId = StringUtil.empty(countryId) ? 0 : Integer.parseInt(countryId);
                String orgId = cityPicker.getSelectCountryId();
                mOrgId = StringUtil.empty(orgId) ? -1 : Integer.parseInt(orgId);
                mAreaDialog.dismiss();
            }
        });
    }

    /**
     * Returns the stored school id only when both the picked city and county equal the stored
     * ones. Example: with stored city 5, county 12 and school 88, picking city 5 and county 12
     * gives 88, while picking county 13 gives -1.
     */
    private int makeRequestSchoolId() {
        return (mCityId == Integer.parseInt(mRetakeActivity.getmRetakeUserInfo().getCityId()) &&
                mCountryId == Integer.parseInt(mRetakeActivity.getmRetakeUserInfo().getCountyId())) ?
                Integer.parseInt(mRetakeActivity.getmRetakeUserInfo().getSchoolId()) : -1;
    }
}
