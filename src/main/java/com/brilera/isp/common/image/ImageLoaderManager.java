/*
 * Loads images into ImageView widgets through Glide, each public method fixing one look: a plain
 * crop, rounded corners, a circle, a chat-bubble mask or a top crop. Every method first passes the
 * address through getRealUrl, so relative paths get the application's download prefix before
 * loading. Each request shows a placeholder while loading and a fallback drawable on failure,
 * except displaySendImage, which has no placeholder. Each request caches only the transformed
 * result on disk and is set with no fade animation.
 */
package com.brilera.isp.common.image;

import android.content.Context;
import android.widget.ImageView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.CropTransformation;
import jp.wasabeef.glide.transformations.MaskTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Stateless helper with only static methods, so callers use it without an instance.
 */
public class ImageLoaderManager {
    /**
     * 显示头像
     */
    public static void displayImagePhoto(Context context, String url, ImageView imageView) {
       // Avatars share the circle-crop path, so they also use the default avatar drawable as
       // placeholder and error image.
       displayCirclePhoto(context, url, imageView);
    }
    
    /**
     * 显示控件所在位置的没有圆角的图片
     * @param imageView 需要显示图片的控件
     */
    public static void displayImage(Context context ,String url, ImageView imageView) { 
         // Relative paths become full addresses here, and a null url becomes an empty string.
         url = getRealUrl(url);
         // centerCrop scales the image to fill the view and trims the overflow, and
         // DiskCacheStrategy.RESULT stores the cropped bitmap rather than the original download.
         Glide.with(context)
         .load(url)
         .centerCrop()
         .placeholder(R.drawable.default_image)
         .error(R.drawable.error_image)
         .diskCacheStrategy(DiskCacheStrategy.RESULT)
         .dontAnimate()
         .into(imageView);
    }
    
    /**
     * 显示圆角图片
     */
    public static void displayRoundedCornersImage(Context context ,String url, ImageView imageView) {
        url = getRealUrl(url);
        // bitmapTransform replaces Glide's default scaling, so CenterCrop is listed first and the
        // 8-pixel corner rounding is drawn on the already-cropped bitmap.
        Glide.with(context)
        .load(url)
        .placeholder(R.drawable.default_image)
        .error(R.drawable.error_image)
        .diskCacheStrategy(DiskCacheStrategy.RESULT)
        .bitmapTransform(new CenterCrop(context),
                         new RoundedCornersTransformation(context, 8, 0))
        .dontAnimate()
        .into(imageView);
    }

    /**
     * 相对路径前加上图片下载前缀，null 返回空串
     */
    private static String getRealUrl(String url) {
        if(url == null)
            url = "";
        else if(!url.contains("http://") && !url.contains("https://") && !url.contains("file://"))
            url = RRTApplication.getInstance().getImageDownPrePath() + url;
        return url;
    }
    

    /**
     * 显示接收消息中的图片
     */
    public static void displayReceiveImage(Context context , String url , ImageView imageView){
        url = getRealUrl(url);
        // The image is cropped first and then masked with the incoming chat bubble drawable, so it
        // takes the bubble's outline.
        Glide.with(context)
        .load(url)
        .placeholder(R.drawable.default_image)
        .error(R.drawable.error_image)
        .diskCacheStrategy(DiskCacheStrategy.RESULT)
        .bitmapTransform(new CenterCrop(context),
                         new MaskTransformation(context,R.drawable.chatfrom_bg))
        .dontAnimate()
        .into(imageView);
    }
    
    /**
     * 显示发送消息中的图片
     */
    public static void displaySendImage(Context context , String url, ImageView imageView){
        url = getRealUrl(url);
        // Same as the received-message path but masked with the outgoing bubble, and with no
        // placeholder, so the view keeps its current content until the load finishes or fails.
        Glide.with(context)
        .load(url)
        .error(R.drawable.error_image)
        .diskCacheStrategy(DiskCacheStrategy.RESULT)
        .bitmapTransform(new CenterCrop(context),
                         new MaskTransformation(context,R.drawable.chatto_bg))
        .dontAnimate()
        .into(imageView);
    }
    
    /**
     * 列表图片从顶部裁剪
     */
    public static void displayTopCropImage(Context context,String url, ImageView imageView) {
        // The crop target is a fixed 80 by 80 dp square converted to pixels, whatever the size of
        // the view.
        int width =  CommonUtils.dip2px(context, 80f);
        int height = CommonUtils.dip2px(context, 80f);
        
        url = getRealUrl(url);
        // The crop keeps the top of the image at the target size, and its corners are then rounded
        // with an 8-pixel radius.
        Glide.with(context)
        .load(url)
        .placeholder(R.drawable.default_image)
        .error(R.drawable.error_image)
        .diskCacheStrategy(DiskCacheStrategy.RESULT)
        .bitmapTransform(new CropTransformation(context,width,height,CropTransformation.CropType.TOP),
                         new RoundedCornersTransformation(context, 8, 0))
        .dontAnimate()
        .into(imageView);
    }
    
    /**
     * 显示公告图片
     */
    public static void displayTopCropImageNotice(Context context,String url, ImageView imageView){
        url = getRealUrl(url);
        // The crop size is the view's width and height read at the moment of the call, not after
        // any later layout pass.
        Glide.with(context)
             .load(url)
             .placeholder(R.drawable.default_image)
             .error(R.drawable.error_image)
             .diskCacheStrategy(DiskCacheStrategy.RESULT)
             .bitmapTransform(new CropTransformation(context,imageView.getWidth(),imageView.getHeight(),CropTransformation.CropType.TOP),
             new RoundedCornersTransformation(context, 8, 0))
             .dontAnimate()
             .into(imageView);
    }
    
    /**
     * 显示圆形图片
     */
    public static void displayCirclePhoto(Context context, String url, ImageView imageView){ 
        // The same default avatar is used while loading and on error, so a missing photo looks
        // like an empty avatar.
        Glide.with(context)
        .load(getRealUrl(url))
        .placeholder(R.drawable.default_avatar)
        .error(R.drawable.default_avatar)
        .diskCacheStrategy(DiskCacheStrategy.RESULT)
        .bitmapTransform(new CropCircleTransformation(context))
        .dontAnimate()
        .into(imageView);
    }
    
    /**
     * 显示圆形科目图标
     */
    public static void displaySubjectIcon(Context context, String url, ImageView imageView){ 
        // Subject icons are circle-cropped like avatars, but they fall back to the default subject
        // drawable.
        Glide.with(context)
        .load(getRealUrl(url))
        .placeholder(R.drawable.defaut_subject)
        .error(R.drawable.defaut_subject)
        .diskCacheStrategy(DiskCacheStrategy.RESULT)
        .bitmapTransform(new CropCircleTransformation(context))
        .dontAnimate()
        .into(imageView);
    }
    
    /**
     * Share images are loaded without any crop transformation, and the launcher icon is used as
     * both placeholder and error image.
     */
    public static void displayShareImage(Context context, String url, ImageView imageView){
        Glide.with(context)
        .load(getRealUrl(url))
        .placeholder(R.drawable.ic_launcher)
        .error(R.drawable.ic_launcher)
        .diskCacheStrategy(DiskCacheStrategy.RESULT)
        .dontAnimate()
        .into(imageView);
    }
}
