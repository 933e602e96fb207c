/*
 * Stands in for jp.wasabeef.glide.transformations.CropTransformation of glide-transformations
 * (its Glide 3 API with Context constructors, which Maven Central does not serve).
 */
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Scales the image until it covers width x height and cuts that box out of it; the crop type
 * says which part of the overhang is kept. A width or height of 0 (a view not laid out yet) means
 * the size of the source.
 */
public class CropTransformation implements Transformation<Bitmap> {

    /**
     * Only TOP exists here, and transform always keeps the top edge whatever the type. The
     * library's CropType also has CENTER and BOTTOM, which keep the middle or the bottom of the
     * overhang.
     */
    public enum CropType {
        TOP
    }

    private BitmapPool mBitmapPool;
    private int mWidth;
    private int mHeight;
    private CropType mCropType;

    public CropTransformation(Context context, int width, int height, CropType cropType) {
        mBitmapPool = Glide.get(context).getBitmapPool();
        mWidth = width;
        mHeight = height;
        mCropType = cropType;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int width = mWidth > 0 ? mWidth : source.getWidth();
        int height = mHeight > 0 ? mHeight : source.getHeight();

        Bitmap bitmap = mBitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        float scaledWidth = scale * source.getWidth();
        float scaledHeight = scale * source.getHeight();
        // Centred across; TOP keeps the upper edge, so the overhang is cut off at the bottom.
        float left = (width - scaledWidth) / 2;
        float top = 0;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(source, null, targetRect, new Paint(Paint.FILTER_BITMAP_FLAG));

        return BitmapResource.obtain(bitmap, mBitmapPool);
    }

    @Override
    public String getId() {
        return "CropTransformation(width=" + mWidth + ", height=" + mHeight + ", cropType=" + mCropType + ")";
    }
}
