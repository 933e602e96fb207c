/*
 * Compound view for one teaching-info entry. It inflates a layout with school, class, subject and
 * date fields plus a delete button. Taps on these are passed to a listener, which picks values and
 * writes them back through the setters. The setters update the held Teachinginfo and refresh
 * labels. setCurrentInfo must be called before setSchoolInfo, setGradeinfo or getmGradeinfo, and a
 * listener must be set before the first tap.
 */
package com.brilera.isp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.controller.dao.identity.ClassInfo;
import com.brilera.isp.controller.dao.identity.Grade;
import com.brilera.isp.controller.dao.identity.Gradeinfo;
import com.brilera.isp.controller.dao.identity.SchoolInfo;
import com.brilera.isp.controller.dao.identity.Teachinginfo;

import java.util.HashMap;
import java.util.Map;

public class IdentityTeacherInfoView extends LinearLayout implements android.view.View.OnClickListener {
	private Button mDelBtn;
	private IndentityTeacherViewListener mTeacherViewListener;
	private TextView mSchoolTextView;
	private TextView mClassTextView;
	private TextView mSubjectTextView;
	private TextView mDateTextView;
	private TextView mTitleText;

	/**
	 * Null until setCurrentInfo; the school and grade setters and getmGradeinfo dereference it
	 * without a check.
	 */
	private Teachinginfo currentInfo;
	private Context mContext;
	
	
	
	/**
	 * Each callback receives this whole item view rather than the tapped child, so a handler can
	 * call the setters back on the same item.
	 */
	public interface IndentityTeacherViewListener {
		// 设置学校
		void textSchoolSetting(View v);

		// 设置班级
		void textClassSetting(View v);

		// 设置科目
		void textSubjectSetting(View v);

		// 设置日期
		void textDateSetting(View v);

		// 移除该TeacherItemView
		void removeTeacherItemView(View v);
	}
	
	public void setmTeacherViewListener(
			IndentityTeacherViewListener mTeacherViewListener) {
		this.mTeacherViewListener = mTeacherViewListener;
	}

	
	
	public Teachinginfo getCurrentInfo() {
		return currentInfo;
	}

	public void setCurrentInfo(Teachinginfo currentInfo) {
		this.currentInfo = currentInfo;
	}

	/**
	 * 设置学校
	 * 
	 * @param mSchool
	 */
	public void setSchoolInfo(SchoolInfo mSchool) {
		currentInfo.setSchoolInfo(mSchool);
		// Choosing a school sets the class and subject labels back to their prompts; only the
		// labels change here.
		mClassTextView.setText("选择班级");
		mSubjectTextView.setText("选择科目");
		
		
		// mSchool must not be null; currentInfo has already been updated when getSchoolname is
		// called.
		mSchoolTextView.setText(mSchool.getSchoolname());
	}

	public void setSubjectText(String mSubjectText) {
		mSubjectTextView.setText(mSubjectText);
	}

	public void setGradeinfo(Gradeinfo gradeinfo) {
		currentInfo.setGradeinfo(gradeinfo);
		// A null gradeinfo is still stored, but the labels keep their previous text.
		if (gradeinfo != null) {
			// Each grade name is followed directly by its class names with no separator, then a
			// space. Grade "G1" with classes "C1","C2" and grade "G2" with none gives "G1C1C2 G2
			// ". Null grade or class lists are treated as empty by the loop conditions.
			String classname = "";
			for (int i = 0; currentInfo.getGradeinfo().getGrades() != null && i < currentInfo.getGradeinfo().getGrades().size(); i++) {
				classname = classname
						+ currentInfo.getGradeinfo().getGrades().get(i).getGradename();
				for (int j = 0; currentInfo.getGradeinfo().getGrades().get(i).getClasses() != null && j < currentInfo.getGradeinfo()
						.getGrades().get(i).getClasses().size(); j++) {
					classname = classname
							+ currentInfo.getGradeinfo().getGrades().get(i).getClasses()
									.get(j).getClassname();
				}
				classname = classname + " ";
			}
			mClassTextView.setText(classname);
			mSubjectTextView.setText("选择科目");
		}
	}

	public Gradeinfo getmGradeinfo() {
		return currentInfo.getGradeinfo();
	}

	public IdentityTeacherInfoView(Context context) {
		super(context);
		init(context);
	}

	public IdentityTeacherInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public IdentityTeacherInfoView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public IdentityTeacherInfoView(Context context, boolean isEdit) {
		super(context);
		init(context);
		// Edit mode shows the delete control and the add-entry title. Otherwise the control is
		// INVISIBLE, which still keeps its layout space.
		if (isEdit) {
			this.findViewById(R.id.deleteTeacherEditVIew).setVisibility(VISIBLE);
			mTitleText.setText("新增任教信息");
		} else {
			this.findViewById(R.id.deleteTeacherEditVIew).setVisibility(INVISIBLE);
			mTitleText.setText("当前任教信息");
		}
		
	}
    
	private void init(Context context) {
		mContext = context;
		// Inflating with a null root drops the layout's own root layout params; initView must run
		// after this, because its lookups search the added child.
		addView(LayoutInflater.from(context).inflate(R.layout.layout_identityteacher2_item, null));
		initView();
	}

	public Map<String, String> getTeacherInfo() {
		return new HashMap<String, String>();
	}

	private void initView() {
		mDelBtn = (Button) findViewById(R.id.DelTeacherBtn);
		mSchoolTextView = (TextView) findViewById(R.id.textschool);
		mClassTextView = (TextView) findViewById(R.id.textclass);
		mSubjectTextView = (TextView) findViewById(R.id.textsubject);
		mDateTextView = (TextView) findViewById(R.id.editdate);
		mTitleText = (TextView) findViewById(R.id.teacherTitle);
		
		
		// This view is the one click listener for all five children, and onClick dispatches on the
		// child id.
		mDelBtn.setOnClickListener(this);
		mSchoolTextView.setOnClickListener(this);
		mClassTextView.setOnClickListener(this);
		mSubjectTextView.setOnClickListener(this);
		mDateTextView.setOnClickListener(this);
	}
       
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Log.i("IdentityTeacherInfoView", "start preform onFinishInfalte method");
	}
	// 绑定监听
	public void onClick(View v) {
		// mTeacherViewListener is called without a null check; ids outside the five cases are
		// ignored.
		switch (v.getId()) {
		// 选择学校
		case R.id.textschool:
			mTeacherViewListener.textSchoolSetting(this);
			break;
		// 选择日期
		case R.id.editdate:
			mTeacherViewListener.textDateSetting(this);
			break;
		// 选择班级
		case R.id.textclass:
			mTeacherViewListener.textClassSetting(this);
			break;
		// 选择科目
		case R.id.textsubject:
			mTeacherViewListener.textSubjectSetting(this);
			break;
		// 删除该view
		case R.id.DelTeacherBtn:
			mTeacherViewListener.removeTeacherItemView(this);
			break;
		}
	}


}
