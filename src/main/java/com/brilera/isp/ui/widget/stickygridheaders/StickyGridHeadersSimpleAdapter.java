package com.brilera.isp.ui.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * List adapter that also provides, per item position, the id of its header and the header view.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

	/**
	 * Id of the header that the item at this position belongs to. Items that return the same id
	 * are grouped under one header.
	 */
	public abstract long getHeaderId(int position);

	public abstract View getHeaderView(int position, View convertView, ViewGroup parent);

}
