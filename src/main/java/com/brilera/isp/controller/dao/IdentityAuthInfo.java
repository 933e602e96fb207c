/*
 * Groups one identity record. It holds a personal-details section and four separate section
 * objects for student registration, guardian, teaching and office data. Flat fields carry business
 * type, audit status, identity, card and mobile binding. The section objects are held by reference
 * and stay null until their setter runs, so callers must check them before reading into them. Int
 * fields default to 0 and modifykeys to "n". Every accessor is a plain getter or setter with no
 * validation.
 */
package com.brilera.isp.controller.dao;

import com.brilera.isp.controller.dao.identity.Guarderinfo;
import com.brilera.isp.controller.dao.identity.IdentityUserInfo;
import com.brilera.isp.controller.dao.identity.Officeinfo;
import com.brilera.isp.controller.dao.identity.StudentregInfo;
import com.brilera.isp.controller.dao.identity.Teachinginfo;

public class IdentityAuthInfo {
    /**
     * Starts as "n" rather than null, so a freshly built record already carries a value for this
     * flag before any setter runs.
     */
    private String modifykeys = "n";
    private IdentityUserInfo userInfo;
    private StudentregInfo studentregInfo;
    private Guarderinfo guarderinfo;
    private Teachinginfo teachinginfo;
    private Officeinfo officeinfo;
    private String businesstype;
    /**
     * The int fields auditstatus, useridentity and cardstatus start at 0 when unset. A caller
     * reading them cannot tell an unset value from an explicit 0.
     */
    private int auditstatus;
    private String modedoc;
    private int useridentity;
    private int cardstatus;
    private String cardno;
    private String bindmobile;
    private String backreason;


    public String getModifykeys() {
        return modifykeys;
    }

    public void setModifykeys(String modifykeys) {
        this.modifykeys = modifykeys;
    }

    public String getBackreason() {
        return backreason;
    }

    public void setBackreason(String backreason) {
        this.backreason = backreason;
    }

    public String getBusinesstype() {
        return businesstype;
    }

    public void setBusinesstype(String businesstype) {
        this.businesstype = businesstype;
    }

    public int getAuditstatus() {
        return auditstatus;
    }

    public void setAuditstatus(int auditstatus) {
        this.auditstatus = auditstatus;
    }

    public String getModedoc() {
        return modedoc;
    }

    public void setModedoc(String modedoc) {
        this.modedoc = modedoc;
    }

    public int getUseridentity() {
        return useridentity;
    }

    public void setUseridentity(int useridentity) {
        this.useridentity = useridentity;
    }

    public int getCardstatus() {
        return cardstatus;
    }

    public void setCardstatus(int cardstatus) {
        this.cardstatus = cardstatus;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getBindmobile() {
        return bindmobile;
    }

    public void setBindmobile(String bindmobile) {
        this.bindmobile = bindmobile;
    }

    public IdentityUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(IdentityUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public StudentregInfo getStudentregInfo() {
        return studentregInfo;
    }

    public void setStudentregInfo(StudentregInfo studentregInfo) {
        this.studentregInfo = studentregInfo;
    }

    public Guarderinfo getGuarderinfo() {
        return guarderinfo;
    }

    public void setGuarderinfo(Guarderinfo guarderinfo) {
        this.guarderinfo = guarderinfo;
    }


    public Teachinginfo getTeachinginfo() {
        return teachinginfo;
    }

    public void setTeachinginfo(Teachinginfo teachinginfo) {
        this.teachinginfo = teachinginfo;
    }

    public Officeinfo getOfficeinfo() {
        return officeinfo;
    }

    public void setOfficeinfo(Officeinfo officeinfo) {
        this.officeinfo = officeinfo;
    }
    
}
