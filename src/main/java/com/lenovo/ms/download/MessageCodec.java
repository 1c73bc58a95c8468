/*
 * Converts between push-message JSON and CloudMessage objects. parseMessage reads a body into a
 * CloudMessage, requiring message_id, message_type, task_id and action and filling optional fields
 * and media items when present. The build methods produce reply objects for a cancel request,
 * start response, progress update, wakeup response and generic ack, copying message, task, device
 * and user ids from a CloudMessage. TransferInfo holds the counters that buildProgressMessage
 * writes out.
 */
package com.lenovo.ms.download;

import android.text.TextUtils;
import android.util.Log;

import com.lenovo.ms.download.CloudData.CloudMessage;
import com.lenovo.ms.download.CloudData.MediaItem;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责报文解析与消息构建
 */
public class MessageCodec{
	
	/**
	 * Mutable holder of transfer progress. Only the totals, completed counts and size,
	 * transferring size, status and result are read by buildProgressMessage.
	 */
	public static class TransferInfo {
		private int priority = 0;// 传输的优先级
		private String action = "";// 传输阶段
		private long completeSize = 0l;// 传输完成的大小
		private int completeItems = 0;// 传输完成的条目
		private String status = "downloading";// 传输阶段
		private String deviceId = null;// 设备ID
		private String messageId = null;// 消息ID
		private String messageType = "";// 消息类型 request 或 response
		private String taskId = "";// 任务ID
		private int retryCount = 0;// 重试次数
		private String serviceType = null;// 服务类型
		private int result = 0;// 结果
		private String mediaType = null;// 传输的分类
		private String lenovoId = null;// 用户ID
		private long totalSize = 0l;// 传输的总大小
		private int totalItems = 0;// 传输的总条目
		private long transferringSize = 0l;//正在传输的大小
		
		
		/**
		 * Only the user and device ids are set here; status starts as downloading and the counters
		 * start at zero.
		 */
		public TransferInfo (String lid, String did) {
			lenovoId = lid;
			deviceId = did;
		}
		
		public String getAction() {
			return action;
		}
		public void setCompleteItems(int completeItems) {
			this.completeItems = completeItems;
		}
		public void setCompleteSize(long completeSize) {
			this.completeSize = completeSize;
		}
		public void setAction(String action) {
			this.action = action;
		}
		public int getCompleteItems() {
			return completeItems;
		}
		public void setPriority(int priority) {
			this.priority = priority;
		}
		public void setTotalSize(long totalSize) {
			this.totalSize = totalSize;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public long getCompleteSize() {
			return completeSize;
		}
		public void setRetryCount(int retryCount) {
			this.retryCount = retryCount;
		}
		public void setTransferringSize(long transferringSize) {
			this.transferringSize = transferringSize;
		}
		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}
		public String getStatus() {
			return status;
		}
		public void setResult(int result) {
			this.result = result;
		}
		public void setMessageId(String messageId) {
			this.messageId = messageId;
			
		}
		public String getDeviceId() {
			return deviceId;
		}
		public void setTotalItems(int totalItems) {
			this.totalItems = totalItems;
		}
		public void setMessageType(String messageType) {
			this.messageType = messageType;
		}
		public String getMessageId() {
			return messageId;
		}
		public void setTaskId(String taskId) {
			this.taskId = taskId;
		}
		public String getMessageType() {
			return messageType;
		}
		public void setServiceType(String serviceType) {
			this.serviceType = serviceType;
		}
		public int getPriority() {
			return priority;
		}
		public void setMediaType(String mediaType) {
			this.mediaType = mediaType;
		}
		public String getTaskId() {
			return taskId;
		}
		public String getServiceType() {
			return serviceType;
		}
		public int getResult() {
			return result;
		}
		public String getMediaType() {
			return mediaType;
		}
		public String getLenovoId() {
			return lenovoId;
		}
		public long getTotalSize() {
			return totalSize;
		}
		public int getTotalItems() {
			return totalItems;
		}
		
