/*
 * Keeps an in-memory, insertion-ordered map of the user's groups, keyed by the id part of each
 * group JID, and writes changes back to the local database as tasks on the application's shared
 * executor. loadAllOrgs starts a thread that, while holding this manager's lock, either requests
 * the group list from the server or reads groups from the database once. The database path then
 * waits for UserInfoManager to load its user cache and attaches cached UserInfo objects to each
 * group's member and admin lists, using the id strings stored on the group. Per-group requests
 * fill details and member lists only for groups already in the map. logout empties the map and the
 * loaded flag, so the next non-server load reads the database again.
 */
package com.brilera.isp.manager.data;

import android.content.Context;

import com.android.volley.VolleyError;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.db.entity.DBHelper;
import com.brilera.isp.db.entity.GroupInfo;
import com.brilera.isp.db.entity.UserInfo;
import com.brilera.isp.entity.GetGroupInfoResponseEntity;
import com.brilera.isp.entity.GetGroupUserListResponseEntity;
import com.brilera.isp.entity.GroupTalkResponseEntity;
import com.brilera.isp.entity.GroupTalkResponseEntity.ModelEntity.GroupsEntity;
import com.brilera.isp.manager.http.BaseNetworkLoadedListener;
import com.brilera.isp.manager.http.ContactHttpManager;
import com.brilera.isp.manager.http.IMHttpManager;
import com.brilera.isp.util.Logger;
import com.brilera.isp.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;

/**
 * 群组管理类
 */
public class GroupManager {

	/**
	 * Role value a member must carry in the group user list reply to be added as an admin as well
	 * as a member.
	 */
	public final static String ADMIN = "admin";
	private static final String TAG = GroupManager.class.getSimpleName();
	private static GroupManager instance = null;

	/**
	 * Set once database rows are in the map, so later non-server loads skip the database read; a
	 * server load does not set it, and logout clears it.
	 */
	private boolean allOrgsLoaded = false;
	/**
	 * Keys are the group id without the "@" suffix. The synchronized wrapper guards single calls,
	 * but iterating needs a block synchronized on this map, as getContactList and the
	 * member-attaching callback do. Insertion order is kept, so listings follow database or server
	 * order.
	 */
	private Map<String, GroupInfo> allOrgs = Collections
			.synchronizedMap(new LinkedHashMap<String, GroupInfo>());

	/**
	 * Set true when a load starts and set false only on paths that then invoke a non-null
	 * callback.
	 */
	private boolean isLoading = false;

	private ExecutorService executorService;

	public boolean isLoading() {
		return isLoading;
	}

	private Context mContext;

