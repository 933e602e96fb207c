/*
 * Runs a four-step re-registration flow in one activity, showing one step fragment at a time in
 * the fragment container. The current step is held as an index from 0 to 3. The right action-bar
 * button passes its click to the current step fragment, which can move on through
 * goForwardFragment. The back key and the action-bar back button step back, and the action-bar
 * back button closes the activity when leaving the first step. Every step change goes through
 * findFragment, which also retitles the action bar. The fragments share the phone number, the
 * document choices and the checked user info through this activity, and call its request methods,
 * which forward network results to fragment listeners.
 */
package com.brilera.isp.ui.activity.retake;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.brilera.isp.R;
import com.brilera.isp.common.AccountInfo;
import com.brilera.isp.entity.ChecknamepsptResponseEntity;
import com.brilera.isp.entity.CommonResponseEntity;
import com.brilera.isp.entity.FetchReTackeSchoolResponseEntity;
import com.brilera.isp.entity.FindAllEduOrgInfoResponseEntity;
import com.brilera.isp.entity.KeyValue;
import com.brilera.isp.manager.http.CaptchaHttpManager;
import com.brilera.isp.manager.http.CommonHttpManager;
import com.brilera.isp.manager.http.UserHttpManager;
import com.brilera.isp.ui.activity.BaseActivity;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.ui.fragment.BaseTabFragment;
import com.brilera.isp.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 补录界面
 */
public class RetakeActivity extends CommonBaseActivity {

    /**
     * The four step fragments are created once in initViews and reused, so each switch replaces
     * the container with the same instance.
     */
    CheckUseInfoFragment checkUseInfoFragment;
    CheckSchoolInfoFragment checkSchoolInfoFragment;
    RebindPhoneFragment rebindPhoneFragment;
    RetakeResultFragment retakeResultFragment;

    //当前tab指向
    private int mCurrentTabValue;

    /**
     * The step values are consecutive from 0, so incrementing or decrementing the index moves to
     * the next or previous step, and bounds checks compare against the first and last values.
     */
    private final static int FRAGMENT_STEP_1 = 0;
    private final static int FRAGMENT_STEP_2 = 1;
    private final static int FRAGMENT_STEP_3 = 2;
    private final static int FRAGMENT_STEP_4 = 3;


    /**
     * Set during the flow and read by RetakeResultFragment, both for its message and for the value
     * it stores when the user goes to log in.
     */
    private String phoneNumber;

    private List<KeyValue> idCardKeyValues = new ArrayList<>();
    /**
     * User info from the name and document check. isTeacher reads it, so it must be set before
     * step 2 is shown.
     */
    private ChecknamepsptResponseEntity.ModelEntity mRetakeUserInfo;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public List<KeyValue> getIdCardKeyValues() {
        return idCardKeyValues;
    }

    public void setIdCardKeyValues(List<KeyValue> idCardKeyValues) {
        this.idCardKeyValues = idCardKeyValues;
    }

    public ChecknamepsptResponseEntity.ModelEntity getmRetakeUserInfo() {
        return mRetakeUserInfo;
    }

    public void setmRetakeUserInfo(ChecknamepsptResponseEntity.ModelEntity mRetakeUserInfo) {
        this.mRetakeUserInfo = mRetakeUserInfo;
    }

