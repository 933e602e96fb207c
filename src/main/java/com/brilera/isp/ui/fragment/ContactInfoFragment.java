/*
 * Shows one contact's profile, identified by the host activity's "isp_id" extra, and offers call,
 * SMS and in-app chat actions for it. setupUI binds the views and then initIntent reads the
 * contact from the local user-info content provider. A usable row is shown directly; otherwise a
 * UserInfoProgressDialog runs a server fetch, shows the result and writes it back to the provider.
 * Every path ends in updateinfo(), which sets the shared currentInfo and phoneString and posts the
 * view changes through handler. Until that has run, phoneString stays null and every click is
 * ignored.
 */
package com.brilera.isp.ui.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilera.core.BaseDialog;
import com.brilera.core.BaseFragment;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.controller.dao.IspUserInfo;
import com.brilera.isp.database.DbUtils;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.network.HttpProgressDialog;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.httpmanager.UserInfoRequest;
import com.brilera.isp.ui.activity.ConversationActivity;
import com.brilera.isp.ui.dialog.ChooseDialog;
import com.brilera.isp.util.ISPDbUtils;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 联系人详细信息
 * 
 * 
 */
public class ContactInfoFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = ContactInfoFragment.class.getSimpleName();
	
	private static final int DIALOG_CALL = 10;
	private RelativeLayout imLayout;
	private TextView sex;
	protected TextView mobile;
    private TextView usePhone;
	protected TextView username;
	protected ImageView imageView;
	private Button callButton;
	private Button smsButton;
	/**
	 * Created together with the fragment, so it posts to the looper of that thread; updateinfo()
	 * sends all of its view changes through it whichever thread calls it.
	 */
	protected Handler handler = new Handler();
	/**
	 * Null until updateinfo() runs; onClick checks it before handling any click.
	 */
	protected String phoneString;
	/**
	 * The profile currently shown, from the local row or the server; runload compares its ispid to
	 * decide whether a fetch is needed.
	 */
	protected IspUserInfo currentInfo;

	@Override
	public int layoutId() {
		return R.layout.layout_contactinfo;
	}

	@Override
	protected void setupUI(View view, Bundle savedInstanceState) throws Exception {
		// init must come first, because initIntent can call updateinfo(), which writes to the
		// views that init looks up.
		init();
		initIntent();
	}
	
	private void init(){
		imageView = (ImageView) v.findViewById(R.id.myphoto);
		username = (TextView) v.findViewById(R.id.username);
		sex = (TextView) v.findViewById(R.id.userinfo_sex);
		usePhone = (TextView) v.findViewById(R.id.userinfo_phone);
		mobile = (TextView) v.findViewById(R.id.mobile);
		callButton = (Button) v.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
		smsButton = (Button) v.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);
		imLayout = (RelativeLayout) v.findViewById(R.id.userinfo_sms);
		imLayout.setOnClickListener(this);

		// The back button finishes the whole host activity rather than only this fragment.
		q.id(R.id.btn_back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		q.id(R.id.header).text(R.string.userinfo_header);
	}
	
	@Override
	public void onClick(View v) {
	      // Call, SMS and chat stay inert until a profile has been loaded and has set the phone
	      // number.
	      if(phoneString!=null){
	            if (v == callButton) {
	                DialogFragment dialog = ChooseDialog.newInstance(getString(R.string.dialog_message),
	                        getString(R.string.dialog_title), new DialogInterface.OnClickListener() {

	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                                try { 
	                                    // ACTION_CALL places the call as soon as the user confirms
	                                    // in the ChooseDialog; any exception from startActivity,
	                                    // such as a missing call permission, is only printed.
	                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneString)).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	                                    startActivity(intent);
	                                } catch (Exception e) {
	                                    e.printStackTrace();
	                                }
	                            }
	                        }, new DialogInterface.OnClickListener() {

	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                                dialog.dismiss();
	                            }
	                        }, R.string.dialog_cancel);
	                BaseDialog.show(getActivity().getSupportFragmentManager(), dialog);
	            } else if (v == smsButton) { 
	                DialogFragment dialog = ChooseDialog.newInstance(getString(R.string.dialog_message),
	                        getString(R.string.dialog_title), new DialogInterface.OnClickListener() {

	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                                try {
	                                    // Opens a messaging app addressed to the contact with an
	                                    // empty message body.
	                                    Uri smsToUri = Uri.parse("smsto:"+phoneString);
	                                    Intent it = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	                                    it.putExtra("sms_body", "");

	                                    startActivity(it);
	                                } catch (Exception e) {
	                                    e.printStackTrace();
	                                }
	                            }
	                        }, new DialogInterface.OnClickListener() {

	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                                dialog.dismiss();
	                            }
	                        }, R.string.dialog_cancel);
	                BaseDialog.show(getActivity().getSupportFragmentManager(), dialog);

	            } else if (v == imLayout) {
	                String ispid=getActivity().getIntent().getExtras().getString("isp_id");
	                try {
	                    // Chatting with one's own id is refused with a toast; an exception here,
	                    // such as a null ispid, is printed and the lookup below still runs.
	                    if(ispid.equals(ISPApplication.getInstance().getJid())){
	                        q.toast(R.string.nosendself, Toast.LENGTH_LONG);
	                        return;
	                    }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	                Intent intent=new Intent(context,ConversationActivity.class)
	                      .setAction("com.brilera.isp.action.VIEW").addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	                // Status 102 is tried first and 101 second, and tempStatus keeps whichever one
	                // matched so it can be passed on as "type". Example: no 102 entry and a 101
	                // entry with tid 5 give tempStatus 101 and tId 5.
	                int tempStatus=102;
	                int tId=ISPDbUtils.getTidByJid(context, ispid, tempStatus);
	                if(tId==-1){//没有找到
	                    tempStatus=101;
	                    tId=ISPDbUtils.getTidByJid(context, ispid, tempStatus);
	                }
	                if(tId!=-1){//表中找到了
	                    // An existing thread is passed only as thread_id; without one, t_id and
	                    // type are sent instead. If neither status finds a tid, no activity is
	                    // started.
	                    int threadId=ISPDbUtils.getThreadIdByTid(context, tId, tempStatus);
	                    if(threadId!=-1){//表中有对话
	                        intent.putExtra("thread_id", threadId);
	                        }else{
	                            intent.putExtra("t_id", tId);
	                            intent.putExtra("type", tempStatus);
	                        }
	                    if(ispid!=null){
	                        intent.putExtra("isp_id", ispid);
	                    }
	                    startActivity(intent);
	                }
	               
	            }
	        }
	    }
	
	private void initIntent(){
		// Cleared so the buttons stay inert until this load sets a number.
		phoneString=null;
		Intent intent = getActivity().getIntent();
		if(intent!=null){
			String ispId = intent.getExtras().getString("isp_id");
	         // The column order matters, because updateinfo(Cursor) reads by index: 1 ispid, 2
	         // nickname, 3 bindmobile, 4 headimage, 5 sex, 6 uversion, 8 studentno, 9 linkmobile.
	         String[] projection = { "_id", "ispid", "nickname", "bindmobile", "headimage", "sex", "uversion", "birthday", "studentno", "linkmobile" };  
	         String selection = "ispid=?";  
	         String[] selectionArgs = {ispId};
			 Cursor cursor = context.getContentResolver().query(IspDatabaseProvider.UserInfos.CONTENT_URI, projection, selection, selectionArgs, null);
	         if (cursor != null && cursor.moveToFirst()) {
					int uversion = cursor.getInt(6);
					// A uversion of -1 or lower, or no row at all, means the profile is fetched
					// from the server instead.
					if (uversion > -1) {
						updateinfo(cursor);
					} else {
						UserInfoProgressDialog dialog = new UserInfoProgressDialog(context, ispId);
						dialog.show();
					}

	         }else{
	        	        UserInfoProgressDialog dialog = new UserInfoProgressDialog(context, ispId);
	        	        dialog.show();
	         }
	         // The cursor is closed on both branches; the dialog path never reads from it.
	         DbUtils.closeCursor(cursor);
		}
    }
	
	   /**
	     *  联系人头像和基本性息更新dialog
	     */
	   class UserInfoProgressDialog extends HttpProgressDialog {
	    	/**
	    	 * Contact id that this dialog loads.
	    	 */
	    	private String ispid;
		   public UserInfoProgressDialog(Context context,String ispid) {
			    super(context);
			    this.ispid = ispid;
		    }
		   @Override
		   protected void runload() {
			   // Fetches from the server unless currentInfo already holds this contact, then
			   // re-renders and dismisses the dialog.
			   if(currentInfo==null || !currentInfo.getIspid().equals(ispid)){
				    updateinfo(ispid);
				}else{
					updateinfo();
				}
			   dismiss();
		   }

	    }
	   /**
	    * Copies only the shown fields from the row into a new IspUserInfo; the version, email and
	    * other columns stay unset. It must set currentInfo before calling updateinfo(), which
	    * reads it.
	    */
	   protected void updateinfo(Cursor cursor) {
	        IspUserInfo info = new IspUserInfo();
			String ispid = cursor.getString(1);
			String name = cursor.getString(2);
			String mobile = cursor.getString(3);
			int imanorwoman = cursor.getInt(5);
			String imagestring = cursor.getString(4);
			String studentno = cursor.getString(8);
			String linkmobile = cursor.getString(9);
			info.setIspid(ispid);
			info.setName(name);
			info.setMobile(mobile);
			info.setSex(imanorwoman);
			info.setHeadimage(imagestring);
			info.setStudentno(studentno);
			info.setLinkMobile(linkmobile);
			currentInfo = info;
			updateinfo();
		}
	    /**
	     * 根据ispid从服务区更新详细信息
	     * @param ispid
	     */
	    private void updateinfo(String ispid){
			// The request is given the latch, and the wait is capped at 15 seconds. A timeout is
			// not treated as an error: whatever getResult returns is used, and only a non-null
			// result is shown and stored.
			CountDownLatch gate = new CountDownLatch(1);
			UserInfoRequest request = new UserInfoRequest(ispid, gate);
			NetworkConnector connector = new NetworkConnector();
			try {
				connector.makeRequest(request.getUrl(), request.toString(), request);
				gate.await(15, TimeUnit.SECONDS);
				currentInfo = request.getResult();
				if(currentInfo!=null){
					updateinfo();
					insertOrupdateInfo(currentInfo);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    /**
	     * The whole profile goes to the provider as a single insert on the user-info URI; whether
	     * an existing row for the same ispid is replaced depends on the provider.
	     */
	    private void insertOrupdateInfo(IspUserInfo userinfo){
	    	Uri insertUri = IspDatabaseProvider.UserInfos.CONTENT_URI;
	    	ContentValues values = new ContentValues();
	    	values.put("ispid", userinfo.getIspid());
	    	values.put("bindmobile", userinfo.getMobile());
	    	values.put("nickname", userinfo.getName());
	    	values.put("uversion", userinfo.getVersion());
	    	values.put("sex", userinfo.getSex());
	    	values.put("email", userinfo.getEmail());
	    	values.put("schoolid", userinfo.getSchoolid());
	    	values.put("headimage", userinfo.getHeadimage());
	    	values.put("studentno", userinfo.getStudentno());
	    	values.put("usertype", userinfo.getUsertype());
	    	values.put("linkmobile", userinfo.getLinkMobile());
	        context.getContentResolver().insert(insertUri, values);
	    }
	    
	    /**
	     * Reads currentInfo on the calling thread and copies the fields into finals, then applies
	     * them to the views inside the posted Runnable.
	     */
	    protected void updateinfo() {
			final int manorwoman = currentInfo.getSex();
	    	this.phoneString = currentInfo.getMobile();
			final String nameString = currentInfo.getName();
			final String studentno = currentInfo.getStudentno();
			int res = 0;
			try {
				String head = currentInfo.getHeadimage();
                // Builds a drawable name from the head image code, defaulting to "h01". A
                // one-character code is zero-padded ("5" becomes "h05"), and a longer one is only
                // prefixed ("12" becomes "h12"). getIdentifier returns 0 when no such drawable
                // exists, and an exception also leaves res at 0.
                String headimage = "h01";
				if (head != null && head.length() > 0) {
					if(head.length() == 1) {
                        headimage = "h0" + head;
					}else  {
                        headimage = "h" + head;
					}
				}
                res = getResources().getIdentifier(headimage, "drawable", ISPApplication.getInstance().getPackageName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			final int resid = res;
			handler.post(new Runnable() {
				
				@Override
				public void run() {
				    Drawable dr=null;
					// Sex value 1 selects the male icon and label; any other value selects the
					// female ones.
					if (manorwoman == 1) {
					    dr=getResources().getDrawable(R.drawable.icon_nan);
		                sex.setText(R.string.userinfo_man);
                    } else {
                        dr=getResources().getDrawable(R.drawable.icon_nv);
                        sex.setText(R.string.userinfo_woman);
                    }
					// setCompoundDrawables uses the drawable's own bounds, so they must be set to
					// its intrinsic size first or the icon will not show.
					dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
					username.setCompoundDrawables(null, null, dr, null);
					imageView.setImageResource(resid);
					// The "mobile" view actually shows the student number; the phone number goes
					// to usePhone.
					mobile.setText(studentno);
					username.setText(nameString);
					usePhone.setText(phoneString);
					// With no phone number, the call and SMS buttons are hidden; nothing in this
					// class makes them visible again.
					if (phoneString == null || phoneString.isEmpty()) {
						callButton.setVisibility(View.GONE);
						smsButton.setVisibility(View.GONE);
					}
				}
			});
		}
}
