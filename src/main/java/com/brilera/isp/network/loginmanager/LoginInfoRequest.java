/*
 * Builds the XML body of a login-info request of type m1_get_logininfo and supplies its address.
 * The constructor stores the server base and passes every other argument to init. init fills a
 * message node and attaches it to the inherited params tree. The optional updateinfo and devinfo
 * blocks appear only when their flags are 0. No reply is parsed here, so getResult has nothing to
 * return beyond null.
 */
package com.brilera.isp.network.loginmanager;

import android.os.Build;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.demo.ISPPushService;
import com.brilera.isp.network.IspHttpParams;
import com.brilera.isp.network.XmlNode;

/**
 * 获得登陆信息的请求
 */
public class LoginInfoRequest extends IspHttpParams<Object> {

    private final static String TAG = LoginInfoRequest.class.getSimpleName();
    public final static String URL_PLUS = "/plugins/login/logininfo";
    private XmlNode messageNode;
    private String serverString;

    public LoginInfoRequest(String server, String iptype, String account, String uuid,
            int isserver, int isupdate, int isbss, int isreportdev) {
        super();

        // Kept only for getUrl, which appends URL_PLUS directly, so a server string ending in a
        // slash yields a doubled slash in the path.
        serverString = server;
        messageNode = new XmlNode("message");
        init(iptype, account, uuid, isserver, isupdate, isbss, isreportdev);
    }

    private void init(String iptype, String account, String uuid, int isserver, int isupdate,
            int isbss, int isreportdev) {
        setId();
        setType("m1_get_logininfo");
        setVersion();
        messageNode.addChild(new XmlNode("devtype", "1"));
        messageNode.addChild(new XmlNode("account", account));
        messageNode.addChild(new XmlNode("isserver", String.valueOf(isserver)));
        messageNode.addChild(new XmlNode("isupdate", String.valueOf(isupdate)));
        // Only a flag of 0 adds client details; any other value leaves the whole updateinfo block
        // out of the message.
        if (isupdate == 0) {
            XmlNode updateinfo = new XmlNode("updateinfo");
            updateinfo.addChild(new XmlNode("devversion", "0"));
            updateinfo.addChild(new XmlNode("os", "Android"));
            String version = Build.VERSION.RELEASE;
            // 只保留前三位，如 "4.4"；短版本号（如 "10"）原样使用
            if (version.length() > 3) {
                version = version.substring(0, 3);
            }
            updateinfo.addChild(new XmlNode("osversion", version));
            updateinfo.addChild(new XmlNode("clientver", ISPApplication.getInstance()
                    .getVersionName()));
            messageNode.addChild(updateinfo);
        }
        messageNode.addChild(new XmlNode("isbss", String.valueOf(isbss)));
        messageNode.addChild(new XmlNode("isreportdev", String.valueOf(isreportdev)));
        // As with isupdate, only 0 adds devinfo; its devid is the push client id followed by a
        // trailing slash.
        if (isreportdev == 0) {
            XmlNode devinfo = new XmlNode("devinfo");
            devinfo.addChild(new XmlNode("dversion", ISPApplication.getInstance().getVersionName()));
            devinfo.addChild(new XmlNode("devid", ISPPushService.MQTT_CLIENT_ID+"/"));
            messageNode.addChild(devinfo);
        }
        messageNode.addChild(new XmlNode("iptype", iptype));

        // The message node is attached after all its children are added, and the child elements
        // keep the order of the calls above.
        params.addChild(messageNode);
    }

    @Override
    public Object getResult() {
        return null;
    }

    @Override
    public String getUrl() {
        return serverString + URL_PLUS;
    }
}
