/*
 * Lists homework entries in one row layout, filling the title, the date and a name line. What the
 * name line shows depends on the type code and flag given at construction and on the user's role.
 */
package com.brilera.isp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.entity.HomeWorkListResponseEntity.ModelEntity.HomeWorkListEntity;
import com.brilera.isp.utils.StringUtil;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeworkAdapter extends CommonBaseAdapter<HomeWorkListEntity>
{
	private int mType;
	
	private int mOverFlag;
	
	public HomeworkAdapter(Context context, ArrayList<HomeWorkListEntity> homeworkInfos,int type,int overflag)
	{
		super(context, homeworkInfos);
		mType=type;
		mOverFlag=overflag;
	}
	
	/**
	 * Takes effect only when rows are next redrawn, because nothing here asks the list to refresh.
	 */
	public void setmOverFlag(int mOverFlag) {
		this.mOverFlag = mOverFlag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_my_homework_item, null);
		}

		HomeWorkListEntity homeworkInfo = mList.get(position);

		TextView mHomeworkTitle = (TextView) convertView.findViewById(R.id.homeworkItemTitle);
		TextView mHomeworkDate = (TextView) convertView.findViewById(R.id.HomeworkItemDate);
		TextView mHomeworkName = (TextView) convertView.findViewById(R.id.HomeworkItemName);
		
		// Content that is null or empty is shown as a fixed image placeholder text.
		mHomeworkTitle.setText(homeworkInfo.getContent() != null && !"".equals(homeworkInfo.getContent()) ? homeworkInfo.getContent() : "[图片]");
		mHomeworkDate.setText(homeworkInfo.getCtDate());
		
		if(mType==100011){
			// For any role other than 1, the name line shows the class name parsed from the
			// entry's JSON extend message; role 1 shows the subject name instead.
			if (RRTApplication.getInstance().getUserRole() != 1) {
				Gson gson=new Gson();
				if(StringUtil.notEmpty(homeworkInfo.getExtendMsg())){
					ExtendMsg extendMsg=  gson.fromJson(homeworkInfo.getExtendMsg(), ExtendMsg.class);
					mHomeworkName.setText(extendMsg.getClassName());
				}
			}else{
				mHomeworkName.setText(homeworkInfo.getSubjectName());
			}
			
		}else if(mType==100012){
			
			if(mOverFlag==1){
				mHomeworkName.setText(homeworkInfo.getSubjectName());
			}else{
				// Unless the over flag is 1, the ctName value follows the subject name after three
				// spaces.
				mHomeworkName.setText(homeworkInfo.getSubjectName()+"   "+homeworkInfo.getCtName());
			}
			
		}
		
		return convertView;
	}
	
	/**
	 * Gson fills className from the JSON key of the same name.
	 */
	private static class ExtendMsg implements Serializable{
		private String className;

		public void setClassName(String className) {
			this.className = className;
		}
		public String getClassName() {
			return className;
		}
	}
}
