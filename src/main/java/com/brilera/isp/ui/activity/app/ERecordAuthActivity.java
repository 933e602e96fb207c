/*
 * Runs the student form as a series of fragments in one frame, starting at step 1 with the
 * launching intent's extras as arguments. changeChecked maps step 0 to finishing the activity, and
 * steps 1 to 4 to the user, student registration, guarder and certificate fragments. Each step
 * receives the same bundle b. The three-argument overload first writes "cardType" into b, so later
 * steps can read it. The fields b, ft and checkid are inherited.
 */
package com.brilera.isp.ui.activity.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.brilera.isp.R;
import com.brilera.isp.ui.activity.IdentityAuthStuActivity;
import com.brilera.isp.ui.fragment.identity.CertificatesSettingFragment;
import com.brilera.isp.ui.fragment.identity.GuarderFragment;
import com.brilera.isp.ui.fragment.identity.StudentregFragment;
import com.brilera.isp.ui.fragment.identity.UserFragment;

public class ERecordAuthActivity extends IdentityAuthStuActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fragmentcontainer);
		// The activity expects extras; ERecordActivity supplies type, status and title. The "type"
		// value here is only printed.
		b = getIntent().getExtras();
		int type = b.getInt("type");
		System.out.println(type);
		initView();
	}
	
	@Override
	public void initView() {
		// Records step 1 as the current step, so it matches the UserFragment placed in the frame.
		checkid = 1;
		ft = getSupportFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.replace(R.id.frame, Fragment.instantiate(this,UserFragment.class.getName(),b)).commit();
	}
	
	@Override
	public void replaceFragment(Fragment newFragment,boolean isback) {
		  ft = getSupportFragmentManager()
					.beginTransaction();
	        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	        if(isback){
	        	// isback picks one of two enter/exit animation pairs.
	        	ft.setCustomAnimations(R.anim.slide_right_in, R.anim.scale_left_out);
	        }else{
	        	ft.setCustomAnimations(R.anim.slide_left_in, R.anim.scale_right_out);
	        }
	        ft.replace(R.id.frame, newFragment).commit();                //最后提交
	}

	@Override
	public void changeChecked(int checkedId, boolean isback) {
		// checkid is updated before the switch, so an unknown id still changes it even though no
		// fragment changes.
		checkid = checkedId;
		switch (checkedId) {
		case 0:
			this.finish();
			break;
		case 1:
			replaceFragment(Fragment.instantiate(this,UserFragment.class.getName(),b),isback);
			break;
		case 2:
			replaceFragment(Fragment.instantiate(this,StudentregFragment.class.getName(),b),isback);
			break;
		case 3:
			replaceFragment(Fragment.instantiate(this,GuarderFragment.class.getName(),b),isback);
			break;
		case 4:
			replaceFragment(Fragment.instantiate(this, CertificatesSettingFragment.class.getName(),b),isback);
			break;
		default:
			break;
		}
	}

	@Override
	public void changeChecked(int checkId, boolean isBack, int type) {
		b.putInt("cardType", type);
		changeChecked(checkId, isBack);
	}
	
}
