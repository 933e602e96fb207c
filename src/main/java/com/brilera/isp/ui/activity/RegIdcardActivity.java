/*
 * First step of registration: the user photographs an ID card, the photo is uploaded, and the
 * typed ID number is checked with the server before moving on. The capture screen is opened for a
 * result, and onActivityResult previews the image and starts an UploadTask whose listeners post
 * progress text and results back through the handler. The task field is non-null only while an
 * upload runs: it blocks new captures, and back presses cancel it. When an upload completes,
 * fileid is set, which the next button requires along with a valid ID number. A CocoTask then
 * checks uniqueness, and code 0 hands the data on to RegisterActivity.
 */
package com.brilera.isp.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;

import com.brilera.camera.CaptureActivity;
import com.brilera.isp.ISPActivity;
import com.brilera.isp.R;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.NetworkListener;
import com.brilera.isp.network.reg.UniqueidnoRequest;
import com.brilera.isp.util.IDNumberUtil;
import com.brilera.isp.util.Logger;
import com.brilera.isp.util.ToastUtils;
import com.brilera.isp.util.concurrent.AbstractRunnableTask;
import com.brilera.isp.util.upload.ProgressListener;
import com.brilera.isp.util.upload.UploadListener;
import com.brilera.isp.util.upload.UploadUtil;
import com.brilera.knowyou.uiquery.CocoTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RegIdcardActivity extends ISPActivity {
	

	/**
	 * Request code for the capture screen; onActivityResult acts only when it comes back with this
	 * code.
	 */
	public static final int TAKEPHOTO  = 2;
	
	/**
	 * Path of the latest captured photo; it is deleted when a newer capture replaces it or when an
	 * upload fails or times out.
	 */
	private String mLastpath;
	/**
	 * Created in onCreate, so the Runnables posted by the upload listeners run on the thread that
	 * created the activity's views.
	 */
	private Handler handler;

	/**
	 * Set while an upload is running and cleared by every upload listener callback and by each
	 * cancel below.
	 */
	private UploadTask task;
	/**
	 * Server id of the uploaded photo; it stays null until an upload completes.
	 */
	private String fileid;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_reg1);
		handler = new Handler();
		q.id(R.id.header).text("注册用户");
		// The progress text stays hidden until a capture returns.
		q.id(R.id.text2).gone();
		
		q.id(R.id.btn_back).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(task!=null){
					task.cancel(true);
					task = null;
				}
				finish();
			}
		});
		
		q.id(R.id.takephoto).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only one capture and upload at a time; taps are ignored while task is set.
				if(task==null){
					Intent intent = new Intent(RegIdcardActivity.this,CaptureActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivityForResult(intent, TAKEPHOTO);
				}
			}
		});
		
		q.id(R.id.next_button).clicked(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// Checks run in order: first an uploaded photo, then a valid ID number.
				if(fileid==null){
					ToastUtils.showLong(RegIdcardActivity.this, "请上传监护人身份证正面照片！");
				} else{
					final String idno =q.id(R.id.editcardid).getText().toString();
					if(idno==null ||!IDNumberUtil.IDCardValidate(idno)){
						ToastUtils.showLong(RegIdcardActivity.this, "请输入正确的身份证号码！");
					} else{
						// Any upload still running is cancelled before the server check starts.
						if(task!=null){
							task.cancel(true);
							task = null;
						}

						q.task(new CocoTask<Integer>() {
							
							@Override
							public Integer backgroundWork() throws Exception {
								
								NetworkConnector connector = new NetworkConnector();
								UniqueidnoRequest request;
								int res = 0;
								
								// The request gets the latch so that it can release this thread
								// once its response has been handled.
								CountDownLatch signal = new CountDownLatch(1);
								request = new UniqueidnoRequest(idno, signal);
								
								connector.makeRequest(request.getUrl(),request.toString(),request);
	        					
								// Waits at most 15 seconds; the await result is not checked, so
								// after a timeout getResult is read as it stands.
								signal.await(15,TimeUnit.SECONDS);
								res = request.getResult();
								return res;
							}
							
							@Override
							public void callback(Integer result) {
								super.callback(result);
								// Result 0 moves on, -3 means the number is already registered,
								// and any other value shows a general failure message.
								if(result==0){
									// The extras become RegisterActivity's bundle, and fid carries
									// the uploaded photo's id; finish removes this screen from the
									// stack.
									Intent intent = new Intent(RegIdcardActivity.this,RegisterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									Bundle bundle = new Bundle();
									bundle.putInt("id", 2);
									bundle.putInt("identity", 0);
									bundle.putString("idno", idno);
									bundle.putString("isg", "y");
									bundle.putString("fid", fileid);
									bundle.putString("ftype", "jpg");
									intent.putExtras(bundle);
									startActivity(intent);
									finish();
								}else if(result ==-3){
									ToastUtils.showLong(RegIdcardActivity.this, "身份证号码已注册！");
									
								} else{
									ToastUtils.showLong(RegIdcardActivity.this, "身份证号码验证失败！");
								}
							};
						}.dialog(R.string.progress_loading));
					}
				}
			}
		});
		
	}
	
	@Override
	public boolean deleteFile(String path){
		File f = null;
		boolean result = true;
		if(path==null){
			result = false;
		} else{
			f=new File(path);
			if(f.exists()){
				result = f.delete();
			}
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The progress text is made visible before the result code is checked.
		final TextView view = q.id(R.id.text2).getTextView();
		view.setVisibility(View.VISIBLE);
		if(resultCode == RESULT_OK){
			if(requestCode == TAKEPHOTO){
				if(data!=null){
					// Extras from the capture screen: path is the local image file, and name goes
					// into the upload URL as filename.
					final String t = data.getStringExtra("path");
					final String f = data.getStringExtra("name");
					final String s =q.id(R.id.editcardid).getText().toString();
					String base_url="http://upload.example:9196/plugins/datacollection/uploadidpic";
                    String url = base_url+"?filetype=jpg&filename="+f;
                    // Only the newest capture is kept: the previous file is deleted before
                    // mLastpath moves on.
                    deleteFile(mLastpath);
					mLastpath = t;
					// Each callback clears task so that a new capture can start. The failure and
					// timeout paths also delete the photo, while completion keeps it and stores
					// the returned id.
					UploadListener l = new UploadListener() {
						
						public void onUploadTimeout() {
							deleteFile(mLastpath);
							task = null;
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									q.id(R.id.text2).gone();
								}
							});
							
							
						}
						
						public void onUploadComplete(String result) {
							fileid = result;
							task = null;
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									q.id(R.id.text2).gone();
								}
							});
							
						}
						
						public void onSendingTimeout() {
							deleteFile(mLastpath);
							task = null;
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									q.id(R.id.text2).gone();
								}
							});
						}
						
						public void onFail(int type) {
							deleteFile(mLastpath);
							task = null;
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									ToastUtils.showLong(RegIdcardActivity.this, "上传失败，请重试！");
									q.id(R.id.text2).gone();
								}
							});							
						}
					};
					
					try {
						// A failed decode, including OutOfMemoryError, which is an Error and not
						// an Exception, only skips the preview; the upload below still starts.
						Bitmap bitmap = BitmapFactory.decodeFile(t);
						q.id(R.id.uploadphoto).image(bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}  catch (OutOfMemoryError er) {
						er.printStackTrace();
					}
					
					// Any upload still recorded is cancelled before the new one takes its place.
					if(task!=null){
						task.cancel(true);
						task = null;
					}
						
					task = new UploadTask(url, t, new ProgressListener() {
						
						public void transferred(int percent) {
							// Formats the progress value, for example 42 becomes "42%", and posts
							// it to the view through the handler.
							final String values = percent+"%";
							
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									view.setText(values);
								}
							});
							
							
						}
					},l);
					task.execute();
					
				} else{
					String t = mLastpath;
				}
			}
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// A back press during an upload only cancels it; a second press leaves the screen.
		if(task!=null){
			task.cancel(true);
			task = null;
		}else{
			super.onBackPressed();
		}
	}
	

	/**
	 * AsyncTask that only starts the upload: doInBackground passes the URL, path and result
	 * listener to UploadUtil and keeps the handle it returns so that onCancelled can stop the
	 * upload.
	 */
	class UploadTask extends AsyncTask<Void,Integer,Integer>{
		
		private String url;
		private  String path;
		private ProgressListener listener;
		private UploadListener l;
		private AbstractRunnableTask uploadtask;

		UploadTask(String url,String path,ProgressListener listener,UploadListener l){
			this.url = url;
			this.path = path;
			this.l = l;
			this.listener = listener;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// values[0] is the percent passed in by UploaderListener.transferred.
			listener.transferred(values[0]);
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onCancelled() {
			 // Stops the upload through the handle saved in doInBackground.
			 UploadUtil.stopUploadIdcard(path,uploadtask);
			super.onCancelled();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			UploaderListener listen = new UploaderListener(this);
			// The returned Integer is not used; results reach the activity through the
			// UploadListener.
			uploadtask = UploadUtil.startUploadIdcard(url, path, l, listen);
			return null;
		}
	
	}
	
	
	/**
	 * Bridges UploadUtil's callbacks to the task: it forwards progress and parses the XML reply
	 * for a result code and file id.
	 */
	public  class UploaderListener implements ProgressListener,NetworkListener{
		
        private UploadTask task;
        private String result;
        
        
        UploaderListener(UploadTask task){
        	this.task=task;
        }


		@Override
		public void transferred(int percent) {
			// onProgressUpdate is called directly and not through publishProgress, so it runs on
			// whichever thread calls transferred; the activity's listener posts to the handler.
			task.onProgressUpdate(percent);
		}
		
		
		@Override
		public void dataReceiveFailed(int errcode, String errmessage) {
			// Failures are only logged.
			Logger.logI("UploaderListener", errmessage);
		}

		
		
		@Override
		public void dataReceived(InputStream is) {
			if(is!=null){
	            
	            int code;
	            String str;
	            String name;
	            XmlPullParser xmlParser = null;
	            try {
	                xmlParser = Xml.newPullParser();
	                xmlParser.setInput(is, "utf-8");
	                int eventType = xmlParser.getEventType();
	                // Only START_TAG events are handled: code, desc and fileid; other tags and
	                // events are skipped.
	                while( eventType != XmlPullParser.END_DOCUMENT)
	                {
	                    name = xmlParser.getName();
	                    switch(eventType){
	                    case XmlPullParser.START_TAG:
	                    	if("code".equals(name))
	                        {
	                            // A non-zero code throws an IOException that the catch below
	                            // swallows, which ends parsing, so a fileid tag after it is never
	                            // read.
	                            code = Integer.parseInt(xmlParser.nextText());
	                            Logger.logI("UploaderListener", code+"");
	                            if(code!=0){
	                            	throw new IOException();
	                            }
	                        }
	                        else if("desc".equals(name))
	                        {
	                           str = xmlParser.nextText();
	                        }
	                        else if("fileid".equals(name))
	                        {
	                        	// Writes the activity's fileid directly as well, which is the
	                        	// field the next button checks.
	                        	fileid = xmlParser.nextText();
	                        	result = fileid;
	                        }        
	                        break;
	                       

	                    }
	                    eventType = xmlParser.next();
	                }
	                
	            } catch (XmlPullParserException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	            } catch(Exception e){
	                e.printStackTrace();
	            }finally{
	            	try {
						// The stream is closed on every path through the parse.
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
	            }
			}else{
				// A null stream is reported as a failure with code 400.
				this.dataReceiveFailed(400, "400");
			}
			
		}
		
		/**
		 * Null until a fileid tag has been parsed.
		 */
		public String getRusult(){
			return result;
		}


	}
	

}