		public long getTransferringSize() {
			return transferringSize;
		}
	}
	
	/**
	 * 解析消息异常
	 */
	public static class MessageParseException extends InvalidParameterException {
		/**
		 * Records which required key was missing, using one of the constants below: 1 task_id, 3
		 * message_id, 4 message_type, 5 action.
		 */
		private int mErrorId = 0;
		public final static int TASKID_NULL = 1;
		public final static int MESSAGEID_NULL = 3;
		public final static int MESSAGE_TYPE_NULL = 4;
		public final static int ACTION_NULL = 5;
		
		public MessageParseException(int id){
			mErrorId = id;
		}
	}
	
	/**
	 * 解析收到的消息
	 * 解析报文体，创建消息并填充数据
	 */
	public static CloudMessage parseMessage(String bodyText) {
		// A null or empty body throws InvalidParameterException before any parsing.
		if (TextUtils.isEmpty(bodyText)){
			throw new InvalidParameterException();
		}
		
		CloudMessage msg = null;
		try {
			// A JSONException is caught at the end of the method. If it happens here the method
			// returns null; later ones return the message filled up to that point.
			JSONObject body = new JSONObject(bodyText);
			// 设备ID
			String deviceId = null;
			if (body.has("device_id")) {
				// device_id and lenovo_id are optional; missing ones are passed as null to the
				// constructor.
				deviceId = body.getString("device_id");
			}
			// 用户ID
			String lenovoId = null;
			if (body.has("lenovo_id")) {
				lenovoId = body.getString("lenovo_id");
			}
			// 创建基本消息
			msg = new CloudMessage(lenovoId, deviceId);
			// 应用ID
			if (body.has("app_id")) {
				String appId = body.getString("app_id");
				msg.setAppId(appId);
			}
			
			// 消息ID
			if (body.has("message_id")) {
				// The four required keys are checked in this order, and the first one missing
				// throws MessageParseException. That exception is not a JSONException, so it
				// reaches the caller rather than being logged.
				String messageId = body.getString("message_id");
				msg.setMessageId(messageId);
			}else {
				android.util.Log.i("Download", "parseRecievedMessage               MESSAGEID_NULL");
				// throw exception
				throw new MessageParseException(MessageParseException.MESSAGEID_NULL);
			}
			
			// 消息类型
			if (body.has("message_type")) {
				String messageType = body.getString("message_type");
				msg.setMessageType(messageType);
			}else {
				android.util.Log.i("Download", "parseRecievedMessage               MESSAGE_TYPE_NULL");
				// throw exception
				throw new MessageParseException(MessageParseException.MESSAGE_TYPE_NULL);
			}
			
			// 任务ID
			if (body.has("task_id")) {
				String taskId = body.getString("task_id");
				msg.setTaskId(taskId);
			}else {
				android.util.Log.i("Download", "parseRecievedMessage               TASKID_NULL");
				// throw exception
				throw new MessageParseException(MessageParseException.TASKID_NULL);
			}
			
			// action
			if (body.has("action")) {
				String action = body.getString("action");
				msg.setAction(action);
			}else {
				android.util.Log.i("Download", "parseRecievedMessage               ACTION_NULL");
				// throw exception
				throw new MessageParseException(MessageParseException.ACTION_NULL);
			}
			
			// message_count
			if (body.has("message_count")) {
				int count = body.getInt("message_count");
				msg.setMessageCount(count);
			}
			
			// token
			if (body.has("token")) {
				String token = body.getString("token");
				msg.setToken(token);
			}
			
			// 总条目
			if (body.has("total_items")) {
				int totalItems = body.getInt("total_items");
				msg.setTotalItems(totalItems);
			}
			
			// 总大小
			if (body.has("total_size")) {
				long totalSize = body.getLong("total_size");
				msg.setTotalSize(totalSize);
			}
			
			// 服务类型
			if (body.has("service_type")) {
				String serviceType = body.getString("service_type");
				msg.setServiceType(serviceType);
			}
			
			// 结果
			if (body.has("result")) {
				int result = body.getInt("result");
				msg.setResult(result);
			}
			
			// 媒体类型
			if (body.has("media_type")) {
				String mediaType = body.getString("media_type");
				msg.setMediaType(mediaType);
			}
			
			if (body.has("reponse_request")) {
				// Key spelled reponse_request, as the builders write it. Any non-empty string,
				// even "false", marks a response as requested.
				String responseRequested = body.getString("reponse_request");
				msg.setResponseRequested(!TextUtils.isEmpty(responseRequested));
			}
			
			// media items
			if (body.has("media_items")) {
				// A value that is not an array raises a JSONException, which ends parsing with the
				// fields set so far.
				JSONArray mediaItemsJSON = body.getJSONArray("media_items");
				List<MediaItem> mediaItems = parseMediaItems(mediaItemsJSON);
				msg.setMediaItems(mediaItems);
			}
		} catch (JSONException e) {
			android.util.Log.e("Download", e.getMessage(), e);
		}
		
		return msg;
	}

