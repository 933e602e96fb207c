/*
 * Holds the outcome of an assertion query: the response code and message and, on success, the
 * identity ids plus extra attributes. setOther keeps the raw attribute text and parses it into the
 * map that getOther returns directly.
 */
package com.ralsarex.uam.jslt.api.obj;

import com.ralsarex.uam.jslt.protocol.UAPException;

import java.util.HashMap;
import java.util.Map;

public class Assert {

    private static final String SPLITSTR = ",";
    private static final String VALUESPLIT = "=";

    private String ispId;
    private String appId;
    private String appUid;

    private String respCode;
    private String respMsg;
    private String otherStr = "";
    /**
     * Only setOther fills this map, and it never clears it, so a second call merges its entries
     * into those of the first.
     */
    private Map<String, String> others = new HashMap<String, String>();

    public String getIspId() {
        return ispId;
    }

    public void setIspId(String ispId) {
        this.ispId = ispId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppUid() {
        return appUid;
    }

    public void setAppUid(String appUid) {
        this.appUid = appUid;
    }

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getRespMsg() {
        return respMsg;
    }

    public void setRespMsg(String respMsg) {
        this.respMsg = respMsg;
    }

    public void setOther(String s) throws UAPException {
        // The raw text is stored before parsing, so getOtherString returns it even when parsing
        // fails.
        this.otherStr = s;
        if (s != null && !"".equals(s)) {
            try {
                String[] strs = s.split(SPLITSTR);
                for (String str : strs) {
                    if (str != null && !"".equals(str)) {
                        // Each non-empty comma-separated piece must split into exactly two parts:
                        // "k = v" gives key "k" and value "v", while "k=" or "a=b=c" throws; a
                        // repeated key keeps the last value.
                        String[] ss = str.split(VALUESPLIT);
                        if (ss.length != 2) {
                            throw new UAPException("parser others string error:" + str);
                        } else {
                            String k = ss[0].trim();
                            String v = ss[1].trim();
                            others.put(k, v);
                        }
                    }
                }
            } catch (Exception e) {
                throw new UAPException(e.getMessage(), e);
            }
        }
    }

    public Map<String, String> getOther() {
        return this.others;
    }

    public String getOtherString() {
        return otherStr;
    }

}
