/*
 * Lazily created singleton that reports view-module usage events to the Umeng analytics library
 * through MobclickAgent.onEvent. Each method returns at once on a null context, logs a tag line,
 * builds a small string parameter map where needed, and sends an event ID. Each method catches and
 * logs every Throwable, so reporting never breaks the caller. The three play methods share one
 * event ID and differ only in the type value.
 */
package com.lenovo.ms.reaper;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MagicViewReporter extends BaseReaper {
	private MagicViewReporter() {
	}
	
	private static MagicViewReporter instance = null;
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static MagicViewReporter getInstance() {
		if(instance == null) {
			instance = new MagicViewReporter();
		}
		return instance;
	}
	
	/**
	 * 报告Magic View登录模块
	 */
	public void reportLogin(Context context) {
		try {
		    if (null==context) {  			
                return;
            }
		    
            //只写日志，不向外抛出异常
            Log.i("UMengReaper", "loginMagicViewModule");  
            // Sends the bare MViewLogin event with no parameters.
            MobclickAgent.onEvent(context, "MViewLogin");
        } catch (Throwable e) {
            // Catching Throwable rather than Exception keeps even errors from the analytics call
            // inside the reporter.
            Log.e("UMengReaper", e.getMessage(), e);
        }
	}
	
	/**
	 * 报告浏览类型
	 * @param type 类型
	 */
	public void reportBrowseType(Context context, String type) {
		try {
		    if (null==context) {  			
                return;
            }
		    
            //只写日志，不向外抛出异常
            Log.i("UMengReaper", "browseType");
            
            // The single entry fits capacity 1; a null type is stored as a null map value.
            Map<String, String> paraMap = new HashMap<String, String>(1);
            paraMap.put("type", type);  
          
            MobclickAgent.onEvent(context, "MViewBrowseType", paraMap);
        } catch (Throwable e) {
            Log.e("UMengReaper", e.getMessage(), e);
        }
	}
	
	/**
	 * 报告播放音乐
	 * @param fileSize 文件大小
	 */
	public void reportPlayMusic(Context context, String mimeType, long fileSize) {
		try {
		    if (null==context) {  			
                return;
            }
		    
            //只写日志，不向外抛出异常
            Log.i("UMengReaper", "playMusic");
            
            // The fixed type music separates this from video and photo under MViewPlayMedia;
            // fileSize is sent as a decimal string, so 2048 becomes "2048".
            Map<String, String> paraMap = new HashMap<String, String>(3);
            paraMap.put("type", "music");
            paraMap.put("mimeType", mimeType);            
            paraMap.put("fileSize", String.valueOf(fileSize));  
          
            MobclickAgent.onEvent(context, "MViewPlayMedia", paraMap);
        } catch (Throwable e) {
            Log.e("UMengReaper", e.getMessage(), e);
        }
	}
	
	/**
	 * 报告下载资源
	 * @param type 类型
	 * @param ext 扩展名
	 * @param fileSize 文件大小
	 */
	public void reportDownloadResource(Context context, String type, String ext, long fileSize) {
		try {
		    if (null==context) {  			
                return;
            }
		    
            //只写日志，不向外抛出异常
            Log.i("UMengReaper", "downloadResource");
            
            // type and ext pass through as given, so null values reach the event map unchanged.
            Map<String, String> paraMap = new HashMap<String, String>(3);
            paraMap.put("type", type);
            paraMap.put("ext", ext);            
            paraMap.put("fileSize", String.valueOf(fileSize));  
          
            MobclickAgent.onEvent(context, "MViewDownloadResource", paraMap);
        } catch (Throwable e) {
            Log.e("UMengReaper", e.getMessage(), e);
        }
	}
	
	/**
	 * 报告Magic View登出模块
	 */
	public void reportLogout(Context context) {
		try {
		    if (null==context) {  			
                return;
            }
		    
            //只写日志，不向外抛出异常
            Log.i("UMengReaper", "logoutMagicViewModule");  
            // Bare MViewLogout event, the counterpart of MViewLogin.
            MobclickAgent.onEvent(context, "MViewLogout");
        } catch (Throwable e) {
            Log.e("UMengReaper", e.getMessage(), e);
        }
	}
	
	/**
	 * 报告显示设备列表
	 */
	public void reportShowDeviceList(Context context) {
		try {
		    if (null==context) {  			
                return;
            }
		    
            //只写日志，不向外抛出异常
            Log.i("UMengReaper", "showDeviceList");  
            // No parameters; the event ID alone records that the device list was shown.
            MobclickAgent.onEvent(context, "MViewShowDeviceList");
        } catch (Throwable e) {
            Log.e("UMengReaper", e.getMessage(), e);
        }
	}
	
	/**
	 * 报告切换设备
	 * @param deviceType 设备类型
	 */
	public void reportSwitchDevice(Context context, String deviceType) {
		try {
		    if (null==context) {  			
                return;
            }
		    
            //只写日志，不向外抛出异常
            Log.i("UMengReaper", "switchDevice");
            
            // Uses the same deviceType key as reportSwitchDeviceOK; only the event ID differs
            // between attempt and success.
            Map<String, String> paraMap = new HashMap<String, String>(1);
            paraMap.put("deviceType", deviceType);  
          
            MobclickAgent.onEvent(context, "MViewSwitchDevice", paraMap);
        } catch (Throwable e) {
            Log.e("UMengReaper", e.getMessage(), e);
        }
	}
	
	/**
	 * 报告切换设备成功
	 * @param deviceType 设备类型
	 */
	public void reportSwitchDeviceOK(Context context, String deviceType) {
		try {
		    if (null==context) {  			
                return;
            }
		    
            //只写日志，不向外抛出异常
            Log.i("UMengReaper", "switchDeviceOK");
            
            Map<String, String> paraMap = new HashMap<String, String>(1);
            paraMap.put("deviceType", deviceType);  
          
            MobclickAgent.onEvent(context, "MViewSwitchDeviceOK", paraMap);
        } catch (Throwable e) {
            Log.e("UMengReaper", e.getMessage(), e);
        }
	}
	
	/**
	 * 报告播放视频
	 * @param mimeType MIME类型
	 * @param fileSize 文件大小
	 */
	public void reportPlayVideo(Context context, String mimeType, long fileSize) {
		try {
		    if (null==context) {  			
                return;
            }
		    
            //只写日志，不向外抛出异常
            Log.i("UMengReaper", "playVideo");
            
            Map<String, String> paraMap = new HashMap<String, String>(3);
            // Same event ID and keys as reportPlayMusic; only the type value video differs.
            paraMap.put("type", "video");
            paraMap.put("mimeType", mimeType); 
            paraMap.put("fileSize", String.valueOf(fileSize)); 
          
            MobclickAgent.onEvent(context, "MViewPlayMedia", paraMap);
        } catch (Throwable e) {
            Log.e("UMengReaper", e.getMessage(), e);
        }
	}
	
	/**
	 * 报告播放照片
	 * @param mimeType MIME类型
	 * @param fileSize 文件大小
	 */
	public void reportPlayPhoto(Context context, String mimeType, long fileSize) {
		try {
		    if (null==context) {  			
                return;
            }
		    
            //只写日志，不向外抛出异常
            Log.i("UMengReaper", "playPhoto");
            
            Map<String, String> paraMap = new HashMap<String, String>(3);
            // type photo is the third value sent under MViewPlayMedia.
            paraMap.put("type", "photo");
            paraMap.put("mimeType", mimeType); 
            paraMap.put("fileSize", String.valueOf(fileSize)); 
          
            MobclickAgent.onEvent(context, "MViewPlayMedia", paraMap);
        } catch (Throwable e) {
            Log.e("UMengReaper", e.getMessage(), e);
        }
	}
}