	/**
	 * 解析媒体条目
	 */
	private static List<MediaItem> parseMediaItems(JSONArray mediaItems){
		// A null array yields an empty list rather than null.
		if (null == mediaItems) {
			return new ArrayList<MediaItem>(0);
		}
		
		List<MediaItem> items = new ArrayList<MediaItem>();
		JSONObject obj = null;
		for (int i = 0; i < mediaItems.length(); i++) {
			MediaItem item = new MediaItem();
			try {
				// Each element is read as an object; the item was created before this, so a
				// failure partway still leaves it with earlier fields.
				obj = (JSONObject)mediaItems.get(i);
				if(obj == null){
					continue;
				}
				
				if(obj.has("size")){
					item.setSize(obj.getLong("size"));
				}
				if(obj.has("id")){
					item.setId(obj.getString("id"));
				}
				if(obj.has("url")){
					item.setUrl(obj.getString("url"));
				}
				if(obj.has("modified_time")){
					item.setModifiedTime(obj.getString("modified_time"));
				}
				if(obj.has("file_name")){
					item.setFileName(obj.getString("file_name"));
				}
				if(obj.has("relative_path")){
					item.setRelativePath(obj.getString("relative_path"));
				}
			} catch (JSONException e) {
				android.util.Log.e("Download", e.getMessage(), e);
			}
			
			// Reached even after a JSONException inside the entry, so a bad field gives an item
			// holding only the fields read before it.
			items.add(item);
		}
		android.util.Log.i("Download", "parseMessageBody            listSize = " + items.size());
		return items;
	}
	
	/**
	 * 创建停止请求消息
	 */
	public static JSONObject buildCancelRequest(CloudMessage cloudMessage){
		if(cloudMessage == null){
			throw new InvalidParameterException();
		}
		
		// Fixed action cancel_send, sender target and a response requested. A null id from the
		// message leaves its key out, because org.json put with a null value removes the key.
		JSONObject cancelRequest = new JSONObject();
		try {
			cancelRequest.put("message_type", "request");
			cancelRequest.put("action", "cancel_send");
			cancelRequest.put("message_id", cloudMessage.getMessageId());
			cancelRequest.put("task_id", cloudMessage.getTaskId());
			cancelRequest.put("service_type", cloudMessage.getServiceType());
			cancelRequest.put("device_id", cloudMessage.getDeviceId());
			cancelRequest.put("lenovo_id", cloudMessage.getLenovoId());
			cancelRequest.put("reponse_request", "true");
			cancelRequest.put("sender", "target");
		} catch (JSONException e) {
			android.util.Log.e("Download", e.getMessage(), e);
		}
		
		return cancelRequest;
	}
	
