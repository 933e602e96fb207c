/*
 * Keeps a process-wide, in-memory cache of chat contacts and mirrors it to the local database.
 * Groups live in allContact as ContactInfo keys mapped to member lists, and teaList and stuList
 * are flat teacher and student views. Server loads clear and rebuild these collections, then queue
 * database writes on the shared executor: getTeaContactList and getStuContactList for the lists,
 * getMemberContactList for one group's members. syncLoadContact fills memory from the database
 * once until logout resets it. Results are reported through EMCallback, GroupInfo getters build
 * views over the cached state, and add and remove patch it one member at a time.
 */
package com.brilera.isp.manager.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.volley.VolleyError;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.db.entity.ContactInfo;
import com.brilera.isp.db.entity.ContactInfoUserInfoRes;
import com.brilera.isp.db.entity.DBHelper;
import com.brilera.isp.db.entity.GroupInfo;
import com.brilera.isp.db.entity.UserInfo;
import com.brilera.isp.entity.ContactMenuListResponseEntity;
import com.brilera.isp.entity.GetMemberContactListResponseEntity;
import com.brilera.isp.entity.StuContactInfoResponseEntity;
import com.brilera.isp.manager.http.BaseNetworkLoadedListener;
import com.brilera.isp.manager.http.ContactHttpManager;
import com.brilera.isp.manager.http.IMHttpManager;
import com.brilera.isp.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 联系人管理器
 */
public class ContactManager {
	private static final String TAG = ContactManager.class.getSimpleName();
	// 当前管理的联系人列表，key为联系人信息，value为成员列表
	private Map<ContactInfo,List<UserInfo>> allContact = null;
	// 老师联系人列表
	private List<UserInfo> teaList = null;
	// 学生联系人列表
	private List<UserInfo> stuList = null;
	/**
	 * Set after the first database load; while true, syncLoadContact answers from memory without
	 * rereading, and logout clears it.
	 */
	private boolean allContactsLoaded = false;
	private Context mContext;
	private static ContactManager instance = null;
	// 是否正在加载联系人标志
	private boolean isLoading = false;

	/**
	 * Shared executor from the application; the list loaders and every saveOrUpdate method run
	 * through it, so those methods return before the work is done.
	 */
	private ExecutorService executorService;
	private ContactManager(Context context) {
		// The application context is kept, not the caller's context, because this singleton
		// outlives any single screen.
		this.mContext = context.getApplicationContext();
		allContact = new LinkedHashMap<ContactInfo,List<UserInfo>>();
		teaList=new ArrayList<UserInfo>();
		stuList=new ArrayList<UserInfo>();
		executorService = RRTApplication.getInstance().getExecutorService();
	}

