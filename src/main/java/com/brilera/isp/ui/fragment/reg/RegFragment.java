/*
 * Collects an ID card number, checks it locally, then asks the server whether it may register
 * before the registration flow moves on. setupUI wires four things: a radio group that keeps
 * identity at 0 for the student option and 1 for any other, a help link to the sample screen, the
 * next button, and a link for users without an ID number. The next button hides the keyboard,
 * validates the number, then runs a background task that sends a UniqueidnoRequest and waits on a
 * latch for its result. On success the callback hands identity and the number to
 * RegActivity.changeChecked.
 */
package com.brilera.isp.ui.fragment.reg;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioGroup;

import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.reg.UniqueidnoRequest;
import com.brilera.isp.ui.activity.ContainerActivity;
import com.brilera.isp.ui.activity.RegActivity;
import com.brilera.isp.ui.activity.RegIdcardActivity;
import com.brilera.isp.util.IDNumberUtil;
import com.brilera.isp.util.ToastUtils;
import com.brilera.knowyou.uiquery.CocoQuery;
import com.brilera.knowyou.uiquery.CocoTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 *         校验身份证号码
 */
public class RegFragment extends  BaseFragment {
	
	private RadioGroup group;
	
	/**
	 * Shared by the radio listener and the click handlers; it is reset on every setupUI call so a
	 * recreated view starts from 0.
	 */
	private int identity=0;
	
	@Override
	public int layoutId() {
		return R.layout.layout_reg;
	}

	@Override
	protected void setupUI(View view, Bundle savedInstanceState)
			throws Exception {
		
		identity=0;
		
		group=(RadioGroup)v.findViewById(R.id.content);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				if(checkedId==R.id.student){
					identity=0;
				}else{
					identity=1;
				}
			}
		});
		// The listener is attached first, so this check fires it and leaves identity at 0.
		group.check(R.id.student);
		
		q.id(R.id.helptext).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				// The container is told which fragment to host by its class name under the
				// fragmentname extra.
				intent.putExtra("fragmentname", RegExampleFragment.class.getName());
				startActivity(intent);
			}
		});
		
		q.id(R.id.next_button).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String cardid=q.id(R.id.editcardid).getText().toString();
				try {
					// Hiding the keyboard is best effort: any failure is only printed, and
					// validation still runs.
					InputMethodManager imm = (InputMethodManager) 
							context.getSystemService(getActivity().INPUT_METHOD_SERVICE);
					IBinder windowToken = getActivity().getWindow().getDecorView().getWindowToken();
					imm.hideSoftInputFromWindow(windowToken,0);
					} catch (Exception e) {
					e.printStackTrace();
					}
				
				// Empty input and anything IDNumberUtil.IDCardValidate rejects are stopped here,
				// before any network call.
				if(TextUtils.isEmpty(cardid)||!IDNumberUtil.IDCardValidate(cardid)){
					ToastUtils.showLong(context, "请输入正确的身份证号！");
					return;
				}
				
				q.task(new CocoTask<Integer>() {

					@Override
					public Integer backgroundWork() throws Exception {
						NetworkConnector connector=new NetworkConnector();
						// The request counts this latch down when it finishes; the await allows at
						// most 15 seconds, then the result is read whatever it holds.
						CountDownLatch localCountDownLatch = new CountDownLatch(1);
						UniqueidnoRequest request=new UniqueidnoRequest(cardid, localCountDownLatch);
						connector.makeRequest(request.getUrl(),
								request.toString(), request);
						localCountDownLatch.await(15, TimeUnit.SECONDS);
						return request.getResult();
					}

					@Override
					public void callback(Integer object) {
						super.callback(object);
						// 0 moves to step 2; -3 shows the already-registered toast; any other
						// value shows the generic failure toast.
						if(object==0){
							//进入第二个页面
							if(getActivity() instanceof RegActivity){
								Bundle bundle=new Bundle();
								// identity is read when the callback runs, so a radio change made
								// during the request is the value passed on.
								bundle.putInt("identity", identity);
								bundle.putString("idno", cardid);
								bundle.putString("isg", "n");
								((RegActivity)getActivity()).changeChecked(2,bundle);
								
							}
							return;
						}else if(object==-3){
							ToastUtils.showLong(context, "身份证号码已注册！");
							return;
						}
						ToastUtils.showLong(context, "身份证号码验证失败！");
					}
					
					
				}.dialog(R.string.progress_loading));
			}
		});
		
		q.id(R.id.noid).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only acts while the student option is selected; with the other option the tap
				// does nothing.
				if(identity==0){
					Intent intent = new Intent(context, RegIdcardActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
				}
			}
		});
		
	}
	
}
