/*
 * Final step of password recovery: its single button finishes the hosting activity, which closes
 * the whole recovery flow.
 */
package com.brilera.isp.ui.fragment.getpass;

import android.os.Bundle;
import android.view.View;

import com.brilera.core.BaseFragment;
import com.brilera.isp.R;

public class NewPass4Fragment extends BaseFragment 
{
	
	@Override
	public int layoutId() 
	{
		return R.layout.layout_newpass4;
	}

	@Override
	protected void setupUI(View v, Bundle savedInstanceState) throws Exception 
	{
		q.id(R.id.next_button).clicked(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				getActivity().finish();	
			}
		});
	}
}
