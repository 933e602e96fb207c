/*
 * Runs the identity verification steps of IdentityAuthStuActivity but starts at step 1 with
 * AuthUserFragment and has no step 0 screen. Back from step 1 reaches changeChecked(0), which
 * finishes the activity. Steps 2 and 3 show the student and guardian forms with the shared bundle.
 */
package com.brilera.isp.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.brilera.isp.R;
import com.brilera.isp.ui.fragment.identity.AuthUserFragment;
import com.brilera.isp.ui.fragment.identity.GuarderFragment;
import com.brilera.isp.ui.fragment.identity.StudentregFragment;

/**
 * 实现实名认证流程的Activity
 *
 */
public class IdentityAuthActivity extends IdentityAuthStuActivity {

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
    protected void initView() {
        // This flow starts at step 1, so the inherited onBackPressed calls changeChecked(0, true)
        // and closes the screen.
        checkid = 1;
        ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(R.id.frame,
                Fragment.instantiate(this, AuthUserFragment.class.getName(), b))
                .commit();
    }

    @Override
    public void changeChecked(int checkedId, boolean isback) {
        this.checkid = checkedId;
        switch (checkedId) {
            // Step 0 has no fragment in this flow; it means leaving.
            case 0:
                finish();
                break;
            case 1:
                replaceFragment(Fragment.instantiate(this,
                        AuthUserFragment.class.getName(), b), isback);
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
            default:
                break;
        }
    }
}
