/*
 * Shows one of three dialogs, chosen by the constructor mode: a date-and-time picker, a
 * multi-choice list or a single-choice list. Each reports its result to a caller listener when OK
 * is pressed. The caller picks a mode and fills in data through the matching set...Data method,
 * optionally followed by setMutilSelcectList or setSingleSelected, before the fragment's view is
 * built; onCreateView then builds the content for that mode. For both lists the boolean array
 * mSelecteds is shared by reference with MutilAdapter, so row clicks recorded by onItemClick show
 * when rows are redrawn. Cancel and OK both dismiss the dialog.
 */
package com.brilera.isp.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TimePicker;

import com.brilera.isp.R;
import com.brilera.isp.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("NewApi")
public class DataMutilDialog extends DialogFragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	private String mTitle;
	private ArrayList<String> mLoadingStrings;
	private boolean[] mSelecteds;
	private ListView mListView;
	private MutilAdapter  mAdapter;
    private Button mOkButton;
    private Button mCancalButton;
    private onMutilISelectedLisenter mutilISelectedLisenter;
    private ArrayList<Integer> mutilSelected ;
    /**
     * Stays -1 until a row is clicked or setSingleSelected runs; that value reaches the listener
     * if OK is pressed first.
     */
    private int                   mSingleSelectedIndex = -1;
    private onSingleSelectedLisenter mSingleSelectedLisenter;
    /**
     * The three mode values are 1000*10+1 = 10001, 10002 and 10003.
     */
    public static final int   DIALOG_DATE_MODEL = 1000*10+1;//日期对话框
    public static final int   DIALOG_MUTIL_MODEL = 1000*10+2;//多选框
    public static final int   DIALOG_SINGLE_MODEL = 1000*10+3;//单选框
    /**
     * Set only by the one-argument constructor; the no-argument constructor leaves it 0, which
     * matches no mode.
     */
    private int mDialogModel ;//弹出的对话框类型
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    private LinearLayout mMianLayout;
    private OnDateSelectedLisenter mDateSelectedLisenter; 
    /**
     * Start time in epoch milliseconds; OK overwrites it with the picked date and time.
     */
    private long mDefaultMillisecond;
    
    public interface onMutilISelectedLisenter {
        void onMutilItemSelected(ArrayList<Integer> items);
    }
    
    public interface onSingleSelectedLisenter {
        void onSingleSelected(int selectedItem);
    }
    
    public interface OnDateSelectedLisenter{
    	void onDateSelected(long date);
    }
    
    
    public DataMutilDialog() {
		super();
	}
    
    
    @SuppressLint("ValidFragment")
	public DataMutilDialog(int dialogMode) {
		super();
		this.mDialogModel = dialogMode;
	}


	/**
	 * mSelecteds is sized to the items, and every even index starts checked while odd ones start
	 * unchecked: for 5 items, rows 0, 2 and 4. mutilSelected is created here, so this must run
	 * before a multi-mode view is built.
	 */
	public void setMutilDialogData(String title,ArrayList<String> strings,onMutilISelectedLisenter iSelectedLisenter){
    	this.mTitle = title;
    	mLoadingStrings = strings;
    	mutilISelectedLisenter = iSelectedLisenter;
    	mSelecteds = new boolean[mLoadingStrings.size()];
    	for (int i = 0; i < mLoadingStrings.size(); i++) {
			if(i%2==0){
				mSelecteds[i] = true;
			}else{
				mSelecteds[i] = false;
			}
		}
    	mutilSelected = new ArrayList<Integer>();
    }
    
    /**
     * Every row starts unchecked; setSingleSelected may then mark one.
     */
    public void setSingleDialogData(String title,ArrayList<String> strings,onSingleSelectedLisenter selectedLisenter){
    	mLoadingStrings = strings;
    	this.mTitle  = title;
    	mSelecteds = new boolean[mLoadingStrings.size()];
    	mSingleSelectedLisenter = selectedLisenter;
    	for(int i=0;i<mLoadingStrings.size();i++){
    		mSelecteds[i] = false;
    	}
    }

    public void setDateDialogData(String title,long initDate,OnDateSelectedLisenter dateSelectedLisenter){
    	this.mTitle = title;
    	this.mDateSelectedLisenter = dateSelectedLisenter;
    	this.mDefaultMillisecond = initDate;
    }

    /**
     * Replaces the shared array by reference, so call it before the view is built, because the
     * adapter takes the array only then. Its length must reach the item count, since getView
     * indexes it by position.
     */
    public void setMutilSelcectList(boolean[] isSelecteds){
    	this.mSelecteds = isSelecteds;
    	
    }
    
    /**
     * 设置默认单选
     * @param defaultIndex
     */
    public void setSingleSelected(int defaultIndex){
    	// Must follow setSingleDialogData, which sets the items and the array. An out-of-range
    	// index marks no row but is still kept as the choice sent on OK.
    	mSingleSelectedIndex = defaultIndex;
    	for(int i=0;i<mLoadingStrings.size();i++){
    		if(i==defaultIndex){
    			mSelecteds[i] = true;
    		}
    	}
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Recreated by the system: the mode, items and listeners the caller set are gone, so
			// the dialog closes.
			setShowsDialog(false);
			dismissAllowingStateLoss();
		}
	}
    

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When onCreate has turned off dialog mode there is no dialog, so getDialog() would return
		// null; returning no view keeps the rest of this method from running.
		if (!getShowsDialog()) {
			return null;
		}
		getDialog().setTitle(mTitle);
		View baseView = inflater.inflate(R.layout.base_dialog, null);
		mMianLayout = (LinearLayout) baseView.findViewById(R.id.baseDialogMainLayout);
		View contentView = null;
		
		// mDialogModel must be one of the three constants so that contentView is set before
		// addView.
		switch (mDialogModel) {
		case DIALOG_DATE_MODEL:
			contentView = initDateDialog();
			break;
        case DIALOG_MUTIL_MODEL:
        	contentView = initMutilDialog();
			break;
        	
        case DIALOG_SINGLE_MODEL:
        	contentView = initSingleDialog();
        	break;
		default:
			break;
		}
		mMianLayout.addView(contentView);
		mCancalButton = (Button) baseView.findViewById(R.id.cancel);
		mOkButton = (Button) baseView.findViewById(R.id.dialogOk);
		mCancalButton.setOnClickListener(this);
		mOkButton.setOnClickListener(this);
		return baseView;
	}
	
	public void setDialogTitle(String title){
		getDialog().setTitle(title);
	}
	
	private View initMutilDialog(){
		mListView=(ListView) LayoutInflater.from(getActivity()).inflate(R.layout.data_mutil_dialog, null);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// The selected-index list is rebuilt from mSelecteds each time the view is built, bounded
		// by both the array length and the item count; with the default pattern and 5 items it
		// becomes [0, 2, 4].
		mutilSelected.clear();
		for(int i=0;i<mSelecteds.length && i<mLoadingStrings.size();i++){
			if(mSelecteds[i]){
				mutilSelected.add(i);
			}
		}
		mAdapter = new  MutilAdapter(mLoadingStrings);
		mAdapter.setSelcectList(mSelecteds);
		mAdapter.setModel(DIALOG_MUTIL_MODEL);
		mListView.setAdapter(mAdapter);
		mListView.requestFocus();
		mListView.setOnItemClickListener(this);
		return mListView;
	}
	
	private View initSingleDialog(){
		mListView=(ListView) LayoutInflater.from(getActivity()).inflate(R.layout.data_mutil_dialog, null);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mAdapter = new  MutilAdapter(mLoadingStrings);
		mAdapter.setSelcectList(mSelecteds);
		mAdapter.setModel(DIALOG_SINGLE_MODEL);
		mListView.requestFocus();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		return mListView;
		
	}
	
	private View initDateDialog(){
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.date_dialog, null);  
		mDatePicker = (DatePicker) view.findViewById(R.id.HomeworkDatePicker);
		mTimePicker = (TimePicker) view.findViewById(R.id.HomeworkTimePicker);
		mTimePicker.setIs24HourView(true);
		Calendar horizonCalendar = Calendar.getInstance();
		// The picker starts on the calendar date of mDefaultMillisecond; Calendar months are
		// zero-based, and DatePicker.init takes them the same way.
		horizonCalendar.setTime(new Date(mDefaultMillisecond));
		mDatePicker.init(horizonCalendar.get(Calendar.YEAR), horizonCalendar.get(Calendar.MONTH), horizonCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
			}
		});
		mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute){
			}
		});
		
		return view;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The state of the row's CheckedTextView is what gets stored; in multi mode it is copied
		// into mSelecteds at the clicked index.
		CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(R.id.checkTextView);
		boolean isCheked = checkedTextView.isChecked();
		Log.d("----------------", "-----------"+isCheked);

		// Single mode only records the clicked position.
		if(mDialogModel == DIALOG_SINGLE_MODEL){
			mSingleSelectedIndex =  position;
		}else if(mDialogModel == DIALOG_MUTIL_MODEL){
			for(int i=0;i<mLoadingStrings.size();i++){
				if(i== position){
					mSelecteds[i] = isCheked;
					if(isCheked){
						// An index is added at most once; unchecking a row removes it from
						// the list.
						if(mutilSelected.contains(i)){
							return;
						}else{
							mutilSelected.add(i);
						}
					}else{
						// Removes the value i from the list, not the element at position i.
						mutilSelected.remove(Integer.valueOf(i));
					}
				}
			}
		}
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			dismiss();
			break;
        case R.id.dialogOk:
        	// Each mode hands its result to its own listener, which must have been set by the
        	// matching set...Data call.
        	if(mDialogModel==DIALOG_SINGLE_MODEL){
        		mSingleSelectedLisenter.onSingleSelected(mSingleSelectedIndex);
        	}else if(mDialogModel==DIALOG_DATE_MODEL){
				// The month from DatePicker is zero-based and goes to DateFormatUtils unchanged,
				// together with the 24-hour hour and the minute.
				int date = mDatePicker.getDayOfMonth();
				int month = mDatePicker.getMonth();
				int year = mDatePicker.getYear();
				int hour = mTimePicker.getCurrentHour();
				int minite = mTimePicker.getCurrentMinute();
				
				mDefaultMillisecond = DateFormatUtils.getFormatDate(year, month, date, hour, minite);
        		
        		mDateSelectedLisenter.onDateSelected(mDefaultMillisecond);
        	}else if(mDialogModel == DIALOG_MUTIL_MODEL){
        		// The listener receives mutilSelected itself, in click order: starting from [0,
        		// 2], checking row 1 gives [0, 2, 1].
        		mutilISelectedLisenter.onMutilItemSelected(mutilSelected);
        	}
			dismiss();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Row adapter for both list modes; mModel picks the row layout, and mIsSelecteds is the
	 * dialog's own mSelecteds array.
	 */
	private class MutilAdapter extends BaseAdapter{

		private ArrayList<String> mSArrayList;
		private boolean[] mIsSelecteds;
		private int mModel;//DIALOG_MUTIL_MODEL 多选; DIALOG_SINGLE_MODEL 单选
		
		public MutilAdapter(ArrayList<String> arrayList) {
			mSArrayList = arrayList;
		}
		
		public void setSelcectList(boolean[] isSelecteds){
			mIsSelecteds = isSelecteds;
		}
		
		/**
		 * set the model of adapter
		 * @param model DIALOG_MUTIL_MODEL 表示多选, DIALOG_SINGLE_MODEL 表示单选
		 */
		public void setModel(int model){
			mModel = model;
		}
		
		@Override
		public int getCount() {
			return mSArrayList.size();
		}
		@Override
		public Object getItem(int position) {
			return mSArrayList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused as it is; a new one is inflated from the layout for the
				// current mode.
				if(convertView == null){
					if(mModel == DIALOG_SINGLE_MODEL){
						convertView = LayoutInflater.from(getActivity()).inflate(R.layout.data_single_dialog, null);  
					}else if(mModel == DIALOG_MUTIL_MODEL){
						convertView = LayoutInflater.from(getActivity()).inflate(R.layout.data_mutil_item, null);  
					}
				}
				Log.d("----------------", position+"-----------"+mIsSelecteds[position]);
				CheckedTextView checkedTextView = (CheckedTextView) convertView.findViewById(R.id.checkTextView);
				// The check state comes from the shared array on every bind, so rows scrolled back
				// into view show the latest clicks.
				checkedTextView.setChecked(mIsSelecteds[position]);
				checkedTextView.setText(mSArrayList.get(position));
			return convertView;
		}
		
	}
   
	
}
