/*
 * Edits or shows the personal-details step of an identity flow, working on the IdentityAuthInfo
 * held by the QueryIdentityController singleton. setupUI reads the "type" argument and binds one
 * of three modes: auth and e-record make the fields editable, while view makes them read-only. In
 * the editable modes, clicks open a sex list or a date picker (this fragment is the date
 * listener), and the save button validates the fields and swaps a new IdentityUserInfo into the
 * shared info before telling the host activity to move on. Birthdays are stored as "yyyy-MM-dd"
 * and shown as "yyyy年MM月dd日", so every read and write converts between the two.
 */
package com.brilera.isp.ui.fragment.identity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;

import com.brilera.core.BaseDialog;
import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.controller.control.QueryIdentityController;
import com.brilera.isp.controller.dao.IdentityAuthInfo;
import com.brilera.isp.controller.dao.identity.IdentityUserInfo;
import com.brilera.isp.ui.activity.IdentityAuthStuActivity;
import com.brilera.isp.ui.dialog.DateFragmentDialog;
import com.brilera.isp.ui.dialog.ListDialog;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.isp.util.IDNumberUtil;
import com.brilera.isp.util.ToastUtils;

import java.util.Calendar;

public class UserFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener {

	/**
	 * Snapshot of the shared user info taken in setupUI; it may be null, is passed to the bind
	 * methods, supplies firstpasstime on save and is the baseline for change detection in
	 * saveIdentityERecordInfo.
	 */
	private IdentityUserInfo userInfo;
	// 页面类型
	public static final int TYPEAUTH = 1;
	/**
	 * Values of the "type" argument that setupUI switches on.
	 */
	public static final int TYPEERECORD = 2;
	public static final int TYPEVIEW = 3;
	/**
	 * Audit status read in setupUI; a value of 11 keeps the card-number field enabled even after a
	 * first pass time exists.
	 */
	private int auditstatus;
	@Override
	public int layoutId() {
		return R.layout.layout_identityauth1;
	}

