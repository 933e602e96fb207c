/*
 * Collects, shows and submits a guardian's name, relation, id number, phone and home address on a
 * three-step identity screen. setupUI reads the int "type" argument and binds one shared layout in
 * editable identity-auth mode, editable e-record mode or read-only view mode. Every mode reads and
 * writes the Guarderinfo held in the IdentityAuthInfo of the QueryIdentityController singleton, so
 * values typed here stay in that shared object when the host switches steps. Submitting validates
 * the form, copies it into that object and runs SubmitAuthInfoTask, which calls doSubmit and
 * routes on the returned code. The address field opens SelectAddressFragment, and onResume
 * redisplays whatever HomeaddressInfo the shared Guarderinfo holds.
 */
package com.brilera.isp.ui.fragment.identity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;

import com.brilera.core.BaseDialog;
import com.brilera.core.BaseFragment;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.controller.control.QueryIdentityController;
import com.brilera.isp.controller.dao.IdentityAuthInfo;
import com.brilera.isp.controller.dao.identity.Guarderinfo;
import com.brilera.isp.controller.dao.identity.HomeaddressInfo;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.ui.activity.ContainerActivity;
import com.brilera.isp.ui.activity.IdentityAuthActivity;
import com.brilera.isp.ui.activity.IdentityAuthStuActivity;
import com.brilera.isp.ui.activity.MainTabActivity;
import com.brilera.isp.ui.activity.app.ERecordAuthActivity;
import com.brilera.isp.ui.dialog.ListDialog;
import com.brilera.isp.ui.dialog.WornDialog;
import com.brilera.isp.util.IDNumberUtil;
import com.brilera.isp.util.ToastUtils;
import com.brilera.knowyou.uiquery.CocoTask;

public class GuarderFragment extends BaseFragment {
    /**
     * Values of the "type" argument: setupUI switches on all three, and SubmitAuthInfoTask
     * compares against the literal 2, which is TYPEERECORD.
     */
    public static final int TYPEAUTH = 1;
    public static final int TYPEERECORD = 2;
    public static final int TYPEVIEW = 3;
    /**
     * Request code for the address picker; it equals TYPEERECORD in value, but the two are used in
     * unrelated places and never compared with each other.
     */
    public static final int SELECTADDRESS = 2;
    private static final String[] RELATIONS = {"爸爸", "妈妈", "爷爷", "奶奶"};
    /**
     * The Guarderinfo that the submit button fills from the form. In e-record mode, and in auth
     * mode when an id number is stored, it is the shared object itself, so relation picks edit
     * shared state at once; otherwise it is a fresh object that replaces the shared one on submit.
     */
    private Guarderinfo currentInfo;

    @Override
    public int layoutId() {
        return R.layout.layout_identityauth3;
    }

    @Override
    protected void setupUI(View v, Bundle savedInstanceState) throws Exception {
        // Bundle.getInt returns 0 for a missing key, and 0 matches no case below, so nothing is
        // bound.
        int type = getArguments().getInt("type");
        IdentityAuthInfo identityAuthInfo = QueryIdentityController.getInstance()
                .getIdentityAuthInfo();
        Guarderinfo oldGuarderinfo = identityAuthInfo.getGuarderinfo();
        // Creates the shared Guarderinfo before any bind runs, so the bind methods,
        // saveGuarderInfo and the submit handlers can call its getters and setters without their
        // own null checks.
        if (oldGuarderinfo == null) {
            oldGuarderinfo = new Guarderinfo();
            QueryIdentityController.getInstance().getIdentityAuthInfo()
                    .setGuarderinfo(oldGuarderinfo);
        }

        // A type other than 1, 2 or 3 binds nothing and leaves the layout's defaults, including
        // the header.
        switch (type) {
            case TYPEAUTH:
                bindAuth(oldGuarderinfo);
                break;
            case TYPEERECORD:
                bindErecord(oldGuarderinfo);
                break;
            case TYPEVIEW:
                bindViewinfo(oldGuarderinfo);
                break;
        }
    }

