/*
 * Displays one image full screen from a URL kept in the fragment arguments. newInstance stores it
 * under "url" and onCreate reads it back. onCreateView finds the ImageView, and onActivityCreated,
 * which runs after the view exists, passes both to ImageLoaderManager.
 */
package com.brilera.isp.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilera.isp.R;
import com.brilera.isp.common.image.ImageLoaderManager;

/**
 * 图片预览中的一页：整屏显示一张图片
 */
public class ImageDetailFragment extends Fragment {

    private String mImageUrl;
    private ImageView mImageView;

    /**
     * The URL goes in the arguments rather than a field so it survives the fragment being
     * recreated.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString("url", imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageUrl = getArguments().getString("url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_detail_fragment, container, false);
        mImageView = (ImageView) view.findViewById(R.id.image);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ImageLoaderManager.displayImage(getActivity(), mImageUrl, mImageView);
    }
}
