/*
 * Runs a four-step password recovery flow inside one fragment frame, showing NewPassFragment
 * through NewPass4Fragment as checkid moves from 1 to 4. Fragments advance the flow by calling
 * changeChecked with the next step and a bundle. The bundle is kept so that going back can rebuild
 * an earlier step with the same data. The step and bundle survive recreation through the saved
 * instance state, and at step 4 the back button is hidden and back exits.
 */
package com.brilera.isp.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.brilera.isp.ISPActivity;
import com.brilera.isp.R;
import com.brilera.isp.ui.fragment.getpass.NewPass2Fragment;
import com.brilera.isp.ui.fragment.getpass.NewPass3Fragment;
import com.brilera.isp.ui.fragment.getpass.NewPass4Fragment;
import com.brilera.isp.ui.fragment.getpass.NewPassFragment;
import com.brilera.knowyou.uiquery.CocoQuery;

public class GetPassActivity extends ISPActivity {

    private FragmentTransaction ft;
    private Bundle bundle;
    /**
     * Current step, 1 to 4; it drives both back handling and the fragment changeChecked shows.
     */
    private int checkid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragmentcontainer2);
        initView();
        // Restored after initView, which resets checkid to 1; the default of 1 covers a saved
        // state without the key.
        if (savedInstanceState != null) {
            checkid = savedInstanceState.getInt("checkid", 1);
            bundle = savedInstanceState.getBundle("bundle");
            if (checkid == 4) {
                q.id(R.id.btn_back).gone();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("checkid", checkid);
        outState.putBundle("bundle", bundle);
    }

    /**
     * Empty body, so the superclass version is not run for this screen.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    private void initView() {
        checkid = 1;
        // Adds the first step only when the frame is empty, so a fragment restored by the fragment
        // manager is not replaced.
        if (getSupportFragmentManager().findFragmentById(R.id.frame) == null) {
            ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.replace(R.id.frame,
                    Fragment.instantiate(this, NewPassFragment.class.getName()))
                    .commit();
        }

        setHeader(R.string.getpass_title);

        setBack(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Step 1 closes the screen. Later steps go back one; for example, step 3 returns
                // to NewPass2Fragment with the kept bundle.
                if (checkid == 1) {
                    finish();
                } else {
                    changeChecked(checkid - 1, bundle);
                }
            }
        });
    }

    public void replaceFragment(Fragment newFragment) {
        ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(R.id.frame, newFragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Steps 1 and 4 leave the activity normally, so the final step cannot step back into the
        // form.
        if (checkid == 1 || checkid == 4) {
            super.onBackPressed();
        } else {
            changeChecked(checkid - 1, bundle);
        }
    }

    /**
     * 更改需要显示的Fragment
     *
     * @param checkedId
     * @param b
     */
    public void changeChecked(int checkedId, Bundle b) {
        this.checkid = checkedId;
        // A null bundle keeps the previous one, so a later back step still has the earlier values.
        if (b != null) {
            bundle = b;
        }
        switch (checkedId) {
            case 1:
                replaceFragment(Fragment.instantiate(this,
                        NewPassFragment.class.getName()));
                break;
            case 2:
                replaceFragment(Fragment.instantiate(this,
                        NewPass2Fragment.class.getName(), b));
                break;
            case 3:
                replaceFragment(Fragment.instantiate(this,
                        NewPass3Fragment.class.getName(), b));
                break;
            case 4:
                q.id(R.id.btn_back).gone();
                replaceFragment(Fragment.instantiate(this,
                        NewPass4Fragment.class.getName(), b));
            default:
                break;
        }
    }

}
