/*
 * Wraps a single scrolling picker column of school names and tracks the id and name of the chosen
 * school. Callers must let the layout inflate first, since onFinishInflate creates the inner
 * picker that setmSchoolList and getSelectedSchoolName use. setmSchoolList fills three structures:
 * a name list and an id list that share positions, plus an id-to-school map, which endSelect reads
 * back by position. Each selection change posts a message to the handler, which then tells the
 * registered listener.
 */
package com.brilera.isp.ui.widget.scroller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.brilera.isp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SchoolPicker extends LinearLayout {
    private OnSelectingListener onSelectingListener;
    private String mSelectedSchoolId,mSelectedSchoolName;
    private ArrayList<String> mSchoolList = new ArrayList<String>();
    private ArrayList<String> mSchoolIdList = new ArrayList<String>();
    /**
     * Keyed by id, so two schools with the same id collide: the later one wins, and both positions
     * in mSchoolIdList resolve to it.
     */
    private HashMap<String, SchoolInfo> schoolMap = new HashMap<String, SchoolInfo>();
    private ScrollerNumberPicker mSchoolScrollerPicker;
    private Context mContext;
    private int tempCounyIndex;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case REFRESH_VIEW:
                if (onSelectingListener != null)
                    onSelectingListener.selected(true);
                break;
            default:
                break;
            }
        }
    };
    private static final int REFRESH_VIEW = 0x001;

    public SchoolPicker(Context context) {
        super(context);

        mContext = context;
        getSchoolList();
    }

    public SchoolPicker(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
        getSchoolList();
    }

    private void getSchoolList(){
    }

    /**
     * Expects a non-empty list, because position 0 becomes the selection right away; the picker
     * resets to the first row and the listener is notified as it is for a scroll.
     */
    public void setmSchoolList(ArrayList<SchoolInfo> list){
        mSchoolList.clear();
        schoolMap.clear();
        mSchoolIdList.clear();
        for(SchoolInfo school:list){
            mSchoolList.add(school.getSchoolName());
            mSchoolIdList.add(school.getId());
            schoolMap.put(school.getId(), school);
        }
        mSchoolScrollerPicker.setData(mSchoolList);
        mSchoolScrollerPicker.setDefault(0);
        mSelectedSchoolId = schoolMap.get(mSchoolIdList.get(0)).getId();
        mSelectedSchoolName = schoolMap.get(mSchoolIdList.get(0)).getSchoolName();
        Message message = new Message();
        message.what = REFRESH_VIEW;
        handler.sendMessage(message);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.school_picker, this);
        mSchoolScrollerPicker = (ScrollerNumberPicker) findViewById(R.id.school_picker);
        mSchoolScrollerPicker.setData(mSchoolList);
        if(mSchoolIdList.size() != 0){
            mSchoolScrollerPicker.setDefault(0);
        }
                
        mSchoolScrollerPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

            public void selecting(int id, String text) {
            }

            public void endSelect(int id, String text) {
                if (text == null || text.equals(""))
                    return;
                // When the row differs from the last stored one, it is clamped to the list size:
                // with five schools and id 7, the picker moves to row 4 and id becomes 4 before
                // the lookup below.
                if (tempCounyIndex != id) {
                    String selectDay = mSchoolScrollerPicker.getListSize();
                    // getListSize returns the count as text, so it is parsed here.
                    int lastDay = Integer.valueOf(selectDay);

                    if (id >= lastDay) {
                        mSchoolScrollerPicker.setDefault(lastDay - 1);
                        id = lastDay - 1;
                    }
                    tempCounyIndex = id;
                }
                mSelectedSchoolId = schoolMap.get(mSchoolIdList.get(id)).getId();
                mSelectedSchoolName = schoolMap.get(mSchoolIdList.get(id)).getSchoolName();
                Message message = new Message();
                message.what = REFRESH_VIEW;
                handler.sendMessage(message);
            }
        });
    }
    public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
        this.onSelectingListener = onSelectingListener;
    }
    public String getSelectedSchoolName() {
        return mSchoolScrollerPicker.getSelectedText();
    }
    public String getSelectedSchoolId() {
        return mSelectedSchoolId;
    }
}
