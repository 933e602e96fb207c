/*
 * Shows an update prompt for the UpdateService.UpdateInfo passed in the "data" extra. A forced
 * update shows only the force layout, and a normal update shows the update layout with a reminder
 * button. Each click stores the current time as "jumpTime" in the "time" preferences, starts
 * UpdateService with a request code and finishes. The code is 1 when the APK file already exists,
 * 3 when it does not, and 2 from the reminder button. Back-key and touch handling are kept from
 * the Activity defaults.
 */
package com.brilera.isp.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilera.isp.utils.StringUtil;
import com.brilera.isp.R;
import com.brilera.isp.services.UpdateService;

public class UpdateTipActivity extends Activity {
    /**
     * Set in onCreate before showNoticeDialog reads it.
     */
    UpdateService.UpdateInfo mUpdateInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_tip);
        // Must run before showNoticeDialog, which reads mUpdateInfo throughout.
        mUpdateInfo = (UpdateService.UpdateInfo) getIntent().getSerializableExtra("data");
        showNoticeDialog();
    }

    private boolean isMustUpdate(UpdateService.UpdateInfo updateInfo){
        String isMust = updateInfo.isMust;
        // Only the exact string "1" forces the update; null or any other value falls through to
        // isUpdate.
        return StringUtil.notEmpty(isMust) && isMust.equals("1");
    }

    private boolean isUpdate(UpdateService.UpdateInfo updateInfo){
        // errorCode -100 marks a normal update. When neither this nor isMust holds, no visibility
        // is changed and no listener is set.
        return updateInfo.errorCode == -100 ? true : false;
    }

    private void showNoticeDialog() {
        TextView updateMsg = (TextView) findViewById(R.id.update_msg);
        LinearLayout llUpdate = (LinearLayout) findViewById(R.id.ll_update);
        TextView tvUpdate = (TextView) findViewById(R.id.tv_update);
        TextView tvReminder = (TextView) findViewById(R.id.tv_reminder);
        LinearLayout llForceUpdate = (LinearLayout) findViewById(R.id.ll_force_update);
        TextView tvForceUpdate = (TextView) findViewById(R.id.tv_force_update);
        updateMsg.setText(mUpdateInfo.msg);
        // No reminder listener is attached in this branch.
        if (isMustUpdate(mUpdateInfo)){ //强制更新
            llUpdate.setVisibility(View.GONE);
            llForceUpdate.setVisibility(View.VISIBLE);
            // The APK file is checked once, when the prompt is built, not again on click.
            if (isDownload()) {  //强制更新使用下载好的，提示直接安装
                tvForceUpdate.setText("安装");
                tvForceUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveUpdatePref();
                        startUpdateService(1);
                        finish();
                    }
                });
            } else { //尚未下载，点击后交给更新服务
                tvForceUpdate.setText("马上升级");
                tvForceUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveUpdatePref();
                        // Code 3 is sent when no APK file exists yet and code 1 when it does. What
                        // each code triggers is up to UpdateService.
                        startUpdateService(3);
                        finish();
                    }
                });
            }
        } else if (isUpdate(mUpdateInfo)) { //普通更新
            llUpdate.setVisibility(View.VISIBLE);
            llForceUpdate.setVisibility(View.GONE);
            if (isDownload()) { //普通更新使用下载好的，提示直接安装
                tvUpdate.setText("安装");
                tvUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveUpdatePref();
                        startUpdateService(1);
                        finish();
                    }
                });
            } else {//尚未下载，点击后交给更新服务
                tvUpdate.setText("马上升级");
                tvUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveUpdatePref();
                        startUpdateService(3);
                        finish();
                    }
                });
            }
            // The reminder sends code 2 but still saves jumpTime, like the other buttons.
            tvReminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveUpdatePref();
                    startUpdateService(2);
                    finish();
                }
            });
        }
    }

    private void saveUpdatePref() {
        // commit writes synchronously, so the time is stored before the service starts and the
        // activity finishes.
        SharedPreferences share = getSharedPreferences("time", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putLong("jumpTime", System.currentTimeMillis());
        editor.commit();
    }

    private void startUpdateService(int request) {
        Intent intent = new Intent(this, UpdateService.class);
        // The request code goes as an int under the "data" key, the same key that carried
        // UpdateInfo into this activity.
        intent.putExtra("data", request);
        startService(intent);
    }

    private boolean isDownload(){
        return mUpdateInfo.apkFile().exists();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is not passed to super.onKeyDown, so Activity's default back handling does not run.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super is never called, so Activity's default touch handling, which can finish it on a
        // touch outside its window, does not run.
        return false;
    }
}
