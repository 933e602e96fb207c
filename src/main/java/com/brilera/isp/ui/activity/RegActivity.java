/*
 * Runs a four-step registration in one container. checkid picks which fragment fills the frame,
 * and b is the bundle of arguments carried between steps. Both survive recreation through the
 * saved state. Back moves one step down, except at step 1, where it leaves, and step 4, where the
 * hardware back press leaves. A new intent jumps to the step named in its "id" extra.
 */
package com.brilera.isp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.brilera.isp.ISPActivity;
import com.brilera.isp.R;
import com.brilera.isp.ui.fragment.reg.Reg2Fragment;
import com.brilera.isp.ui.fragment.reg.Reg3Fragment;
import com.brilera.isp.ui.fragment.reg.Reg4Fragment;
import com.brilera.isp.ui.fragment.reg.RegFragment;

public class RegActivity extends ISPActivity {
	private FragmentTransaction ft;

	/**
	 * Current step, 1 to 4. initView resets it to 1, and onCreate then overwrites it with the
	 * saved value when restoring.
	 */
	private int checkid;

	private Bundle b;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fragmentcontainer2);
		initView();
		// When restoring, the fragment manager has already put back the shown fragment, so only
		// the step number and bundle are read; a missing "checkid" falls back to 1.
		if (savedInstanceState != null) {
			checkid = savedInstanceState.getInt("checkid", 1);
			b = savedInstanceState.getBundle("b");
			if (checkid == 4) {
				q.id(R.id.btn_back).gone();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("checkid", checkid);
		outState.putBundle("b", b);
	}

	private void initView() {
		checkid = 1;
		// The first fragment is added only when the frame is empty, so recreation does not replace
		// the restored step with step 1.
		if (getSupportFragmentManager().findFragmentById(R.id.frame) == null) {
			ft = getSupportFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.replace(R.id.frame, Fragment.instantiate(this, RegFragment.class.getName())).commit();
		}
		setHeader(R.string.regtitle);
		setBack(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkid == 1) {
					finish();
				} else {
					changeChecked(checkid - 1, b);
				}
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A missing "id" extra means step 2. The intent's extras become the new bundle only when
		// they are not null.
		int id = intent.getIntExtra("id", 2);
		changeChecked(id, intent.getExtras());
	}

	public void replaceFragment(Fragment fragment) {
		ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.replace(R.id.frame, fragment).commit();
	}

	@Override
	public void onBackPressed() {
		// From steps 1 and 4 the back press leaves the screen. From 2 or 3 it redraws the previous
		// step with the kept bundle.
		if (checkid == 1 || checkid == 4) {
			super.onBackPressed();
		} else {
			changeChecked(checkid - 1, b);
		}
	};

	@Override
	protected void onUserLeaveHint() {
		// do nothing
	};

	/**
	 * A null bundle keeps the earlier one, so going back reuses the arguments of the last forward
	 * move. Step 1 ignores the bundle, and an id outside 1 to 4 updates checkid without changing
	 * the fragment.
	 */
	public void changeChecked(int checkedId, Bundle b) {
		checkid = checkedId;
		if (b != null) {
			this.b = b;
		}
		// switch for change the main fragment
		switch (checkedId) {
		case 1:
			replaceFragment(Fragment.instantiate(this, RegFragment.class.getName()));
			break;
		case 2:
			replaceFragment(Fragment.instantiate(this, Reg2Fragment.class.getName(), b));
			break;
		case 3:
			replaceFragment(Fragment.instantiate(this, Reg3Fragment.class.getName(), b));
			break;
		case 4:
			q.id(R.id.btn_back).gone();
			replaceFragment(Fragment.instantiate(this, Reg4Fragment.class.getName(), b));
			break;
		}
	}
}
