/*
 * Shows the guide images as swipeable ViewPager pages, each an ImageView built on demand from
 * GUIDE_IMAGES. The start button is shown only while the last page is selected, and its click
 * switches page through UIHelper.
 */
package com.brilera.isp.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilera.isp.R;
import com.brilera.isp.common.UIHelper;

/**
 * 引导页：左右滑动的引导图，最后一页点击“立即体验”进入手机号登录页
 */
public class GuideFragment extends Fragment implements View.OnClickListener {
	/** 引导图 */
	private static final int[] GUIDE_IMAGES = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };

	/**
	 * Kept as a field so the page listener can reach it.
	 */
	private View mStartButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_guide, container, false);
		ViewPager pager = (ViewPager) root.findViewById(R.id.parallax_pager);
		mStartButton = root.findViewById(R.id.guide_start);
		mStartButton.setOnClickListener(this);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return GUIDE_IMAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A new ImageView is made on each call and destroyItem removes it, so pages that
				// leave the pager's kept range are rebuilt when swiped back to.
				ImageView image = new ImageView(container.getContext());
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setImageResource(GUIDE_IMAGES[position]);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			// Not called for the first page shown, so the button's starting visibility comes from
			// the layout. With three images, only position 2 shows it.
			@Override
			public void onPageSelected(int position) {
				// 只有最后一页显示“立即体验”
				mStartButton.setVisibility(position == GUIDE_IMAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		return root;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.guide_start) {
			// 40: 手机号登录页
			UIHelper.switchPage(this, 40, null);
		}
	}
}
