/*
 * Loads a drawable resource named by head on a worker thread, grays it when onlinestate is 0 and
 * hands it to a listener. getInstance lazily creates one shared instance with the application
 * context and a single-thread WorkerThread, so decodes run one after another.
 */
package com.brilera.isp.util.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.util.concurrent.AbstractRunnableTask;
import com.brilera.isp.util.concurrent.WorkerThread;

public class HeadImageUtils {

	public static HeadImageUtils instance;
	private Context mcontext;
	
	private WorkerThread worker;
	
	public static HeadImageUtils getInstance(){
		if(instance==null) instance = new HeadImageUtils(ISPApplication.getInstance(),new WorkerThread());
		return instance;
	}
	private HeadImageUtils(Context pContext,WorkerThread w){
		mcontext = pContext;
		worker = w;
	}

	public interface ImageUploadedListener{
		public void imageUploaded(long onlinestate,Bitmap createbitmap);
	}
	
	/**
	 * Always returns null at once; the bitmap arrives only through the listener, on the worker
	 * thread.
	 */
	public Bitmap getPhoto(final ImageUploadedListener pImageUploadedListener,final String head,final long onlinestate){
		boolean exist = false;
		Bitmap createbitmap = null;
		if(!exist){
			AbstractRunnableTask task = new AbstractRunnableTask() {
				@Override
				public void execute() throws Exception {
					// An unknown name gives no decodable bitmap, so the listener is never called.
					int mipmapId = mcontext.getResources().getIdentifier(head, "drawable", ISPApplication.getInstance().getPackageName());
					Bitmap mBitmap = BitmapFactory.decodeResource(mcontext.getResources(), mipmapId);
					if(mBitmap != null) {
						if(onlinestate==0){
							mBitmap = ImageUtils.grey(mBitmap);
						}
						pImageUploadedListener.imageUploaded(onlinestate,mBitmap);
					}
				}	
			};			
			worker.put(task);
		}
		return createbitmap;
	}
}
