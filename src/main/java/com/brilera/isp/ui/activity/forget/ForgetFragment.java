/*
 * Handles the user ID entry screen shown inside Forget1Activity. When the host's right button is
 * pressed, the fragment stores the typed ID. If the ID is not empty, it passes it to the
 * activity's getUserList. getUserID returns the last ID read, which is null until the button has
 * been pressed once. The onAttach cast means the fragment can only be attached to a
 * Forget1Activity.
 */
package com.brilera.isp.ui.activity.forget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.brilera.isp.R;
import com.brilera.isp.ui.fragment.BaseTabFragment;
import com.brilera.isp.ui.widget.views.DeleteEditText;

public class ForgetFragment extends BaseTabFragment {
	private Forget1Activity mForget1Activity;
	private DeleteEditText mEditText;
    private String mUserId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setIsChecked(false);
		super.onCreate(savedInstanceState);
	}

	@Override
	public int layoutId() {
		return R.layout.forget1;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mForget1Activity = (Forget1Activity) activity;
	}

	@Override
	public void setUpViews() {
		super.setUpViews();
        mEditText = (DeleteEditText) view.findViewById(R.id.edituserid);
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	protected View getLoadingTargetView() {
		return null;
	}

    @Override
    public void onFragmentSwitchClickRightButton() {
        super.onFragmentSwitchClickRightButton();
        goForward();
    }

    private void goForward(){
        mUserId = mEditText.getText().toString();
        if(checkUserID(mUserId)){
            mForget1Activity.getUserList(mUserId);
        }
    }

    public String getUserID(){
        return mUserId;
    }


    /**
     * Only the exact empty string is rejected, and the host activity shows a toast for it. Input
     * made only of spaces still passes.
     */
    private boolean checkUserID(String userID){
        if(userID.equals("")){
            mForget1Activity.showButtomToast("用户名不能为空");
            return false;
        }
        return true;
    }
	
	

}
