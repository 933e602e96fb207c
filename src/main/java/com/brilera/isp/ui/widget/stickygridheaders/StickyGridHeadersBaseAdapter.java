package com.brilera.isp.ui.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * List adapter that also provides the headers of a sticky headers grid: their number, the item
 * count under each header and the header views.
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {

	/**
	 * Number of headers shown in the grid.
	 */
	public abstract int getNumHeaders();

	/**
	 * Number of items that sit under the header with the given index.
	 */
	public abstract int getCountForHeader(int header);

	public abstract View getHeaderView(int position, View convertView, ViewGroup parent);

}
