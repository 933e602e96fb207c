/*
 * Lets the user turn message sounds, vibration and teacher-chat sounds on or off, with each switch
 * mirroring one flag stored through AccountInfo. The switches are loaded from the stored flags
 * when the views are set up, and every later toggle is written straight back through
 * onCheckedChanged, matched by view id. The teacher-chat row is shown or hidden according to the
 * user's role, and a tip row opens the help web page.
 */
package com.brilera.isp.ui.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.common.AccountInfo;
import com.brilera.isp.common.AppContants;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.HashMap;

/**
 * 新消息提醒设置
 *
 */
public class NewMsgSetActivity extends CommonBaseActivity implements CompoundButton.OnCheckedChangeListener {
	
	private SwitchButton singleChatBtn, teacherChatBtn;
	private SwitchButton classChatBtn;
	private SwitchButton chockChatBtn;
	private View teacherSetView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowTopActionBar(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initViews() {
		setActionBarTitle("新消息提醒");
		singleChatBtn = (SwitchButton) findViewById(R.id.chatSoundSet);
		classChatBtn = (SwitchButton) findViewById(R.id.classChatSoundSet);
		chockChatBtn = (SwitchButton) findViewById(R.id.shockSet);
		teacherChatBtn = (SwitchButton)findViewById(R.id.teacherChatSoundSet);
		
		teacherSetView = findViewById(R.id.teacherView);
		
		// Switch states are restored before the listeners are attached, so loading them cannot
		// trigger a write-back of the same values.
		singleChatBtn.setChecked(AccountInfo.getMsgSound(this));
		classChatBtn.setChecked(AccountInfo.getVtalkSound(this));
		chockChatBtn.setChecked(AccountInfo.getVibrate(this));
		teacherChatBtn.setChecked(AccountInfo.getVtalkTeacherSound(this));
		
		singleChatBtn.setOnCheckedChangeListener(this);
		classChatBtn.setOnCheckedChangeListener(this);
		chockChatBtn.setOnCheckedChangeListener(this);
		teacherChatBtn.setOnCheckedChangeListener(this);
		
		findViewById(R.id.msgSetTip).setOnClickListener(this);
		
		int relRole = RRTApplication.getInstance().getUserRole();
		// Roles 1 and 2 hide the teacher row and roles 3 and 5 show it; any other role leaves the
		// row as the layout declares it.
		if(relRole == 2 || relRole == 1){
			teacherSetView.setVisibility(View.GONE);
		}
		if(relRole == 3 || relRole ==5){
			teacherSetView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	protected int layoutId() {
		return R.layout.activity_new_msg_settings;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.msgSetTip:
			HashMap<String, Object> map = new HashMap<>();
			map.put("baseUrl", AppContants.createHelpUrl());
			UIHelper.switchPage(this, 6, map);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// Each switch id maps to exactly one AccountInfo setter, and the new checked state is
		// saved at once, with no confirm step.
		switch (compoundButton.getId()) {
		case R.id.chatSoundSet:
			AccountInfo.setMsgSound(this, isChecked);
			break;
		case R.id.classChatSoundSet:
			AccountInfo.setVtalkSound(this, isChecked);
			break;
		case R.id.teacherChatSoundSet:
			AccountInfo.setVtalkTeacherSound(this, isChecked);
			break;
		case R.id.shockSet:
			AccountInfo.setVibrate(this, isChecked);
			break;
		}
	}
}
