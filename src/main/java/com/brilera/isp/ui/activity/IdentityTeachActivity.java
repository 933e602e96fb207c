/*
 * Runs the teacher verification flow of IdentityAuthTeacherActivity, starting at step 1 with
 * TeacherIdentityFragment. Steps 2 and 3 show TeachingFragment and OfficeFragment. Step 0 means
 * leaving: the inherited back handling turns back at step 1 into changeChecked(0), which finishes.
 */
package com.brilera.isp.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.brilera.isp.R;
import com.brilera.isp.ui.fragment.identity.OfficeFragment;
import com.brilera.isp.ui.fragment.identity.TeacherIdentityFragment;
import com.brilera.isp.ui.fragment.identity.TeachingFragment;

/**
 * 实现实名认证的Activity
 *
 */
public class IdentityTeachActivity extends IdentityAuthTeacherActivity {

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
        initView();
    }

    @Override
    protected void initView() {
        checkid = 1;
        ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // The first screen is created without the bundle; later steps receive it.
        ft.replace(
                R.id.frame,
                Fragment.instantiate(this,
                        TeacherIdentityFragment.class.getName())).commit();
    }

    @Override
    public void changeChecked(int checkedId, boolean isback) {
        this.checkid = checkedId;
        switch (checkedId) {
            case 0:
                finish();
                break;
            case 1:
                replaceFragment(Fragment.instantiate(this,
                        TeacherIdentityFragment.class.getName(), b), isback);
                break;
            case 2:
                replaceFragment(Fragment.instantiate(this,
                        TeachingFragment.class.getName(), b), isback);
                break;
            case 3:
                replaceFragment(Fragment.instantiate(this,
                        OfficeFragment.class.getName(), b), isback);
                break;
            // Any other id, including 4, records checkid without changing the fragment.
            default:
        }
    }
}
