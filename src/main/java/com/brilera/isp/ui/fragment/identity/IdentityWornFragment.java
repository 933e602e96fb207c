/*
 * Shows a hint screen: the identity_hint string with two ranges passed through getColortext in
 * scn_blue, no back button and a fixed header. Its next button hands the hosting activity to
 * LoginController.continuelogin.
 */
package com.brilera.isp.ui.fragment.identity;

import android.os.Bundle;
import android.view.View;

import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.controller.control.LoginController;
import com.brilera.knowyou.uiquery.CocoQuery;

public class IdentityWornFragment extends BaseFragment
{

    @Override
    public int layoutId() {
        return R.layout.layout_identityhint;
    }

    @Override
    protected void setupUI(View v, Bundle savedInstanceState) throws Exception {
            String text=getString(R.string.identity_hint);
             CharSequence cs=getColortext(text,9,11, getResources().getColor(R.color.scn_blue));
             // Applying the second call to the first call's result means both ranges, 9–11 and
             // 16–20, are marked on the same text.
             cs=getColortext(cs,16,20, getResources().getColor(R.color.scn_blue));
             q.id(R.id.text).text(cs);
             q.id(R.id.btn_back).gone();
             q.id(R.id.header).text("友情提示");
             q.id(R.id.next_button).clicked(new View.OnClickListener(){
                 @Override
                 public void onClick(View v)
                 {
                     LoginController.continuelogin(getActivity());

                 }
             });
    }



}
