/*
 * Shows a user's education-card view. setupUI sets up the header and back button, then initIntent
 * looks up the user row whose ispid comes from the "isp_id" argument. A stored row whose uversion
 * is not -1 is shown through the inherited updateinfo(Cursor). A missing row, a null cursor or a
 * uversion of -1 opens a UserInfoProgressDialog instead. updateinfo() reads the inherited
 * currentInfo and posts every view change to the handler.
 */
package com.brilera.isp.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.database.DbUtils;
import com.brilera.isp.database.IspDatabaseProvider;

public class UserInfoFragment extends ContactInfoFragment {
    /**
     * Column order matters because initIntent reads uversion by position, as cursor.getInt(6), so
     * adding or reordering entries before "uversion" changes which column is checked.
     */
    private static final String[] PROJECTION = new String[]{
            "_id",
            "ispid",
            "nickname",
            "bindmobile",
            "headimage",
            "sex",
            "uversion",
            "birthday",
            "studentno",
            "linkmobile"};

    @Override
    public int layoutId() {
        return R.layout.layout_userinfo;
    }

    @Override
    protected void setupUI(View view, Bundle savedInstanceState) throws Exception {

        // initView runs first so that imageView and username are assigned before initIntent can
        // lead to the user's data being displayed.
        initView();
        initIntent(getArguments());
    }

    private void initView() {
        imageView = (ImageView) v.findViewById(R.id.myphoto);
        username = (TextView) v.findViewById(R.id.username);

        q.id(R.id.header).text("教育卡");
        q.id(R.id.btn_back).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void initIntent(Bundle bundle) {
        String selection = "ispid=?";

        // getArguments() must carry "isp_id"; a fragment created without arguments throws a
        // NullPointerException here on bundle.
        String ispid = bundle.getString("isp_id");
        String[] selectionArgs = {ispid};

        Cursor cursor = context.getContentResolver().query(
                IspDatabaseProvider.UserInfos.CONTENT_URI, PROJECTION,
                selection, selectionArgs, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // uversion 为 -1 时需要从服务器更新一次
                if (cursor.getInt(6) != -1) {
                    //此源为数据库用户信息
                    updateinfo(cursor);
                } else {
                    UserInfoProgressDialog pd = new UserInfoProgressDialog(
                            context, ispid);
                    pd.show();
                }
            } else {
                UserInfoProgressDialog pd = new UserInfoProgressDialog(
                        context, ispid);
                pd.show();
            }
        } else {
            UserInfoProgressDialog pd = new UserInfoProgressDialog(
                    context, ispid);
            pd.show();
        }
        // The cursor is closed on every branch, including the dialog branches, which are given
        // only the id and not the cursor.
        DbUtils.closeCursor(cursor);
    }

    @Override
    protected void updateinfo() {
        int x = currentInfo.getSex();
        phoneString = currentInfo.getMobile();
        SharedPreferences setting = getActivity()
                .getSharedPreferences("loginshare",
                        Context.MODE_PRIVATE);

        final String nameString;
        // An empty name falls back to the "username" saved in the "loginshare" preferences, which
        // is null if it was never stored.
        if (currentInfo.getName().equals("")) {
            nameString = setting.getString("username",
                    null);
        } else {
            nameString = currentInfo.getName();
        }

        final String studentno = currentInfo.getStudentno();

        final String headimage;
        final int resid;
        int id = 0;
        try {
            String head = currentInfo.getHeadimage();

            // Builds a drawable name from the head image value: null or empty gives "h01", a
            // single character is zero-padded ("5" gives "h05"), and anything longer is prefixed
            // as it is ("12" gives "h12").
            if (head == null || head.length() <= 0) {
                headimage = "h01";
            } else {
                if (head.length() == 1) {
                    headimage = "h0" + head;
                } else {
                    headimage = "h" + head;
                }
            }

            // getIdentifier returns 0 when no such drawable exists, and a thrown exception also
            // leaves id at 0; copying id into the final resid lets the Runnable capture it.
            id = getResources()
                    .getIdentifier(
                            headimage,
                            "drawable",
                            ISPApplication.getInstance()
                                    .getPackageName());

        } catch (Exception e) {
            e.printStackTrace();
        }
        resid = id;
        handler.post(new Runnable() {

            @Override
            public void run() {
                imageView.setImageResource(resid);
                username.setText(nameString);

                // The spaced layout needs at least 10 characters, or a later insert offset passes
                // the builder's length and throws; for example "1234567890123" becomes "123 456
                // 7890 123".
                if (!TextUtils.isEmpty(studentno)) {
                    StringBuilder stu = new StringBuilder(studentno);
                    stu.insert(3, " ");
                    stu.insert(7, " ");
                    stu.insert(12, " ");
                    q.id(R.id.cardnumber).text(stu.toString());
                    q.id(R.id.cardname).text(nameString);
                } else {
                    q.id(R.id.cardnumber).text("待认证通过后分配");
                }
                //已认证老师
                int isteacher = ISPApplication.getInstance().getidentity();
                // A positive identity value swaps in the teacher card background, while zero or a
                // negative value keeps the layout's default.
                if (isteacher > 0) {
                    q.id(R.id.cardlayout).background(R.drawable.bg_techcard);
                }
                // Only sex 1 gets icon_nan; every other value, including 0, gets icon_nv.
                if (x == 1) {
                    Drawable ridht = getResources().getDrawable(
                            R.drawable.icon_nan);
                    username.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, ridht, null);
                } else {
                    Drawable ridht = getResources().getDrawable(
                            R.drawable.icon_nv);
                    username.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, ridht, null);
                }
            }
        });
    }
}
