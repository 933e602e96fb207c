/*
 * Serializable record of one app with public fields. It prints itself as text and matches other
 * entries by appid alone.
 */
package com.brilera.isp.controller.dao;

import java.io.Serializable;

public class OtherApp implements Serializable {
    public String title;
    public int appid;
    public String packagelink;
    public String iconname;

    @Override
    public String toString() {
        return "App{" +
                "title='" + title + '\'' +
                ", appid=" + appid +
                ", packagelink='" + packagelink + '\'' +
                '}';
    }

    /**
     * Only appid is compared, so entries with different titles or links still match. Null never
     * matches.
     */
    public boolean equals(OtherApp info2) {
        if (info2 == null) {
            return false;
        }

        return info2.appid == this.appid;
    }
}
