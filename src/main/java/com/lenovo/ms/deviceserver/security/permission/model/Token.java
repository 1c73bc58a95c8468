/*
 * Builds and parses underscore-separated permission token strings, and carries the parsed fields
 * across processes as a Parcelable. The static generators join these parts in order: an optional
 * ACCOUNT- prefixed account, device id, client app id, server app id, service type, current millis
 * and, in one variant, a 1 or 0 same-account flag. The string constructor splits such a string
 * back into fields in that same order. writeToParcel and the Parcel constructor must write and
 * read the nine fields in one matching sequence.
 */
package com.lenovo.ms.deviceserver.security.permission.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.StringTokenizer;

public class Token implements Parcelable {
	
	/** 默认构造方法 */
	public Token() {
		
	}
	/** 用户账号 **/
	public String lenovoId;
	
	/** 设备id **/
	public String deviceId;
	
	/**
	 * Not filled by the string constructor, which keeps the parsed timestamp in createTimeStr
	 * instead; a null value is parceled as 0, so it comes back as 0 rather than null.
	 */
	public Long createTime;
	
	public String createTimeStr;
	
	public String token;
	
	/** 被请求方 应用id */
	public String serverAppId;
	
	/** 被请求方的服务 */
	public String serverServiceType;

	/** 请求方应用id */
	public String clientAppId;
	
	/** 登录设备和token中设备是否同账号 */
	public String sameAccount;

	
	/** 构造方法 */
	public Token(String token){
		android.util.Log.i("Token", "token = "+ token);
		// StringTokenizer skips empty segments, so an empty field between two underscores shifts
		// every later field forward by one.
		StringTokenizer t = new StringTokenizer(token,"_");
		this.lenovoId = "";
		if(token.startsWith("ACCOUNT-")){
			if(token.indexOf("@")>=0){
				
				String userName = token.substring("ACCOUNT-".length(), token.indexOf("@"));
				t = new StringTokenizer(token.substring(token.indexOf("@"), token.length()),"_");
				String domainPart = t.nextToken();
				this.lenovoId = userName+domainPart;
				
			}
			else{
				// Without "@", the first token is the whole ACCOUNT-name segment and the prefix is
				// cut off it; a token without the prefix keeps lenovoId empty and reads its first
				// token as deviceId.
				this.lenovoId = t.nextToken();
				this.lenovoId = this.lenovoId.substring("ACCOUNT-".length(), this.lenovoId.length());
			}
		}
		
		// Each field is read only while tokens remain, so a shorter string, such as one from
		// generateToken with no flag, leaves the trailing fields null.
		if(t.countTokens()>0){
			this.deviceId = t.nextToken();
		}
		
		    
		if(t.countTokens()>0){
			this.clientAppId = t.nextToken();
		}
		if(t.countTokens()>0){
			this.serverAppId = t.nextToken();
		}
		if(t.countTokens()>0){
			this.serverServiceType = t.nextToken();
		}
		
		if(t.countTokens()>0){
			this.createTimeStr = t.nextToken();
		}
		if(t.countTokens()>0){
			this.sameAccount = t.nextToken();
		}
		this.token = token;
		
		android.util.Log.i("Token", "token = "+ toString());
	}
	
	/**
	 * 生成token
	 * @param lenovoId 用户帐号
	 * @param deviceId 设备id
	 * @param clientAppId 请求方appId
	 * @param serverAppId 被请求方appId
	 * @param serverServiceType 被请求方服务
	 */
	public static String generateToken(String lenovoId, String deviceId,String clientAppId, String serverAppId, 
			String serverServiceType ){
		// An empty or null lenovoId drops the ACCOUNT- segment, so the parsing constructor starts
		// directly at deviceId.
		if(TextUtils.isEmpty(lenovoId)){
			return deviceId+"_"+clientAppId+"_"+serverAppId+"_"+serverServiceType+"_"+System.currentTimeMillis();
		} else {
			return "ACCOUNT-"+lenovoId+"_"+deviceId+"_"+clientAppId+"_"+serverAppId+"_"+serverServiceType+"_"+System.currentTimeMillis();
		}
	}
	
	/**
	 * Same layout as generateToken plus a trailing 1 or 0, which the string constructor stores in
	 * sameAccount.
	 */
	public static String generateTokenWithStatus(String lenovoId, String deviceId,String clientAppId, String serverAppId, 
			String serverServiceType , boolean sameAccount){
		String saflag;
		if(sameAccount)
			saflag="1";
		else
			saflag="0";
		if(TextUtils.isEmpty(lenovoId)){
			return deviceId+"_"+clientAppId+"_"+serverAppId+"_"+serverServiceType+"_"+System.currentTimeMillis()+"_"+saflag;
		} else {
			return "ACCOUNT-"+lenovoId+"_"+deviceId+"_"+clientAppId+"_"+serverAppId+"_"+serverServiceType+"_"+System.currentTimeMillis()+"_"+saflag;
		}
	}
	
	/**
	 * True only for the exact string "1"; null, "0" or any other value gives false.
	 */
	public boolean isSameAccount(){
		if(sameAccount!=null&&sameAccount.equals("1"))
			return true;
		else
			return false;
	}
	
	/**获取被请求方应用id*/
	public String getServerAppId() {
		return serverAppId;
	}
	/**获取请求的Service*/
	public String getServerServiceType() {
		return serverServiceType;
	}
	/**获取请求方应用id*/
	public String getClientAppId() {
		return clientAppId;
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	

	public String getLenovoId() {
		return lenovoId;
	}
	

	public String getDeviceId() {
		return deviceId;
	}
	public String getToken(){
		return token;
	}
	public String toString(){
		return "deviceId = "+deviceId + " lenovoId = "+lenovoId + " clientAppId = "+ clientAppId+
				" serverAppId = "+this.serverAppId+" serverServiceType = "+this.serverServiceType+
				" createTimeStr = "+createTimeStr+
				" isSameAccount = "+sameAccount;
	}
	
	/**
	 * Parcel values are read back by position, so this order must match Token(Parcel) exactly.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(deviceId);
		out.writeString(token);
		out.writeString(lenovoId);
		out.writeLong(createTime == null ? 0L : createTime);
		out.writeString(serverAppId);
		out.writeString(serverServiceType);
		out.writeString(clientAppId);
		out.writeString(createTimeStr);
		out.writeString(sameAccount);

	}
	

	/**Token的Parcelable实现 */
	public final static Creator<Token> CREATOR = new Creator<Token>() {
		
		@Override
		public Token[] newArray(int size) {
			return new Token[size];
		}
		
		@Override
		public Token createFromParcel(Parcel in) {
			return new Token(in);
		}
	};

	
	public Token(Parcel in) {
		deviceId = in.readString();
		token = in.readString();
		lenovoId = in.readString();
		createTime = in.readLong();
		serverAppId = in.readString();
		serverServiceType = in.readString();
		clientAppId = in.readString();
		createTimeStr = in.readString();
		sameAccount = in.readString();
	}
}
