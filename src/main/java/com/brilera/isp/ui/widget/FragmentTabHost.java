/*
 * Switches fragment-backed tabs. addTab puts each TabSpec's indicator into the tab widget, with a
 * click handler that selects the tab by index. setCurrentTab detaches the shown fragment, adds or
 * reattaches the chosen one, updates indicator selection and notifies the listener. setup must run
 * before any addTab, since both rely on the widget and manager it stores.
 */
package com.brilera.isp.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 以 Fragment 为内容的标签页：标签栏为 id 为 android.R.id.tabs 的 FragmentTabWidget，
 * 内容放在 id 为 android.R.id.tabcontent 的容器中。每个标签的 Fragment 只创建一次，切换时 attach/detach。
 */
public class FragmentTabHost extends LinearLayout {

	public interface OnTabChangeListener {
		void onTabChanged(String tabId);
	}

	public class TabSpec {
		private final String tag;
		private View indicator;
		private String fragmentname;
		private Bundle args;
		/**
		 * Null until the tab is first selected; kept so later selections reattach the same
		 * instance.
		 */
		private Fragment fragment;

		private TabSpec(String tag) {
			this.tag = tag;
		}

		public TabSpec setIndicator(View view) {
			indicator = view;
			return this;
		}

		/**
		 * @param fragmentname Fragment 类名
		 * @param args Fragment 参数
		 */
		public TabSpec setContent(String fragmentname, Bundle args) {
			this.fragmentname = fragmentname;
			this.args = args;
			return this;
		}

		public String getTag() {
			return tag;
		}
	}

	private final ArrayList<TabSpec> tabs = new ArrayList<TabSpec>();
	private FragmentManager fragmentManager;
	private FragmentTabWidget tabWidget;
	private OnTabChangeListener onTabChangeListener;
	/**
	 * -1 means no tab is selected; clearAllTabs sets it back to -1.
	 */
	private int currentTab = -1;

	public FragmentTabHost(Context context) {
		this(context, null);
	}

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setup(FragmentManager manager) {
		fragmentManager = manager;
		// The widget must already be a child of this layout when setup runs.
		tabWidget = (FragmentTabWidget) findViewById(android.R.id.tabs);
	}

	public FragmentTabWidget getTabWidget() {
		return tabWidget;
	}

	public void setOnTabChangedListener(OnTabChangeListener l) {
		onTabChangeListener = l;
	}

	public TabSpec newTabSpec(String tag) {
		return new TabSpec(tag);
	}

	/**
	 * 添加标签；第一个标签添加后即显示
	 */
	public void addTab(TabSpec spec) {
		// Captured before the add, so it equals this tab's position in tabs.
		final int index = tabs.size();
		tabs.add(spec);
		// Zero width with weight 1 gives each indicator an equal share when the widget lays them
		// out in a row.
		tabWidget.addView(spec.indicator, new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1));
		spec.indicator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentTab(index);
			}
		});
		// This also fires the change listener, so set the listener before the first addTab to
		// receive that call.
		if (currentTab < 0) {
			setCurrentTab(0);
		}
	}

	/**
	 * 移除所有标签及其 Fragment
	 */
	public void clearAllTabs() {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		for (TabSpec spec : tabs) {
			if (spec.fragment != null) {
				ft.remove(spec.fragment);
			}
		}
		ft.commitAllowingStateLoss();
		// Runs the removals now, before the specs and indicators are dropped.
		fragmentManager.executePendingTransactions();
		tabs.clear();
		tabWidget.removeAllViews();
		currentTab = -1;
	}

	public int getCurrentTab() {
		return currentTab;
	}

	public String getCurrentTabTag() {
		return currentTab < 0 ? null : tabs.get(currentTab).tag;
	}

	public void setCurrentTab(int index) {
		// Reselecting the current tab or passing an out-of-range index does nothing and fires no
		// listener.
		if (index == currentTab || index < 0 || index >= tabs.size()) {
			return;
		}
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if (currentTab >= 0 && tabs.get(currentTab).fragment != null) {
			ft.detach(tabs.get(currentTab).fragment);
		}
		TabSpec spec = tabs.get(index);
		if (spec.fragment == null) {
			spec.fragment = Fragment.instantiate(getContext(), spec.fragmentname, spec.args);
			ft.add(android.R.id.tabcontent, spec.fragment, spec.tag);
		} else {
			ft.attach(spec.fragment);
		}
		// Allows a switch after state is saved, at the cost of this change being missing from that
		// saved state.
		ft.commitAllowingStateLoss();
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).indicator.setSelected(i == index);
		}
		currentTab = index;
		if (onTabChangeListener != null) {
			onTabChangeListener.onTabChanged(spec.tag);
		}
	}

}
