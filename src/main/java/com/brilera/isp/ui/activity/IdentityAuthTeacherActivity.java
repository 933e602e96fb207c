/*
 * Drives the teacher identity verification flow in one fragment frame. checkid 0 to 4 selects
 * IdentityFragment, TeacherFragment, TeachingFragment, OfficeFragment or
 * CertificatesSettingFragment, and all steps share one argument bundle. Fragments move the flow
 * through changeChecked and may set displaytype so back navigation knows which path was taken.
 * With displaytype TYPE2, back from a middle step jumps two steps, skipping the screen that path
 * did not visit.
 */
package com.brilera.isp.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.brilera.isp.ISPActivity;
import com.brilera.isp.R;
import com.brilera.isp.ui.fragment.identity.CertificatesSettingFragment;
import com.brilera.isp.ui.fragment.identity.IdentityFragment;
import com.brilera.isp.ui.fragment.identity.OfficeFragment;
import com.brilera.isp.ui.fragment.identity.TeacherFragment;
import com.brilera.isp.ui.fragment.identity.TeachingFragment;

/**
 * 实现实名认证流程的Activity
 *
 */
public class IdentityAuthTeacherActivity extends ISPActivity {
    /**
     * Values for displaytype; only TYPE2 changes back navigation here.
     */
    public static final int TYPE1 = 1;
    public static final int TYPE2 = 2;
    public static final int TYPE3 = 3;
    protected Bundle b;
    protected FragmentTransaction ft;
    protected int checkid;
    // 表示从第几个fragment 显示出来
    protected int displaytype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragmentcontainer);
        // Without extras the flow defaults to "type" 1.
        if (getIntent().getExtras() == null) {
            b = new Bundle();
            b.putInt("type", 1);
        } else {
            b = getIntent().getExtras();
        }
        initView();
    }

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

    public int getDisplaytype() {
        return displaytype;
    }

    public void setDisplaytype(int displaytype) {
        this.displaytype = displaytype;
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
        } else if (checkid == 1) {
            changeChecked(0, true);
        } else if (checkid == 4) {
            changeChecked(1, true);
        } else {
            // Example: at step 3 with TYPE2, back goes to step 1 and skips TeachingFragment. With
            // any other type it goes to step 2.
            if (displaytype == TYPE2) {
                changeChecked(checkid - 2, true);
            } else {
                changeChecked(checkid - 1, true);
            }
        }
    }

    /**
     * 更改需要显示的fragment
     *
     * @param checkedId
     * @param isback    是否返回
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
                        TeacherFragment.class.getName(), b), isback);
                break;
            case 2:
                replaceFragment(Fragment.instantiate(this,
                        TeachingFragment.class.getName(), b), isback);
                break;
            case 3:
                replaceFragment(Fragment.instantiate(this,
                        OfficeFragment.class.getName(), b), isback);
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
        // Set before delegating so the next fragment's arguments include the card type.
        b.putInt("cardType", type);
        changeChecked(checkId, isBack);
    }
}
