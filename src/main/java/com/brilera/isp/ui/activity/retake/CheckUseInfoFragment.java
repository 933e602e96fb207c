/*
 * Collects the user's name, id number and id type, and verifies them through the activity's
 * checknamepspt request. The id type comes from a popup spinner filled from the activity's
 * getIdCardKeyValues list, and it starts on the first entry. mSelectIdType holds the id of the
 * chosen entry. On success, the returned model becomes the activity's retake user info, which
 * CheckSchoolInfoFragment and RebindPhoneFragment read for school ids and the uuid, and the
 * activity moves forward.
 */
package com.brilera.isp.ui.activity.retake;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brilera.isp.R;
import com.brilera.isp.entity.ChecknamepsptResponseEntity;
import com.brilera.isp.entity.KeyValue;
import com.brilera.isp.ui.fragment.BaseTabFragment;
import com.brilera.isp.ui.widget.spinner.AbstractSpinnerAdapter;
import com.brilera.isp.ui.widget.spinner.CustomSpinnerAdapter;
import com.brilera.isp.ui.widget.spinner.SpinnerPopWindow;
import com.brilera.isp.utils.StringUtil;

import java.util.List;

public class CheckUseInfoFragment extends BaseTabFragment {

    private EditText mUsername;

    private EditText mUserIdCard;

    private LinearLayout mFailedTips;

    private RetakeActivity mRetakeActivity;

    private TextView mErrorTips;

    private RelativeLayout relIdCardType;

    private ImageButton btDropdown;
    
    private TextView mIdCardType;

    private SpinnerPopWindow mSpinerPopWindow;

    private AbstractSpinnerAdapter mAdapter;

    /**
     * -1 means no type is chosen. initCardTypeSelector replaces it with the first entry's id, so
     * the -1 check only matters if that never ran.
     */
    private int mSelectIdType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setIsChecked(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int layoutId() {
        return R.layout.fragment_check_userinfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The row and its arrow button open the same popup.
        case R.id.rel_id_card_type:
            showSpinWindow();
            break;
        case R.id.bt_dropdown:
            showSpinWindow();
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
        String userName = mUsername.getText().toString();
        String idCard = mUserIdCard.getText().toString();

        // Name, then id number, then type are checked in order. The first one that fails shows a
        // toast and no request is sent.
        if (StringUtil.empty(userName)) {
            mRetakeActivity.showButtomToast("用户姓名不能为空!!!");
        } else if (StringUtil.empty(idCard)) {
            mRetakeActivity.showButtomToast("证件号码不能为空!!!");
        } else if (mSelectIdType == -1) {
            mRetakeActivity.showButtomToast("请选择证件类型!!!");
        } else {
            // The type id is sent as its decimal string, for example 2 becomes "2".
            mRetakeActivity.checknamepspt(userName, idCard, String.valueOf(mSelectIdType),
                    new OnFragmentRequestListener<ChecknamepsptResponseEntity>() {

                        @Override
                        public void onFragmentRequestSuccess(ChecknamepsptResponseEntity data) {
                            // The user info is stored before moving forward so the next step can
                            // read it.
                            mRetakeActivity.setmRetakeUserInfo(data.getModel());
                            mRetakeActivity.goForwardFragment();
                        }

                        @Override
                        public void onFragmentRequestFail(int errorCode, String errorMsg) {
                            // An empty message leaves the tips hidden. With error code -1 the row
                            // is shown but keeps its previous text.
                            if (StringUtil.notEmpty(errorMsg)) {
                                mFailedTips.setVisibility(View.VISIBLE);
                                if (errorCode != -1) {
                                    mErrorTips.setText(errorMsg);
                                }
                            }
                        }

                        @Override
                        public void onFragmentRequestError(VolleyError error) {

                        }
                    });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mRetakeActivity = (RetakeActivity) activity;
    }

    @Override
    public void setUpViews() {
        super.setUpViews();
        mUsername = (EditText) view.findViewById(R.id.editusername);
        mUserIdCard = (EditText) view.findViewById(R.id.edituserid);
        mFailedTips = (LinearLayout) view.findViewById(R.id.error_tips);
        mErrorTips = (TextView) view.findViewById(R.id.errorTips);
        btDropdown = (ImageButton) view.findViewById(R.id.bt_dropdown);
        mIdCardType = (TextView) view.findViewById(R.id.tv_value);
        // Any touch on the content hides the error row and still passes the touch through.
        view.findViewById(R.id.content).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mFailedTips.setVisibility(View.INVISIBLE);
                return false;
            }
        });

        btDropdown.setOnClickListener(this);
        // Must run after mIdCardType is found, because it writes the first entry's label into it.
        initCardTypeSelector();

        relIdCardType = (RelativeLayout) view.findViewById(R.id.rel_id_card_type);
        relIdCardType.setOnClickListener(this);
    }

    private void initCardTypeSelector() {
        // The list must have at least one entry, or get(0) throws IndexOutOfBoundsException. It is
        // final so the item listener can index the same list.
        final List<KeyValue> lst = mRetakeActivity.getIdCardKeyValues();
        mAdapter = new CustomSpinnerAdapter(mRetakeActivity);
        mAdapter.refreshData(lst, 0);
        mSelectIdType = lst.get(0).getId();
        mIdCardType.setText(lst.get(0).getValue());
        mSpinerPopWindow = new SpinnerPopWindow(mRetakeActivity);
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(new AbstractSpinnerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                // pos indexes the same list given to the adapter, so the label and id always come
                // from one entry.
                mSelectIdType = lst.get(pos).getId();
                mIdCardType.setText(lst.get(pos).getValue());
            }
        });
    }

    private void showSpinWindow() {
        mFailedTips.setVisibility(View.INVISIBLE);
        // Makes the popup 1.2 times the label's width, for example 300 px becomes 360, and anchors
        // it below the label.
        mSpinerPopWindow.setWidth((int) (mIdCardType.getWidth() * 1.2));
        mSpinerPopWindow.showAsDropDown(mIdCardType);
    }
}
