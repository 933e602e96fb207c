/*
 * Runs a password reset as four fragment steps in R.id.frame, swapping them with a fade transition
 * and no back stack. It starts at step 1, and changeChecked moves between steps, keeping the last
 * non-null bundle for the way back. Back goes one step down from steps 2 and 3, while steps 1 and
 * 4 leave the activity. Step 1 never gets arguments, and step 4 hides the header back button.
 */
package com.brilera.isp.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.brilera.isp.ISPActivity;
import com.brilera.isp.R;
import com.brilera.isp.ui.fragment.resetpass.ResetPass2Fragment;
import com.brilera.isp.ui.fragment.resetpass.ResetPass3Fragment;
import com.brilera.isp.ui.fragment.resetpass.ResetPass4Fragment;
import com.brilera.isp.ui.fragment.resetpass.ResetPassFragment;

public class ResetPassActivity extends ISPActivity {
    private FragmentTransaction ft;
    /**
     * Current step, from 1 to 4.
     */
    private int checkedId;
    /**
     * Not filled from the intent; it stays null until changeChecked gets a non-null bundle.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragmentcontainer);
        initView();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    private void initView() {
        checkedId = 1;
        ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(R.id.frame, Fragment.instantiate(this, ResetPassFragment.class.getName())).commit();
    }

    public void replaceFragment(Fragment fragment) {
        ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(R.id.frame, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // For example, back at step 3 calls changeChecked(2, bundle), while at step 1 or 4 it
        // leaves the activity.
        if(checkedId == 1 || checkedId == 4) {
            super.onBackPressed();
        } else {
            changeChecked(checkedId -1, bundle);
        }
    }

    public void changeChecked(int id, Bundle b) {
        checkedId = id;
        // A null b keeps the saved bundle for later back steps.
        if(b != null) {
            bundle = b;
        }
        switch(id) {
        case 1:
            // Step 1 is created without arguments, whatever b holds.
            replaceFragment(Fragment.instantiate(this, ResetPassFragment.class.getName()));
            break;
        case 2:
            replaceFragment(Fragment.instantiate(this, ResetPass2Fragment.class.getName(), b));
            break;
        case 3:
            replaceFragment(Fragment.instantiate(this, ResetPass3Fragment.class.getName(), b));
            break;
        case 4:
            // The back button is hidden on the final step, and nothing in this class shows it
            // again.
            q.id(R.id.btn_back).gone();
            replaceFragment(Fragment.instantiate(this, ResetPass4Fragment.class.getName(), b));
            break;
        }
    }
}
