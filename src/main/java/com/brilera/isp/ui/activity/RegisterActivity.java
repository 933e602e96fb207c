/*
 * Hosts the three registration step fragments in R.id.frame and swaps them with a fade. The intent
 * extras become the initial bundle, though the first step starts without arguments. changeChecked
 * moves to a step and remembers the last non-null bundle. Back goes one step down from step 2,
 * while steps 1 and 3 leave the activity. Fragments are not put on the back stack, so stepping
 * back is handled here in onBackPressed.
 */
package com.brilera.isp.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.brilera.isp.ISPActivity;
import com.brilera.isp.R;
import com.brilera.isp.ui.fragment.reg.Register2Fragment;
import com.brilera.isp.ui.fragment.reg.Register3Fragment;
import com.brilera.isp.ui.fragment.reg.RegisterFragment;

/**
 * 注册
 * 
 */
public class RegisterActivity extends ISPActivity {
    private FragmentTransaction ft;
    /**
     * Current step, from 1 to 3; initView starts it at 1.
     */
    private int checkedId;
    /**
     * Arguments that are reused when stepping back; never null after onCreate.
     */
    private Bundle bundle;

    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragmentcontainer);
         // Uses an empty bundle when the intent has no extras.
         if(getIntent().getExtras()==null){
        	bundle = new Bundle();
        } else{
        	bundle = getIntent().getExtras();
        	
        }
        initView();
    }
    
    @Override
    protected void onUserLeaveHint() {
    }
    
    private void initView(){
        checkedId = 1;
        ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // The first fragment gets no arguments, even when the intent carried extras.
        ft.replace(R.id.frame, Fragment.instantiate(this, RegisterFragment.class.getName())).commit();
    }
    
    public void replaceFragment(Fragment fragment){
        // A fresh transaction is needed for each swap; replace without addToBackStack keeps the
        // system back key from popping fragments.
        ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(R.id.frame, fragment).commit();
    }
    
    @Override
	public void onBackPressed() {
    	// For example, back at step 2 calls changeChecked(1, bundle), while at step 1 or 3 the
    	// activity handles back normally.
    	if(checkedId==1 ||checkedId==3){
    		super.onBackPressed();
    	} else{
    		changeChecked(checkedId-1, bundle);
    	}
	}

    
    public void changeChecked(int id, Bundle b){
        // The step is stored even for ids outside 1 to 3, for which no fragment is replaced.
        checkedId = id;
        if(b!=null){
        	// A null b keeps the saved bundle, but the new fragment is still given null as its
        	// arguments.
        	bundle = b;
        }
        switch (id) {
        case 1:
            replaceFragment(Fragment.instantiate(this, RegisterFragment.class.getName(), b));
            break;
        case 2:
            replaceFragment(Fragment.instantiate(this, Register2Fragment.class.getName(), b));
            break;
        case 3:
            replaceFragment(Fragment.instantiate(this, Register3Fragment.class.getName(), b));
            break;
        }
    }
}
