package com.brilera.isp.util.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.brilera.isp.util.Constants;
import com.brilera.isp.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.UUID;

/**
 * Helpers to build image spans, scale, rotate and compress images, and manage temporary image
 * files.
 */
public class ImageUtils {

	/**
	 * Create image span ([图片]) from a drawable resource
	 * @param context
	 * @param resid The resource ID of drawable picture
	 * @param startText The span before [图片]
	 * @param endText The span after [图片]
	 * @return
	 */
	public static SpannableString resourceImageToSapSpannableString(Context context, int resid,String startText,String endText){
		// Returns null when context is null; null start or end text is treated as empty.
		SpannableString imageStr = null;
		if (context == null) {
			return imageStr;
		}
				
		ImageSpan span = new ImageSpan(context, resid);
		if (startText == null) {
			startText = "";
		}
		if (endText == null) {
			endText = "";
		}
		String content = "[\u56fe\u7247]";
		imageStr = new SpannableString(startText+content+endText);
		// The span covers only the placeholder, e.g. start "ab" places it over characters 2 to 6
		// of the text.
		imageStr.setSpan(span,startText.length(),startText.length()+content.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		
		return imageStr;
	}
	
	/**
	 * Create image span ([图片]) from an image file
	 * @param context
	 * @param filePath Drawable file path
	 * @param startText The span before [图片]
	 * @param endText The span after [图片]
	 * @return
	 */
	public static SpannableString imageToSpannableString(Context context, String filePath,String startText,String endText){
		// A file that cannot be decoded still yields the plain text, just without the span.
		if(context == null || filePath == null){
			return null;
		}
		
		SpannableString imageStr = null;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		
		ImageSpan span = new ImageSpan(context, bitmap);
		if (startText == null) {
			startText = "";
		}
		if (endText == null) {
			endText = "";
		}
		String content = "[\u56fe\u7247]";
		imageStr = new SpannableString(startText+content+endText);
		BitmapDrawable bd = (BitmapDrawable) span.getDrawable();
		if (bd != null && bd.getBitmap() != null) {
			imageStr.setSpan(span, startText.length(), startText.length()+content.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}		
		return imageStr;		
	}
	
	/**
	 * Scale image so that its longer side fits maxLength
	 * @param dstFile The file to be stored for scale result
	 * @param srcFile the source
	 * @param maxWidth
	 * @param maxLength
	 */
	public static boolean scaleImage(String dstFile, String srcFile, int maxWidth, int maxLength){
		// Returns true only when the scaled image was written to an existing writable dstFile.
		boolean bFlag = false;
		Bitmap destBm = null;
		try{			
			if(null==dstFile || dstFile.equals("") || null==srcFile || srcFile.equals("")){
				return bFlag;
			}
			
			ExifInterface exif = new ExifInterface(srcFile);
	        int orientation = ExifInterface.ORIENTATION_NORMAL;
	        int rotateValue = 0;
	        if (exif != null) {
	            // get image orientation
	            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	            
	            // set new rotate
	            switch (orientation){
	            case ExifInterface.ORIENTATION_NORMAL:
	            	rotateValue = 0;
	            	break;
	            case ExifInterface.ORIENTATION_ROTATE_90:
	            	rotateValue = 90;
	            	break;
	            case ExifInterface.ORIENTATION_ROTATE_180:
	            	rotateValue = 180;
	            	break;
	            case ExifInterface.ORIENTATION_ROTATE_270:
	            	rotateValue= 270;
	            	break;
	            default:
	            	rotateValue = 0;
	            	break;
	            }
	        }
						
			BitmapFactory.Options options= new BitmapFactory.Options();
			// Options are fresh here, so this call decodes the full bitmap rather than only
			// reading bounds; outWidth and outHeight are filled either way.
			BitmapFactory.decodeFile(srcFile,options);
			int oldWidth = options.outWidth;
			int oldHeight = options.outHeight;
			
			double scale=1;
			int newWidth=0;
			int newHeight=0;
			if (oldWidth>oldHeight) {
				// A 3000-pixel width with maxLength 1024 gives scale about 2.93, so inSampleSize
				// becomes 2 and the result is then scaled to exactly maxLength.
				scale=(double)oldWidth/maxLength;
				newWidth=maxLength;
				newHeight=(int) (oldHeight/scale);
			}else{
				scale=(double)oldHeight/maxLength;
				newHeight=maxLength;
				newWidth=(int) (oldWidth/scale);
			}
			
			
			options= new BitmapFactory.Options();
			// The largest power of two not above scale, at least 1 even when the image is already
			// smaller than maxLength.
			int sampleSize=1;
			while(sampleSize*2<=scale){
				sampleSize*=2;
			}
			options.inSampleSize=sampleSize;
			options.inJustDecodeBounds=false;
			options.outHeight=newHeight;
			options.outWidth=newWidth;
			destBm = BitmapFactory.decodeFile(srcFile, options);
			if(scale>1 && destBm!=null){
				Bitmap scaledBm = Bitmap.createScaledBitmap(destBm, newWidth, newHeight, true);
				if(scaledBm!=destBm){
					destBm.recycle();
					destBm = scaledBm;
				}
			}
			
			 
			if(rotateValue>0 && (destBm!=null)){
				Matrix matrix = new Matrix();
				matrix.reset();
				matrix.setRotate(rotateValue);
				destBm = Bitmap.createBitmap(destBm, 0, 0, destBm.getWidth(), destBm.getHeight(), matrix, true);
			}
						 
			File file = new File(dstFile);
			// canWrite is false for a file that does not exist yet, so dstFile must already exist.
			if(file.canWrite()){
				FileOutputStream os = new FileOutputStream(file);
				destBm.compress(Bitmap.CompressFormat.JPEG, 100, os);
				os.close();
				bFlag = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}catch(OutOfMemoryError e2){
			e2.printStackTrace();
			System.gc();
		}finally{
			// Runs on every path, so the bitmap is released even after an error or out-of-memory.
			if(destBm!=null){
				destBm.recycle();
			}
		}
		return bFlag;	
	}
	
	/**
	 * Write a thumbnail of the source image to dstFile
	 * @param dstFile The file to be stored for scale result
	 * @param srcFile the source
	 */
	 public static boolean createImageThumbnail(String dstFile,String srcFile, int kind) {    	
	        boolean result = false;
	        try {
	        	Bitmap bitmap = ThumbnailUtils.createImageThumbnail(srcFile, kind);
	            if(bitmap != null){
	                File file = new File(dstFile);
	                FileOutputStream out = new FileOutputStream(file,false);
	                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
	                out.close();
	                result = true;
	            }
	        } catch (Exception exception) {
	            exception.printStackTrace();
	        }catch(OutOfMemoryError e){
	        	e.printStackTrace();
	        	System.gc();
	        }
	        return result;
	 }
	 
	 /**
	  * Writes bm to dstFile as JPEG quality 80, rotated first when rotateValue is positive; false
	  * for a null bitmap or a write error.
	  */
	 private static boolean compressImage(Bitmap bm,String dstFile,int rotateValue) {    	
		 	if(bm==null){
		 		return false;
		 	}
	        boolean result = false;
	        Bitmap temBm = bm;
	        try {
	        	if(rotateValue>0 && (temBm!=null)){
	        		Matrix matrix = new Matrix();
					matrix.reset();
					matrix.setRotate(rotateValue);
					temBm = Bitmap.createBitmap(temBm, 0, 0, temBm.getWidth(), temBm.getHeight(), matrix, true);
	        	}
	            File file = new File(dstFile);
	            FileOutputStream out = new FileOutputStream(file,false);
	            temBm.compress(Bitmap.CompressFormat.JPEG, 80, out);
	            out.close();
	            result = true;
	        } catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {// 写文件失败
			    e.printStackTrace();
			}
	        return result;
	 }
	 
	 /**
	  * Check if SD card is mounted
	  * @return Return true when card is mounted
	  */
	public static boolean isSDCARDMounted(){
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ;
	}

	/**
	 * Returns null when external storage is not mounted; names use whole seconds, so two calls in
	 * the same second share a file.
	 */
	private static File getTempFile(){
		File dstFile = null;
		if (isSDCARDMounted()) {
			String storage_path = Constants.ISP_THUMBNAILS_PATH;
			File dir = new File(storage_path);
			dir.mkdirs();								
			dstFile = new File(storage_path+"IMG-"+(System.currentTimeMillis()/1000)+"-V.jpg");
			try {
				dstFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return dstFile;
	}
	
	/**
	  * Get temp Uri in the storage path with name IMG-<seconds>-V.jpg
	  * @return
	  */
	 public static Uri getTempUri(){
		 File dstFile = getTempFile();
		 if (dstFile != null) {
			 return Uri.fromFile(dstFile);
		}
		return null;
	 }
	 
	 /**
	  * This method will delete the temp image file. The temp file stored in
	  * Constants.ISP_THUMBNAILS_PATH .
	  * @param uri
	  * @return Return true when delete success
	  */
	 public static boolean deleteTempImageFile(Uri uri){
		if (uri !=null) {
			String path = uri.getPath();
			File file = new File(path);
			if (file.exists()) {
				return file.delete();
			}
		}
		 return true;
	 }
		 
	 /**
	  * Returns null for sizes below MAX_NUM_PIXELS_THUMBNAIL, meaning the original is used as is;
	  * otherwise returns a resized copy or null on failure.
	  */
	 public static Uri getRightsizeimage(String localpath,long size){
	        File dstFile = null;		
	        Uri uri = null;
	        if ((size < ThumbnailUtils.MAX_NUM_PIXELS_THUMBNAIL)) {
	            return uri;
	        }
	        boolean result = false;
	        try {
	        	   
	            // Needs mounted storage, as getTempFile returns null otherwise and the null ends
	            // up in the generic catch.
	            dstFile = getTempFile();
	            if (!dstFile.exists()) {
	            	dstFile.mkdirs();
	            }
	            // files larger than 3 MB only get a thumbnail
	            if (size > 3145728L) {
	                result = createImageThumbnail(dstFile.getPath(),localpath, Images.Thumbnails.MINI_KIND);
	            }else{	       
	            	int rotateValue = 0;            
	                try{
	                	ExifInterface exif = null;
	                    exif = new ExifInterface(localpath);
	                    int orientation = ExifInterface.ORIENTATION_NORMAL;
	                    if (exif != null) {
	                        // get image orientation
	                        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	                        
	                        // set new rotate
	                        switch (orientation){
	                        case ExifInterface.ORIENTATION_NORMAL:
	                        	rotateValue = 0;
	                        	break;
	                        case ExifInterface.ORIENTATION_ROTATE_90:
	                        	rotateValue = 90;
	                        	break;
	                        case ExifInterface.ORIENTATION_ROTATE_180:
	                        	rotateValue = 180;
	                        	break;
	                        case ExifInterface.ORIENTATION_ROTATE_270:
	                        	rotateValue= 270;
	                        	break;
	                        default:
	                        	rotateValue = 0;
	                        	break;
	                        }
	                    }
	                }catch(IOException e){
	                    // An unreadable EXIF header abandons the resize and leaves the empty temp
	                    // file behind.
	                    Logger.logI("iamgeutils",e.toString());
	                    return null;
	                }				
	                Bitmap bm = BitmapFactory.decodeFile(localpath);
					result = compressImage(bm, dstFile.getPath(), rotateValue);
	            }	        
	            if (result) {
	                return Uri.fromFile(dstFile);
	            }else{
	                if (dstFile.exists()) {
	                    dstFile.delete();
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }catch(OutOfMemoryError e){
	        	e.printStackTrace();
	        	// On running out of memory, falls back to the smaller thumbnail path.
	        	result = createImageThumbnail(dstFile.getPath(),localpath, Images.Thumbnails.MINI_KIND);
	        	 if (result) {
	                 return Uri.fromFile(dstFile);
	             }else{
	                 if (dstFile.exists()) {
	                     dstFile.delete();
	                 }
	             }
	        }	
	        return uri;
	    }

	 /**
	  * Returns null rather than the original when rotateValue is 0 or less or bitmap is null;
	  * callers must keep their own bitmap in that case.
	  */
	 public static Bitmap getRotateImage(int rotateValue,Bitmap bitmap) throws OutOfMemoryError,Exception{	
    	Bitmap newbitmap = null;
    	if(rotateValue>0 && (bitmap!=null)){
    		Matrix matrix = new Matrix();
			matrix.reset();
			matrix.setRotate(rotateValue);
			newbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    	}    
    	return newbitmap;	 
	 }
	    
	 /**
	  * @param context The application context object
	  * @param userMediaUri The picture which you want to cut from
	  * @return The picture which has been cropped
	  */
	 public static Uri cropUserImage(Context context,Uri userMediaUri){
		 Uri dstUri = null;
		 String srcpath = userMediaUri.getPath();
		 
			String strendname = "";
			
			if(srcpath.contains(".")){
				int index = srcpath.lastIndexOf(".");
				strendname= srcpath.substring(index);
			}
			
			File file = new File(Constants.ISP_IMAGE_PATH);
			if(!file.exists()){
				file.mkdirs();
			}
			
			// A random UUID keeps copies from overwriting each other.
			String srcname = UUID.randomUUID().toString()+strendname;		
		 
			 if (srcpath.indexOf(Constants.ISP_THUMBNAILS_PATH) > -1) {
				 //目标文件
				 String dstFile = Constants.ISP_IMAGE_PATH+srcname;
				 
				 int  rotateValue = 0;	    				
					try {
						Bitmap bm = BitmapFactory.decodeFile(srcpath);
						ExifInterface exif = new ExifInterface(srcpath);			        
				        int orientation = ExifInterface.ORIENTATION_NORMAL;
				        if (exif != null) {
				            // get image orientation
				            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				            
				            // set new rotate
				            switch (orientation){
				            case ExifInterface.ORIENTATION_NORMAL:
				            	rotateValue = 0;
				            	break;
				            case ExifInterface.ORIENTATION_ROTATE_90:
				            	rotateValue = 90;
				            	break;
				            case ExifInterface.ORIENTATION_ROTATE_180:
				            	rotateValue = 180;
				            	break;
				            case ExifInterface.ORIENTATION_ROTATE_270:
				            	rotateValue= 270;
				            	break;
				            default:
				            	rotateValue = 0;
				            	break;
				            }
				        }
				        // getRotateImage returns null when there is nothing to rotate
				        if (rotateValue > 0) {
				        	bm =getRotateImage(rotateValue,bm);
				        }
						File compressFile = new File(dstFile);		          
				        FileOutputStream out = new FileOutputStream(compressFile,false);
				        bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
				        out.close();
						return Uri.fromFile(new File(dstFile));
					} catch (Exception e) {
						e.printStackTrace();
					}catch(OutOfMemoryError e){
			        	e.printStackTrace();
			        	// Falls back to a thumbnail at the same destination when the full decode
			        	// runs out of memory.
			        	boolean result = createImageThumbnail(dstFile,srcpath, Images.Thumbnails.MINI_KIND);
			        	 if (result) {
			        		 return Uri.fromFile(new File(dstFile));
			             }		        	
			        }
				}
		 	return dstUri;	
	 }
	 
	private static String getRandomNum() {
		Random random = new Random();
        int x = random.nextInt(900000);
        x += 100000;
		return String.valueOf(x);
	}
	 
	/**
	 * Returns a new ARGB_8888 grayscale copy; the input bitmap is left unchanged.
	 */
	public static final Bitmap grey(final Bitmap paramBitmap) {
		if (paramBitmap == null)
			return null;
		final Bitmap localBitmap = Bitmap.createBitmap(paramBitmap.getWidth(), paramBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas localCanvas = new Canvas(localBitmap);
		final Paint localPaint = new Paint();
		ColorMatrix localColorMatrix = new ColorMatrix();
		// Saturation 0 removes all colour while keeping brightness.
		localColorMatrix.setSaturation(0);

		localPaint.setColorFilter(new ColorMatrixColorFilter(localColorMatrix));

		localCanvas.drawBitmap(paramBitmap, 0, 0, localPaint);
		return localBitmap;
	}

	/**
	 * Decodes the image file sampled down while it stays at least 1024x1024 and returns it as a JPEG stream, for
	 * upload; null when the file cannot be decoded as an image.
	 */
	public static InputStream getImageStream(String filePath) {
		if (filePath == null) {
			return null;
		}
		return bitmap2InputStream(decodeSampledBitmap(filePath, 1024, 1024));
	}

	/**
	 * Decodes the image behind a file Uri with the largest power-of-two sample size that keeps it
	 * at least reqWidth x reqHeight; null when it cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Uri uri, int reqWidth, int reqHeight) {
		if (uri == null) {
			return null;
		}
		return decodeSampledBitmap(uri.getPath(), reqWidth, reqHeight);
	}

	private static Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * The bitmap as a JPEG (quality 80) stream; null for a null bitmap.
	 */
	public static InputStream bitmap2InputStream(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}
	
}