	/**
	 * 构建开始回复
	 * @param result 结果
	 */
	public static JSONObject buildStartResponse(CloudMessage cloudMessage, int result){
		if(cloudMessage == null){
			throw new InvalidParameterException();
		}
		
		JSONObject resp = new JSONObject();
		try {
			// result is the caller's status code and is written as given.
			resp.put("message_type", "response");
			resp.put("action", "start_send");
			resp.put("message_id", cloudMessage.getMessageId());
			resp.put("task_id", cloudMessage.getTaskId());
			resp.put("service_type", cloudMessage.getServiceType());
			resp.put("device_id", cloudMessage.getDeviceId());
			resp.put("lenovo_id", cloudMessage.getLenovoId());
			resp.put("result", result);
		} catch (JSONException e) {
			android.util.Log.e("Download", e.getMessage(), e);
		}
		
		return resp;
	}
	
	/**
	 * 构建进度更新消息
	 */	
	public static JSONObject buildProgressMessage(CloudMessage cloudMessage, TransferInfo info){
		if(cloudMessage == null || info == null){
			throw new InvalidParameterException();
		}
		
		JSONObject obj = new JSONObject();
		try {
			// Unlike the other builders, action and message_type are echoed from the message
			// rather than fixed.
			String action = cloudMessage.getAction();
			obj.put("action", action);
			obj.put("message_type", cloudMessage.getMessageType());
			obj.put("message_id", cloudMessage.getMessageId());
			obj.put("task_id", cloudMessage.getTaskId());
			obj.put("service_type", cloudMessage.getServiceType());
			obj.put("device_id", cloudMessage.getDeviceId());
			obj.put("lenovo_id", cloudMessage.getLenovoId());
			obj.put("total_size", info.getTotalSize());
			obj.put("total_items", info.getTotalItems());
			obj.put("complete_items",info.getCompleteItems());
			obj.put("complete_size", info.getCompleteSize());
			obj.put("transferring_size", info.getTransferringSize());
			obj.put("current_status", info.getStatus());
			obj.put("result", info.getResult());
			
			// Only a send_complete update asks the other side for a reply.
			if("send_complete".equals(action)){
				//需要回复
				obj.put("reponse_request", "true");
			}
		} catch (JSONException e) {
			android.util.Log.e("Download", e.getMessage(), e);
		}
		
		return obj;
	}
	
	/**
	 * 用于构建唤醒回复
	 */
	public static JSONObject buildWakeupResponse(CloudMessage cloudMessage, CloudMessage reqCloudMessage ){
		// Only reqCloudMessage is checked, yet cloudMessage must also be non-null because its
		// device and user ids are read. Task and message ids come from the request.
		if(reqCloudMessage == null ){
			throw new InvalidParameterException();
		}
		
		JSONObject endFileFinish = new JSONObject();
		try {
			
			endFileFinish.put("task_id", reqCloudMessage.getTaskId());
			endFileFinish.put("device_id", cloudMessage.getDeviceId());
			endFileFinish.put("lenovo_id", cloudMessage.getLenovoId());
			
			endFileFinish.put("action", "wakeup_response");
			endFileFinish.put("message_type", "response");
			endFileFinish.put("message_id", reqCloudMessage.getMessageId());
		} catch (JSONException e) {
			android.util.Log.e("Download", e.getMessage(), e);
		}
		
		return endFileFinish;
	}
	
	/**
	 * 构建消息的通用ACK
	 */
	public static JSONObject buildAckResponse(CloudMessage cloudMessage){
		if(cloudMessage == null){
			throw new InvalidParameterException();
		}
		
		JSONObject ack = new JSONObject();
		try {
			// The result is always 0, and the action is echoed from the message being
			// acknowledged.
			ack.put("message_type", "response");
			ack.put("action", cloudMessage.getAction());
			ack.put("message_id", cloudMessage.getMessageId());
			ack.put("task_id", cloudMessage.getTaskId());
			ack.put("service_type", cloudMessage.getServiceType());
			ack.put("device_id", cloudMessage.getDeviceId());
			ack.put("lenovo_id", cloudMessage.getLenovoId());
			ack.put("result", 0);
		} catch (JSONException e) {
			android.util.Log.e("Download", e.getMessage(), e);
		}
		
		return ack;
	}
}