	@Override
	protected void setupUI(View contentView, Bundle savedInstanceState)
			throws Exception {
		// Arguments must be present; any type other than the three constants leaves the form
		// unbound.
		int type = getArguments().getInt("type");
		// The singleton's info is shared across the flow's steps, so the data edited here survives
		// leaving this fragment; it must be non-null here.
		IdentityAuthInfo authInfo = QueryIdentityController.getInstance().getIdentityAuthInfo();
		auditstatus = authInfo.getAuditstatus();
		userInfo = authInfo.getUserInfo();
		switch (type) {
		case TYPEAUTH:
			bindAuth(userInfo);
			break;
		case TYPEERECORD:
			bindErecord(userInfo);
			break;
		case TYPEVIEW:
			bindViewinfo(userInfo);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Stores the current field values into the shared user info, reusing the existing object or
	 * creating one. It runs without validation before jumping to the card-type step, so input is
	 * not lost.
	 */
	private void saveUserInfo(){
		//保存身份信息
		IdentityAuthInfo authInfo = QueryIdentityController.getInstance().getIdentityAuthInfo();
		IdentityUserInfo userInfo = authInfo.getUserInfo();
		if(userInfo==null){
			userInfo = new IdentityUserInfo();
		}
		String birth = q.id(R.id.editbith).getText().toString();
		// An empty birthday is stored as-is instead of being parsed; otherwise the display form is
		// converted, e.g. "1990年05月12日" becomes "1990-05-12".
		if (!TextUtils.isEmpty(birth)) {
			birth = DateFormatUtils.dateLongToString(DateFormatUtils.dateStringToLong(q.id(R.id.editbith).getText().toString(),"yyyy年MM月dd日"), "yyyy-MM-dd");
		}
		userInfo.setBirthday(birth);
		userInfo.setEmail(q.id(R.id.editemail).getText().toString());
		userInfo.setLinkmobile(q.id(R.id.editphone).getText().toString());
		userInfo.setUsername(q.id(R.id.editusername).getText().toString());
		userInfo.setSex(q.id(R.id.editsex).getText().toString());
		userInfo.setIdno(q.id(R.id.editcardid).getText().toString());
		QueryIdentityController.getInstance().getIdentityAuthInfo().setUserInfo(userInfo);
	}
	
	/**
	 * Fills the form, falling back to values derived from the number when the birthday or sex is
	 * empty and the type code is "10"; otherwise the lookup gets an empty string and sex defaults
	 * to "男".
	 */
	private void setIdentityAuthInfo(IdentityUserInfo userInfo) {
		q.id(R.id.editusername).text(userInfo.getUsername());
		String dd = userInfo.getBirthday();
		
		String idno = userInfo.getIdno(); 
		String shenfenzheng = "";
		if (userInfo.getIdNoTypeCode().equals("10")) {
			shenfenzheng = idno;
		}
		String sex = userInfo.getSex();
		String birth = "";
		if(TextUtils.isEmpty(dd)){
			
			q.id(R.id.editbith).text(IDNumberUtil.getBirth(shenfenzheng));
		}else{
			birth = DateFormatUtils.dateLongToString(DateFormatUtils.dateStringToLong(dd, "yyyy-MM-dd"), "yyyy年MM月dd日");
			q.id(R.id.editbith).text(birth);
		}
		if(TextUtils.isEmpty(sex)){
			sex = IDNumberUtil.getSex(shenfenzheng);
			if(TextUtils.isEmpty(sex)){
				sex= "男";
			}
			q.id(R.id.editsex).text(sex);
		}else{
			q.id(R.id.editsex).text(sex);
		}
		q.id(R.id.editphone).text(userInfo.getLinkmobile());
		q.id(R.id.editemail).text(userInfo.getEmail());
		
		if(!TextUtils.isEmpty(idno)){
			q.id(R.id.editcardid).text(idno).enabled(true);
		}else{
			q.id(R.id.editcardid).enabled(true);
		}
		if(userInfo.getIdNoTypeCode()!=null && !("".equals(userInfo.getIdNoTypeCode()))){
			q.id(R.id.editCardName).text(userInfo.getIdNoTypeName(getActivity(), 1));
		}
		
	}
	
	/**
	 * Shared by bindAuth and bindErecord. For type "10" with a number present, birthday and sex
	 * are always taken from the number and stored values are ignored; in all other cases the
	 * stored birthday is converted to display form and the stored sex is shown.
	 */
	private void setIdentityErecordInfo(IdentityUserInfo userInfo) {
		
		q.id(R.id.editusername).text(userInfo.getUsername());
		String dd = userInfo.getBirthday();
		String idno = userInfo.getIdno();
		String idtype = userInfo.getIdNoTypeCode();
		if(!TextUtils.isEmpty(idno)){
			q.id(R.id.editcardid).text(idno);
			if("10".equals(idtype)){
				q.id(R.id.editbith).text(IDNumberUtil.getBirth(idno));
				q.id(R.id.editsex).text(IDNumberUtil.getSex(idno));
			}else{
				String birth = dd;
				if(!TextUtils.isEmpty(dd)){
					birth = DateFormatUtils.dateLongToString(DateFormatUtils.dateStringToLong(dd, "yyyy-MM-dd"), "yyyy年MM月dd日");
				}
				q.id(R.id.editbith).text(birth);
				q.id(R.id.editsex).text(userInfo.getSex());
			}
		}else{
			String birth = dd;
			if(!TextUtils.isEmpty(dd)){
				birth = DateFormatUtils.dateLongToString(DateFormatUtils.dateStringToLong(dd, "yyyy-MM-dd"), "yyyy年MM月dd日");
			}
			q.id(R.id.editbith).text(birth);
			q.id(R.id.editsex).text(userInfo.getSex());
		}
		
		q.id(R.id.editphone).text(userInfo.getLinkmobile());
		q.id(R.id.editemail).text(userInfo.getEmail());
		
		// Once a first pass time exists, the card number is locked unless the audit status is 11.
		if(!TextUtils.isEmpty(userInfo.getFirstpasstime()) && auditstatus != 11){
			q.id(R.id.editcardid).enabled(false);
		}else{
			q.id(R.id.editcardid).enabled(true);
		}
		
		// Without a type code, the label shows the generic "有效证件" text.
		if(TextUtils.isEmpty(userInfo.getIdNoTypeCode())){
			q.id(R.id.editCardName).text("有效证件");
		}else{
			q.id(R.id.editCardName).text(userInfo.getIdNoTypeName(getActivity(), 1));
		}
		
	}
	
	/**
	 * Save handler bound to the next button in both editable modes. It builds a fresh object from
	 * the fields and does not edit the snapshot. It replaces the shared user info and advances the
	 * host to step 2 only if every check passes.
	 */
	public void saveIdentityAuthInfo() {
		String name = q.id(R.id.editusername).getText().toString();
		String sex = q.id(R.id.editsex).getText().toString();
		String birth = q.id(R.id.editbith).getText().toString();
		String phone = q.id(R.id.editphone).getText().toString();
		String email = q.id(R.id.editemail).getText().toString();
		
		String typeName = q.id(R.id.editCardName).getText().toString();
		String idno = q.id(R.id.editcardid).getText().toString();
		
		// The empty check keeps dateStringToLong from receiving an empty string.
		if (!TextUtils.isEmpty(birth) && !"".equals(birth)) {
			birth = DateFormatUtils.dateLongToString(DateFormatUtils.dateStringToLong(birth,"yyyy年MM月dd日"), "yyyy-MM-dd");
		}
			IdentityUserInfo newUserInfo = new IdentityUserInfo();
			// 设置证件号
			newUserInfo.setIdno(idno);
			newUserInfo.setUsername(name);
			newUserInfo.setBirthday(birth);
			newUserInfo.setSex(sex);
			newUserInfo.setLinkmobile(phone);
			newUserInfo.setEmail(email);
			// validateCardNo reads getIdNoTypeCode on this object, so the type must be set from
			// the label before validation runs.
			newUserInfo.setIdNoTypeName(getActivity(), typeName, 1);
			
			// Carries the earlier first pass time over so that setIdentityErecordInfo can still
			// lock the card field when it rebuilds the form.
			if(userInfo!=null){
				newUserInfo.setFirstpasstime(userInfo.getFirstpasstime());
			}
			if(validateUserInfo(newUserInfo)){
				QueryIdentityController.getInstance().getIdentityAuthInfo().setUserInfo(newUserInfo);
				if (getActivity() instanceof IdentityAuthStuActivity) {
					((IdentityAuthStuActivity) getActivity()).changeChecked(2,false);
				}
			}
	}
	
	
	
	private boolean validateUserInfo(IdentityUserInfo userInfo){
		// The && chain stops at the first failing check, so the user sees only one toast, in this
		// field order.
		return validateUserName(userInfo.getUsername())
				&& validateCardNo(userInfo.getIdno(), userInfo.getIdNoTypeCode())
				&& validateBirthday(userInfo.getBirthday())
				&& validateSex(userInfo.getSex())
				&& validatePhone(userInfo.getLinkmobile())
				&& validateEmail(userInfo.getEmail());
	}
	/*************************************************************************************
	 * 以下  为用户信息保存检验 
	 ************************************************************************************/
	
	private boolean validateUserName(String userName){
		// Length counts each Chinese character as 2 and each other character as 1, and must be
		// between 2 and 40.
		boolean validateFlag = false;
		if (TextUtils.isEmpty(userName)) {
			ToastUtils.showLong(context, "请填写必填项！");
		}
		else{
			byte[] bytes = userName.getBytes();
			int byteLength = bytes.length;
			// Assumes 3 bytes per Chinese character (UTF-8, Android's default charset), so each
			// adds 2 extra bytes. For "张三a": 7 bytes, length 3, chineseCount (7-3)/2 = 2,
			// noChineseCount 1, count 5.
			int chineseCount = (byteLength - userName.length()) / 2;
			int noChineseCount = userName.length() - chineseCount;
			int count = chineseCount * 2 + noChineseCount;
			if (count < 2) {
				ToastUtils.showLong(context, "用户名长度不能短于2个字符或1个汉字！");
			}
			else if (count > 40) {
				ToastUtils.showLong(context,"用户名长度不能长于40个字符或20个汉字！");
			}
			else {
				validateFlag = true;
			}
		}
		return validateFlag;
	}
	
	private boolean validateCardNo(String cardNumber, String cardType){ 
		boolean validateFlag = false;
		if(TextUtils.isEmpty(cardNumber)){
			ToastUtils.showLong(context, "请填写必填项！");
		}else{
			// Only type "10" runs IDCardValidate; any other type accepts any non-empty number.
			if("10".equals(cardType)){
				if(!IDNumberUtil.IDCardValidate(cardNumber)){
					ToastUtils.showLong(context, "请输入正确的身份证号码！");
				}else{
					validateFlag = true;
				}
			}else{
				validateFlag = true;
			}
		}
		return validateFlag;
	}
	
	private boolean validateSex(String sex){ 
		boolean validateFlag = true;
		if(TextUtils.isEmpty(sex)){
			ToastUtils.showLong(context, "请填写必填项！");
			validateFlag = false;
		}
		
		return validateFlag;
	}
	
	private boolean validateBirthday(String birthday){ 
		boolean validateFlag = true;
		if(TextUtils.isEmpty(birthday) || "".equals(birthday)){
			ToastUtils.showLong(context, "请填写必填项！");
			validateFlag = false;
		}
		
		return validateFlag;
	}
	
	private boolean validatePhone(String phone){ 
		// Required; must pass isGlobalPhoneNumber and be exactly 11 characters after trimming, so
		// forms with a "+" prefix or spaces inside fail on length.
		boolean validateFlag = false;
		if(TextUtils.isEmpty(phone)){
			ToastUtils.showLong(context, "请填写必填项！");
		}else if(!PhoneNumberUtils.isGlobalPhoneNumber(phone) || phone.trim().length()!=11){
			ToastUtils.showLong(context, "请填写正确的手机号码！");
		}else{
			validateFlag = true;
		}
		
		return validateFlag;
	}
	
	private boolean validateEmail(String email){ 
		// Optional: an empty email passes. A non-empty one only needs "@" and "." somewhere past
		// index 0, so "a.b@c" passes and ".a@b" fails.
		boolean validateFlag = true;
		if(!TextUtils.isEmpty(email)){
			if(!(email.indexOf("@") > 0 && email.indexOf(".") > 0)){
				ToastUtils.showLong(context, "请填写正确的邮箱地址！");
				validateFlag = false;
			}
		}
		
		return validateFlag;
	}

	/**
	 * Alternative save path with its own checks. Name, birthday and sex are required, the number
	 * must pass IDCardValidate whatever the type, the phone is required, and the email is
	 * optional. On success it flags key changes and advances to step 2.
	 */
	public void saveIdentityERecordInfo(){
		String name = q.id(R.id.editusername).getText().toString();
		String sex = q.id(R.id.editsex).getText().toString();
		String birth = q.id(R.id.editbith).getText().toString();
		String phone = q.id(R.id.editphone).getText().toString();
		String email = q.id(R.id.editemail).getText().toString();
		String typeName = q.id(R.id.editCardName).getText().toString();
		
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(birth)
				|| TextUtils.isEmpty(sex)) {
			ToastUtils.showLong(context, "请填写必填项！");
		} else {
			String idno = q.id(R.id.editcardid).getText().toString();
			// An empty or invalid number falls through to the ID-card toast below.
			if (!TextUtils.isEmpty(idno) && IDNumberUtil.IDCardValidate(idno)) {
				String bith = DateFormatUtils.dateLongToString(
						DateFormatUtils.dateStringToLong(birth, "yyyy年MM月dd日"),
						"yyyy-MM-dd");
				IdentityUserInfo newUserInfo = new IdentityUserInfo();
				// 设置证件号
				newUserInfo.setIdno(idno);
				newUserInfo.setUsername(name);

				newUserInfo.setBirthday(bith);
				newUserInfo.setSex(sex);
				newUserInfo.setIdNoTypeName(getActivity(), typeName, 1);
				// 电话号码
				if (!TextUtils.isEmpty(phone)
						&& PhoneNumberUtils.isGlobalPhoneNumber(phone)
						&& phone.trim().length() == 11) {
					newUserInfo.setLinkmobile(phone);
					// An empty email fails this test but is then stored as "" instead of being
					// rejected.
					if (email.indexOf("@") > 0 && email.indexOf(".") > 0) {
						newUserInfo.setEmail(email);
					} else {
						if (!TextUtils.isEmpty(email)) {
							ToastUtils.showLong(context, "请填写正确的邮箱！");
							return;
						}
						newUserInfo.setEmail("");
					}
					//判断用户名称或证件号是否修改，修改后暂存字段为：modifykeys=y
					if(!newUserInfo.getUsername().equals(userInfo.getUsername()) || !newUserInfo.getIdno().equals(userInfo.getIdno())){
						QueryIdentityController.getInstance().getIdentityAuthInfo().setModifykeys("y");
					}
					QueryIdentityController.getInstance().getIdentityAuthInfo().setUserInfo(newUserInfo);
					if (getActivity() instanceof IdentityAuthStuActivity) {
						((IdentityAuthStuActivity) getActivity())
								.changeChecked(2,
										false);
					}

				} else {
					if (TextUtils.isEmpty(phone)) {
						newUserInfo.setLinkmobile("");
						ToastUtils.showLong(context, "请填写必填项！");
						return;
					} else {
						ToastUtils.showLong(context, "请填写正确的手机号！");
						return;
					}

				}
			} else {
				ToastUtils.showLong(context, "请输入正确的身份证号码！");

			}
		}

	}
	
	private void bindAuth(IdentityUserInfo userInfo){
		// "(1/3)" marks this as the first of three steps in the header.
		String title = getString(R.string.identity_title) + "(1/3)";
		if(userInfo!=null){
			setIdentityErecordInfo(userInfo);
		}
		q.id(R.id.header).text(title);
		q.id(R.id.btn_back).clicked(mBindAuthLisetner);
		q.id(R.id.btn_cancel).clicked(mBindAuthLisetner);
		
		String str = getString(R.string.identity_selfinfo);
		// Characters 31 to 43 of the info text are coloured blue; the range is tied to that string
		// resource.
		CharSequence selfinfo = getColortext(str, 31, 43, getResources().getColor(R.color.scn_blue));
		q.id(R.id.editcardid).clicked(mBindAuthLisetner);
		q.id(R.id.selfinfo).text(selfinfo);
		q.id(R.id.editbith).clicked(mBindAuthLisetner);
		q.id(R.id.editsex).clicked(mBindAuthLisetner);
		// Sets btn_cancel's listener again, and also makes it visible with the next-step label.
		q.id(R.id.btn_cancel).visible().text(R.string.nextbuttontext).clicked(mBindAuthLisetner);
	}
	
	private void bindErecord(IdentityUserInfo userInfo){
		q.id(R.id.selfinfo).gone();
		// The "title" argument is a string resource id, which is required in this mode.
		String title = getString(getArguments().getInt("title")) + "(1/3)";
		q.id(R.id.header).text(title);
		if(userInfo!=null){
			setIdentityErecordInfo(userInfo);
		}
		
		q.id(R.id.btn_back).clicked(mBindERrecordLisetner);
		q.id(R.id.btn_cancel).visible().text(R.string.nextbuttontext).clicked(mBindERrecordLisetner);
		q.id(R.id.editcardid).clicked(mBindERrecordLisetner);
		q.id(R.id.editsex).clicked(mBindERrecordLisetner);
		q.id(R.id.editbith).clicked(mBindERrecordLisetner);
	}
	
	/*
	 * 用户信息只读
	 */
	private void bindViewinfo(IdentityUserInfo userInfo){
		// Read-only mode: every field is disabled, a null snapshot is replaced by an empty object
		// so the getters below can be called, and back closes the activity.
		q.id(R.id.selfinfo).gone();
		if(userInfo==null){
			userInfo = new IdentityUserInfo();
		}
		q.id(R.id.editusername).text(userInfo.getUsername()).enabled(false);
		// The card field is only filled when a number exists; otherwise it keeps its layout state.
		if(userInfo!=null && !TextUtils.isEmpty(userInfo.getIdno())){
			q.id(R.id.editcardid).text(userInfo.getIdno()).enabled(false);
		}
		
		String dd = userInfo.getBirthday();
		String idno = userInfo.getIdno(); 
		String shenfenzheng = "";
		if ("10".equals(userInfo.getIdNoTypeCode())) {
			shenfenzheng = idno;
		}
		String sex = userInfo.getSex();
		String birth = "";
		if(TextUtils.isEmpty(dd)){
			
			q.id(R.id.editbith).text(IDNumberUtil.getBirth(shenfenzheng)).enabled(false);
		}else{
			birth = DateFormatUtils.dateLongToString(DateFormatUtils.dateStringToLong(dd, "yyyy-MM-dd"), "yyyy年MM月dd日");
			q.id(R.id.editbith).text(birth).enabled(false);
		}
		if(TextUtils.isEmpty(sex)){
			sex = IDNumberUtil.getSex(shenfenzheng);
			if(TextUtils.isEmpty(sex)){
				sex= "男";
			}
			q.id(R.id.editsex).text(sex).enabled(false);
		}else{
			q.id(R.id.editsex).text(sex).enabled(false);
		}
		q.id(R.id.editphone).text(userInfo.getLinkmobile()).enabled(false);
		q.id(R.id.editemail).text(userInfo.getEmail()).enabled(false);
		
		
		q.id(R.id.header).text(R.string.identity_user);
		q.id(R.id.btn_back).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		if(!TextUtils.isEmpty(userInfo.getIdNoTypeCode())){
			q.id(R.id.editCardName).text(userInfo.getIdNoTypeName(getActivity(), 1));
		}else{
			q.id(R.id.editCardName).text("有效证件");
		}
	}
	
	/**
	 * Listener for e-record mode. It matches the auth listener except that back finishes the
	 * activity instead of returning the host to step 0.
	 */
	private OnClickListener mBindERrecordLisetner = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			DateFragmentDialog datedialog;
			switch (v.getId()) {
			case R.id.editsex:
				// The list index maps straight into this array, so "女" is 0 and "男" is 1.
				final String[] sexs = new String[] { "女", "男" };
				ListDialog listdialog = ListDialog.newInstance(sexs, "选择性别",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						q.id(R.id.editsex).text(sexs[which]);
					}
				});
				BaseDialog.show(getActivity().getSupportFragmentManager(),listdialog);
				break;
			case R.id.editbith:
				 // The fragment itself is passed in, so the chosen date arrives in onDateSet.
				 datedialog = DateFragmentDialog.newInstance(UserFragment.this);
				BaseDialog.show(getActivity().getSupportFragmentManager(),datedialog);
				break;
			case R.id.btn_cancel:
				saveIdentityAuthInfo();
				break;
			case R.id.btn_back:
				getActivity().finish();
				break;
			case R.id.editcardid:
				// Saves first so the typed values survive the switch to the card-type step (4) in
				// the host activity.
				saveUserInfo();
				if(getActivity() instanceof IdentityAuthStuActivity){
					((IdentityAuthStuActivity)getActivity()).changeChecked(4,false,1);
				}
				break;
			}
		}
		};
		
	/**
	 * Listener for auth mode; its save, sex and birthday cases behave the same as in the e-record
	 * listener.
	 */
	private OnClickListener mBindAuthLisetner = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DateFragmentDialog datedialog;
				switch (v.getId()) {
				case R.id.editsex:
					final String[] sexs = new String[] { "女", "男" };
					ListDialog listdialog = ListDialog.newInstance(sexs, "选择性别",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							q.id(R.id.editsex).text(sexs[which]);
						}
					});
					BaseDialog.show(getActivity().getSupportFragmentManager(),listdialog);
					break;
				case R.id.editbith:
					 datedialog = DateFragmentDialog.newInstance(UserFragment.this);
					BaseDialog.show(getActivity().getSupportFragmentManager(),datedialog);
					break;
				case R.id.btn_cancel:
					saveIdentityAuthInfo();
					break;
				case R.id.btn_back:
					// Back returns the host activity to step 0 instead of closing it.
					if(getActivity() instanceof IdentityAuthStuActivity){
						((IdentityAuthStuActivity)getActivity()).changeChecked(0, true);
					}
					break;
				case R.id.editcardid:
					saveUserInfo();
					if(getActivity() instanceof IdentityAuthStuActivity){
						((IdentityAuthStuActivity)getActivity()).changeChecked(4,false,1);
					}
					break;
				}
			}
			};


	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// The picker's month is zero-based, like Calendar's, so it is passed through unchanged:
		// 1990, 4, 12 gives "1990年05月12日". The current time of day stays in the calendar but the
		// format drops it.
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth);
		String date = DateFormatUtils.dateLongToString(
				calendar.getTimeInMillis(), "yyyy年MM月dd日");
		q.id(R.id.editbith).text(date);

	}

}
