/*
 * Shows the "account not found" screen with a titled action bar. Its one clickable text opens page
 * 39, the same page the retake button on the login screen opens.
 */
package com.brilera.isp.ui.activity.login;

import android.os.Bundle;
import android.view.View;

import com.brilera.isp.R;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.ui.activity.CommonBaseActivity;

public class NotFindAccountActivity extends CommonBaseActivity
{
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        isShowTopActionBar(true);
        setIsChecked(false);
        super.onCreate(savedInstanceState);
        // The title is set only after super.onCreate has run.
        setActionBarTitle("未找到账户");
    }

    @Override
    protected View getLoadingTargetView()
    {
        return null;
    }

    @Override
    protected void initViews()
    {
        findViewById(R.id.account_find_textView).setOnClickListener(this);
        
    }

    @Override
    protected int layoutId()
    {
        return R.layout.notfind_account_layout;
    }

    @Override
    public void onClick(View v)
    {
        // Ids other than account_find_textView do nothing.
        switch (v.getId())
        {
            case R.id.account_find_textView:
                UIHelper.switchPage(this, 39, null);
                break;

            default:
                break;
        }
    }

}
