/*
 * A callback with one boolean argument that a picker calls when its selection changes.
 */
package com.brilera.isp.ui.widget.scroller;

/**
 * 选择器(省市区/学校)选中项改变时的回调
 */
public interface OnSelectingListener {

    void selected(boolean selected);
}