    /**
     * An empty role code counts as -1 and gives true, as does any code other than 1 or 2. For
     * example, "2" gives false and "5" gives true. A non-numeric code makes parseInt throw
     * NumberFormatException.
     */
    public boolean isTeacher() {
        int roleCode = -1;
        if (StringUtil.notEmpty(mRetakeUserInfo.getRoleCode())) {
            roleCode = Integer.parseInt(mRetakeUserInfo.getRoleCode());
        }
        return !(roleCode == 1 || roleCode == 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //强制显示Action bar
        isShowTopActionBar(true);
        setIsChecked(false);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected View getLoadingTargetView() {
        return this.findViewById(R.id.content);
    }

    @Override
    protected void initViews() {
        //初始化
        //初始化四个tab
        checkUseInfoFragment = new CheckUseInfoFragment();
        checkSchoolInfoFragment = new CheckSchoolInfoFragment();
        rebindPhoneFragment = new RebindPhoneFragment();
        retakeResultFragment = new RetakeResultFragment();

        // The first step is shown with the back-style animation, and findFragment also sets its
        // title and right button.
        mCurrentTabValue = FRAGMENT_STEP_1;
        switchFragment(findFragment(mCurrentTabValue), true);

        initCardKeyValue();
        getCityList();
    }

    private void getCityList() {
        // Uses the cached version when it is non-empty and otherwise requests from 0, which is
        // also used when nothing is cached.
        FindAllEduOrgInfoResponseEntity data = AccountInfo.getEduOrgInfo(this.mContext);
        if (data != null) {
            if (StringUtil.notEmpty(data.getModel().getVersion())) {
                findAllEduOrgInfo(data.getModel().getVersion());
            } else {
                findAllEduOrgInfo(0);
            }
        } else {
            findAllEduOrgInfo(0);
        }

    }

    private void initCardKeyValue() {
        // Cleared first so a second call does not add the five entries twice. Each label is paired
        // with its code.
        idCardKeyValues.clear();
        KeyValue keyValue = new KeyValue(10, "本人身份证");
        idCardKeyValues.add(keyValue);
        keyValue = new KeyValue(20, "监护人身份证");
        idCardKeyValues.add(keyValue);

        keyValue = new KeyValue(30, "台胞证");
        idCardKeyValues.add(keyValue);
        keyValue = new KeyValue(40, "回乡证");
        idCardKeyValues.add(keyValue);
        keyValue = new KeyValue(60, "护照");
        idCardKeyValues.add(keyValue);

    }

    @Override
    protected int layoutId() {
        return R.layout.activity_retake;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * This has a side effect: every lookup also updates the action bar for that step, so even a
     * plain lookup in onRightActionButtonClick re-applies the title. Any value outside 0 to 3
     * returns null.
     */
    private BaseTabFragment findFragment(int fragmentFlag) {
        updateTopActionBar(fragmentFlag);

        switch (fragmentFlag) {
        case FRAGMENT_STEP_1:
            return checkUseInfoFragment;

        case FRAGMENT_STEP_2:
            return checkSchoolInfoFragment;

        case FRAGMENT_STEP_3:
            return rebindPhoneFragment;

        case FRAGMENT_STEP_4:
            return retakeResultFragment;
        default:
            break;
        }

        return null;
    }

    private void updateTopActionBar(int fragmentFlag) {
        switch (fragmentFlag) {
        case FRAGMENT_STEP_1:
            setActionBarTitle(this.getString(R.string.userinfo_check));
            setRightBtn(this.getString(R.string.next));
            break;

        case FRAGMENT_STEP_2:
            // Step 2 has two titles, chosen by isTeacher.
            if (isTeacher()) {
                setActionBarTitle(this.getString(R.string.teaching_schoolinfo));
            } else {
                setActionBarTitle(this.getString(R.string.schoolinfo_check));
            }
            setRightBtn(this.getString(R.string.next));
            break;

        case FRAGMENT_STEP_3:
            setActionBarTitle(this.getString(R.string.rebind_phone));
            setRightBtn(this.getString(R.string.next));
            break;

        case FRAGMENT_STEP_4:
            setActionBarTitle(this.getString(R.string.retake_success_title));
            // The last step shows no next button, because there is no further step to move to.
            disableRightBtn();
            break;

        default:
            break;
        }
    }

    /**
     * isBack only chooses the animation pair, where true slides the new step in from the right. A
     * null fragment only logs a stack trace, and the transaction still goes ahead.
     */
    private void switchFragment(BaseTabFragment fragment, boolean isBack) {
        try {
            if (fragment == null) {
                throw new Exception("Fragment 为空值！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentTransaction fragmentManagerTransaction = this.getSupportFragmentManager().beginTransaction();
        if (isBack) {
            fragmentManagerTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.scale_left_out);
        } else {
            fragmentManagerTransaction.setCustomAnimations(R.anim.slide_left_in, R.anim.scale_right_out);
        }
        fragmentManagerTransaction.replace(R.id.fragment_container, fragment);
        // commitAllowingStateLoss lets the switch go through even when it is called after the
        // activity state has been saved, for example from a network callback.
        fragmentManagerTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The index is decremented before the check. At step 2 it becomes 1 and the
            // school-info fragment is shown. At step 0 it becomes -1, and the key goes to the
            // default handling.
            mCurrentTabValue--;
            if (mCurrentTabValue >= FRAGMENT_STEP_1) {
                switchFragment(findFragment(mCurrentTabValue), true);
                result = true;
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onRightActionButtonClick() {
        super.onRightActionButtonClick();
        // The step fragment decides whether to advance, so validation lives in each fragment and
        // not in this activity.
        BaseTabFragment fragment = findFragment(mCurrentTabValue);
        if (fragment != null) {
            fragment.onFragmentSwitchClickRightButton();
        }
    }

    @Override
    protected void onActionBarBackClick() {
        this.backFragment();
    }

    public boolean backFragment() {
        boolean result = false;
        // Leaving step 0 finishes the activity and returns false. Any other step goes back one and
        // returns true.
        mCurrentTabValue--;
        if (mCurrentTabValue < FRAGMENT_STEP_1) {
            this.finish();
        } else {
            switchFragment(this.findFragment(mCurrentTabValue), true);
            result = true;
        }

        return result;
    }

    public boolean goForwardFragment() {
        boolean result = false;
        // At the last step (3) the index becomes 4, no fragment is switched and the method returns
        // false.
        mCurrentTabValue++;
        if (mCurrentTabValue <= FRAGMENT_STEP_4) {
            switchFragment(this.findFragment(mCurrentTabValue), false);
            result = true;
        }
        return result;
    }

    public void requestCode(String phone,final BaseTabFragment.OnFragmentRequestListener<CommonResponseEntity> listener) {
        // Only success is forwarded to the fragment listener. A failure is left to the base
        // network listener, so the fragment gets no callback for it.
        CaptchaHttpManager.getInstance().sendCaptcha(phone, String.valueOf(4), new BaseActivity.AbsNetworkLoadedListener<CommonResponseEntity>() {
            @Override
            protected void onNetWorkRequestSuccess(CommonResponseEntity response) {
                listener.onFragmentRequestSuccess(response);
            }
        });
    }

    public void captchaValidaCode(String phoneNumber, String validCode, final BaseTabFragment.OnFragmentRequestLisenter lisenter) {

    }

    public void checknamepspt(final String userName, final String idCard, final String idCardType, final BaseTabFragment.OnFragmentRequestListener<ChecknamepsptResponseEntity> listener) {
        UserHttpManager.getInstance(mContext).checknamepspt(userName, idCard, idCardType, new BaseActivity.AbsNetworkLoadedListener<ChecknamepsptResponseEntity>() {
            @Override
            protected void onNetWorkRequestSuccess(ChecknamepsptResponseEntity response) {
                listener.onFragmentRequestSuccess(response);
            }

            @Override
            protected void onNetWorkRequestFail(int errorCode, String errorMsg) {
                listener.onFragmentRequestFail(errorCode, errorMsg);
            }
        });
    }

    public void fetchReTakeSchool(final int orgId, final int schoolId, final BaseTabFragment.OnFragmentRequestListener<FetchReTackeSchoolResponseEntity> listener) {
        UserHttpManager.getInstance(mContext).fetchReTakeSchool(orgId, schoolId, new BaseActivity.AbsNetworkLoadedListener<FetchReTackeSchoolResponseEntity>() {
            @Override
            protected void onNetWorkRequestSuccess(FetchReTackeSchoolResponseEntity response) {
                listener.onFragmentRequestSuccess(response);
            }

            @Override
            protected void onNetWorkRequestFail(int errorCode, String errorMsg) {
                listener.onFragmentRequestFail(errorCode, errorMsg);
            }
        });
    }


    public void checkReTakeAcctCode(String phone, String code, String uid, final BaseTabFragment.OnFragmentRequestListener<CommonResponseEntity> listener) {
        UserHttpManager.getInstance(mContext).checkReTakeAcctCode(phone, code, uid, new BaseActivity.AbsNetworkLoadedListener<CommonResponseEntity>() {
            @Override
            protected void onNetWorkRequestSuccess(CommonResponseEntity response) {
                listener.onFragmentRequestSuccess(response);
            }

            @Override
            protected void onNetWorkRequestFail(int errorCode, String errorMsg) {
                listener.onFragmentRequestFail(errorCode, errorMsg);
            }
        });
    }

    public void findAllEduOrgInfo(int version) {
        // The result is cached only when it has at least one province, so an empty response keeps
        // any earlier cache.
        CommonHttpManager.getInstance(mContext).findAllEduOrgInfo(version, new BaseActivity.AbsNetworkLoadedListener<FindAllEduOrgInfoResponseEntity>() {
            @Override
            protected void onNetWorkRequestSuccess(FindAllEduOrgInfoResponseEntity response) {
                List<FindAllEduOrgInfoResponseEntity.ModelEntity.ProvinceEntity> provinces = response.getModel().getProvince();
                if(provinces!=null&&provinces.size()>0) {
                    AccountInfo.saveEduOrgInfo(RetakeActivity.this.mContext, response);
                }
            }

            @Override
            protected void onNetWorkRequestFail(int errorCode, String errorMsg) {
                super.onNetWorkRequestFail(errorCode, errorMsg);
            }
        });
    }
}
