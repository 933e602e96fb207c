/*
 * Drives an expandable contact list in which each GroupInfo is a header row and its members are
 * child rows. The accessor methods check bounds and return 0 or null for out-of-range or null
 * groups, while the view methods index mGroups directly. Each header bind records that header's
 * ProgressBar under the group JID, so callers can reach it through getProcessBar. For user role 1,
 * children of groups other than 0 are split by sort letter. The adapter finds the first member of
 * group 1 with each first letter, and that member's row shows the letter header.
 */
package com.brilera.isp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.common.image.ImageLoaderManager;
import com.brilera.isp.db.entity.GroupInfo;
import com.brilera.isp.db.entity.UserInfo;
import com.brilera.isp.utils.StringUtil;

import java.util.HashMap;
import java.util.List;

public class ContactMemberAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<GroupInfo> mGroups;
    private LayoutInflater mLayoutInflater;

    /**
     * Maps a group JID to the ProgressBar of the header view last bound for it. Header views are
     * reused, so one bar can end up stored under more than one JID.
     */
    private HashMap<String, ProgressBar> mProgressBarMap;

    public ContactMemberAdapter(Context context, List<GroupInfo> groups) {
        super();
        this.mContext = context;
        this.mGroups = groups;

        mProgressBarMap = new HashMap<String, ProgressBar>();
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getGroupCount() {
        // A null list counts as zero groups.
        return mGroups != null ? mGroups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An out-of-range position or a null group yields zero children instead of an exception.
        return (mGroups != null && groupPosition < mGroups.size() && groupPosition >= 0) ? (mGroups
                .get(groupPosition) != null ? mGroups.get(groupPosition).getChildSize()
                : 0)
                : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return (mGroups != null && groupPosition < mGroups.size() && groupPosition >= 0) ? mGroups
                .get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return (mGroups != null && groupPosition < mGroups.size() && groupPosition >= 0) ? (mGroups
                .get(groupPosition) != null ? mGroups.get(groupPosition)
                .getMember(childPosition) : null)
                : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so a child id is unique only within its own group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_parent, null);
            
            // The role-1 background is applied only when the header is first inflated; a reused
            // header keeps it.
            if(RRTApplication.getInstance().getUserRole() == 1)
            convertView.setBackgroundResource(R.color.common_bg);
        }

        TextView tv_classes_name = (TextView) convertView.findViewById(R.id.tv_classes_name);
        tv_classes_name.setText(mGroups.get(groupPosition).getGroupName());

        ProgressBar processBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
        // Replaces any earlier bar for this JID with the bar of the view being bound now.
        mProgressBarMap.put(mGroups.get(groupPosition).getGroupJid(), processBar);

        ImageView iv_index_label = (ImageView) convertView.findViewById(R.id.iv_index_label);
        // Only users whose role is not 1 get the open or closed arrow, chosen from isExpanded.
        if (RRTApplication.getInstance().getUserRole() != 1)
        {
            if (isExpanded)
            {
                iv_index_label.setBackgroundResource(R.drawable.arrow_open);
            }
            else
                iv_index_label.setBackgroundResource(R.drawable.arrow_right);
        }


        return convertView;
    }
    
    /**
     * Returns null for a JID whose header has not been bound yet.
     */
    public ProgressBar getProcessBar(String gJid) {
        return mProgressBarMap != null ? mProgressBarMap.get(gJid) : null;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {

        UserInfo userInfo;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_child, null);
        }

        // With no groups, the blank row is returned without binding anything.
        if(mGroups.size() == 0)
            return convertView;

        GroupInfo groupInfo = mGroups.get(groupPosition);
        userInfo = groupInfo.getMember(childPosition);

        if (userInfo != null) {

            ImageView headIv = (ImageView) convertView.findViewById(R.id.iv_user_icon);
            TextView titleTv = (TextView) convertView.findViewById(R.id.tv_user_name);

            TextView tip = (TextView) convertView.findViewById(R.id.text_tip);

            if (RRTApplication.getInstance().getUserRole() == 1) {

                LinearLayout tipLay = (LinearLayout) convertView.findViewById(R.id.first_tip_lay);

                // In group 0 no letter header is shown, and the teacher subject follows the
                // nickname in parentheses when it is present.
                if (groupPosition == 0) {
                    tipLay.setVisibility(View.GONE);
                    if(StringUtil.notEmpty(userInfo.getUserTeaSubject()))
                        titleTv.setText(userInfo.getNickName() + " ( " + userInfo.getUserTeaSubject() +" )");
                    else
                        titleTv.setText(userInfo.getNickName());
                } else {
                    titleTv.setText(userInfo.getNickName());

                    // The row's letter is mapped back to the first member with that letter, and
                    // only that member shows the header. With sort letters A, A, B: position 1
                    // gives 'A', which leads back to index 0, so the header is hidden. Position 2
                    // gives 'B', which leads back to index 2, so it is shown.
                    int section = getSectionForPosition(childPosition);

                    if (childPosition == getPositionForSection(section)) {
                        tipLay.setVisibility(View.VISIBLE);
                        // The letter is always read from group 1, whatever groupPosition is.
                        tip.setText(mGroups.get(1).getMemberList().get(childPosition).getSortLetters());
                    } else {
                        tipLay.setVisibility(View.GONE);
                    }
                }
            } else {
                titleTv.setText(userInfo.getNickName());
            }

            // display photo
            if (StringUtil.notEmpty(userInfo.getImgSign())) {
                this.displayPhoto(userInfo.getImgSign(), headIv);
            } else {
                headIv.setImageResource(R.drawable.default_avatar);
            }
        }

        return convertView;
    }

    private void displayPhoto(String url, ImageView imageView) {
        ImageLoaderManager.displayImagePhoto(mContext, url, imageView);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
   
	/**
	 * Returns the first character of the member's sort letters in group 1, widened to int. It
	 * returns -1 unless there are exactly two groups, group 1 and its member list are non-null,
	 * and the letters are non-null.
	 */
	public int getSectionForPosition(int position) {
	 return ((mGroups != null) && (mGroups.size() == 2) && 
			 (mGroups.get(1) != null)&& 
			 (mGroups.get(1).getMemberList()!=null)&&
			 (mGroups.get(1).getMemberList().get(position).getSortLetters()!=null)) ? 
	 mGroups.get(1).getMemberList().get(position).getSortLetters().charAt(0):-1;
	}

	@SuppressLint("DefaultLocale")
	public int getPositionForSection(int section) {
		for (int i = 0; i < mGroups.get(1).getMemberList().size(); i++) {
			  String sortStr = mGroups.get(1).getMemberList().get(i).getSortLetters();
			  if(sortStr==null)
			   continue;
		   
		  char firstChar = sortStr.toUpperCase().charAt(0);
		  if (firstChar == section) {
		   return i;
		  }
		 }
		 return -1;
	}


}
