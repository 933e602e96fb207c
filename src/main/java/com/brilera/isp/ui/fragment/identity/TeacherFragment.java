/*
 * Shows and edits a teacher's identity details, reading and writing the single IdentityAuthInfo
 * held by QueryIdentityController. setupUI records the audit status, the identity code, the first
 * pass time and the loaded name and ID number, then binds the layout in one of three modes chosen
 * by the "type" argument. The two editable modes share pickers for birthday, sex and identity,
 * while the view mode disables every field. In the editable modes, Next rebuilds the user info
 * from the form, flags changed key fields and validates each field. On success it stores the info
 * and calls the host activity's changeChecked.
 */
package com.brilera.isp.ui.fragment.identity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;

import com.brilera.core.BaseDialog;
import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.controller.control.QueryIdentityController;
import com.brilera.isp.controller.dao.IdentityAuthInfo;
import com.brilera.isp.controller.dao.identity.IdentityUserInfo;
import com.brilera.isp.ui.activity.IdentityAuthTeacherActivity;
import com.brilera.isp.ui.dialog.DateFragmentDialog;
import com.brilera.isp.ui.dialog.ListDialog;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.isp.util.IDNumberUtil;
import com.brilera.isp.util.ToastUtils;
import com.brilera.isp.util.Utils;

import java.util.Calendar;

public class TeacherFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener{
	/**
	 * Values of the "type" argument read in setupUI: 1 binds bindAuth, 2 bindErecord and 3
	 * bindViewinfo. TYPEERECORD is also compared with the activity's display type in
	 * submitUserInfo.
	 */
	public final static int TYPEAUTH=1;
	public final static int TYPEERECORD=2;
	public final static int TYPEVIEW=3;
	//服务业务类型名称
	private final String[] TYPENAME={"老师","机构人员","老师及机构人员"};
	/**
	 * Audit status from the shared auth info; status 11 keeps the card number field editable even
	 * when a first pass time exists.
	 */
	private int auditstatus;
	/**
	 * Identity code from the shared auth info; settingUserInfo and bindViewinfo rewrite 4 to 3 in
	 * place so that identity-1 indexes TYPENAME.
	 */
	int identity;
	/**
	 * Copied onto the freshly built info in submitUserInfo, which would otherwise drop it.
	 */
	String oldFirstPassTime;
	/**
	 * Identity code as loaded at setup; submitUserInfo compares it with the current code to decide
	 * whether key fields changed.
	 */
	int oldIndentity;
	/**
	 * Name and ID number taken from the arguments, which submitUserInfo compares with the form
	 * values.
	 */
	private String oldUsername;
	private String oldIdno;
	@Override
	public int layoutId() {
		return R.layout.layout_identityteacher1;
	}
  
	@Override
	protected void setupUI(View view, Bundle savedInstanceState) throws Exception {
		int type=this.getArguments().getInt("type");
		IdentityAuthInfo identityAuthInfo=QueryIdentityController.getInstance().getIdentityAuthInfo();
		IdentityUserInfo userInfo=identityAuthInfo.getUserInfo();
	    auditstatus=identityAuthInfo.getAuditstatus();
        identity  = identityAuthInfo.getUseridentity();
        oldFirstPassTime = userInfo.getFirstpasstime();
        oldIndentity = identity;
        // The loaded name and ID are kept in the shared arguments, so the later steps' new
        // instances of this page compare against them and not against saved edits.
        Bundle args = getArguments();
        if(!args.containsKey("oldUsername")){
        	args.putString("oldUsername", userInfo.getUsername());
        	args.putString("oldIdno", userInfo.getIdno());
        }
        oldUsername = args.getString("oldUsername");
        oldIdno = args.getString("oldIdno");
   	     // Any other type value leaves the layout unbound.
   	     switch(type){
   	     case TYPEAUTH:
   	    	bindAuth(userInfo);
   	    	 break;
   	     case TYPEERECORD:
   	    	bindErecord(userInfo);
   	    	 break;
   	     case TYPEVIEW:
   	    	bindViewinfo(userInfo);
   	    	 break;
   	     }
	}
	
