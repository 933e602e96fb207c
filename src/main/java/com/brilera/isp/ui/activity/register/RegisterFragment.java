/*
 * Lets the user pick a registration role with a radio group, storing 1 for student and 3 for
 * teacher in mUserRole, which getUserRole exposes. The host's right-button action runs the base
 * handling and then moves the hosting Register1Activity to its next fragment.
 */
package com.brilera.isp.ui.activity.register;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.brilera.isp.R;
import com.brilera.isp.ui.fragment.BaseTabFragment;

public class RegisterFragment extends BaseTabFragment {
    private RadioGroup mRoleGroup;
    private Register1Activity mActivity;
    private int mUserRole;
    /**
     * Any other checked id leaves the previous role unchanged.
     */
    private RadioGroup.OnCheckedChangeListener changedListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.student) {
                mUserRole = 1;
            } else if (checkedId == R.id.teacher) {
                mUserRole = 3;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setIsChecked(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int layoutId() {
        return R.layout.register1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Register1Activity) context;
        // Each attach resets the role to 1, so student is the value returned when the group is
        // never changed.
        mUserRole = 1;
    }

    @Override
    public void setUpViews() {
        super.setUpViews();
        mRoleGroup = (RadioGroup) view.findViewById(R.id.RadioContent);
        mRoleGroup.setOnCheckedChangeListener(changedListener);
    }

    public int getUserRole() {
        return mUserRole;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    public void onFragmentSwitchClickRightButton() {
    	super.onFragmentSwitchClickRightButton();
        // Runs after the base handling, so the activity advances only once that has completed.
        mActivity.goForwardFragment();
    }
}
