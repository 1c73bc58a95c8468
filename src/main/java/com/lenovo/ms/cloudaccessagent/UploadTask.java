/*
 * Performs one upload command in the background for CloudAccessAgentService. uploadMessage fetches
 * account credentials and appends them to temp_url. It then either posts the file at msg.id
 * through postFile, or, if the file is missing, posts a bare request with ret=104. postFile sends
 * the file from an offset for content, or a downsampled JPEG for a thumbnail, through
 * FileContentProducer and ContentLengthEntity. terminateUpload clears running, and onPostExecute
 * calls removeTask with the stored key so the service can schedule its stop.
 */
package com.lenovo.ms.cloudaccessagent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.lsf.account.PsAuthenServiceL;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class UploadTask extends AsyncTask<Message, Long, Long> {
	private static final String THIS_FILE = "CloudAccessAgent";
	/**
	 * Cleared by terminateUpload on the main thread; FileContentProducer stops copying once it
	 * reads false.
	 */
	boolean running = true;
	private CloudAccessAgentService service;
	/**
	 * Taken from msg.key when the upload begins, so onPostExecute can tell the service which map
	 * entry to remove.
	 */
	private String key;
	
	public UploadTask(CloudAccessAgentService service) {
		this.service = service;				
	}
	
	private int uploadMessage(Context context, Message msg) {
		key = msg.key;
    	//获取上传所需的stData
    	String stData = getStData(context, ServerConfig.dcfHost, false);
        String lenovoId = getUserName(context);
        // Stays 100 when either credential is empty; otherwise it takes the result of the file
        // post or the ret=104 request.
        int responseCode = -1;
        //拼接url
        if(!TextUtils.isEmpty(stData) && !TextUtils.isEmpty(lenovoId)) {
            StringBuilder sb = new StringBuilder();
			sb.append(msg.temp_url);
			sb.append("&lpsust=");
			sb.append(stData);
			sb.append("&lenovoId=");
			sb.append(Uri.encode(lenovoId));
            // msg.id is used as a file path on the device.
            File file = new File(msg.id);
            Log.i("CloudAccessAgent", msg.id);
            Log.i("CloudAccessAgent", msg.temp_url);
            if (file != null && file.exists()) {
            	Log.i("CloudAccessAgent","Found It");
            	
            	responseCode =  postFile(sb.toString(), file, msg);
            } else {
            	Log.i("CloudAccessAgent", "Not Found It");
            	// A missing file is reported by posting temp_url with the credentials and ret=104
            	// appended, with no request body.
            	responseCode = postRequest(sb.append("&ret=").append(104).toString(), true);
            }
            
        } else {
        	responseCode = 100;
        }
        
        return responseCode;
	}

    /**
	 * 向指定地址上传文件，成功返回0
	 */
    private int postFile(String strHost, File file, Message msg) {
        if (TextUtils.isEmpty(strHost)) {
            return 100;
        }
        int responseCode = 200;
        long start = System.currentTimeMillis();
		HttpResponse resp = null;
		HttpClient client = new DefaultHttpClient();
		
		// The action picks the body: content sends file bytes, thumbnail sends a scaled JPEG, and
		// any other action makes the producer write nothing because both flags are false.
		boolean isContent = "content".equals(msg.action);
		boolean isThumbnail = "thumbnail".equals(msg.action);
		long fileSize = 0;
		HttpPost post = new HttpPost(strHost);
		
		Bitmap bitmap = null;
		if(isContent) {
			fileSize = file.length();
		} else if(isThumbnail) {
			if (msg.height <= 0 || msg.width <= 0) {
	            return 100;
	        }

			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);

			long fl = file.length();
			// Each ratio is rounded to the nearest integer. Example: a 3000x4000, 3 MB image asked
			// at 300x400 gives sizeH (4000+200+1)/400 = 10 and sizeW (3000+150+1)/300 = 10. sizeL
			// is (3145728+262145)/524288 = 6, and sqrt(6)+0.5 truncates to 2, so the sample size
			// is 10.
			int sizeH = (options.outHeight + msg.height / 2 + 1) / msg.height;
			int sizeW = (options.outWidth + msg.width / 2 + 1) / msg.width;
			// sizeL counts the file in 512 KB units, rounded to the nearest unit, then takes the
			// square root rounded to the nearest integer, so large files are sampled down even
			// when the requested box is big.
			int sizeL = (int) ((fl + 256 * 1024 + 1) / (512 * 1024));
			if (sizeL > 0) {
				sizeL = (int) (Math.sqrt(sizeL) + 0.5);
			}
			int sampleSize = Math.max(Math.max(sizeH, sizeW), sizeL);
			Log.d(THIS_FILE, "H : "+sizeH+" W : "+sizeW+" S : "+sizeL+" R : "+sampleSize);
			
			BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
			sampleOptions.inSampleSize = sampleSize;		
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), sampleOptions);
			if (bitmap == null) {
				return 100;
			}
			
			// The bitmap is encoded here only to measure its JPEG size; FileContentProducer
			// encodes it again when the body is written.
			ByteArrayOutputStream os=new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
			fileSize = os.size();
			try {
				os.close();
			} catch (IOException e) {
			}
		}
		
		// A positive msg.size is sent as given. Otherwise size becomes the whole file or JPEG
		// length, and the declared length is that minus offset. Example: a 10000-byte file with
		// offset 4000 and size 0 declares 6000, and the producer writes 6000 bytes before end of
		// file.
		long contentSize = msg.size;
		if(msg.size <= 0) {
			msg.size = fileSize;
			contentSize = fileSize - msg.offset;
		}
		
		FileContentProducer producer = new FileContentProducer(this, isContent, msg, file, isThumbnail, bitmap);	
		
		ContentLengthEntity entity = new ContentLengthEntity(producer, contentSize);
		
		post.setEntity(entity);
		
		try {
			//通过http Post方式上传文件
			Log.i(THIS_FILE, "Begin post " + msg.id + String.valueOf(System.currentTimeMillis()));
			Log.i(THIS_FILE, "File size " + file.length());
			Log.i(THIS_FILE, "Content Length " + entity.getContentLength());
			// Exceptions, including IOExceptions thrown by the producer while writing, are caught
			// below and give -1.
			resp = client.execute(post);
			Log.i(THIS_FILE, "End post " + msg.id + String.valueOf(System.currentTimeMillis()));
		} catch (Exception e) {
			Log.i(THIS_FILE, "Exception : ", e);
			resp = null;
		}
        
        if (resp != null) {
        	responseCode = resp.getStatusLine().getStatusCode();
            Log.i("CloudAccessAgent", " Status = " + responseCode);
            Log.i("CloudAccessAgent",
                    "http time : " + (System.currentTimeMillis() - start));
            if (responseCode != 200) {
            	responseCode = -1;
            } else {
            	responseCode = 0;
            }
        } else {
        	responseCode = -1;
            Log.i("CloudAccessAgent", "response == null");
        }
        
        client.getConnectionManager().shutdown();
        return responseCode;
    }

    /**
     * 向指定地址发送一个请求，成功返回0
     */
    private int postRequest(String sRequest, boolean isPost) {
        if (TextUtils.isEmpty(sRequest)) {
            return 100;
        }
        
        int responseCode = 200;

        HttpResponse resp = null;
        long start = System.currentTimeMillis();
        DefaultHttpClient client = new DefaultHttpClient();
        HttpUriRequest req = null;
        // The ret=104 path passes true, so the request is a POST without an entity.
        if (isPost) {
        	req = new HttpPost(sRequest);
            
        } else {
        	req = new HttpGet(sRequest);
        }
        
        
        try {
            //发起http请求
        	resp = client.execute(req);
        } catch (Exception e) {
            Log.i("CloudAccessAgent", "Exception : ", e);
            resp = null;
        }
        if (resp != null) {
        	responseCode = resp.getStatusLine().getStatusCode();
            Log.i("CloudAccessAgent", " Status = " + responseCode);
            Log.i("CloudAccessAgent",
                    "http time : " + (System.currentTimeMillis() - start));
            if (responseCode != 200) {
            	responseCode = -1;
            } else {
            	responseCode = 0;
            }
        } else {
        	responseCode = -1;
            Log.i("CloudAccessAgent", "response == null");
        }
        
        client.getConnectionManager().shutdown();
        return responseCode;
    }

    //获取当前用户的lenovoId
    private String getUserName(Context context){
        String lenovoId = "";
        try {
                // A null name becomes empty, which uploadMessage treats as a missing credential.
                lenovoId = PsAuthenServiceL.getUserName(context);
                if (lenovoId == null) {
                        lenovoId = "";
                }
        } catch (Exception e) {
        }
        
        return lenovoId;
    }
    
    //获取当前用户的stData
    private String getStData(Context context, String appHost, boolean withpid){
    	String stData = null;
        try {
        	// Stays null if the account call throws, which also keeps uploadMessage from sending
        	// any request.
        	stData = PsAuthenServiceL.getStData(context, appHost, withpid);
        } catch (Exception e) {
        }
        
        return stData;
    }

	@Override
	protected Long doInBackground(Message... params) {
		Context context = service;
		// The result code is discarded, so onPostExecute gets null whatever the outcome.
		uploadMessage(context, params[0]);
		return null;
	}
	
	public  void terminateUpload() {
		running = false;
		Log.i(THIS_FILE, "public void terminateUpload()");
	}
	
	@Override
	protected void onPostExecute(Long result) {
		// Runs on the main thread after the upload ends; removing the key may start the service's
		// idle stop, and the service reference is then dropped.
		service.removeTask(key);
		Log.i(THIS_FILE, "removeTask(key)"+key);
		service = null;
		super.onPostExecute(result);
	}
}
