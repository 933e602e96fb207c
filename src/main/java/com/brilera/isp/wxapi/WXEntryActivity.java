/*
 * Screen that implements the WeChat SDK event handler interface. It inflates its layout, sets the
 * action bar title in onCreate and builds the IWXAPI object in initViews. WeChat requests arrive
 * in onReq and responses in onResp.
 */
package com.brilera.isp.wxapi;

import android.os.Bundle;
import android.view.View;

import com.brilera.isp.R;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends CommonBaseActivity implements IWXAPIEventHandler {

    private IWXAPI mApi;

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected int layoutId() {
        return R.layout.ex_layout;
    }

    @Override
    protected void initViews() {

        // The application context is passed so the API object keeps no reference to this activity;
        // the final true asks the SDK to check the app signature.
        mApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WEIXIN_APP_ID", true);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle("微信分享");
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {

        // Only a default branch exists, so every error code leaves the method with no action.
        switch (resp.errCode) {

            default:
                break;
        }
    }
}