    /**
     * 更新数据 --解决切换引起的数据变化
     */
    private void saveGuarderInfo() {

        // Copies the four typed text fields into the shared Guarderinfo before the id-card field
        // hands control to another step. It relies on setupUI having created that object and
        // leaves the home address untouched.
        IdentityAuthInfo identityAuthInfo = QueryIdentityController.getInstance()
                .getIdentityAuthInfo();
        Guarderinfo oldGuarderinfo = identityAuthInfo.getGuarderinfo();

        String guarder = q.id(R.id.editfather).getText().toString();
        String relation = q.id(R.id.editcalled).getText().toString();// 称谓
        final String idno = q.id(R.id.editcardid).getText().toString();
        final String mobile = q.id(R.id.editphone).getText().toString();
        q.id(R.id.textaddress).getText().toString();
        oldGuarderinfo.setMobile(mobile);
        oldGuarderinfo.setIdno(idno);
        oldGuarderinfo.setRelation(relation);
        oldGuarderinfo.setGuardername(guarder);
    }

    /**
     * 查看监护人信息
     */
    private void bindViewinfo(Guarderinfo oldGuarderinfo) {
         // View mode disables every field and makes back simply finish the host activity.
         q.id(R.id.header).text(R.string.identity_guarder);
        q.id(R.id.btn_back).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // A missing HomeaddressInfo, or a missing part of it, shows as empty text here. Unlike the
        // other binds, no empty HomeaddressInfo is created.
        HomeaddressInfo homeaddressInfo = oldGuarderinfo.getHomeaddress();
        String addr = "";
        if (homeaddressInfo != null) {
            // The parts are joined with no separator; for example, city "A", area "B" and a null
            // address give "AB".
            addr = nonNull(homeaddressInfo.getCityname()).concat(nonNull(homeaddressInfo.getAreaname()))
                    .concat(nonNull(homeaddressInfo.getAddress()));
        }
        q.id(R.id.textaddress).text(addr)
                .enabled(false);
        q.id(R.id.editphone)
                        .text(oldGuarderinfo.getMobile())
                .enabled(false);
        q.id(R.id.editcardid)
                        .text(oldGuarderinfo.getIdno()).enabled(false);
        q.id(R.id.editcalled)
                        .text(oldGuarderinfo.getRelation()).enabled(false);
        q.id(R.id.editfather)
                        .text(oldGuarderinfo.getGuardername()).enabled(false);
        // The card-type label is written only when getIdnoType returns non-null; otherwise the
        // layout's own text stays.
        if (oldGuarderinfo.getIdnoType(getActivity()) != null) {
            q.id(R.id.editCardName)
                    .text(oldGuarderinfo.getIdnoType(getActivity()));
        }
    }

