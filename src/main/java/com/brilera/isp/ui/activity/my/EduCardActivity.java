/*
 * Shows an education card from the intent's name, number and icon extras, with the role taken from
 * the login info. The card number is shown in groups of three, three, four and the rest.
 */
package com.brilera.isp.ui.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.common.image.ImageLoaderManager;
import com.brilera.isp.ui.activity.CommonBaseActivity;

/**
 * 教育卡
 *
 */
public class EduCardActivity extends CommonBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isShowTopActionBar(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    public void onClick(View arg0) {

    }

    @Override
    protected void initViews() {

        setActionBarTitle("教育卡");
        // Role 1 is labelled as the student card, and any other role as the teacher card.
        int  roleId = RRTApplication.getInstance().getLoginInfo().getRoleCode();
        
        String name = getIntent().getStringExtra("name");
        String number = getIntent().getStringExtra("number");
        String icon = getIntent().getStringExtra("icon");

        TextView nameValue = (TextView) findViewById(R.id.name);
        TextView whoAmI = (TextView) findViewById(R.id.whoAmI);
        TextView cardNO = (TextView) findViewById(R.id.cardNO);
        TextView card = (TextView) findViewById(R.id.card);

        ImageView userIcon = (ImageView) findViewById(R.id.eduIcon);

        nameValue.setText(name);
        if(roleId == 1){
            whoAmI.setText("学生教育卡");
        }else{
            whoAmI.setText("老师教育卡");
        }
        cardNO.setText("卡号" + number);
        // number must be non-null with at least 10 characters, or substring throws. For example,
        // "12345678901234" becomes "123 456 7890 1234".
        card.setText(name + "\n" + number.substring(0, 3).concat(" ").concat(number.substring(3, 6)).concat(" ").concat(number.substring(6, 10)).concat(" ").concat(number.substring(10)));
        // The icon extra is read but not used. The picture comes from the login info's image URL.
        ImageLoaderManager.displayImagePhoto(this, RRTApplication.getInstance().getLoginInfo().getImgSign(), userIcon);
    }

    @Override
    protected int layoutId() {
        return R.layout.edu_card;
    }

}
