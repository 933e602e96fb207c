/*
 * Drives a multi-step identity verification flow in one fragment frame. checkid 0 to 4 selects
 * IdentityFragment, UserFragment, StudentregFragment, GuarderFragment or
 * CertificatesSettingFragment. Fragments move the flow by calling changeChecked. Every step is
 * created with the same bundle, taken from the intent extras or defaulting to "type" 1. Forward
 * and back moves slide in opposite directions, and back from the certificates step returns to the
 * user step rather than the guardian step.
 */
package com.brilera.isp.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.brilera.isp.ISPActivity;
import com.brilera.isp.R;
import com.brilera.isp.ui.fragment.identity.CertificatesSettingFragment;
import com.brilera.isp.ui.fragment.identity.GuarderFragment;
import com.brilera.isp.ui.fragment.identity.IdentityFragment;
import com.brilera.isp.ui.fragment.identity.StudentregFragment;
import com.brilera.isp.ui.fragment.identity.UserFragment;

/**
 * 实现实名认证流程的Activity
 *
 */
public class IdentityAuthStuActivity extends ISPActivity {

    /**
     * Bundle shared as arguments by every step's fragment; the three-argument changeChecked adds
     * "cardType" to it.
     */
    protected Bundle b;
    protected FragmentTransaction ft;
    /**
     * Index of the step on screen; onBackPressed reads it to choose the previous step.
     */
    protected int checkid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragmentcontainer);
        if (getIntent().getExtras() == null) {
            b = new Bundle();
            b.putInt("type", 1);
        } else {
            b = getIntent().getExtras();
        }
        int type = b.getInt("type");
        System.out.println(type);
        initView();
    }

    /**
     * Empty body, so the superclass version is not run for this screen.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    protected void initView() {
        checkid = 0;
        ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(R.id.frame,
                Fragment.instantiate(this, IdentityFragment.class.getName(), b))
                .commit();
    }

    public void replaceFragment(Fragment newFragment, boolean isback) {
        ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Back moves slide in from the right, forward moves from the left.
        if (isback) {
            ft.setCustomAnimations(R.anim.slide_right_in,
                    R.anim.scale_left_out);
        } else {
            ft.setCustomAnimations(R.anim.slide_left_in,
                    R.anim.scale_right_out);
        }
        ft.replace(R.id.frame, newFragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        if (checkid == 0) {
            super.onBackPressed();
        } else if (checkid == 4) {
            changeChecked(1, true);
        } else {
            changeChecked(checkid - 1, true);
        }
    }

    /**
     * 更改需要显示的Fragment
     *
     * @param checkedId
     */
    public void changeChecked(int checkedId, boolean isback) {
        this.checkid = checkedId;
        switch (checkedId) {
            case 0:
                replaceFragment(Fragment.instantiate(this,
                        IdentityFragment.class.getName(), b), isback);
                break;
            case 1:
                replaceFragment(Fragment.instantiate(this,
                        UserFragment.class.getName(), b), isback);
                break;
            case 2:
                replaceFragment(Fragment.instantiate(this,
                        StudentregFragment.class.getName(), b), isback);
                break;
            case 3:
                replaceFragment(
                        Fragment.instantiate(this, GuarderFragment.class.getName(), b),
                        isback);
                break;
            case 4:
                replaceFragment(
                        Fragment.instantiate(this,
                                CertificatesSettingFragment.class.getName(), b),
                        isback);
                break;
            default:
                break;
        }

    }

    /**
     * 更改需要显示的Fragment
     *
     * @param checkId
     * @param type
     */
    public void changeChecked(int checkId, boolean isBack, int type) {
        // Written before the switch so that the fragment created for checkId receives the card
        // type in its arguments.
        b.putInt("cardType", type);
        changeChecked(checkId, isBack);
    }
}
