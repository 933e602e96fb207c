/*
 * Shows a grid of image URLs in which the entry "add" is drawn as an add-photo tile with no delete
 * button. Every other URL gets a delete button wired to the listener set through setmDelLisenter.
 * URLs found in the failed-upload list are drawn inside a failure frame instead of the main image
 * view.
 */
package com.brilera.isp.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brilera.isp.R;
import com.brilera.isp.common.image.ImageLoaderManager;
import com.brilera.isp.util.Logger;

import java.util.List;

public class ImageAdapter extends CommonBaseAdapter<String> {
    /**
     * URLs whose upload failed; this may stay null, in which case no image is marked as failed.
     */
    private List<String> failUploadList;
    private OnDeleteLisenter mDelLisenter;

    public ImageAdapter(Context mContext, List<String> mList) {
        super(mContext, mList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String item = mList.get(position);
        Logger.d("getview", item+"----->"+mList.size()+":"+position);

        if (convertView == null) {
            convertView = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.image_gridview_item, parent, false);
        }

        ImageView imageView = (ImageView) convertView.findViewById(
                R.id.iv_img);

        ImageView delImageView = (ImageView) convertView.findViewById(
                R.id.delImageView);

        if(Build.VERSION.SDK_INT>11)
            imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        FrameLayout failedFrame = (FrameLayout) convertView.findViewById(
                R.id.fl_image_failed);

        // Reset on every bind because a recycled cell may still show the frame from an earlier
        // failed image.
        failedFrame.setVisibility(View.GONE);

        // Items must be non-null, since equals is called on them.
        if (item.equals("add")) {

            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(R.drawable.add_photo);
            delImageView.setVisibility(View.GONE);
        } else {
            delImageView.setVisibility(View.VISIBLE);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            boolean failed = isImageFailed(item);

            if (failed) {
                failedFrame.setVisibility(View.VISIBLE);

                ImageView failedImageView = (ImageView) convertView
                        .findViewById(R.id.faild_img);

                if(Build.VERSION.SDK_INT>11)
                    failedImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                // A failed image is loaded into the frame's own image view rather than the main
                // one.
                displayImage(item, failedImageView);

            } else {
                displayImage(item, imageView);
            }

        }

        // The listener is attached even on the add tile, where the delete button is hidden;
        // mDelLisenter must be set before a delete is tapped.
        delImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelLisenter.onImageDel(item);
            }
        });
        return convertView;
    }

    /**
     * Does a linear scan with equals over the failed list; for example, with two failed URLs, a
     * third URL is compared twice and reported as not failed.
     */
    private boolean isImageFailed(String url) {
        boolean failed = false;
        if (null != failUploadList) {
            for (String item : failUploadList) {
                if (url.equals(item)) {
                    failed = true;
                    break;
                }
            }
        }
        return failed;

    }

    private void displayImage(String url, ImageView imageView) {

        ImageLoaderManager.displayTopCropImage(mContext, url, imageView);
    }

    public void setFailUploadList(List<String> failUploadList) {
        this.failUploadList = failUploadList;
    }

    public void setmDelLisenter(OnDeleteLisenter lisenter) {
        this.mDelLisenter = lisenter;
    }

    public interface OnDeleteLisenter {
        public void onImageDel(String url);
    }


}
