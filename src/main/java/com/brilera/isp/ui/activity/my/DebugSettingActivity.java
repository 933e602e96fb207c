/*
 * A debug screen that picks the server environment from a fixed list of five. The list shows one
 * checkbox per entry, driven by the isSettings array, in which only one entry is true. A tap
 * stores the chosen index in shared settings, switches BuildConfiguration to that index, and shows
 * the resulting host URLs in a text view.
 */
package com.brilera.isp.ui.activity.my;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.utils.BuildConfiguration;
import com.brilera.isp.utils.ShareUtils;

public class DebugSettingActivity extends CommonBaseActivity {

	/**
	 * The order matters: each array index is the environment number passed to
	 * BuildConfiguration.switchEnvironment and stored as environmentValue.
	 */
	private String[] debugString = { "开发环境", "测试环境", "预发布环境", "回归测试环境", "生产环境"};
	private TextView mTextView;
	private ListView mDebugList;
	/**
	 * Checked state per list row, with the same length and order as debugString.
	 */
	private boolean[] isSettings;
	private DebugAdapter mDebugAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowTopActionBar(true);
		setIsChecked(false);
		super.onCreate(savedInstanceState);
		setActionBarTitle("环境设置");
	}

	@Override
	protected void initViews() {
		isSettings = new boolean[(debugString.length)];
		// BuildConfiguration.environmentType must be within 0 to 4, or this index goes out of
		// bounds.
		isSettings[BuildConfiguration.environmentType] = true;
		mDebugList = (ListView) findViewById(R.id.debugList);
		mTextView = (TextView) findViewById(R.id.debugConfirgText);
		mDebugAdapter = new DebugAdapter();
		mDebugList.setAdapter(mDebugAdapter);
		mDebugList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Exactly one row stays checked. For example, tapping position 2 gives false,
				// false, true, false, false.
				for (int i = 0; i < isSettings.length; i++) {
					isSettings[i] = position == i ? true : false;
				}
				// The position is saved as "environmentValue" before switching, and
				// notifyDataSetChanged redraws the checkboxes.
				ShareUtils.getInstance().setIntSetting(DebugSettingActivity.this, "environmentValue", position);
				mDebugAdapter.notifyDataSetChanged();

				switch (position) {
				case 0:
					BuildConfiguration.switchEnvironment(0);
					break;
				case 1:
					BuildConfiguration.switchEnvironment(1);
					break;
				case 2:
					BuildConfiguration.switchEnvironment(2);
					break;
				case 3:
					BuildConfiguration.switchEnvironment(3);
					break;
				case 4:
					BuildConfiguration.switchEnvironment(4);
					break;
				default:
					break;
				}

				// The URLs are read after switchEnvironment, so the text shows the newly chosen
				// environment.
				StringBuffer mStringBuffer = new StringBuffer();
				mStringBuffer.append("HOST_URL:\n").append(BuildConfiguration.HOST_URL).append("\n\n");
				mStringBuffer.append("HOST_IMG_URL:\n").append(BuildConfiguration.HOST_IMG_URL).append("\n\n");
				mStringBuffer.append("H5_PASSPORT_URL:\n").append(BuildConfiguration.H5_PASSPORT_URL).append("\n\n");
				mStringBuffer.append("H5_MAIN_URL:\n").append(BuildConfiguration.H5_MAIN_URL).append("\n\n");
				mStringBuffer.append("HTTP_SUBJECT_ICON:\n").append(BuildConfiguration.HOST_IMG_URL_SUBJECT).append("\n\n");
				mTextView.setText(mStringBuffer.toString());
			}
		});
		// Shows the current environment's URLs when the screen opens, before any tap.
		StringBuffer mStringBuffer = new StringBuffer();
		mStringBuffer.append("HOST_URL:\n").append(BuildConfiguration.HOST_URL).append("\n\n");
		mStringBuffer.append("HOST_IMG_URL:\n").append(BuildConfiguration.HOST_IMG_URL).append("\n\n");
		mStringBuffer.append("H5_PASSPORT_URL:\n").append(BuildConfiguration.H5_PASSPORT_URL).append("\n\n");
		mStringBuffer.append("H5_MAIN_URL:\n").append(BuildConfiguration.H5_MAIN_URL).append("\n\n");
		mStringBuffer.append("HTTP_SUBJECT_ICON:\n").append(BuildConfiguration.HOST_IMG_URL_SUBJECT).append("\n\n");
		mTextView.setText(mStringBuffer.toString());
	}

	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	protected int layoutId() {
		return R.layout.layout_debug_setting;
	}

	@Override
	public void onClick(View v) {

	}

	private class DebugAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return debugString.length;
		}

		@Override
		public Object getItem(int position) {
			return debugString[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// 没有缓存
				convertView = getLayoutInflater().inflate(R.layout.layout_debug_setting_item, null);
			}
			// A new holder is made on every call, so each row's view lookups run again even when
			// convertView is reused.
			holder = new ViewHolder(convertView);
			// The checkbox state comes only from isSettings, so tapping the checkbox itself does
			// not change the choice; only a row click does.
			holder.checkBox.setChecked(isSettings[position]);
			holder.checkBox.setText(debugString[position]);
			return convertView;
		}

		private class ViewHolder {
			CheckBox checkBox;
			TextView debugText;

			ViewHolder(View convertView) {
				checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				debugText = (TextView) convertView.findViewById(R.id.debugConfirgText);
			}
		}
	}
}