	/**
	 * Copies the editable fields into the shared user info, creating one when none exists, so
	 * edits survive the jump to the card step. The card number and the card type label are not
	 * read here.
	 */
	private void saveUserInfo(){
		IdentityAuthInfo identityAuthInfo=QueryIdentityController.getInstance().getIdentityAuthInfo();
		IdentityUserInfo userInfo=identityAuthInfo.getUserInfo();
		if(userInfo==null){
			userInfo=new IdentityUserInfo();
		}
		
		
		String birth = q.id(R.id.editbith).getText().toString();
		// An empty birthday is stored as empty; otherwise the shown form, such as 1990年05月01日, is
		// parsed and stored as 1990-05-01.
		if(!"".equals(birth)){
			birth=DateFormatUtils.dateLongToString(DateFormatUtils.dateStringToLong(q.id(R.id.editbith).getText().toString(), "yyyy年MM月dd日"), "yyyy-MM-dd");
		}
		userInfo.setBirthday(birth);
		userInfo.setEmail(q.id(R.id.editemail).getText().toString());
		userInfo.setLinkmobile(q.id(R.id.editphone).getText().toString());
		
		userInfo.setUsername(q.id(R.id.editusername).getText().toString());
		userInfo.setSex(q.id(R.id.editsex).getText().toString());
		userInfo.setWorkrelation(q.id(R.id.editrelation).getText().toString());

		QueryIdentityController.getInstance().getIdentityAuthInfo().setUserInfo(userInfo);
	    
	}
	
    /**
     * Fills the editable form from the stored info, and fills fields that are empty from the ID
     * number where the card type allows it.
     */
    private void settingUserInfo(IdentityUserInfo info){
        String dd = info.getBirthday();
        String cardno = info.getIdno();
        String userName=info.getUsername();
        String sexName=info.getSex();
        String linkmobile=info.getLinkmobile();
        String email=info.getEmail();
        String workrelation=info.getWorkrelation();
        String idnotype = info.getIdNoTypeCode();
        q.id(R.id.editusername).text(userName);
        q.id(R.id.editrelation).text(workrelation); 
        // For type code 10 with a number, the birthday is derived from the ID number and any
        // stored birthday is ignored. Otherwise the stored yyyy-MM-dd date is shown in the
        // yyyy年MM月dd日 form.
        if(!TextUtils.isEmpty(cardno)){
        	if("10".equals(idnotype)){
        		q.id(R.id.editbith).text(IDNumberUtil.getBirth(cardno));
        	}else{
        		if(!TextUtils.isEmpty(dd) && !"".equals(dd)){
        			dd=DateFormatUtils.dateLongToString(DateFormatUtils.dateStringToLong(dd, "yyyy-MM-dd"), "yyyy年MM月dd日");
				}
        		q.id(R.id.editbith).text(dd);
        	}
        }else{
        	if(!TextUtils.isEmpty(dd)){
        		dd=DateFormatUtils.dateLongToString(DateFormatUtils.dateStringToLong(dd, "yyyy-MM-dd"), "yyyy年MM月dd日");
			}
        	q.id(R.id.editbith).text(dd);
        }
        
        
        // The stored sex is used first. If it is empty and the type code is 10 with a number, sex
        // is derived from the ID number. If it is still empty, it defaults to 男.
        if(TextUtils.isEmpty(sexName)){
        	String sexname = "";
        	if("10".equals(idnotype)){
        		if(!TextUtils.isEmpty(cardno)){
        			sexname = IDNumberUtil.getSex(cardno);
        		}
        		
        	}
        	if(TextUtils.isEmpty(sexname)){
        		 q.id(R.id.editsex).text("男");
        	}else{
        		q.id(R.id.editsex).text(sexname);
        	}
        }else{
        	q.id(R.id.editsex).text(sexName);
        }
        q.id(R.id.editphone).text(linkmobile);
        q.id(R.id.editemail).text(email);
        // identity 4 is shown as the third entry of TYPENAME
        identity = identity== 4?3:identity;
        q.id(R.id.useridentity).text(TYPENAME[identity-1]);
        // Hands the mapped identity (1 to 3) to the host activity as its display type, which
        // submitUserInfo later reads to pick the next step.
        if(getActivity() instanceof IdentityAuthTeacherActivity){
        	((IdentityAuthTeacherActivity)getActivity()).setDisplaytype(identity);
        }
        
        // The card type label falls back to 有效证件 when getIdNoTypeName returns nothing.
        if(!TextUtils.isEmpty(info.getIdNoTypeName(getActivity(),3))){
			q.id(R.id.teacherCardNoName).text(info.getIdNoTypeName(getActivity(),3));
		}else{
			q.id(R.id.teacherCardNoName).text("有效证件");
		}
        
    }
    /**
     * Builds a new IdentityUserInfo from the form instead of editing the shared one; the only
     * value carried over is the first pass time. The shared info is replaced only after every
     * check passes.
     */
    private void submitUserInfo(IdentityUserInfo oldUserInfo){

        String username = q.id(R.id.editusername).getText().toString();
        String sexcode = q.id(R.id.editsex).getText().toString();
        String dd = q.id(R.id.editbith).getText().toString();
        String mobile = q.id(R.id.editphone).getText().toString();
        String email = q.id(R.id.editemail).getText().toString();
        String companyname = q.id(R.id.editrelation).getText().toString();
        String idno=q.id(R.id.editcardid).getText().toString();
        String idNoTypeName = q.id(R.id.teacherCardNoName).getText().toString();
        if(!TextUtils.isEmpty(dd)){
        	dd=DateFormatUtils.dateLongToString(DateFormatUtils.dateStringToLong(dd, "yyyy年MM月dd日"), "yyyy-MM-dd");
        }
        IdentityUserInfo userInfo = new IdentityUserInfo();
        
        userInfo.setIdno(idno);
        userInfo.setUsername(username);
        // The card type is set from the label text; validateCardNo then reads the type code back
        // from this info.
        userInfo.setIdNoTypeName(getActivity(),idNoTypeName,3);
        userInfo.setBirthday(dd);
        
        userInfo.setSex(sexcode);
        userInfo.setLinkmobile(mobile);
        userInfo.setEmail(email);
        userInfo.setWorkrelation(companyname);
        userInfo.setFirstpasstime(oldFirstPassTime);

        IdentityAuthInfo identity = QueryIdentityController.getInstance().getIdentityAuthInfo();
        int jj = identity.getUseridentity();

        // If the name, the card number or the identity code differs from the value captured at
        // setup, the key fields are marked as modified. This check runs before validation.
        if(!userInfo.getUsername().equals(oldUsername) 
				|| !userInfo.getIdno().equals(oldIdno) || oldIndentity != jj){
        	QueryIdentityController.getInstance().getIdentityAuthInfo().setModifykeys("y");
        }

        if(validateUserInfo(userInfo)){
        	 QueryIdentityController.getInstance().getIdentityAuthInfo().setUserInfo(userInfo);
        	 if(getActivity() instanceof IdentityAuthTeacherActivity){
 	        	// The display type holds the identity index set by settingUserInfo or the picker.
 	        	// If the activity returns that value, 机构人员 (2) equals TYPEERECORD and leads to
 	        	// changeChecked(3, false). 老师 (1) and the combined entry (3) lead to
 	        	// changeChecked(2, false).
 	        	if(((IdentityAuthTeacherActivity)getActivity()).getDisplaytype()==TeacherFragment.TYPEERECORD){
 	        		((IdentityAuthTeacherActivity)getActivity()).changeChecked(3, false);
 	        		
 	        	}else{
 	        		((IdentityAuthTeacherActivity)getActivity()).changeChecked(2, false);
 	        	}
 	        }
        }
       
    }
	
