package com.brilera.isp.ui.widget;

/**
 * Supplies a title for each position of an indicator.
 */
public interface TitleProvider {

	/**
	 * Returns the title of the item at position.
	 * 
	 * @param position
	 *            The position in the fragment list.
	 * @return Title of the item.
	 */
	public String getTitle(int position);

}
