package com.brilera.isp.util.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.brilera.isp.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Spans and thumbnails for the conversation list and notifications.
 */
public class ImageSpanUtil {

	/**
	 * Emotion tokens as written by ISPMessageFormatManager.messageBodyTostringMessage: "f"
	 * followed by the three-digit index, which is also the drawable name ("f007").
	 */
	private static final Pattern FACE_PATTERN = Pattern.compile("f\\d{3}");

	/**
	 * Text with every emotion token shown as its icon; tokens with no drawable stay text.
	 */
	public static SpannableString getfacestring(Context context, String text) {
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = FACE_PATTERN.matcher(text);
		// Matches run left to right without overlap, so "f0071" marks only "f007".
		while (matcher.find()) {
			// The token is used as a drawable name. 0 means there is no such drawable, and the
			// token stays plain text.
			int resId = context.getResources().getIdentifier(matcher.group(), "drawable",
					context.getPackageName());
			if (resId != 0) {
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
				// The decoded icon is recycled once it has been scaled to FACE_SIZE, so only the
				// scaled copy is kept.
				bitmap = ThumbnailUtils.transformFace(bitmap, ThumbnailUtils.FACE_SIZE,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				if (bitmap != null) {
					spannable.setSpan(new ImageSpan(context, bitmap), matcher.start(),
							matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return spannable;
	}

	/**
	 * Thumbnail of a picture message. extra_status 4 means the picture is still downloading; then,
	 * and whenever the file cannot be decoded, the picture-type icon stands in.
	 */
	public static Bitmap getImageString(Context context, String imagePath, int extra_status) {
		Bitmap bitmap = null;
		// No decode is tried while the picture is still downloading.
		if (extra_status != 4) {
			// Mini thumbnail limits: short side near 320 and at most 512 * 384 pixels.
			bitmap = ThumbnailUtils.makeBitmap(imagePath, ThumbnailUtils.TARGET_SIZE_MINI_THUMBNAIL,
					ThumbnailUtils.MAX_NUM_PIXELS_THUMBNAIL, null);
		}
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.typeimage);
		}
		return bitmap;
	}
}
