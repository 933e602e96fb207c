/*
 * A serializable holder for one picked image path, so a list of them can travel as an Intent
 * extra.
 */
package com.brilera.isp.ui.widget.photopick;

import java.io.Serializable;

/**
 * PhotoPickActivity 选中的一张图片；path 为 "file://" 开头的本地地址
 */
public class ImageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String path;

    public ImageInfo(String path) {
        this.path = path;
    }
}
