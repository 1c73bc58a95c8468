/*
 * Singleton that reports file-receive outcomes (cancel, failure, success) to analytics through
 * MobclickAgent.onEvent. Each method ignores a null context and puts the file count into the
 * parameter map as a decimal string. Each also catches and logs any Throwable, so the caller never
 * sees a reporting failure.
 */
package com.lenovo.ms.reaper;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class SendReporter extends BaseReaper {
	private SendReporter() {
	}
	
	private static SendReporter instance = null;
	
	/**
	 * The first call creates the instance, and later calls return the same one.
	 */
	public static SendReporter getInstance() {
		if(instance == null) {
			instance = new SendReporter();
		}
		return instance;
	}
	
	/**
	 * 报告取消接收文件
	 * @param fileCount 取消接收的文件数目
	 */
	public void reportCancelReceive(Context context, int fileCount) {
		try {
		    if (null==context) {  			
                return;
            }
		    
            //只写日志，不向外抛出异常
            Log.i("UMengReaper", "cancelReceive");
            
            Map<String, String> paraMap = new HashMap<String, String>(1);
            // The count is converted with String.valueOf because event parameters are strings; 3
            // files is sent as "3".
            paraMap.put("fileCount", String.valueOf(fileCount));  
          
            MobclickAgent.onEvent(context, "MSendCancel", paraMap);
        } catch (Throwable e) {
            Log.e("UMengReaper", e.getMessage(), e);
        }
	}
	
	/**
	 * 报告接收文件失败事件
	 * @param fileCount 失败的文件数目
	 * @param failCause 失败原因
	 */
	public void reportFailReceive(Context context, int fileCount, String failCause) {
		try {
		    if (null==context) {  			
                return;
            }
		    
            //只写日志，不向外抛出异常
            Log.i("UMengReaper", "failReceive");
            
            Map<String, String> paraMap = new HashMap<String, String>(2);
            paraMap.put("fileCount", String.valueOf(fileCount));
            // failCause is stored unchanged beside the count under MSendFail.
            paraMap.put("failCause", failCause);        
          
            MobclickAgent.onEvent(context, "MSendFail", paraMap);
        } catch (Throwable e) {
            Log.e("UMengReaper", e.getMessage(), e);
        }
	}
	
	/**
	 * 报告接收文件成功事件
	 * @param fileCount 成功接收文件数目
	 */
	public void reportSucceedReceive(Context context, int fileCount) {
		try {
		    if (null==context) {  			
                return;
            }
		    
            //只写日志，不向外抛出异常
            Log.i("UMengReaper", "succeedReceive");
            
            Map<String, String> paraMap = new HashMap<String, String>(1);
            paraMap.put("fileCount", String.valueOf(fileCount));  
          
            // Each call sends one MSendSucceed event, whatever the count, including 0.
            MobclickAgent.onEvent(context, "MSendSucceed", paraMap);
        } catch (Throwable e) {
            Log.e("UMengReaper", e.getMessage(), e);
        }
	}
}
