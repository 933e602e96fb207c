/*
 * Runs the blocking network steps of a re-login and writes what the server returns into local
 * content-provider tables and shared preferences. Each request is started through NetworkConnector
 * with a fresh CountDownLatch, which the request or response object counts down. The caller waits
 * up to 5 or 15 seconds and then reads whatever result that object holds, so every public method
 * blocks its calling thread. The handle of the most recently started request is kept in one shared
 * field, which the cancel and interrupt-check methods act on. The department and group sync
 * methods delete local rows the server no longer lists, then insert or update the rest.
 */
package com.brilera.isp.controller.control;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.controller.dao.DepartmentUserInfo;
import com.brilera.isp.controller.dao.GroupMemberInfo;
import com.brilera.isp.controller.dao.LoginResInfo;
import com.brilera.isp.controller.dao.ViewDepartmentInfo;
import com.brilera.isp.database.DbUtils;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.messages.GroupInfo;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.httpmanager.DepartUserRequest;
import com.brilera.isp.network.httpmanager.DepartmentRequest;
import com.brilera.isp.network.httpmanager.GroupListRequest;
import com.brilera.isp.network.httpmanager.GroupMembersRequest;
import com.brilera.isp.network.loginmanager.LoginAuthRequest;
import com.brilera.isp.network.loginmanager.LoginInfoReponse;
import com.brilera.isp.network.loginmanager.LoginInfoRequest;
import com.brilera.isp.network.loginmanager.QueryLoginRequest;
import com.brilera.isp.util.ISPDbUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 登录入口启动类
 * 
 */
public class ReloginController {

    private static final String TAG = ReloginController.class.getSimpleName();
    /**
     * Context given on the first getInstance call; it is kept for the singleton's lifetime, and
     * contexts passed on later calls are ignored.
     */
    private Context mContext;
    private static ReloginController instance = null;

