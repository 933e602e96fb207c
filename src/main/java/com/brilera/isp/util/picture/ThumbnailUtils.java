package com.brilera.isp.util.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore.Images;

/**
 * Thumbnails of image files, adapted from android.media.ThumbnailUtils: decodes with a sample
 * size so that large pictures are never loaded in full, and scales emotion icons.
 */
public class ThumbnailUtils {

	/** Constant used to indicate we should recycle the input in transformFace. */
	public static final int OPTIONS_RECYCLE_INPUT = 0x2;

	/** Constant used to indicate the dimension of mini thumbnail. */
	public static final int TARGET_SIZE_MINI_THUMBNAIL = 320;
	/** Short side of the micro thumbnail shown in a chat bubble. */
	public static final int TARGET_SIZE_MICRO_THUMBNAIL = 120;
	/** Long side of the micro thumbnail shown in a chat bubble. */
	public static final int TARGET_SIZE_MICRO_THUMBNAIL_H = 160;
	/** Edge of an emotion icon put into the message text. */
	public static final int FACE_SIZE = 40;

	/**
	 * Pixel cap for MINI decodes: 512 * 384 = 196,608.
	 */
	public static final int MAX_NUM_PIXELS_THUMBNAIL = 512 * 384;
	/**
	 * Pixel cap for MICRO decodes: 160 * 160 = 25,600.
	 */
	private static final int MAX_NUM_PIXELS_MICRO_THUMBNAIL = 160 * 160;
	/**
	 * Passing this for either limit turns that limit off.
	 */
	private static final int UNCONSTRAINED = -1;

	/**
	 * Thumbnail of an image file: MINI_KIND keeps the aspect ratio with about 320 pixels on the
	 * short side, MICRO_KIND is a centred square of TARGET_SIZE_MICRO_THUMBNAIL.
	 * @return null when the file cannot be decoded
	 */
	public static Bitmap createImageThumbnail(String filePath, int kind) {
		boolean wantMini = (kind == Images.Thumbnails.MINI_KIND);
		int targetSize = wantMini ? TARGET_SIZE_MINI_THUMBNAIL : TARGET_SIZE_MICRO_THUMBNAIL;
		int maxPixels = wantMini ? MAX_NUM_PIXELS_THUMBNAIL : MAX_NUM_PIXELS_MICRO_THUMBNAIL;
		Bitmap bitmap = makeBitmap(filePath, targetSize, maxPixels, null);
		if (bitmap != null && kind == Images.Thumbnails.MICRO_KIND) {
			// This crops the centred square. A 300 x 200 bitmap gives side 200, starting at x =
			// 50.
			int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
					(bitmap.getHeight() - side) / 2, side, side);
			Bitmap micro = Bitmap.createScaledBitmap(square, TARGET_SIZE_MICRO_THUMBNAIL,
					TARGET_SIZE_MICRO_THUMBNAIL, true);
			// createBitmap and createScaledBitmap may return their input unchanged. Each bitmap is
			// recycled only if it is a different object from the one kept.
			if (square != bitmap && square != micro) {
				square.recycle();
			}
			if (micro != bitmap) {
				bitmap.recycle();
			}
			bitmap = micro;
		}
		return bitmap;
	}

	/**
	 * Decodes the file sampled down so that its short side stays near minSideLength and it has
	 * at most maxNumOfPixels pixels.
	 * @return null when the file cannot be decoded
	 */
	public static Bitmap makeBitmap(String filePath, int minSideLength, int maxNumOfPixels,
			BitmapFactory.Options options) {
		try {
			if (options == null) {
				options = new BitmapFactory.Options();
			}
			// The first pass reads only the size and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			// outWidth and outHeight stay -1 when the file cannot be decoded.
			if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
				return null;
			}
			options.inSampleSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// The second pass decodes the pixels using the sample size just computed.
			return BitmapFactory.decodeFile(filePath, options);
		} catch (OutOfMemoryError ex) {
			return null;
		}
	}

	/**
	 * Scales an emotion icon to size x size; with OPTIONS_RECYCLE_INPUT the source is recycled.
	 */
	public static Bitmap transformFace(Bitmap source, int size, int options) {
		if (source == null) {
			return null;
		}
		Bitmap face = Bitmap.createScaledBitmap(source, size, size, true);
		// createScaledBitmap may return the source itself when the size already matches, and then
		// it must not be recycled.
		if ((options & OPTIONS_RECYCLE_INPUT) != 0 && face != source) {
			source.recycle();
		}
		return face;
	}

	/*
	 * Compute the sample size as a function of minSideLength and maxNumOfPixels: a power of 2
	 * up to 8, then a multiple of 8.
	 */
	private static int computeSampleSize(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize;
		// Examples: initial 3 becomes 4, initial 5 becomes 8, initial 9 becomes 16.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// lowerBound is the smallest sample that keeps the pixel count under the cap. For 4000 x
		// 3000 with 512 * 384, it is ceil(sqrt(12,000,000 / 196,608)) = ceil(7.81) = 8.
		int lowerBound = (maxNumOfPixels == UNCONSTRAINED) ? 1
				: (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		// upperBound is the largest sample that keeps both sides at least minSideLength. For 4000
		// x 3000 with 320, it is min(12, 9) = 9, which computeSampleSize then rounds to 16.
		int upperBound = (minSideLength == UNCONSTRAINED) ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		// An image with a side shorter than minSideLength gives upperBound 0. lowerBound, which is
		// at least 1, is then returned.
		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}
		if ((maxNumOfPixels == UNCONSTRAINED) && (minSideLength == UNCONSTRAINED)) {
			return 1;
		} else if (minSideLength == UNCONSTRAINED) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
}