    /**
     * ERecord 认证
     */
    private void bindErecord(Guarderinfo guarder) {
        // The "title" argument holds a string resource id, and "(3/3)" marks this as the last of
        // three steps.
        String headerTitle = getString(getArguments().getInt("title")) + "(3/3)";
         q.id(R.id.header).text(headerTitle);
        q.id(R.id.btn_back).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does something only when the host is IdentityAuthStuActivity. It asks that
                // activity to check item 2, and it does nothing in any other host.
                if (getActivity() instanceof IdentityAuthStuActivity) {
                    ((IdentityAuthStuActivity) getActivity()).changeChecked(2, true);
                }
            }
        });

        if (guarder != null) {
            // currentInfo aliases the shared object, so the relation picker and the confirm button
            // edit it in place.
            currentInfo = guarder;
            HomeaddressInfo info = guarder.getHomeaddress();
            if (info != null) {
                // An empty full address leaves the field as it is. onResume also writes this
                // field, from the city, area and address parts.
                if (!TextUtils.isEmpty(info.getAllAddress())) {
                    q.id(R.id.textaddress).text(info.getAllAddress());
                }
            } else {
                // Attaching an empty HomeaddressInfo lets the later getHomeaddress() == null check
                // pass, so the address requirement on confirm then depends only on the displayed
                // text being non-empty.
                HomeaddressInfo gInfo = new HomeaddressInfo();
                guarder.setHomeaddress(gInfo);
            }

            q.id(R.id.editphone).text(guarder.getMobile());
            q.id(R.id.editcardid).text(guarder.getIdno());

            q.id(R.id.editcalled).text(guarder.getRelation());
            q.id(R.id.editfather).text(guarder.getGuardername());

            if (guarder.getIdnoType(getActivity()) != null) {
                q.id(R.id.editCardName).text(guarder.getIdnoType(getActivity()));
            }

            if (guarder.getIdno() != null) {
                q.id(R.id.editcardid).text(guarder.getIdno());
            }
        }

        // btn_cancel is reused as the confirm button in this mode.
        q.id(R.id.btn_cancel).visible().text(R.string.dialog_ok)
                .clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentInfo != null) {
                            String guarder = q.id(R.id.editfather).getText().toString();
                            String relation = q.id(R.id.editcalled).getText().toString();// 称谓
                            String idno = q.id(R.id.editcardid).getText().toString();
                            String mobile = q.id(R.id.editphone).getText().toString();
                            String cardname = q.id(R.id.editCardName).getText().toString();
                            String allAddress = q.id(R.id.textaddress).getText().toString();

                            // Checks run in a fixed order: required fields, id number, phone, then
                            // address text. The first failure shows a toast and returns before
                            // currentInfo is changed.
                            if (TextUtils.isEmpty(guarder) || TextUtils.isEmpty(relation)
                                    || TextUtils.isEmpty(idno) || TextUtils.isEmpty(mobile)
                                    || currentInfo.getHomeaddress() == null) {
                                ToastUtils.showLong(context, "请填写必填项！");
                                return;
                            }

                            // The id checksum is applied only when the card-type field reads "10";
                            // for any other card type, any non-empty id number passes.
                            if (!IDNumberUtil.IDCardValidate(idno)
                                    && "10".equals(cardname)) {
                                ToastUtils.showLong(context, "请输入正确的身份证号码！");
                                return;
                            }

                            // Both tests must pass: "13800138000" is accepted, while
                            // "+8613800138000" is rejected because it is 14 characters long.
                            if (!PhoneNumberUtils.isGlobalPhoneNumber(mobile)
                                    || mobile.length() != 11) {
                                ToastUtils.showLong(context, "请输入正确的手机号码！");
                                return;
                            }

                            if (TextUtils.isEmpty(allAddress)) {
                                ToastUtils.showLong(context, "请设置家庭住址！");
                                return;
                            }


                            // Compares against the mobile stored before the setters below run;
                            // after setMobile, the two would always match. A changed number marks
                            // the shared IdentityAuthInfo with modifykeys "y".
                            if (!mobile.equals(currentInfo.getMobile())) {
                                QueryIdentityController.getInstance()
                                        .getIdentityAuthInfo().setModifykeys("y");

                            }
                            // No address is set here, because currentInfo is the shared object and
                            // already carries its HomeaddressInfo.
                            currentInfo.setGuardername(guarder);
                            currentInfo.setIdno(idno);
                            currentInfo.setMobile(mobile);
                            currentInfo.setRelation(relation);
                            QueryIdentityController.getInstance().getIdentityAuthInfo()
                                    .setGuarderinfo(currentInfo);
                        }

                        // Maps status to authtype: 1 gives "1", 2 gives "2", and anything else,
                        // including a missing key read as 0, gives "0".
                        int status = getArguments().getInt("status");
                        String authtype = "0";
                        if (status == 1) {
                            authtype = "1";
                        } else if (status == 2) {
                            authtype = "2";
                        }

                        // The task is shown with the loading dialog while doSubmit runs.
                        q.task(new SubmitAuthInfoTask(authtype).dialog(R.string.progress_loading));
                    }
                });
        q.id(R.id.textaddress).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ContainerActivity is told, through the "fragmentname" extra, to host
                // SelectAddressFragment.
                Intent intent = new Intent(context, ContainerActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("fragmentname", SelectAddressFragment.class
                        .getName());
                startActivityForResult(intent, SELECTADDRESS);
            }
        });
        // The relation field shows the stored relation and opens a picker over
        // R.array.relationName. A pick writes both currentInfo and the field's text.
        q.id(R.id.editcalled)
                .text(guarder.getRelation()).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] relations = getActivity().getResources().getStringArray(
                        R.array.relationName);
                ListDialog dialog = ListDialog.newInstance(relations, "选择称谓",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String allName = relations[which];
                                currentInfo.setRelation(allName);
                                q.id(R.id.editcalled).text(allName);
                            }
                        });
                BaseDialog.show(getActivity().getSupportFragmentManager(), dialog);
            }
        });

        // Saves the typed values first, so they are in the shared object before this mode calls
        // changeChecked on an ERecordAuthActivity host.
        q.id(R.id.editcardid).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                saveGuarderInfo();
                ((ERecordAuthActivity) getActivity()).changeChecked(4, false, 2);
            }
        });
    }

    /**
     * 身份认证
     */
    private void bindAuth(Guarderinfo guarder) {
        // Auth mode always uses the fixed identity_title header, whatever the "title" argument
        // holds.
        String headerTitle = getString(R.string.identity_title) + "(3/3)";
         q.id(R.id.header).text(headerTitle);
        q.id(R.id.btn_back).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof IdentityAuthStuActivity) {
                    ((IdentityAuthStuActivity) getActivity()).changeChecked(2, true);
                }
            }
        });

        if (guarder != null) {
            q.id(R.id.editphone).text(guarder.getMobile());

            String idno = guarder.getIdno();
            // With no stored id number, submission fills a fresh Guarderinfo instead of the shared
            // one. The stored HomeaddressInfo is attached to it on submission.
            if (TextUtils.isEmpty(idno)) {
                currentInfo = new Guarderinfo();
            } else {
                q.id(R.id.editcardid).text(idno);
                currentInfo = guarder;
            }

            // The stored relation and name are shown even when currentInfo is a fresh object;
            // submit reads them back from the fields.
            q.id(R.id.editcalled).text(guarder.getRelation());
            q.id(R.id.editfather).text(guarder.getGuardername());

            HomeaddressInfo info = guarder.getHomeaddress();
            if (info != null) {
                if (!TextUtils.isEmpty(info.getAllAddress())) {
                    q.id(R.id.textaddress).text(info.getAllAddress());
                }
            } else {
                HomeaddressInfo gInfo = new HomeaddressInfo();
                guarder.setHomeaddress(gInfo);
            }

            if (guarder.getIdnoType(getActivity()) != null) {
                q.id(R.id.editCardName).text(guarder.getIdnoType(getActivity()));
            }

            if (guarder.getIdno() != null) {
                q.id(R.id.editcardid).text(guarder.getIdno());
            }

        } else {
            // Reached only when called with null; setupUI always passes a non-null Guarderinfo.
            currentInfo = new Guarderinfo();
        }

        q.id(R.id.btn_cancel).visible().text(R.string.newmessage_submit)
                .clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentInfo != null) {
                            // Gives a fresh currentInfo the shared address before the null-address
                            // check below. This must come first, or a fresh object would always
                            // fail as "required fields missing".
                            currentInfo.setHomeaddress(QueryIdentityController.getInstance()
                                    .getIdentityAuthInfo().getGuarderinfo().getHomeaddress());
                            String guarder = q.id(R.id.editfather).getText().toString(); // 姓名
                            String relation = q.id(R.id.editcalled).getText().toString();// 称谓
                            String idno = q.id(R.id.editcardid).getText().toString(); // 身份证号
                            String mobile = q.id(R.id.editphone).getText().toString(); // 手机号

                            String cardname = q.id(R.id.editCardName).getText().toString();
                            String allAddress = q.id(R.id.textaddress).getText().toString();

                            if (TextUtils.isEmpty(guarder) || TextUtils.isEmpty(relation)
                                    || TextUtils.isEmpty(idno) || TextUtils.isEmpty(mobile)
                                    || currentInfo.getHomeaddress() == null) {
                                ToastUtils.showLong(context, "请填写必填项！");
                                return;
                            }

                            if (!IDNumberUtil.IDCardValidate(idno)
                                    && "10".equals(cardname)) {
                                ToastUtils.showLong(context, "请输入正确的身份证号码！");
                                return;
                            }

                            if (!PhoneNumberUtils.isGlobalPhoneNumber(mobile)
                                    || mobile.length() != 11) {
                                ToastUtils.showLong(context, "请输入正确的手机号码！");
                                return;
                            }

                            if (TextUtils.isEmpty(allAddress)) {
                                ToastUtils.showLong(context, "请设置家庭住址！");
                                return;
                            }
                            // Only an IdentityAuthActivity host gets the modifykeys flag when the
                            // mobile differs from the one held by currentInfo.
                            if (getActivity() instanceof IdentityAuthActivity) {
                                if (!mobile.equals(currentInfo.getMobile())) {
                                    QueryIdentityController
                                            .getInstance()
                                            .getIdentityAuthInfo()
                                            .setModifykeys("y");

                                }
                            }
                            currentInfo.setGuardername(guarder);
                            currentInfo.setIdno(idno);
                            currentInfo.setMobile(mobile);
                            currentInfo.setRelation(relation);
                            // When currentInfo is fresh, this replaces the shared Guarderinfo. The
                            // address is kept, because it was copied over at the start of this
                            // handler.
                            QueryIdentityController.getInstance().getIdentityAuthInfo()
                                    .setGuarderinfo(currentInfo);

                            // Same status-to-authtype mapping as in e-record mode: 1 gives "1", 2
                            // gives "2", anything else gives "0".
                            int status = getArguments().getInt("status");
                            String authtype = "0";
                            if (status == 1) {
                                authtype = "1";
                            } else if (status == 2) {
                                authtype = "2";
                            }

                            q.task(new SubmitAuthInfoTask(authtype).dialog(R.string.progress_loading));
                        }
                    }
                });

        q.id(R.id.editcalled).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] relations = getActivity().getResources().getStringArray(
                        R.array.relationName);
                ListDialog dialog = ListDialog.newInstance(relations, "选择称谓",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This picker dismisses its dialog explicitly before applying the
                                // pick.
                                dialog.dismiss();
                                String allName = relations[which];
                                currentInfo.setRelation(allName);
                                q.id(R.id.editcalled).text(allName);
                            }
                        });
                BaseDialog.show(getActivity().getSupportFragmentManager(), dialog);

            }
        });
        q.id(R.id.textaddress).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ContainerActivity.class).addFlags(
                        Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("fragmentname", SelectAddressFragment.class.getName());
                startActivityForResult(intent, SELECTADDRESS);
            }
        });
        // Saves the typed values, then asks the host to switch only if it is an
        // IdentityAuthStuActivity; in other hosts the tap just saves.
        q.id(R.id.editcardid).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                saveGuarderInfo();
                if (getActivity() instanceof IdentityAuthStuActivity) {
                    ((IdentityAuthStuActivity) getActivity()).changeChecked(4, false, 2);
                }
            }
        });
    }

    /**
     * Runs QueryIdentityController.doSubmit with the authtype string chosen by the submit handler,
     * and routes on the integer code it returns.
     */
    class SubmitAuthInfoTask extends CocoTask<Integer> {
        private String type;

        SubmitAuthInfoTask(String type) {
            this.type = type;
        }

        @Override
        public Integer backgroundWork() throws Exception {
            return QueryIdentityController.getInstance().doSubmit(type);
        }

        @Override
        public void callback(Integer object) {
            super.callback(object);

            // 0 is success and -3 shows the conflict message. Any other code shows a generic
            // failure toast, and the form stays open for another try.
            if (object == 0) {
                // In e-record mode, success shows a dialog whose OK clears back to MainTabActivity
                // with CLEAR_TOP and finishes this activity.
                if (getArguments().getInt("type") == 2) {
                    WornDialog d = WornDialog.newInstance("提交信息成功！",
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(context,
                                    MainTabActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                            getActivity().finish();
                        }
                    });
                    BaseDialog.show(getActivity().getSupportFragmentManager(), d);

                    // 更新版本号
                    String jid = ISPApplication.getInstance().getJid();
                    String where = "ispid=?";
                    String[] clause = {jid};
                    ContentValues newCV = new ContentValues();
                    newCV.put("uversion", -1);
                    context.getContentResolver().update(
                            IspDatabaseProvider.UserInfos.CONTENT_URI, newCV, where,
                            clause);
                } else {
                    // In any other mode, success opens AuthResultFragment with AUTHRESULT 1 in
                    // ContainerActivity and finishes the current activity.
                    Intent intent = new Intent(context, ContainerActivity.class).addFlags(
                            Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.putExtra("fragmentname", AuthResultFragment.class.getName());
                    intent.putExtra(AuthResultFragment.AUTHRESULT, 1);
                    context.startActivity(intent);
                    getActivity().finish();
                }
            } else if (object == -3) {
                ToastUtils.showLong(context,R.string.submit_confict);
            } else {
                ToastUtils.showLong(context, "提交信息失败，请重试！");
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the address picker, and overwrites the
        // address field with city + area + address. This can differ from the getAllAddress text
        // shown by the binds, and in view mode it updates the disabled field too.
        if (QueryIdentityController.getInstance().getIdentityAuthInfo().getGuarderinfo() != null) {
            HomeaddressInfo apartmentInfo = QueryIdentityController.getInstance().getIdentityAuthInfo().getGuarderinfo().getHomeaddress();
            if (apartmentInfo != null) {
                String address = apartmentInfo.getAddress();
                StringBuffer sb = new StringBuffer();
                // Missing parts are appended as empty text, not as "null".
                sb.append(nonNull(apartmentInfo.getCityname())).append(nonNull(apartmentInfo.getAreaname()))
                        .append(nonNull(address));
                q.id(R.id.textaddress).text(sb.toString());
            }
        }

    }

    /**
     * Maps null to the empty string, so joined address parts never contain the word "null".
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * No result data is read here; the address field is refreshed from the shared Guarderinfo in
     * onResume instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