    private ReloginController(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so that two threads making the first call cannot create two instances; the
     * context argument only matters on that first call.
     */
    public static synchronized ReloginController getInstance(Context context) {
        if (instance == null) {
            instance = new ReloginController(context);
        }
        return instance;
    }

    /**
     * Handle of the latest request only. Every network method overwrites it and nothing clears it
     * when a request ends, so onCancelled and isinterrupt always refer to the request started
     * last.
     */
    private NetworkConnector.WorkerRequestTask workerRequestTask;

    /**
     * 判断是否终止
     * 
     * @return
     */
    public boolean isinterrupt() {
        // With no held task, for example before any request or right after onCancelled dropped it,
        // this reports interrupted.
        if (workerRequestTask == null) {
            return true;
        }
        return workerRequestTask.isInterrupted();
    }

    /**
     * 停止网络请求
     */
    public void onCancelled() {
        // Interrupts the latest task, then drops the reference so that isinterrupt afterwards
        // returns true. Exceptions from interrupt are only printed.
        try {
            if (workerRequestTask != null) {
                workerRequestTask.interrupt();
                workerRequestTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载本地群组的系统部门id
     * 
     * @return
     */
    private Cursor loadSystemGroup() {
        Uri uri = IspDatabaseProvider.Groups.CONTENT_URI;
        String[] projection = new String[]{
                "grid"
        };
        // grtype 1000 marks the system (department) groups. Only grid is projected, so callers
        // read it with getString(0) and must close the cursor.
        String selection = "grtype=1000";
        Cursor cursor = mContext.getContentResolver().query(uri, projection, selection,
                null, null);
        return cursor;
    }

    private ViewDepartmentInfo findDepartmentInfo(String grid,
            ArrayList<ViewDepartmentInfo> groupInfos) {
        String departid;
        for (ViewDepartmentInfo groupInfo : groupInfos) {
            // Local system groups are keyed by "sys" plus the department id, so department id 12
            // matches grid "sys12". This is a linear search that returns null when nothing
            // matches.
            departid = "sys" + groupInfo.getDepartId();
            if (grid.equals(departid)) {
                return groupInfo;
            }
        }
        return null;
    }

    /**
     * 更新系统下组更新
     * 
     * @param s
     */
    private void updateGroups(ArrayList<ViewDepartmentInfo> s) {
        // Deletes local system groups that the server no longer returns. It works on a copy that
        // is cleared in finally, so the caller's list s is left intact for the member sync that
        // follows.
        Cursor cursor = loadSystemGroup();
        ArrayList<ViewDepartmentInfo> groupInfos = new ArrayList<ViewDepartmentInfo>();
        groupInfos.addAll(s);
        try {
            // A null or empty cursor means nothing is deleted.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String grid;
                    ViewDepartmentInfo gInfo;
                    do {
                        grid = cursor.getString(0);
                        gInfo = findDepartmentInfo(grid, groupInfos);
                        if (gInfo == null) {
                            // 此处表示本地有 服务端没有 需要删除群组
                            Uri uri = IspDatabaseProvider.Groups.CONTENT_URI;
                            mContext.getContentResolver().delete(uri,
                                    "grid=?", new String[]{
                                        grid
                                    });

                        }
                    } while (cursor.moveToNext());

                }

            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // The cursor is closed even when a delete throws, because the exception is caught
            // above.
            DbUtils.closeCursor(cursor);
            groupInfos.clear();
        }

    }

    /**
     * 更新部门用户
     * 
     * @param users
     * @param systemgroupid
     */
    private void insertUsers(ArrayList<DepartmentUserInfo> users, String systemgroupid) {
        ContentValues value, values;
        String isp;
        // group_id holds concatenated bracketed group ids such as "[sys3][sys5]". Membership is
        // tested by substring, which is why the brackets are added.
        String currentgrid = "[" + systemgroupid + "]";
        String groupid;
        // Used here as a map from ispid to that friend's current group_id string. Entries are
        // removed as the server list matches them, so what remains afterwards are local friends
        // absent from this department.
        HashMap<String, String> localIds = ISPDbUtils.initLocalIspids(mContext);
        for (DepartmentUserInfo type : users) {
            isp = type.getIspId();
            if (localIds.containsKey(isp)) {
                groupid = localIds.get(isp);
                localIds.remove(isp);
                // Appends the tag only when it is absent. With group_id "[sys3]" and currentgrid
                // "[sys5]" the result is "[sys3][sys5]", and repeated syncs never add it twice.
                if (groupid.indexOf(currentgrid) < 0)
                    groupid += currentgrid;
                value = new ContentValues();
                value.put("group_id", groupid);
                // An existing head image is overwritten only when the server supplies one.
                if (type.getFaceurl() != null)
                    value.put("headimage", type.getFaceurl());
                value.put("nickname", type.getName());
                mContext.getContentResolver().update(IspDatabaseProvider.Friends.CONTENT_URI, value,
                        "ispid=?", new String[]{
                            isp
                        });
            } else {
                // A friend not yet stored is inserted with this department as its only group.
                values = new ContentValues();
                values.put("ispid", isp);
                values.put("bindmobile", type.getMobile());
                values.put("nickname", type.getName());
                values.put("group_id", currentgrid);
                values.put("sex", Integer.valueOf(type.getSex()));
                if (type.getFaceurl() != null)
                    values.put("headimage", type.getFaceurl());
                mContext.getContentResolver().insert(IspDatabaseProvider.Friends.CONTENT_URI, values);
            }
        }
        try {
            // Only leftovers tagged with this department are touched. The tag is stripped from
            // "[sys3][sys5]", leaving "[sys3]", and the row is updated. If "[sys5]" becomes "",
            // the friend belongs to no group and the row is deleted. Leftovers without the tag
            // belong to other groups and are skipped.
            if (localIds.size() > 0) {
                for (Iterator<String> iterator = localIds.keySet().iterator(); iterator
                        .hasNext();) {
                    isp = iterator.next();
                    groupid = localIds.get(isp);
                    if (groupid.indexOf(currentgrid) > -1) {
                        groupid = groupid.replace(currentgrid, "");
                        if ("".equals(groupid)) {
                            mContext.getContentResolver().delete(IspDatabaseProvider.Friends.CONTENT_URI,
                                    "ispid=?", new String[]{
                                        isp
                                    });
                        } else {
                            value = new ContentValues();
                            value.put("group_id", groupid);
                            mContext.getContentResolver().update(IspDatabaseProvider.Friends.CONTENT_URI, value,
                                    "ispid=?", new String[]{
                                        isp
                                    });
                        }
                    }
                }
                localIds.clear();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true once the department request ran without an IOException or InterruptedException,
     * even if no list arrived, and false otherwise. listRequest's params are cleared in finally on
     * every path.
     */
    public boolean getDepartUser(String ispid) {
        NetworkConnector networkConnector = new NetworkConnector();
        CountDownLatch localCountDownLatch = new CountDownLatch(1);
        DepartmentRequest listRequest = new DepartmentRequest(ispid, localCountDownLatch);
        try {
            String urlString = listRequest.getUrl();
            workerRequestTask = networkConnector.makeRequest(urlString,
                    listRequest.toString(), listRequest);
            // 此处需要一个计数器
            localCountDownLatch.await(15L, TimeUnit.SECONDS);
            ArrayList<ViewDepartmentInfo> viewDepartmentInfos = listRequest.getResult();
            if (viewDepartmentInfos != null) {
                // Stale system groups are removed before any department's users are fetched.
                updateGroups(viewDepartmentInfos);
                int count;
                String systemgroupid, departid;
                ArrayList<DepartmentUserInfo> departmentUserInfos;
                DepartUserRequest userinforequest;
                for (ViewDepartmentInfo viewDepartmentInfo : viewDepartmentInfos) {
                    count = viewDepartmentInfo.getCount();
                    // Departments reporting no users get no request, so their existing local
                    // memberships stay as they are.
                    if (count >= 1) {
                        systemgroupid = ISPDbUtils.getDepartmentId(viewDepartmentInfo,
                                mContext);
                        // 更新组的成员
                        departid = viewDepartmentInfo.getDepartId();
                        // A latch counts down only once, so each department request needs its own.
                        CountDownLatch countDownLatch = new CountDownLatch(1);
                        userinforequest = new DepartUserRequest(ispid, departid,
                                countDownLatch);
                        // Overwriting the shared handle lets onCancelled target the department
                        // request now in flight.
                        workerRequestTask = networkConnector.makeRequest(
                                userinforequest.getUrl(), userinforequest.toString(),
                                userinforequest);
                        countDownLatch.await(15L, TimeUnit.SECONDS);
                        departmentUserInfos = userinforequest.getResult();
                        if (departmentUserInfos != null) {
                            // 此处获取到用户对象 需要保存到对应的好友组中
                            insertUsers(departmentUserInfos, systemgroupid);
                            departmentUserInfos.clear();
                        }
                        // Each user request's params are cleared whether or not it returned users.
                        userinforequest.clearParams();
                    }
                }

            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            listRequest.clearParams();
        }
        return false;
    }

    /**
     * 保存服务端返回信息
     * 
     * @param loginResInfo
     * @return
     */
    public String saveServers(LoginResInfo loginResInfo) {
        String uamurl = null;
        SharedPreferences sp = mContext.getSharedPreferences(
                "servershare", 0);
        SharedPreferences.Editor editor = sp.edit();
        ArrayList<LoginResInfo.ServerInfo> serverInfos = loginResInfo.getServers();
        String type, host;
        for (LoginResInfo.ServerInfo serverInfo : serverInfos) {
            type = serverInfo.gettype();
            host = serverInfo.getIp();
            if ("JABBER".equals(type)) {
                // parseInt throws on a non-numeric port. That exception is not caught here, so
                // none of the edits would be committed.
                editor.putInt("port", Integer.parseInt(serverInfo.getPort()));
                editor.putString("resource", serverInfo.getResource());
                editor.putString("domain", serverInfo.getDomain());
            } else if ("ANDROIDPUSH".equals(type)) {
                // tcp://ip@port
                host = "tcp://" + host + "@" + serverInfo.getPort();
            } else if ("UAM".equals(type)) {
                host = "http://" + host.concat(":").concat(serverInfo.getPort())
                        .concat("/ws");
                uamurl = host;
            } else {
                if (!serverInfo.getPort().equals("80")) {
                    host = "http://" + host.concat(":").concat(serverInfo.getPort());
                } else {
                    host = "http://" + host;
                }
            }
            editor.putString(type, host);
        }
        // commit writes synchronously, so the new values are stored before the application clears
        // its URLs on the next line.
        editor.commit();
        // 初始化
        ISPApplication.getInstance().clearUrl();
        return uamurl;
    }

    /**
     * 根据账号获取打开登录入口地址信息
     * 
     * @return
     */
    private QueryLoginRequest getLoginIp(String user) {
        // Returns the request object whatever happens. Callers must check getCode, because a
        // timeout after 5 seconds or a printed exception still returns it.
        NetworkConnector networkConnector = new NetworkConnector();
        CountDownLatch wait = new CountDownLatch(1);
        QueryLoginRequest loginRequest = new QueryLoginRequest("http://login-entry.example:9196", wait);
        try {
            workerRequestTask = networkConnector.makeRequest(loginRequest.getUrl(),
                    loginRequest.toString(), loginRequest);
            wait.await(5L, TimeUnit.SECONDS);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return loginRequest;
    }

    /**
     * Persists the login entry type under "iptype" in "loginshare", writing synchronously.
     */
    private void saveUsertype(String iptype) {
        SharedPreferences spPreferences = mContext.getSharedPreferences("loginshare",
                0);
        spPreferences.edit().putString("iptype", iptype).commit();
    }

    /**
     * 重新登录服务端版本
     * 
     * @param account
     * @param uuid
     */
    public LoginInfoReponse getNewVersion(String account, String uuid) {
        // Returns null when the login entry lookup reports a non-zero code. Otherwise it returns
        // the response object, which may still be empty if the 5-second wait ran out.
        QueryLoginRequest loginRequest = getLoginIp(account);
        LoginInfoReponse response = null;
        int code = loginRequest.getCode();
        if (code == 0) {
            // 获取到登录的地址后再获取登录信息
            String iptype = loginRequest.getIptype();
            // The type is saved before the info request, so it stays stored even if that request
            // fails.
            saveUsertype(iptype);
            NetworkConnector networkConnector = new NetworkConnector();
            CountDownLatch localCountDownLatch = new CountDownLatch(1);
            LoginInfoRequest infoRequest = new LoginInfoRequest(loginRequest.getResult(),
                    iptype, account, uuid, 0, 1, 0, 0);
            // The response object itself is handed to makeRequest as the callback and counts down
            // the latch.
            response = new LoginInfoReponse(localCountDownLatch);
            try {
                workerRequestTask = networkConnector.makeRequest(infoRequest.getUrl(),
                        infoRequest.toString(), response);
                // 此处需要一个计数器
                localCountDownLatch.await(5L,
                        TimeUnit.SECONDS);
            } catch (Exception e) {
                // 异常忽略
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * 认证接口
     * 
     * @param loginurl
     * @param account
     * @param code
     * @return
     */

    public int auth(String loginurl, String account, String code) {
        // -1 is returned when any exception occurs. Otherwise the result is whatever code the
        // request holds after up to 15 seconds.
        int result = -1;
        try {
            NetworkConnector networkConnector = new NetworkConnector();
            CountDownLatch localCountDownLatch = new CountDownLatch(1);
            LoginAuthRequest request = new LoginAuthRequest(account, code, localCountDownLatch);
            workerRequestTask = networkConnector.makeRequest(request.getUrl(),
                    request.toString(), request);
            localCountDownLatch.await(15L, TimeUnit.SECONDS);
            result = request.getCode();
        } catch (Exception e) {
            // 异常忽略
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取群组列表及群成员
     * 
     * @param jid
     * @return
     */
    public boolean getGroupList(String jid) {
        // Unlike getDepartUser, this returns false when the group list is null, for example after
        // the wait times out. It returns true once all groups are processed.
        NetworkConnector networkConnector = new NetworkConnector();
        CountDownLatch localCountDownLatch = new CountDownLatch(1);
        GroupListRequest listRequest = new GroupListRequest(jid, "0", localCountDownLatch);
        try {
            workerRequestTask = networkConnector.makeRequest(listRequest.getUrl(),
                    listRequest.toString(), listRequest);
            // 此处需要一个计数器
            localCountDownLatch.await(15L, TimeUnit.SECONDS);
            ArrayList<GroupInfo> result = listRequest.getResult();
            if (result != null) {
                // 删掉已移除的群组
                updateNorGroups(result);
                // 逐个请求群成员
                for (GroupInfo info : result) {
                    CountDownLatch countDownLatch = new CountDownLatch(1);
                    GroupMembersRequest grMembersRequest = new GroupMembersRequest(
                            info.getGrid(), info.getGrtype(), countDownLatch);
                    // The local group key under which this group's member rows are stored and
                    // deleted.
                    String group_id = ISPDbUtils.getGroupId(info, mContext);
                    workerRequestTask = networkConnector.makeRequest(
                            grMembersRequest.getUrl(), grMembersRequest.toString(),
                            grMembersRequest);
                    countDownLatch.await(15L,
                            TimeUnit.SECONDS);
                    ArrayList<GroupMemberInfo> mresult = grMembersRequest.getResult();
                    if (mresult != null) {
                        // 建立群组成员id 的队列
                        ArrayList<String> currentgroupids = ISPDbUtils.loadGroupIds(
                                mContext, group_id);
                        String id;
                        for (GroupMemberInfo groupMemberInfo : mresult) {
                            id = groupMemberInfo.getMemberid();
                            if (currentgroupids.contains(id)) {
                                currentgroupids.remove(id);
                                // 更新版本信息
                                updateUserInfoVersion(id,
                                        groupMemberInfo.getVersion());
                            }
                            // Called for every server member, whether it is new or already stored.
                            ISPDbUtils.insertGroupMember(mContext, groupMemberInfo,
                                    group_id);
                        }
                        // 剩下的就是要移除的部分
                        if (currentgroupids.size() > 0) {
                            for (Iterator<String> deleteit = currentgroupids
                                    .iterator(); deleteit.hasNext();) {
                                String isp = deleteit.next();
                                mContext.getContentResolver().delete(
                                        IspDatabaseProvider.Members.CONTENT_URI, "memid=? AND group_id=?",
                                        new String[]{
                                            isp, group_id
                                        });
                            }
                            currentgroupids.clear();
                        }
                    }
                }

                if (result != null)
                    result.clear();
            } else {
                return false;
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            listRequest.clearParams();
        }
        return false;
    }

    /**
     * 更新用户的版本号
     * 
     * @param ispid 用户ispid
     * @param version 用户的版本号
     */
    private void updateUserInfoVersion(String ispid, String version) {
        // 如果有改变 则更新用户信息表中的用户版本信息
        Cursor cursor;
        // Marks a user's stored info as outdated by setting uversion to -1 when the server version
        // differs. A stored 3 with server "4" becomes -1; a stored -1 stays unchanged; a user with
        // no row is ignored. A non-numeric version is caught and printed, and the cursor is closed
        // afterwards in every case.
        Uri uri = IspDatabaseProvider.UserInfos.CONTENT_URI;
        String[] projection_fu = new String[]{
                "uversion"
        };
        String selection = "ispid=?";
        String[] selectionArgs = new String[]{
                ispid
        };
        cursor = mContext.getContentResolver().query(uri, projection_fu, selection,
                selectionArgs, null);
        ContentValues values;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    // 判断是否相等
                    int uverson = cursor.getInt(0);
                    int newVersion = Integer.parseInt(version);
                    if (newVersion != uverson) {
                        // 需要更新版本
                        if (uverson > -1) {
                            // 改成-1
                            values = new ContentValues();
                            values.put("uversion", Integer.valueOf(-1));
                            mContext.getContentResolver().update(IspDatabaseProvider.UserInfos.CONTENT_URI,
                                    values, selection, selectionArgs);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        DbUtils.closeCursor(cursor);

    }

    /**
     * 在服务端返回的群组中查找grid对应的群组
     * 
     * @param grid
     * @param groupInfos
     * @return
     */
    private GroupInfo findGroupInfo(String grid, ArrayList<GroupInfo> groupInfos) {
        for (GroupInfo groupInfo : groupInfos) {
            // Exact grid comparison; returns null when the server list lacks the grid.
            if (grid.equals(groupInfo.getGrid()))
                return groupInfo;
        }
        return null;
    }

    /**
     * 加载本地群组
     * 
     * @return
     */
    private Cursor loadLocalGroup() {
        Uri uri = IspDatabaseProvider.Groups.CONTENT_URI;
        String[] projection = new String[]{
                "grid", "grversion"
        };
        // grtype below 1000 selects ordinary groups only. This keeps this reconciliation and the
        // system-group one from deleting each other's rows. Only grid, column 0, is read.
        String selection = "grtype<1000";
        Cursor cursor = mContext.getContentResolver().query(uri, projection, selection,
                null, null);
        return cursor;
    }

    /**
     * 删除非系统组已被移除的组
     * 
     * @param s 从服务端获取的组
     */
    private void updateNorGroups(ArrayList<GroupInfo> s) {
        // Mirrors updateGroups for ordinary groups. It deletes each local grid that the server did
        // not return, and works on a copy so the caller can still loop over s for the member sync.
        Cursor cursor = loadLocalGroup();
        ArrayList<GroupInfo> groupInfos = new ArrayList<GroupInfo>();
        groupInfos.addAll(s);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String grid;
                    GroupInfo gInfo;
                    do {
                        grid = cursor.getString(0);
                        gInfo = findGroupInfo(grid, groupInfos);
                        if (gInfo == null) {
                            // 此处表示本地有 服务端没有 需要删除群组
                            Uri uri = IspDatabaseProvider.Groups.CONTENT_URI;
                            mContext.getContentResolver().delete(uri,
                                    "grid=?", new String[]{
                                        grid
                                    });

                        }
                    } while (cursor.moveToNext());

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeCursor(cursor);
            groupInfos.clear();

        }
    }

}
