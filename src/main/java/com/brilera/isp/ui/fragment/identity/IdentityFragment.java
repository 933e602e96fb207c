/*
 * Builds the identity screen, where next_button runs QueryIdentityController.doQuery off the main
 * thread with the stored user id and identity. When a result comes back, it calls changeChecked(1,
 * false) on the hosting activity, but only if that activity's type matches the returned flag. The
 * no_auth button opens DetailActivity, passing IdentityWornFragment's class name, and closes the
 * current activity. Every setup also starts QueryNoticeTask, which blocks its background thread on
 * a latch-backed request and fills textnotice with the result.
 */
package com.brilera.isp.ui.fragment.identity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.brilera.core.BaseFragment;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.controller.control.QueryIdentityController;
import com.brilera.isp.controller.dao.IdentityAuthInfo;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.httpmanager.QueryNoticeRequest;
import com.brilera.isp.ui.activity.DetailActivity;
import com.brilera.isp.ui.activity.IdentityAuthStuActivity;
import com.brilera.isp.ui.activity.IdentityAuthTeacherActivity;
import com.brilera.knowyou.uiquery.CocoTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class IdentityFragment extends BaseFragment
{

    @Override
    public int layoutId() {
        return R.layout.layout_identity;
    }

    @Override
    protected void setupUI(View v, Bundle savedInstanceState) throws Exception {
            // The string is passed to getColortext with offsets 8 and 20 and the scn_blue color
            // before being set on the text view.
            String text=getString(R.string.identity_in);
             q.id(R.id.btn_back).gone();
             q.id(R.id.header).text(R.string.identity_title);
             q.id(R.id.text).text(getColortext(text,8,20, getResources().getColor(R.color.scn_blue)));
             q.id(R.id.next_button).clicked(new View.OnClickListener(){
                 @Override
                 public void onClick(View v)
                 {
                     //获取学生或者教师界面权限

                     q.task(new CocoTask<IdentityAuthInfo>()
                     {
                         @Override
                         public IdentityAuthInfo backgroundWork() throws Exception
                         {
                             // Both values come from the application singleton at click time, so
                             // the query always uses the current user rather than values cached
                             // when the view was built.
                             String userid= ISPApplication.getInstance().getDcollectionuserid();
                             String identity= String.valueOf(ISPApplication.getInstance().getidentity());

                             return QueryIdentityController.getInstance().doQuery(userid,identity);
                         }

                         @Override
                         public void callback(IdentityAuthInfo s)
                         {
                             // The base callback runs first, before this result is handled.
                             super.callback(s);

                             // A null result is treated as a failed query: the user sees a retry
                             // toast and no step state is changed.
                             if(s==null){
                                   q.toast("获取信息失败,请重试！",Toast.LENGTH_LONG);
                             }else {
                                 // A flag of 0 takes the student branch, and any other value, such
                                 // as 1, takes the teacher branch.
                                 int flag=s.getUseridentity();
                                 if(flag==0){
                                     Log.d("---------",getActivity().getClass().getName());
                                     // When the host is not the matching activity, for example
                                     // flag 0 while hosted by IdentityAuthTeacherActivity, the
                                     // click does nothing beyond logging.
                                     if(getActivity() instanceof IdentityAuthStuActivity)
                                     {
                                         ((IdentityAuthStuActivity)getActivity()).changeChecked(1,false);
                                     }


                                 }else{

                                     if(getActivity() instanceof IdentityAuthTeacherActivity)
                                     {
                                         ((IdentityAuthTeacherActivity) getActivity()).changeChecked(1, false);
                                     }

                                 }
                             }

                         }
                     }.dialog(R.string.progress_loading));

                 }
             });

             q.id(R.id.no_auth).clicked(new View.OnClickListener(){
                 @Override
                 public void onClick(View v)
                 {
                      //跳转到详情页面 提示未开通
                      Intent exit = new Intent(context, DetailActivity.class)
                                 .addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                              // The extra carries IdentityWornFragment's fully qualified class
                              // name under the key fragmentname.
                              exit.putExtra("fragmentname", IdentityWornFragment.class.getName());
                              context.startActivity(exit);
                          // Finishing after startActivity removes this screen from the back stack,
                          // so Back from the detail screen does not return here.
                          getActivity().finish();
                 }
             });

            //异步获取公告内容
        QueryNoticeTask task = new QueryNoticeTask();
        // The notice task is started on every setupUI call, independent of either button.
        q.task(task.dialog(R.string.progress_loading));

    }

    /**
     * Turns the callback-style notice request into a blocking call on the task's background
     * thread, so callback receives the finished string.
     */
    class QueryNoticeTask extends CocoTask<String> {
        @Override
        public String backgroundWork() throws Exception {

            NetworkConnector networkConnector = new NetworkConnector();

                   // 同步请求
            CountDownLatch latch = new CountDownLatch(1);
            // The request gets the latch, so the wait below can end before the timeout once the
            // latch is released.
            QueryNoticeRequest request = new QueryNoticeRequest(latch);
            networkConnector.makeRequest(request.getUrl(), request.toString(), request);
            // The wait lasts at most 15 seconds; on timeout the boolean from await is ignored and
            // whatever getResult holds at that point is returned.
            latch.await(15, TimeUnit.SECONDS);
            return request.getResult();


        }

        @Override
        public void callback(String s) {
            // A null result sets the notice to an empty string, so no stale text stays on screen.
            if(s==null){
                 q.id(R.id.textnotice).text("");
            }else{
                  q.id(R.id.textnotice).text(s);
            }
        }
    }

}
