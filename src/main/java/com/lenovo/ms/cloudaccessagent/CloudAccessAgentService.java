/*
 * Runs an unbound Android service that turns UPLOAD-action intents carrying a JSON "message" extra
 * into background tasks. handleIntent parses the JSON into a Message. Version and browse queries
 * go to QueryTask, which reads the content library and posts the JSON result to temp_url. Other
 * actions start or abort an UploadTask keyed by msg.key. Each task removes itself when done, and
 * once uploadTasks and queryTasks are both empty, scheduleStop arms a one-minute timer that stops
 * the service; a new start command cancels that timer first.
 */
package com.lenovo.ms.cloudaccessagent;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lenovo.ms.contentlibrary.BrowseEntity;
import com.lenovo.ms.contentlibrary.ContentLibraryApi;
import com.lenovo.ms.contentlibrary.VersionEntity;
import com.lenovo.ms.sync.utility.SyncException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;

import org.apache.http.client.ClientProtocolException;

public class CloudAccessAgentService extends Service {

	private static final String THIS_FILE = "CloudAccessAgent";
	/**
	 * Running uploads keyed by msg.key, so that an abort message can find its task; a second
	 * upload with the same key replaces the map entry.
	 */
	Map<String, UploadTask> uploadTasks = new HashMap<String, UploadTask>();
	Vector<QueryTask> queryTasks = new Vector<QueryTask>();
	/**
	 * Pending stop timer; it is null whenever no stop is scheduled or a start command has
	 * cancelled it.
	 */
	private Timer idleTimer = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (idleTimer != null) {
			idleTimer.cancel();
			idleTimer = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 向指定服务器发送一个http post
	 */
	private int postData(String strHost, String params) {
    	StringBuilder sb = new StringBuilder();
		sb.append(strHost);
    	// Stays -1 when HttpPoster.post throws; otherwise post supplies 0 for HTTP 200, 100 for an
    	// empty host and -1 for anything else.
    	int responseCode = -1;
        try {
        	responseCode =  HttpPoster.post(strHost, params);
            
        } catch (ClientProtocolException ex) {
            ex.printStackTrace();
        } catch (SyncException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        
        return responseCode;
    }

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	/**
	 * Any earlier timer is cancelled before a new one is made, so only one stop is pending and the
	 * minute counts from the latest idle moment.
	 */
	private void scheduleStop() {
		if (idleTimer != null) {
			idleTimer.cancel();
		}
		idleTimer = new Timer();
		idleTimer.schedule(new StopServiceTask(this), 60 * 1000);
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (idleTimer != null) {
			idleTimer.cancel();
			idleTimer = null;
		}
		super.onStartCommand(intent, flags, startId);
		if (intent != null) {
			String action = intent.getAction();
			if (action != null
					&& "com.lenovo.ms.cloudaccessagent.UPLOAD".equals(action)) {
				handleIntent(intent);
			}
		}
		// START_NOT_STICKY means the system does not recreate the service after its process is
		// killed unless new start intents are pending.
		return START_NOT_STICKY;
	}
	
	private void handleIntent(Intent intent) {
		String url = intent.getStringExtra("message");
		if (url != null) {
			Log.i(THIS_FILE, url);
			try {
				Gson gson = new Gson();
				// JSON with no action leaves msg.action null, so the equals call below throws; the
				// catch logs it and may schedule a stop.
				Message msg = gson.fromJson(url, Message.class);
				if (msg.action.equals("version")
						|| msg.action.equals("browse")) {
					QueryTask t = new QueryTask();
					queryTasks.add(t);
					t.execute(msg);
				} else {
					// Abort and upload both need a key; an upload also needs id, a file path, and
					// temp_url, or the message starts no task.
					if (!TextUtils.isEmpty(msg.key)) {
						if ("abort".equals(msg.action)) {
							UploadTask task = uploadTasks.get(msg.key);
							if (task != null) {
								task.terminateUpload();
								uploadTasks.remove(msg.key);
							}
						} else {
							if(!TextUtils.isEmpty(msg.id) && !TextUtils.isEmpty(msg.temp_url)) {
								UploadTask task = new UploadTask(this);
								uploadTasks.put(msg.key, task);
								task.execute(msg);
							}
						}
					}
				}
			} catch (Exception e) {
				Log.w(THIS_FILE, "Failed to handle message", e);
				if (uploadTasks.isEmpty() && queryTasks.isEmpty()) {
					scheduleStop();
				}
			}
		}
	}

	public void removeTask(String key) {
		uploadTasks.remove(key);
		if(uploadTasks.isEmpty() && queryTasks.isEmpty()) {
			scheduleStop();
		}
	}

	class QueryTask extends AsyncTask<Message, Long, Long> {
		@Override
		protected Long doInBackground(Message... params) {
			if (params[0].action.equals("version")) {
				VersionEntity entity = ContentLibraryApi.getVersionEntity(getContentResolver(), params[0].type);
				Gson gson = new Gson();
				String json = gson.toJson(entity);
				postData(params[0].temp_url, json);
			} else if (params[0].action.equals("browse")) {
				BrowseEntity entity = ContentLibraryApi.browse(getContentResolver(),
						params[0].type, params[0].parent, params[0].start,
						params[0].count);
				Gson gson = new Gson();
				String json = gson.toJson(entity);
				postData(params[0].temp_url, String.valueOf(json));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			// The finished query is removed before the emptiness check, so it no longer counts as
			// running work.
			queryTasks.remove(this);
			if (uploadTasks.isEmpty() && queryTasks.isEmpty()) {
				scheduleStop();
			}
		}
	}	

}
