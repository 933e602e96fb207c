/*
 * Keeps one shared instance that queries and submits a user's identity-verification data over the
 * network, blocking the caller for up to 15 seconds per request. doQuery stores the fetched data
 * and code in the instance, where getIdentityAuthInfo and doSubmit pick them up, so a successful
 * doQuery has to come before doSubmit.
 */
package com.brilera.isp.controller.control;

import com.brilera.isp.controller.dao.IdentityAuthInfo;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.identity.QueryIdentityinfoRequest;
import com.brilera.isp.network.identity.SubmitAuthinfoRequest;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class QueryIdentityController {
    private static final String TAG = QueryIdentityController.class.getSimpleName();
    /**资料提交时所需的资料信息*/
    private IdentityAuthInfo authInfo;
    private static QueryIdentityController instance;
    /**
     * Stays -1 until a doQuery completes without an exception; after that it holds whatever code
     * the request reported.
     */
    private int code = -1;

    private QueryIdentityController() {
    }

    /**
     * Double-checked locking creates the instance once; later calls return it without taking the
     * lock.
     */
    public static QueryIdentityController getInstance() {
        if (instance == null) {
            synchronized (QueryIdentityController.class){
                if (instance == null) {
                    instance = new QueryIdentityController();
                }
            }
        }
        return instance;
    }


    public IdentityAuthInfo getIdentityAuthInfo() {
        return authInfo;
    }

    public int getCode() {
        return code;
    }

    /**
     * 查询个人信息
     * @param userid 用户账号
     * @param identity 用户身份
     * @return 查询到的资料，失败时为null
     */
    public IdentityAuthInfo doQuery(String userid, String identity) {

        NetworkConnector networkConnector = new NetworkConnector();

        // 创建等待队列
        CountDownLatch localCountDownLatch = new CountDownLatch(1);

        QueryIdentityinfoRequest request = new QueryIdentityinfoRequest(userid, identity,
                localCountDownLatch);
        try {
            networkConnector.makeRequest(request.getUrl(), request.toString(), request);
            // 等待
            localCountDownLatch.await(15, TimeUnit.SECONDS);

            // Both fields are overwritten after the wait, with a null result if the request
            // produced none; an exception before this point keeps the previous values and returns
            // null.
            this.authInfo = request.getResult();
            this.code = request.getCode();
            return this.authInfo;

        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 提交个人信息
     * @param businesstype 业务类型
     * @return 提交结果，异常时为-1
     */
    public int doSubmit(String businesstype) {
        NetworkConnector networkConnector = new NetworkConnector();
        // 创建等待队列
        CountDownLatch localCountDownLatch = new CountDownLatch(1);
        // Needs authInfo from an earlier successful doQuery; the business type is written into
        // that shared object before it is sent.
        authInfo.setBusinesstype(businesstype);
        SubmitAuthinfoRequest request = new SubmitAuthinfoRequest(authInfo,localCountDownLatch);
        try {
            networkConnector.makeRequest(request.getUrl(), request.toString(), request);
            // 等待
            localCountDownLatch.await(15, TimeUnit.SECONDS);
            // Returns the request's result after the wait of up to 15 seconds; any exception from
            // the request or the wait yields -1.
            return request.getResult();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
