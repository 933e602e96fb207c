/*
 * Shows a swipeable full-screen gallery of the image paths passed in the launching intent,
 * starting at a given index, and keeps the title in a current/total form as pages change. The
 * paths sit in one list that both the activity and its pager adapter read, and relative paths
 * become full URLs only when a page fragment is built. In edit state, a delete button removes the
 * current image after confirmation, rebuilds the pager and clamps the position. Back key,
 * title-bar back and deleting the last image then return the remaining paths to the caller.
 */
package com.brilera.isp.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.ui.fragment.ImageDetailFragment;
import com.brilera.isp.ui.widget.views.HackyViewPager;
import com.brilera.isp.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ImagePreViewActivity extends CommonBaseActivity {

    private HackyViewPager imageViewPager;
    /**
     * Index of the page on screen; the page listener and deletion update it, and deletion uses it
     * as the index to remove.
     */
    private int pagerPosition;
    
    private ImagePagerAdapter mAdapter;

    /**
     * Shared with the adapter by reference, so removals here change what the adapter counts and
     * serves.
     */
    private List<String> images = new ArrayList<>();

    /**
     * 编辑还是查看状态
     */
    private int state;
    
    public static final String EXTRA_STATE = "STATE";
    /**
     * Only this state value turns on deletion and result reporting; the default 0 is view-only.
     */
    public static final int STATE_EDIT = 1;
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_RESULT = "image_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isShowTopActionBar(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViews() {
        // Defaults to the first page when no index extra is given.
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        String[] imgUrls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
        Logger.d(getLocalClassName(), pagerPosition + " ------ " + Arrays.toString(imgUrls));
        state = getIntent().getIntExtra(EXTRA_STATE, 0);
        // A missing URL array leaves the list empty, giving a pager with zero pages.
        if(imgUrls != null){
            Collections.addAll(images, imgUrls);
        }
        imageViewPager = (HackyViewPager) findViewById(R.id.image_pager);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), images);
        imageViewPager.setAdapter(mAdapter);

        String text = getString(R.string.viewpager_indicator, pagerPosition + 1,
                imageViewPager.getAdapter().getCount());
        setActionBarTitle(text);

        imageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                String text = getString(R.string.viewpager_indicator, position + 1,
                        imageViewPager.getAdapter().getCount());
                ImagePreViewActivity.this.setActionBarTitle(text);
                pagerPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int scrollState) {
            }
        });

        // Runs after the listener is attached, so moving to a non-zero start index is reported to
        // onPageSelected.
        imageViewPager.setCurrentItem(pagerPosition);
        if (state == STATE_EDIT) {
            setRightImageView(R.drawable.ic_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(ImagePreViewActivity.this);
                    dialog.setTitle("图片删除警告！！");
                    dialog.setMessage("是否确定删除该图片?");
                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The list shrinks before the pager is rebuilt, so the adapter built
                            // below already sees the new count.
                            images.remove(pagerPosition);
                            // With no images left the activity closes at once, returning an empty
                            // array.
                            if(images.size() == 0){
                                setImageResult();
                                dialog.dismiss();
                                finish();
                            }else{
                                // A fresh adapter is set rather than notifying the old one,
                                // because this adapter does not override getItemPosition and the
                                // pager would keep its existing page fragments.
                                mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), images);
                                imageViewPager.setAdapter(mAdapter);
                                String text = "";
                                // Keeps the same index when an image still follows it, otherwise
                                // moves to the new last page: with 3 images, deleting index 2
                                // leaves 2, 3 < 2 fails, so the title reads 2/2 and the position
                                // becomes 1; deleting index 0 leaves 2, 1 < 2 holds, title 1/2 at
                                // index 0.
                                if (pagerPosition + 1 < imageViewPager.getAdapter().getCount()) {
                                    text = getString(R.string.viewpager_indicator, pagerPosition + 1, imageViewPager.getAdapter().getCount());
                                } else {
                                    text = getString(R.string.viewpager_indicator, imageViewPager.getAdapter().getCount(), imageViewPager
                                            .getAdapter().getCount());
                                    pagerPosition = imageViewPager.getAdapter().getCount() - 1;
                                }
                                ImagePreViewActivity.this.setActionBarTitle(text);
                                imageViewPager.setCurrentItem(pagerPosition);
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.setNegativeButton("取消", null);
                    dialog.create().show();
                }
            });
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.image_preview_activity;
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public List<String> fileList;

        public ImagePagerAdapter(FragmentManager fm, List<String> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A path with no http, https or file scheme text anywhere in it is treated as relative
            // and prefixed with the application's image download path.
            String url = fileList.get(position);
            if (!url.contains("http://") && !url.contains("https://") && !url.contains("file://")) {
                url = RRTApplication.getInstance().getImageDownPrePath() + url;
            }
            return ImageDetailFragment.newInstance(url);
        }

    }

    @Override
    public void onClick(View v) {
    }
    
    @Override
    protected void onActionBarBackClick(){
        setImageResult();
        super.onActionBarBackClick();
    }
    
    /**
     * Does nothing outside edit state, so view-only callers get no result; in edit state it copies
     * the current list into a string array under the result extra.
     */
    private void setImageResult(){
        if(state == STATE_EDIT){
            Intent intent = new Intent();
            String[] imgs = new String[images.size()];
            images.toArray(imgs);
            intent.putExtra(EXTRA_IMAGE_RESULT, imgs);
            setResult(RESULT_OK, intent);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts on key-down only, so the result is set once per back press, before the default
        // handling finishes the activity.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            setImageResult();
        }
        return super.dispatchKeyEvent(event);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}