	/**
	 * Double-checked creation under the class lock; only the first caller's context is used, and
	 * later contexts are ignored.
	 */
	public static ContactManager getInstance(Context context) {
		if (null == instance) {
			synchronized (ContactManager.class) {
				if (null == instance) {
					instance = new ContactManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 获取老师端联系人群组集合
	 * 
	 * @return
	 */
	public synchronized List<GroupInfo> getTeacherContactList() {
		// Builds one GroupInfo per group in allContact's insertion order, handing the map's own
		// member list object to setMemberList.
		List<GroupInfo> contactList=new ArrayList<GroupInfo>();
		Iterator<Map.Entry<ContactInfo, List<UserInfo>>> entryIterator = allContact.entrySet().iterator();
		while(entryIterator.hasNext()){
			Map.Entry<ContactInfo, List<UserInfo>> entry = entryIterator.next();
			ContactInfo key =  entry.getKey();
			GroupInfo groupInfo = new GroupInfo();
			groupInfo.setId(key.getId());
			groupInfo.setGroupId(Long.parseLong(key.getContactId().split("@")[0]));
			//设置群组jid
			groupInfo.setGroupJid(key.getContactId());
			groupInfo.setGroupName(key.getContactName());
			groupInfo.setMemberList(allContact.get(key));
			contactList.add(groupInfo);
		}
		if(contactList.size()>=2){
		}
		return contactList;
	}
	// 判断当前是否正在加载联系人列表
	public boolean isLoading() {
		return isLoading;
	}
	/**
	 * 获取学生联系人集合
	 * @return
	 */
	public synchronized List<GroupInfo> getStudentContactList(){
		// Returns at most two synthetic groups, teachers first, then students, each skipped when
		// its list is empty; ids and jids come from the current time, so they change between calls
		// and the two groups may get the same value.
		List<GroupInfo> contactList=new ArrayList<GroupInfo>();
		if(getTeaList()!=null&&getStuList()!=null){
			for(int i=0;i<2;i++){
				GroupInfo groupInfo = new GroupInfo();
				//以当前时间作为ID
				groupInfo.setId(System.currentTimeMillis());
				groupInfo.setGroupId(System.currentTimeMillis());
				groupInfo.setGroupJid(System.currentTimeMillis()+"");
				//设置联系人集合的名字
				if(i==0&&getTeaList().size()>0){
					groupInfo.setGroupName("\u8001\u5e08");
					groupInfo.setMemberList(getTeaList());
					contactList.add(groupInfo);
				}
				if(i==1&&getStuList().size()>0){
					groupInfo.setGroupName("\u540c\u5b66");
					groupInfo.setMemberList(getStuList());
					contactList.add(groupInfo);
				}
				
			}
		}
		return contactList;
	}
	/**
	 * Sorts in place and returns the same list: null ids come first, then ascending id, e.g. ids
	 * 5, null, 2 become null, 2, 5.
	 */
	private List<GroupInfo> sort(List<GroupInfo> groupList){
		Collections.sort(groupList, new Comparator<GroupInfo>() {
			@Override
			public int compare(GroupInfo lhs, GroupInfo rhs) {
				int result = 0;
				if (lhs.getId() != null || rhs.getId() != null) {
					if (lhs.getId() == null && rhs.getId() != null) {
						result = -1;
					} else if (lhs.getId() != null && rhs.getId() == null) {
						result = 1;
					} else {
						if (lhs.getId() < rhs.getId()) {
							result = -1;
						} else if (lhs.getId() == rhs.getId()) {
							result = 0;
						} else {
							result = 1;
						}
					}
				}
				return result;
			}
		});
		return groupList;
	}

	/**
	 * Finds the group by contact id through getKey; returns null when no loaded group matches.
	 */
	public synchronized List<UserInfo> getContactUserList(String contactId){
		ContactInfo key = getKey(contactId);
		return allContact.get(key);
	}
	public List<UserInfo> getStuList() {
		return stuList;
	}

	public List<UserInfo> getTeaList() {
		return teaList;
	}
	/**
	 * 获取老师联系人列表
	 * @param fromServer
	 */
	public void getTeaContactList(final boolean fromServer,final EMCallback emCallback) {
		// Runs on the shared executor; fromServer chooses a fresh server request, otherwise the
		// one-time local load in syncLoadContact.
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				if (fromServer) {
					isLoading = true;
					// Local contact rows and contact-member links are deleted only once the
					// request succeeds, so a failed request keeps the stored contacts.
					getTeaContactServer(emCallback);
				} else {
					isLoading = true;
					syncLoadContact(emCallback);
				}
			}
		});
	}

	/**
	 * Replaces the group map with the server's group menu, giving each group an empty member list;
	 * members come later from getMemberContactList. teaList and stuList are not touched here.
	 */
	private void getTeaContactServer(final EMCallback callback) {
		ContactHttpManager.getInstance().getContactMenuList(
				new BaseNetworkLoadedListener<ContactMenuListResponseEntity>() {
					@Override
					public void onSuccess(ContactMenuListResponseEntity data) {
						// Memory is cleared only on success, so after an error the previous groups
						// stay in allContact.
						allContact.clear();
						List<ContactInfo> contactInfoList = new ArrayList<>();
						for(ContactMenuListResponseEntity.ModelEntity entity :data.getModel()){
							ContactInfo contactInfo = new ContactInfo();
							contactInfo.setContactId(entity.getGrjid());
							contactInfo.setContactName(entity.getGrname());
							contactInfoList.add(contactInfo);
							allContact.put(contactInfo,new ArrayList<UserInfo>());
						}
						// Both deletes run on the callback thread before the batch insert is
						// queued, so the new rows are written after the wipe; every stored member
						// link is dropped too and must be rebuilt per group by
						// getMemberContactList.
						DBHelper.getInstance(mContext).deleteContactInfo();
						DBHelper.getInstance(mContext).deleteContactInfoUserInfoRes();
						saveOrUpdateContactInfo(contactInfoList);
						if (null != callback) {
							isLoading = false;
							callback.onSuccess();
						}
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						if (null != callback) {
							isLoading = false;
							callback.onError();
						}
					}

					@Override
					public void onException(VolleyError volleyError) {
						if (null != callback) {
							isLoading = false;
							callback.onError();
						}
					}
				});
	}

	/**
	 * Linear scan comparing contact ids with equals; returns the first match or null when none
	 * matches.
	 */
	private ContactInfo getKey(String contactId){
		Iterator<Map.Entry<ContactInfo, List<UserInfo>>> entryIterator = allContact.entrySet().iterator();
		while(entryIterator.hasNext()){
			Map.Entry<ContactInfo, List<UserInfo>> entry = entryIterator.next();
			ContactInfo contactInfo = entry.getKey();
			if(contactInfo.getContactId().equals(contactId)){
				return contactInfo;
			}
		}
		return null;
	}

	/**
	 * 获取班级成员
	 * @param grjid
	 * @param callback
     */
	public void getMemberContactList(final String grjid, final EMCallback callback){
		// Unlike the list loaders, this request is not sent through the executor. On success it
		// rebuilds the members of the group whose contact id equals grjid; if no such group is
		// loaded, nothing is stored, but onSuccess is still called.
		IMHttpManager.getInstance(mContext).getMemberContactList(grjid,new BaseNetworkLoadedListener<GetMemberContactListResponseEntity>() {
			@Override
			public void onSuccess(GetMemberContactListResponseEntity data) {
				ContactInfo contactInfo = getKey(grjid);
				if(contactInfo!=null){
					List<UserInfo> userInfoList = new ArrayList<UserInfo>();
					List<ContactInfoUserInfoRes> userInfoResList = new ArrayList<ContactInfoUserInfoRes>();
					for(GetMemberContactListResponseEntity.ModelEntity modelEntity : data.getModel()){
						// Reuses the cached user for the numeric id before '@', e.g. mjid
						// "77@host" looks up "77", then overwrites its fields from the response.
						UserInfo userInfo =  UserInfoManager.getInstance(mContext).getUserInfo(modelEntity.getMjid().split("@")[0]);
						if(userInfo == null){
							userInfo = new UserInfo();
						}
						userInfo.setJid(modelEntity.getMjid());
						userInfo.setUserId(Long.parseLong(modelEntity.getMjid().split("@")[0]));
						userInfo.setNickName(modelEntity.getName());
						userInfo.setImgSign(modelEntity.getHimg());
						userInfo.setShouldUpdate(1);
						userInfo.setAuthInfo(modelEntity.getAuthInfo());
						userInfo.setLoginAccount(modelEntity.getUserName());


						ContactInfoUserInfoRes contactInfoUserInfoRes = new ContactInfoUserInfoRes();
						contactInfoUserInfoRes.setContactId(grjid);
						contactInfoUserInfoRes.setUserId(userInfo.getUserId());
						userInfoResList.add(contactInfoUserInfoRes);

						// The object returned by saveUserInfo is the one added to the list, which
						// need not be the object just filled.
						userInfo = UserInfoManager.getInstance(mContext).saveUserInfo(modelEntity.getMjid().split("@")[0], userInfo,false);
						userInfoList.add(userInfo);
					}
					// Both writes are only queued, so the database can lag behind the in-memory
					// list for a while.
					saveOrUpdateUserInfo(userInfoList);
					saveOrUpdateContactUserInfoRes(userInfoResList);
					// The list object already in the map is emptied and refilled in place rather
					// than replaced.
					allContact.get(contactInfo).clear();
					allContact.get(contactInfo).addAll(userInfoList);
				}
				if(callback!=null){
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				if(callback!=null){
					callback.onError();
				}
			}

			@Override
			public void onException(VolleyError volleyError) {
				if(callback!=null){
					callback.onError();
				}
			}
		});
	}

	/***
	 * 获取学生联系人列表
	 * fromServer
	 */
	public void getStuContactList(final boolean fromServer,final EMCallback emCallback) {
		// Same dispatch as getTeaContactList, but the server path loads the student-side contact
		// list.
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				if (fromServer) {
					isLoading = true;
					getStuContactServer(emCallback);
				} else {
					isLoading = true;
					syncLoadContact(emCallback);
				}
			}
		});
	}

	// 进行联系人信息的联网请求
	private void getStuContactServer(final EMCallback callback) {
		// Builds a single group keyed by the current user's jid with an empty name; students and
		// teachers both become its members, and every link uses that jid.
		ContactHttpManager.getInstance().getMyContactInfo(
				new BaseNetworkLoadedListener<StuContactInfoResponseEntity>() {
					@Override
					public void onSuccess(StuContactInfoResponseEntity data) {
						List<UserInfo> userInfoList = null;
						List<ContactInfoUserInfoRes> contactInfoUserInfoResList = null;
						ContactInfo contactInfo = new ContactInfo();
						contactInfo.setContactId(RRTApplication.getInstance().getJid());
						contactInfo.setContactName("");
						// All three in-memory collections, the stored contact rows and the stored
						// links are cleared before the response is parsed.
						allContact.clear();
						stuList.clear();
						teaList.clear();
						userInfoList = new ArrayList<>();
						contactInfoUserInfoResList = new ArrayList<>();
						DBHelper.getInstance(mContext).deleteContactInfo();
						DBHelper.getInstance(mContext).deleteContactInfoUserInfoRes();
						saveOrUpdateContactInfo(contactInfo);
						List<StuContactInfoResponseEntity.ModelEntity.StudentsEntity> studentsEntityList = data
								.getModel().getStudents();
						List<StuContactInfoResponseEntity.ModelEntity.TeachersEntity> teachersEntityList = data
								.getModel().getTeachers();

						if (null != studentsEntityList) {
							for (StuContactInfoResponseEntity.ModelEntity.StudentsEntity studentsEntity : studentsEntityList) {
								String loginAccount = studentsEntity.getLoginAccount();
								String userIcon = studentsEntity.getUserIcon();
								String userName = studentsEntity.getUserName();
								String userId = studentsEntity.getUserId();
								String authInfo = studentsEntity.getAuthInfo();
								int userRole = studentsEntity.getUserRole();
								// Students go to stuList and teachers, below, to teaList; both
								// also go to userInfoList, which becomes the group's member list.
								UserInfo userInfo = getUserInfo(RRTApplication.getInstance().getJid(),loginAccount, userIcon, userName, userId, userRole, authInfo);
								stuList.add(userInfo);
								userInfoList.add(userInfo);

								ContactInfoUserInfoRes contactInfoUserInfoRes = new ContactInfoUserInfoRes();
								contactInfoUserInfoRes.setContactId(RRTApplication.getInstance().getJid());
								// The link's user id is the numeric prefix of userId, e.g.
								// "88@host" gives 88; a non-numeric prefix throws
								// NumberFormatException.
								contactInfoUserInfoRes.setUserId(Long.parseLong(userId.split("@")[0]));
								contactInfoUserInfoResList.add(contactInfoUserInfoRes);
							}
						}

						if (null != teachersEntityList) {
							for (StuContactInfoResponseEntity.ModelEntity.TeachersEntity teachersEntity : teachersEntityList) {
								String loginAccount = teachersEntity.getLoginAccount();
								String userIcon = teachersEntity.getUserIcon();
								String userName = teachersEntity.getUserName();
								String userId = teachersEntity.getUserId();
								String authInfo = teachersEntity.getAuthInfo();
								int userRole = teachersEntity.getUserRole();
								String teaSubject = teachersEntity.getUserTeaSubject();

								UserInfo userInfo = getUserInfo(RRTApplication.getInstance().getJid(),loginAccount, userIcon, userName, userId, userRole, authInfo);
								// The subject is set after getUserInfo has already called
								// saveUserInfo, so it reaches the database only through the batch
								// saveOrUpdateUserInfo below.
								userInfo.setUserTeaSubject(teaSubject);
								teaList.add(userInfo);
								userInfoList.add(userInfo);

								ContactInfoUserInfoRes contactInfoUserInfoRes = new ContactInfoUserInfoRes();
								contactInfoUserInfoRes.setContactId(RRTApplication.getInstance().getJid());
								contactInfoUserInfoRes.setUserId(Long.parseLong(userId.split("@")[0]));
								contactInfoUserInfoResList.add(contactInfoUserInfoRes);
							}
						}
						saveOrUpdateUserInfo(userInfoList);
						saveOrUpdateContactUserInfoRes(contactInfoUserInfoResList);
						if (null != userInfoList) {
							allContact.put(contactInfo, userInfoList);
						}
						if (null != callback) {
							isLoading = false;
							callback.onSuccess();
						}
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						if (null != callback) {
							isLoading = false;
							callback.onError();
						}
					}

					@Override
					public void onException(VolleyError volleyError) {
						if (null != callback) {
							isLoading = false;
							callback.onError();
						}
					}
				});
	}

	@NonNull
	private UserInfo getUserInfo(String contactId, String loginAccount,
			String userIcon, String userName, String userId, int userRole,
			String authInfo) {
		// Merges the server fields into the cached UserInfo for the numeric id before '@' (a new
		// one if none), passes it to saveUserInfo with false and returns the object that call
		// gives back.
		UserInfo userInfo = UserInfoManager.getInstance(mContext).getUserInfo(userId.split("@")[0]);
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		userInfo.setJid(userId);
		userInfo.setUserId(Long.parseLong(userId.split("@")[0]));
		userInfo.setNickName(userName);
		userInfo.setImgSign(userIcon);
		userInfo.setShouldUpdate(1);
		// roleCode为1代表学生
		if (StringUtil.notEmpty(userRole)) {
			userInfo.setRoleCode(userRole);
		}
		userInfo.setLoginAccount(loginAccount);
		userInfo.setAuthInfo(authInfo);
		userInfo = UserInfoManager.getInstance(mContext).saveUserInfo(userId.split("@")[0],userInfo,false);
		return userInfo;
	}

	/**
	 * 同步加载联系人，已加载过的时候，不需要从数据库进行读取
	 * 
	 * @param callback
	 */
	private void syncLoadContact(EMCallback callback) {
		// Only the first call after start or logout reads the database; later calls report success
		// at once. The flag is set after loadContact returns, and by then the callback has already
		// run.
		if (allContactsLoaded) {
			if (null != callback) {
				isLoading = false;
				callback.onSuccess();
			}
			return;
		} else {
			loadContact(callback);
			allContactsLoaded = true;
			return;
		}

	}
	/**
	 * 加载联系人 从数据库读取联系人集合
	 */
	private synchronized void loadContact(EMCallback emCallback) {
		// Rebuilds memory from the database. Each stored group gets its linked users in link
		// order, and links whose user row is missing are skipped.
		allContact.clear();
		stuList.clear();
		teaList.clear();
		List<ContactInfo> contactInfos=DBHelper.getInstance(mContext).getContactInfoList();
		for(ContactInfo contactInfo:contactInfos){
			List<UserInfo> list = new ArrayList<UserInfo>();
			List<ContactInfoUserInfoRes> userIds = DBHelper.getInstance(mContext).queryContactInfoUserInfoRes(contactInfo.getContactId());
			for(ContactInfoUserInfoRes contactInfoUserInfoRes:userIds){
				UserInfo userInfo = DBHelper.getInstance(mContext).getUserInfoById(contactInfoUserInfoRes.getUserId());
				if(userInfo != null) {
					list.add(userInfo);
					// roleCode 1 goes to stuList and any other role to teaList; a user whose role
					// fails the notEmpty check appears only in the group list, and a user linked
					// to two groups is added to a flat list twice.
					if(StringUtil.notEmpty(userInfo.getRoleCode())) {
						if (userInfo.getRoleCode() == 1) {
							stuList.add(userInfo);
						} else {
							teaList.add(userInfo);
						}
					}
				}
			}
			allContact.put(contactInfo,list);
		}

		if(emCallback!=null){
			isLoading=false;
			emCallback.onSuccess();
		}
	}

	/**
	 * Queues a single-row insert-or-replace and returns before it is written.
	 */
	public void saveOrUpdateUserInfo(final UserInfo userInfo) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				DBHelper.getInstance(mContext).insertOrReplace(userInfo);
			}
		});
	}

	/**
	 * Queues one batch write for the whole list; the caller should not change the list afterwards,
	 * since the task reads it later.
	 */
	public void saveOrUpdateUserInfo(final List<UserInfo> userInfo) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				DBHelper.getInstance(mContext).batchInsertOrUpdateUser(userInfo);
			}
		});
	}

	/**
	 * 获取所有联系人(老师,同学)
	 * 
	 * @return
	 */
	public synchronized List<UserInfo> getAllContactMembers() {
		// Returns a new list with teachers first, then students. Changing it does not touch the
		// cache, and a user held in both lists appears twice.
		List<UserInfo> allMembers = new ArrayList<UserInfo>(teaList);
		allMembers.addAll(stuList);
		return allMembers;
	}

	/**
	 * 异步保存群组信息到DB
	 * @param contactInfo
     */
	public void saveOrUpdateContactInfo(final ContactInfo contactInfo){
		Runnable longRunningTask = new Runnable() {
			@Override
			public void run() {
				DBHelper.getInstance(mContext).insertOrReplace(contactInfo);
			}
		};
		executorService.submit(longRunningTask);
	}

	/**
	 * Batch form of the single-group save, queued the same way.
	 */
	public void saveOrUpdateContactInfo(final List<ContactInfo> contactInfo){
		Runnable longRunningTask = new Runnable() {
			@Override
			public void run() {
				DBHelper.getInstance(mContext).batchInsertOrReplaceContact(contactInfo);
			}
		};
		executorService.submit(longRunningTask);
	}

	public void saveOrUpdateContactUserInfoRes(final ContactInfoUserInfoRes contactInfoUserInfoRes){
		Runnable longRunningTask = new Runnable() {
			@Override
			public void run() {
				DBHelper.getInstance(mContext).insertOrReplace(contactInfoUserInfoRes);
			}
		};
		executorService.submit(longRunningTask);
	}

	/**
	 * Batch form of the single link save; the list is read when the task runs, not when it is
	 * submitted.
	 */
	public void saveOrUpdateContactUserInfoRes(final List<ContactInfoUserInfoRes> contactInfoUserInfoRes){
		Runnable longRunningTask = new Runnable() {
			@Override
			public void run() {
				DBHelper.getInstance(mContext).batchInsertOrUpdateContactUserRes(contactInfoUserInfoRes);
			}
		};
		executorService.submit(longRunningTask);
	}

	/**
	 * 清理数据
	 */
	public void logout() {
		// Clears memory only; stored rows remain, and because allContactsLoaded is reset, the next
		// local load rereads them.
		teaList.clear();
		stuList.clear();
		allContact.clear();
		allContactsLoaded = false;
	}

	/**
	 * 移除联系人，并删除数据库中的联系人关系记录
     */
	public synchronized void remove(String gid,UserInfo userInfo) {
		// A null user is ignored. When the app user's role is 1, the member is matched by user id
		// in teaList and stuList, and the link stored under getUserId_2() as text is deleted;
		// otherwise only the group whose contact id equals gid is searched. Each loop breaks right
		// after its remove, so at most one entry per list goes.
		if (userInfo != null) {
			if (RRTApplication.getInstance().getUserRole() == 1) {
				Iterator<UserInfo> userInfoIterator = teaList.iterator();
				while (userInfoIterator.hasNext()) {
					UserInfo temp = userInfoIterator.next();
					if (temp.getUserId() == userInfo.getUserId()) {
						teaList.remove(temp);
						DBHelper.getInstance(mContext).deleteContactInfoUserInfo(
								RRTApplication.getInstance().getUserId_2()+"", temp.getUserId());
						break;
					}
				}
				userInfoIterator = stuList.iterator();
				while (userInfoIterator.hasNext()) {
					UserInfo temp = userInfoIterator.next();
					if (temp.getUserId() == userInfo.getUserId()) {
						stuList.remove(temp);
						DBHelper.getInstance(mContext).deleteContactInfoUserInfo(
								RRTApplication.getInstance().getUserId_2()+"", temp.getUserId());
						break;
					}
				}
			} else {
				// Locks the map object as well, on top of the method's lock on this manager.
				synchronized (allContact) {
					Iterator<Map.Entry<ContactInfo,List<UserInfo>>> iterator = allContact.entrySet().iterator();
					while(iterator.hasNext()){
						Map.Entry<ContactInfo,List<UserInfo>> entry = iterator.next();
						ContactInfo contactInfo = entry.getKey();
						if(contactInfo.getContactId().equals(gid)){
							if (allContact.get(contactInfo)
									!= null && allContact.get(contactInfo).size() > 0) {
								Iterator<UserInfo> userInfoIterator = allContact.get(contactInfo).iterator();
								while (userInfoIterator.hasNext()) {
									UserInfo temp = userInfoIterator.next();
									if (temp.getUserId() == userInfo.getUserId()) {
										allContact.get(contactInfo).remove(userInfo);
										DBHelper.getInstance(mContext).deleteContactInfoUserInfo(
												contactInfo.getContactId(), userInfo.getUserId());
										break;
									}
								}
							}
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * 添加联系人，并保存联系人关系记录
     */
	public synchronized void add(String gid,UserInfo userInfo) {
		// The user is saved through UserInfoManager first; the cache changes only when login info
		// exists. For role 1, the user goes to stuList when its roleCode is 1 and to teaList
		// otherwise, skipping one already there, and a link under getUserId_2() is queued.
		if(userInfo!=null){
			UserInfoManager.getInstance(mContext).saveUserInfo(""+userInfo.getUserId(),userInfo);
			if(RRTApplication.getInstance().getLoginInfo() != null) {
				if (RRTApplication.getInstance().getUserRole() == 1) {
					if (userInfo.getRoleCode() == 1) {
						if(!stuList.contains(userInfo)){
							stuList.add(userInfo);
						}
					} else {
						if(!teaList.contains(userInfo)){
							teaList.add(userInfo);
						}
					}
					ContactInfoUserInfoRes contactInfoUserInfoRes = new ContactInfoUserInfoRes();
					contactInfoUserInfoRes.setContactId(RRTApplication.getInstance().getUserId_2()+"");
					contactInfoUserInfoRes.setUserId(userInfo.getUserId());
					saveOrUpdateContactUserInfoRes(contactInfoUserInfoRes);
				} else {
					synchronized (allContact) {
						Iterator<Map.Entry<ContactInfo,List<UserInfo>>> iterator = allContact.entrySet().iterator();
						while(iterator.hasNext()){
							Map.Entry<ContactInfo,List<UserInfo>> entry = iterator.next();
							ContactInfo contactInfo = entry.getKey();
							if(contactInfo.getContactId().equals(gid)){
								// A group is extended only if it already has members; a group just
								// created by getTeaContactServer has an empty list, so the user is
								// neither added nor linked until getMemberContactList fills it.
								if (allContact.get(contactInfo)
										!= null && allContact.get(contactInfo).size() > 0) {
									allContact.get(contactInfo).add(userInfo);
									ContactInfoUserInfoRes contactInfoUserInfoRes = new ContactInfoUserInfoRes();
									contactInfoUserInfoRes.setContactId(gid);
									contactInfoUserInfoRes.setUserId(userInfo.getUserId());
									saveOrUpdateContactUserInfoRes(contactInfoUserInfoRes);
								}
								break;
							}
						}
					}
				}
			}
		}
	}




}