	private GroupManager(Context context) {
		executorService = RRTApplication.getInstance().getExecutorService();
		// The application context is kept so the long-lived singleton does not hold on to an
		// activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * Double-checked creation: only the context of the first call is used; later contexts are
	 * ignored.
	 */
	public static GroupManager getInstance(Context context) {
		if (instance == null) {
			synchronized (GroupManager.class) {
				if (instance == null) {
					instance = new GroupManager(context);
				}
			}
		}
		return instance;
	}

	public List<GroupInfo> getGroupList() {
		// Returns a snapshot list; later map changes do not affect it, though the GroupInfo
		// objects are shared.
		return new ArrayList<GroupInfo>(allOrgs.values());
	}

	/**
	 * Sorts the given list in place and returns it; groups with a null id come first. Example: ids
	 * null, 3, 1 give null, 1, 3 (3 against 1: 3 < 1 is false, then they differ, so 1).
	 */
	private List<GroupInfo> sort(List<GroupInfo> groupList) {
		Collections.sort(groupList, new Comparator<GroupInfo>() {

			@Override
			public int compare(GroupInfo lhs, GroupInfo rhs) {
				int compare = 0;
				if (lhs.getId() != null || rhs.getId() != null) {
					if (lhs.getId() == null && rhs.getId() != null) {
						compare = -1;
					} else if (lhs.getId() != null && rhs.getId() == null) {
						compare = 1;
					} else if (lhs.getId() < rhs.getId()) {
						compare = -1;
					} else if (lhs.getId() != rhs.getId()) {
						compare = 1;
					}
				}
				return compare;
			}

		});
		return groupList;

	}

	public List<GroupInfo> getContactList() {
		// Holds the map's lock for the whole iteration so concurrent puts or clears cannot break
		// the iterator.
		synchronized (allOrgs) {
		Iterator<Entry<String, GroupInfo>> entryIterator = allOrgs.entrySet()
				.iterator();
		List<GroupInfo> contactList = new ArrayList<GroupInfo>();
		while (entryIterator.hasNext()) {
			Entry<String, GroupInfo> map = entryIterator.next();
			GroupInfo groupInfo = map.getValue();
			// Only groups whose type string is "2" are returned.
			if (groupInfo.getGrtype().equals("2")) {
				contactList.add(groupInfo);
			}
		}
		return contactList;
		}
	}

	public GroupInfo getGroupInfo(String grid) {
		// Accepts a full JID or a bare id: "123@host" looks up key "123".
		if (grid.contains("@")) {
			grid = grid.split("@")[0];
		}
		return allOrgs.get(grid);
	}

	/**
	 * The caller returns at once; the worker thread synchronizes on this manager, so it waits for
	 * any other synchronized method in progress. The lock is held only while the request or
	 * database read is started; callbacks may arrive after it is released.
	 */
	public synchronized void loadAllOrgs(final boolean fromServer,
			final EMCallback callback) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				synchronized (GroupManager.this) {
					if (fromServer) {
						isLoading = true;
						getGroupFromServer(callback);
					} else {
						isLoading = true;
						syncLoadOrgs(callback);
					}
				}
			};
		};
		thread.start();
	}

	private void syncLoadOrgs(final EMCallback callback) {
		// Already loaded: reports success without touching the map.
		if (allOrgsLoaded) {// allcontacts already loaded
			if (callback != null) {
				isLoading = false;
				callback.onSuccess();
			}
		} else {
			loadOrgs(callback);
		}
	}

	private void loadOrgs(final EMCallback callback) {
		loadOrgsFromDb(callback);
		// The flag is set as soon as the database rows are in the map; attaching members happens
		// later on the executor thread.
		allOrgsLoaded = true;
	}

	private void loadOrgsFromDb(final EMCallback callback) {
		// The map is rebuilt from the database alone, keyed by the group id as a string.
		allOrgs.clear();
		List<GroupInfo> gInfos = DBHelper.getInstance(mContext)
				.getGroupInfoList();
		for (GroupInfo groupInfo : gInfos) {
			allOrgs.put("" + groupInfo.getGroupId(), groupInfo);
		}
		// loadAllUsers runs on the executor, so this callback fires on that thread after the user
		// cache is filled.
		UserInfoManager.getInstance(mContext).loadAllUsers(new EMCallback() {

			@Override
			public void onSuccess() {
				synchronized (allOrgs) {
				Iterator iterator = allOrgs.entrySet().iterator();
				while (iterator.hasNext()) {// 循环遍历 每个班级
					Entry map = (Map.Entry) iterator.next();
					GroupInfo groupInfo = (GroupInfo) map.getValue();
					String members = groupInfo.getMembers();
					if (StringUtil.notEmpty(members)) {
						// Ids come from the string written by setMembers in getGroupUserList; ids
						// with no cached user are skipped.
						String[] ids = StringUtil.stringToList(members);
						for (int i = 0; i < ids.length; i++) {// 当前这个班级中的所有人id
							UserInfo userInfo = UserInfoManager.getInstance(
									mContext).getUserInfo(ids[i]);
							if (userInfo != null)
								groupInfo.putMember(userInfo);
						}
					}
					String admins = groupInfo.getAdmins();
					if (StringUtil.notEmpty(admins)) {
						String[] ids = StringUtil.stringToList(admins);
						for (int i = 0; i < ids.length; i++) {// 当前这个班级中的管理员id
							UserInfo userInfo = UserInfoManager.getInstance(
									mContext).getUserInfo(ids[i]);
							if (userInfo != null)
								groupInfo.putAdmin(userInfo);
						}
					}
				}
				}
				// The caller's callback runs only after every group has been given its members and
				// admins.
				if (callback != null) {
					isLoading = false;
					callback.onSuccess();
				}
			}

			@Override
			public void onError() {
				if (callback != null) {
					isLoading = false;
					callback.onError();
				}
			}

		});

	}

	/**
	 * The map is cleared and refilled only when the reply carries a group list, so after a
	 * network error or exception the cached groups stay.
	 */
	public synchronized void getGroupFromServer(final EMCallback callback) {
		// The reply listener stores the school name and id on the application before the group
		// list is checked, so they are updated even when the reply has no groups.
		ContactHttpManager.getInstance().getMyGroupList(
				new BaseNetworkLoadedListener<GroupTalkResponseEntity>() {

					@Override
					public void onSuccess(GroupTalkResponseEntity data) {
						RRTApplication.getInstance().setSchoolName(
								data.getModel().getSchoolName());
						RRTApplication.getInstance().setSchoolId(
								data.getModel().getSchoolID() + "");
						List<GroupsEntity> groupsEntityList = data.getModel()
								.getGroups();
						// Collects the same objects put in the map so they can be persisted in one
						// batch.
						List<GroupInfo> groupList = new ArrayList<GroupInfo>();

						// A reply with no group list is reported as an error even though the
						// request succeeded, and the map keeps its old groups.
						if (groupsEntityList != null) {
							// Groups are replaced by fresh GroupInfo objects built from the reply,
							// which carry no member or admin lists until getMemberListFromServer
							// fills them.
							allOrgs.clear();
							for (GroupsEntity groupsEntity : groupsEntityList) {
								GroupInfo groupInfo = new GroupInfo();
								String gJid = groupsEntity.getGroupID();

								// "123@host" gives key "123", which is also parsed as the numeric
								// group id; a non-numeric id throws NumberFormatException.
								String gId = gJid.split("@")[0];
								String gName = groupsEntity.getGroupName();
								String gType = groupsEntity.getGroupType();
								String gOrgType = groupsEntity.getOrgType();

								groupInfo.setGroupId(Long.parseLong(gId));
								groupInfo.setGroupJid(gJid);
								groupInfo.setGroupName(gName);
								groupInfo.setGrtype(gType);
								// An empty org type is stored as -1.
								groupInfo.setOrgType(StringUtil.notEmpty(gOrgType) ? Integer
										.parseInt(gOrgType) : -1);
								allOrgs.put(gId, groupInfo);
								groupList.add(groupInfo);
							}
							// The database write is queued on the executor, so the callback below
							// may run before it finishes.
							saveOrUpdateGroupInfo(groupList);
							if (callback != null) {
								isLoading = false;
								callback.onSuccess();
							}
						} else {
							if (callback != null) {
								isLoading = false;
								callback.onError();
							}
						}
					}

					@Override
					public void onError(int errorCode, String error) {
						if (callback != null) {
							isLoading = false;
							callback.onError();
						}
					}

					@Override
					public void onException(VolleyError volleyError) {
						if (callback != null) {
							isLoading = false;
							callback.onError();
						}
					}
				});
	}

	/**
	 * For a group not in the map, no request is made and the callback is never invoked.
	 */
	public synchronized void getMemberListFromServer(String grjid,
			EMCallback callback) {
		String grid = grjid.split("@")[0];
		GroupInfo groupInfo = allOrgs.get(grid);
		if (groupInfo != null)
			getGroupUserList(grjid, callback);
	}

	@Deprecated
	private void getMemberContactList(final String grjid, EMCallback callback) {
	}

	private void getGroupUserList(final String grjid,
			final EMCallback callback) {
		IMHttpManager
				.getInstance(mContext)
				.getGroupUserList(
						grjid,
						new BaseNetworkLoadedListener<GetGroupUserListResponseEntity>() {
							@Override
							public void onSuccess(
									GetGroupUserListResponseEntity data) {
								String grid = grjid.split("@")[0];
								GroupInfo groupInfo = allOrgs.get(grid);
								if (groupInfo != null) {
									// Size is the number of entries in the reply.
									groupInfo.setSize(data.getModel().size());
									List<String> members = new ArrayList<String>();
									List<String> admins = new ArrayList<String>();
									for (GetGroupUserListResponseEntity.ModelEntity modelEntity : data
											.getModel()) {
										// A cached UserInfo is reused, so the fields written below
										// update the object other groups already hold.
										UserInfo userInfo = UserInfoManager
												.getInstance(mContext)
												.getUserInfo(
														modelEntity.getMjid()
																.split("@")[0]);
										if (userInfo == null)
											userInfo = new UserInfo();
										userInfo.setJid(modelEntity.getMjid());

										userInfo.setUserId(Long
												.parseLong(modelEntity
														.getMjid().split("@")[0]));
										userInfo.setNickName(modelEntity
												.getName());
										userInfo.setImgSign(modelEntity
												.getHimg());
										userInfo.setShouldUpdate(1);
										userInfo.setAuthInfo(modelEntity
												.getAuthInfo());
										userInfo.setLoginAccount(modelEntity
												.getUserName());
										members.add(modelEntity.getMjid().split(
												"@")[0]);
										// Admins are added to both lists: each entry goes into
										// members, and those with role "admin" also go into
										// admins.
										if (modelEntity.getMrole().equals(
												ADMIN)) {
											groupInfo.putAdmin(userInfo);
											admins.add(modelEntity.getMjid()
													.split("@")[0]);
										}
										// With saveDb false, a new user is only cached; an already
										// cached one gets its non-empty fields merged and is
										// returned. The database write happens in
										// saveOrUpdateGroupUser.
										userInfo = UserInfoManager.getInstance(
												mContext).saveUserInfo(
												modelEntity.getMjid().split(
														"@")[0], userInfo,
												false);
										groupInfo.putMember(userInfo);
									}
									// An empty reply leaves the stored members and admins strings
									// as they were.
									if (members.size() > 0) {
										groupInfo.setMembers(StringUtil
												.listToString(members));
									}
									if (admins.size() > 0) {
										groupInfo.setAdmins(StringUtil
												.listToString(admins));
									}
									// Writes the group's user list to the database, not the group
									// row itself.
									saveOrUpdateGroupUser(groupInfo);
								}
								// Success is reported even when the group has left the map since
								// the request was made.
								if (callback != null) {
									callback.onSuccess();
								}
							}

							@Override
							public void onError(int errorCode, String error) {
								if (callback != null) {
									callback.onError();
								}
							}

							@Override
							public void onException(VolleyError error) {
								if (callback != null) {
									callback.onError();
								}
							}
						});
	}

	private void saveOrUpdateGroupUser(final GroupInfo groupInfo) {
		executorService.submit(new Runnable() {
			public void run() {
				DBHelper.getInstance(mContext).batchInsertOrUpdateUser(
						groupInfo.getMemberList());
			}
		});
	}

	/**
	 * Reply fields are copied only into a group still in the map; an unknown group leaves nothing
	 * changed but still reports success.
	 */
	public synchronized void getGroupInfoFromServer(final String grjid,
			final EMCallback callback) {
		IMHttpManager.getInstance(mContext).getGroupInfo(grjid,
				new BaseNetworkLoadedListener<GetGroupInfoResponseEntity>() {

					@Override
					public void onSuccess(GetGroupInfoResponseEntity data) {
						String grid = grjid.split("@")[0];
						GroupInfo gInfo = allOrgs.get(grid);
						if (gInfo != null) {
							GetGroupInfoResponseEntity.ModelEntity modelEntity = data
									.getModel();
							// Empty master id, admin id and org type are stored as -1, and an
							// empty admin name as "".
							gInfo.setMasterId(StringUtil.notEmpty(modelEntity
									.getMasterId()) ? modelEntity.getMasterId()
									: -1L);
							gInfo.setOrgType(StringUtil.notEmpty(modelEntity
									.getOrgType()) ? Integer
									.parseInt(modelEntity.getOrgType()) : -1);
							gInfo.setSchoolName(modelEntity.getSchoolName());
							gInfo.setAdminId(StringUtil.notEmpty(modelEntity
									.getAdminId()) ? modelEntity.getAdminId()
									: -1);
							gInfo.setAdminName(StringUtil.notEmpty(modelEntity
									.getAdminName()) ? String
									.valueOf(modelEntity.getAdminName()) : "");
							gInfo.setHomeworkId(String.valueOf(modelEntity
									.getWorkId()));
							gInfo.setHomeworkTitle(modelEntity.getWorkTitle());
							gInfo.setGroupNoticeId(String.valueOf(modelEntity
									.getNoticeId()));
							gInfo.setGroupNoticeTitle(modelEntity
									.getNoticeTitle());
							gInfo.setMasterName(modelEntity.getMasterName());
							gInfo.setOrgAllName(modelEntity.getGroupAllName());
							
							saveOrUpdateGroupInfo(gInfo);

						}
						if (callback != null) {
							callback.onSuccess();
						}
					}

					@Override
					public void onError(int errorCode, String error) {
						if (callback != null) {
							callback.onError();
						}
					}

					@Override
					public void onException(VolleyError error) {
						if (callback != null) {
							callback.onError();
						}
					}
				});
	}

	/**
	 * Expects the bare group id; unlike getGroupInfo, a full JID is not split.
	 */
	public void clearOneGroupInfo(String grid) {
		if (allOrgs.containsKey(grid))
			allOrgs.remove(grid);
	}

	public void logout() {
		allOrgsLoaded = false;
		Logger.d(TAG, "groupManager quit");
		if (allOrgs != null)
			allOrgs.clear();
	}

	public void updateNotice(String grid, String noticeId, String noticeTitle) {
		// The group must already be in the map; the update is also written to the database.
		GroupInfo orgElement = allOrgs.get(grid);
		orgElement.setGroupNoticeId(noticeId);
		orgElement.setGroupNoticeTitle(noticeTitle);
		saveOrUpdateGroupInfo(orgElement);
	}

	public void updateWork(String grid, String homeworkId, String workTitle) {
		GroupInfo orgElement = allOrgs.get(grid);
		orgElement.setHomeworkId(homeworkId);
		orgElement.setHomeworkTitle(workTitle);
		saveOrUpdateGroupInfo(orgElement);
	}

	public void updateMaster(long masterId, String masterName, String grid) {
		GroupInfo orgElement = allOrgs.get(grid);
		orgElement.setMasterId(masterId);
		orgElement.setMasterName(masterName);
		saveOrUpdateGroupInfo(orgElement);
	}

	/**
	 * Each write is a separate executor task; their order relative to other writes depends on the
	 * executor.
	 */
	private void saveOrUpdateGroupInfo(final GroupInfo groupInfo) {
		Runnable longRunningTask = new Runnable() {
			public void run() {
				DBHelper.getInstance(mContext).insertOrReplace(groupInfo);
			}
		};
		executorService.submit(longRunningTask);
	}

	private void saveOrUpdateGroupInfo(final List<GroupInfo> groupInfoList) {
		Runnable longRunningTask = new Runnable() {
			public void run() {
				DBHelper.getInstance(mContext).batchInsertOrReplaceGroupInfo(
						groupInfoList);
			}
		};
		executorService.submit(longRunningTask);
	}

	public void saveOrUpdateUserInfo(final UserInfo userInfo) {
		Runnable longRunningTask = new Runnable() {
			public void run() {
				DBHelper.getInstance(mContext).insertOrReplace(userInfo);
			}
		};
		executorService.submit(longRunningTask);
	}

	/**
	 * Changes only the in-memory member list; nothing is written to the database. Membership is
	 * tested with the list's contains, so it relies on UserInfo equality.
	 */
	public void remove(String gid, UserInfo userInfo) {
		GroupInfo groupInfo = getGroupInfo(gid);
		if (groupInfo != null) {
			if (groupInfo.getMemberList().contains(userInfo)) {
				groupInfo.getMemberList().remove(userInfo);
			}
		}

	}

	/**
	 * Skips the add when the list already contains an equal UserInfo, so repeated calls do not
	 * create duplicates.
	 */
	public void add(String gid, UserInfo userInfo) {
		GroupInfo groupInfo = getGroupInfo(gid);
		if (groupInfo != null) {
			if (!groupInfo.getMemberList().contains(userInfo)) {
				groupInfo.getMemberList().add(userInfo);
			}
		}
	}
}