	/**
	 * Read-only mode: the self info is hidden, back finishes the activity, and each field that is
	 * present is filled and disabled.
	 */
	private void bindViewinfo(final IdentityUserInfo userInfo) {
		q.id(R.id.selfinfo).gone();
		q.id(R.id.header).text(R.string.identity_user);
		q.id(R.id.btn_back).clicked(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
			
		});
		if(userInfo!=null){
			q.id(R.id.editusername).text(userInfo.getUsername()).enabled(false);
			String dd = userInfo.getBirthday();
			String cardno = userInfo.getIdno();
			String cardnoStr = "";
			// Only type code 10 numbers feed the birthday and sex fallbacks below; other types
			// pass an empty string to IDNumberUtil.
			if(userInfo.getIdNoTypeCode().equals("10")){
				cardnoStr = cardno;
			}else{
				cardnoStr = "";
			}
			String sex = userInfo.getSex();
			if(TextUtils.isEmpty(dd)){
				q.id(R.id.editbith).text(IDNumberUtil.getBirth(cardnoStr)).enabled(false);
			}else{
				dd = DateFormatUtils.dateLongToString(DateFormatUtils.dateStringToLong(dd, "yyyy-MM-dd"), "yyyy年MM月dd日");
				q.id(R.id.editbith).text(dd).enabled(false);
			}
			if(TextUtils.isEmpty(sex)){
				String sexname = IDNumberUtil.getSex(cardnoStr);
				if(TextUtils.isEmpty(sexname)){
					q.id(R.id.editsex).text("男").enabled(false);
        		}else{
        			q.id(R.id.editsex).text(sexname).enabled(false);
        		}
			}else{
				q.id(R.id.editsex).text(sex).enabled(false);
			}
			q.id(R.id.editcardid).text(userInfo.getIdno()).enabled(false);
			q.id(R.id.editphone).text(userInfo.getLinkmobile()).enabled(false);
			q.id(R.id.editemail).text(userInfo.getEmail()).enabled(false);
			identity = identity== 4?3:identity;
			q.id(R.id.useridentity).text(TYPENAME[identity-1]).enabled(false);
			
			q.id(R.id.editrelation).text(userInfo.getWorkrelation()).enabled(false);
			// The disabled card field still gets a listener that calls changeChecked(4, false, 3),
			// without saving the form first as the editable modes do.
			q.id(R.id.editcardid).clicked(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					if(getActivity() instanceof IdentityAuthTeacherActivity){
						((IdentityAuthTeacherActivity)getActivity()).changeChecked(4, false,3);
					}
					
				}
			});
			if(!TextUtils.isEmpty(userInfo.getIdNoTypeName(getActivity(),3))){
				q.id(R.id.teacherCardNoName).text(userInfo.getIdNoTypeName(getActivity(),3));
			}else{
				q.id(R.id.teacherCardNoName).text("有效证件");
			}
			
		 }
		
	}

	/**
	 * Editable mode whose header comes from the string resource id in the "title" argument and
	 * whose back button finishes the activity.
	 */
	private void bindErecord(final IdentityUserInfo userInfo) {
		q.id(R.id.selfinfo).gone();
		// The card number is locked once a first pass time exists, unless the audit status is 11.
		// For example, an info with a pass time and status 11 stays editable, and an info with no
		// pass time is always editable.
		if(userInfo!=null && !TextUtils.isEmpty(userInfo.getFirstpasstime()) && auditstatus != 11){
            q.id(R.id.editcardid).enabled(false);
        }else {
            q.id(R.id.editcardid).enabled(true);
        }
		if(!TextUtils.isEmpty(userInfo.getIdno())){
			q.id(R.id.editcardid).text(userInfo.getIdno());
		}
		// The form is saved into the shared info before the card step opens, so edits are not lost
		// when this page is bound again from that info.
		q.id(R.id.editcardid).clicked(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if(getActivity() instanceof IdentityAuthTeacherActivity){
					saveUserInfo();
					((IdentityAuthTeacherActivity)getActivity()).changeChecked(4, false,3);
				}
				
			}
		});
		
		String title=getString(getArguments().getInt("title"));
		q.id(R.id.header).text(title);
		
		q.id(R.id.btn_back).clicked(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				getActivity().finish();
			}
			
		});
		if(userInfo!=null){
			settingUserInfo(userInfo);
		}
		
		
		// The date dialog gets this fragment as its listener, so the picked date arrives through
		// onDateSet.
		q.id(R.id.editbith).clicked(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				DateFragmentDialog dateDialog=DateFragmentDialog.newInstance(TeacherFragment.this);
				BaseDialog.show(getActivity().getSupportFragmentManager(), dateDialog);
			}
		});
		
		q.id(R.id.useridentity).clicked(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ListDialog listdialog = ListDialog.newInstance(TYPENAME, "选择职业", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
            			// Dialog positions 0 to 2 become identities 1 to 3, and 3 is then stored
            			// as code 4. This matches the 4-to-3 mapping used for display, while the
            			// display type keeps the unmapped 1 to 3.
            			int type= which+1;
            			if(getActivity() instanceof IdentityAuthTeacherActivity){
        					((IdentityAuthTeacherActivity)getActivity()).setDisplaytype(type);
        				}
        				IdentityAuthInfo authInfo  = QueryIdentityController.getInstance().getIdentityAuthInfo();
        				if(type == 3){
        					type = 4 ;
        				}
        				authInfo.setUseridentity(type);
            			q.id(R.id.useridentity).text(TYPENAME[which]);
					}
					
				});
				BaseDialog.show(getActivity().getSupportFragmentManager(), listdialog);
			}
		});
		 q.id(R.id.editsex).clicked(new View.OnClickListener(){
                   @Override
                   public void onClick(View v){
                         // Index 0 is 女 and index 1 is 男; the chosen text itself is what gets
                         // submitted as the sex value.
                         final String[] sexs={"女","男"};
                         ListDialog dialog=ListDialog.newInstance(sexs, "选择性别", new DialogInterface.OnClickListener(){
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                	  q.id(R.id.editsex).text(sexs[which]);
                                 }
                         });
                      BaseDialog.show(getActivity().getSupportFragmentManager(), dialog);
                  }
           });
		// btn_cancel is reused as the Next button, relabelled with nextbuttontext.
		q.id(R.id.btn_cancel).visible().text(R.string.nextbuttontext).clicked(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				submitUserInfo(userInfo);
			}
		});
	}

	/**
	 * Same editable form as bindErecord, plus the highlighted self info text and a fixed title.
	 * Its back button calls changeChecked(0, true) instead of finishing the activity.
	 */
	private void bindAuth( final IdentityUserInfo userInfo) {
		String xxx = getString(R.string.identity_selfinfo);
        // Colors a fixed character range of the identity_selfinfo string in scn_blue for the
        // selfinfo view.
        CharSequence selfinfo = getColortext(xxx, 31, 43,  getResources().getColor(R.color.scn_blue));
        if(userInfo!=null && !TextUtils.isEmpty(userInfo.getFirstpasstime()) && auditstatus != 11){
            q.id(R.id.editcardid).enabled(false);
        }else {
            q.id(R.id.editcardid).enabled(true);
        }
		if(!TextUtils.isEmpty(userInfo.getIdno())){
			q.id(R.id.editcardid).text(userInfo.getIdno());
		}
		q.id(R.id.editcardid).clicked(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if(getActivity() instanceof IdentityAuthTeacherActivity){
					saveUserInfo();
					((IdentityAuthTeacherActivity)getActivity()).changeChecked(4, false,3);
				}
				
			}
		});
		
		String title=getString(R.string.identity_title);
		q.id(R.id.header).text(title);
		
		q.id(R.id.btn_back).clicked(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(getActivity() instanceof IdentityAuthTeacherActivity){
					((IdentityAuthTeacherActivity)getActivity()).changeChecked(0,true);
				}
				
			}
			
		});
		if(userInfo!=null){
			settingUserInfo(userInfo);
		}
		q.id(R.id.selfinfo).text(selfinfo);
		
		
		q.id(R.id.editbith).clicked(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				DateFragmentDialog dateDialog=DateFragmentDialog.newInstance(TeacherFragment.this);
				BaseDialog.show(getActivity().getSupportFragmentManager(), dateDialog);
			}
		});
		
		q.id(R.id.useridentity).clicked(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ListDialog listdialog = ListDialog.newInstance(TYPENAME, "选择职业", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
            			// Same mapping as in bindErecord: positions 0 to 2 give identities 1 to 3,
            			// and 3 is stored as code 4.
            			int type= which+1;
            			if(getActivity() instanceof IdentityAuthTeacherActivity){
        					((IdentityAuthTeacherActivity)getActivity()).setDisplaytype(type);
        				}
        				IdentityAuthInfo authInfo  = QueryIdentityController.getInstance().getIdentityAuthInfo();
        				if(type == 3){
        					type = 4 ;
        				}
        				authInfo.setUseridentity(type);
            			q.id(R.id.useridentity).text(TYPENAME[which]);
					}
					
				});
				BaseDialog.show(getActivity().getSupportFragmentManager(), listdialog);
			}
		});
		 q.id(R.id.editsex).clicked(new View.OnClickListener(){
                   @Override
                   public void onClick(View v){
                         final String[] sexs={"女","男"};
                         ListDialog dialog=ListDialog.newInstance(sexs, "选择性别", new DialogInterface.OnClickListener(){
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                	  q.id(R.id.editsex).text(sexs[which]);
                                 }
                         });
                      BaseDialog.show(getActivity().getSupportFragmentManager(), dialog);
                  }
           });
		q.id(R.id.btn_cancel).visible().text(R.string.nextbuttontext).clicked(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				submitUserInfo(userInfo);
			}
		});
	}

	/**
	 * monthOfYear is zero-based, as both DatePicker and Calendar.set use it. Picking 1 May 1990
	 * arrives as (1990, 4, 1) and shows as 1990年05月01日, the form that saveUserInfo and
	 * submitUserInfo parse back.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Calendar calendar= Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth);
		String date=DateFormatUtils.dateLongToString(calendar.getTimeInMillis(), "yyyy年MM月dd日");
		q.id(R.id.editbith).text(date);
	}

    /**
     * The checks run in this order and && stops at the first failure, so each submit shows at most
     * one toast.
     */
    private boolean validateUserInfo(IdentityUserInfo userInfo) {
        return  validateUserName(userInfo.getUsername()) &&
                validateCardNo(userInfo.getIdno(),userInfo.getIdNoTypeCode()) &&
                validateBirthday(userInfo.getBirthday()) &&
                validateSex(userInfo.getSex()) &&
                validatePhone(userInfo.getLinkmobile()) &&
                validateEmail(userInfo.getEmail()) &&
                validateworkrelation(userInfo.getWorkrelation());
    }

	/**
	 * Counts length in a weighted way so that one Chinese character counts as two; the accepted
	 * range is 2 to 40.
	 */
	private boolean validateUserName(String userName) {
		boolean flag = false;
	       if(TextUtils.isEmpty(userName)){
	           ToastUtils.showLong(context, "请填写必填项！");
	       }else{
	    	   	byte[] bytes =  userName.getBytes();
	        	int by_length = bytes.length;
	        	int usernamelength = 0;
	        	int hz = 0;
	        	// With UTF-8, the Android default charset, a Chinese character takes 3 bytes and
	        	// adds (3-1)/2 = 1 to hz, so it counts twice. For example, 张三 gives 6 bytes, 2
	        	// chars, hz 2 and length 4; ab gives length 2; 张 alone gives 2 and just passes.
	        	hz = (by_length- userName.length())/2;
	        	usernamelength = userName.length()-hz+hz*2;
	        	if(usernamelength<2)// 判断用户名 不能少于2个字符或1个汉字
	        	{
	        	   ToastUtils.showLong(context, "用户名长度不能短于2个字符或1个汉字！");
	        	}else if(usernamelength>40){
	        	   ToastUtils.showLong(context, "用户名长度不能长于40个字符或20个汉字！");
	        	}else {
	        	   flag = true;
	        	}
	      }
	    return flag;
	}
	/**
	 * Only type code 10 is checked with IDNumberUtil.IDCardValidate; any other type accepts any
	 * non-empty number.
	 */
	private boolean validateCardNo(String cardno,String idCodeType) {
		boolean flag = false;
		 if(TextUtils.isEmpty(cardno)){
			 ToastUtils.showLong(context, "请填写必填项！");
	    	}else if("10".equals(idCodeType)){
		    	if(!IDNumberUtil.IDCardValidate(cardno)){
		    		ToastUtils.showLong(context, "请输入正确的身份证号码！");
		    	}else{
		    		flag = true;
		    	}
		    }else{
		    	flag = true;
		    }
			return flag;
	}
	
	private boolean validateSex(String sexcode){
        boolean flag = false;
        if(TextUtils.isEmpty(sexcode)){
            ToastUtils.showLong(context,"请填写必填项！");
            flag = false;
        }else {
            flag = true;
        }
        return flag;
    }
  
	/**
	 * Checks only presence; the value was already converted to yyyy-MM-dd in submitUserInfo.
	 */
	private boolean validateBirthday(String birthday){
        boolean flag = false;
        if(TextUtils.isEmpty(birthday)){
            ToastUtils.showLong(context,"请填写必填项！");
            flag=false;
        }else {
            flag = true;
        }
        return   flag;
    }

	private boolean validatePhone(String phone) {
		boolean flag = false;
		if(TextUtils.isEmpty(phone)){
                 ToastUtils.showLong(context, "请填写必填项！");
       }else if(PhoneNumberUtils.isGlobalPhoneNumber(phone) && phone.trim().length()==11){
			flag = true;
		}else{
			 ToastUtils.showLong(context, "请填写正确的手机号码！");
		}
		return flag;
	}
	private boolean validateEmail(String email) {
        boolean flag = false;
        if(TextUtils.isEmpty(email) || (email.indexOf("@")>0&&email.indexOf(".")>0)){
           flag=true;
       }else{
            ToastUtils.showLong(context, "请填写正确的邮箱地址！");
            flag=false;
        }
        return flag;
    }
	
	/**
	 * Null or empty passes. Otherwise the value must be at most 20 characters long and contain
	 * none that Utils.hasSpecialCharacter flags.
	 */
	private boolean validateworkrelation(String workrelation) {
        boolean flag = false;
        if(workrelation!=null && workrelation.length()>20){
            ToastUtils.showLong(context, "人事关系所在单位不能超过20个汉字！");
        }else if(workrelation!=null&&Utils.hasSpecialCharacter(workrelation)){
            ToastUtils.showLong(context, "人事关系所在单位不能包含\"、‘、&、<、>");
        }else{
            flag = true;
        }
        return flag;
    }
	
}
