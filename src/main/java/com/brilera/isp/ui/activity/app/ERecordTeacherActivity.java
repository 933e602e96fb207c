package com.brilera.isp.ui.activity.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.brilera.isp.R;
import com.brilera.isp.ui.activity.IdentityAuthTeacherActivity;
import com.brilera.isp.ui.fragment.identity.CertificatesSettingFragment;
import com.brilera.isp.ui.fragment.identity.OfficeFragment;
import com.brilera.isp.ui.fragment.identity.TeacherFragment;
import com.brilera.isp.ui.fragment.identity.TeachingFragment;

/**
 * Teacher counterpart of the student form flow, reusing b, ft, checkid and replaceFragment from
 * its parent. It starts at step 1 with the teacher fragment and maps step 0 to finishing, then
 * steps 1 to 4 to the teacher, teaching, office and certificate fragments. Each step receives the
 * same argument bundle.
 */
public class ERecordTeacherActivity extends IdentityAuthTeacherActivity{
	
	
	@Override
	protected void initView() {
		// Marks step 1 as current to match the TeacherFragment committed below.
		checkid = 1;
		ft = getSupportFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.replace(R.id.frame, Fragment.instantiate(this,TeacherFragment.class.getName(),b)).commit();
	}
	
	@Override
	public void changeChecked(int checkedId, boolean isback) {
		// Stored before the switch, so unknown ids update checkid without changing the displayed
		// fragment.
		checkid = checkedId;
		switch (checkedId) {
		case 0:
			this.finish();
			break;
		case 1:
			replaceFragment(Fragment.instantiate(this,TeacherFragment.class.getName(),b),isback);
			break;
		case 2:
			replaceFragment(Fragment.instantiate(this,TeachingFragment.class.getName(),b),isback);
			break;
		case 3:
			replaceFragment(Fragment.instantiate(this,OfficeFragment.class.getName(),b),isback);
			break;
		case 4:
			replaceFragment(Fragment.instantiate(this, CertificatesSettingFragment.class.getName(),b),isback);
			break;
		default:
			break;
		}
	}


}
