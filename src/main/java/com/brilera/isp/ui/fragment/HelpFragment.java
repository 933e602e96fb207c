/*
 * Shows four inflated help pages in a ViewPager with a circle indicator. The Start button on the
 * last page launches the login action and finishes the host activity.
 */
package com.brilera.isp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.ui.adapter.ViewPagerAdapter;
import com.brilera.isp.ui.widget.views.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class HelpFragment extends BaseFragment{


    private ViewPager mViewPager;

    @Override
    public int layoutId() {
        return R.layout.layout_help;
    }

    @Override
    protected void setupUI(View root, Bundle savedInstanceState) throws Exception {

        mViewPager = (ViewPager) v.findViewById(R.id.help_pager);

        initPager();
    }

    private void initPager(){
        List<View> mviews = new ArrayList<View>();
        // The pages are inflated with no parent, so ViewPagerAdapter receives detached views.
        LayoutInflater layoutInflater = getLayoutInflater(null);
        View view1 = layoutInflater.inflate(R.layout.layout_help1, null);
        View view2 = layoutInflater.inflate(R.layout.layout_help2, null);
        View view3 = layoutInflater.inflate(R.layout.layout_help3, null);
        View view4 = layoutInflater.inflate(R.layout.layout_help4, null);
        View startBtn = view4.findViewById(R.id.btn_start);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // FLAG_ACTIVITY_CLEAR_TOP reuses a login activity already in the task and removes
                // activities above it; finishing the host then closes the help screen.
                Intent intent = new Intent("com.brilera.isp.action.LOGIN").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                context.startActivity(intent);
                HelpFragment.this.getActivity().finish();
            }
        });

        // The order of the adds sets the page order, which keeps the Start button on the final
        // page.
        mviews.add(view1);
        mviews.add(view2);
        mviews.add(view3);
        mviews.add(view4);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(mviews);
        mViewPager.setAdapter(viewPagerAdapter);
        mViewPager.setCurrentItem(0);
        CirclePageIndicator indicator = (CirclePageIndicator)v.findViewById(R.id.indicator);
        // The indicator tracks the pager, so it must be attached after the adapter has been set.
        indicator.setViewPager(mViewPager);
        viewPagerAdapter.notifyDataSetChanged();
    }


}
