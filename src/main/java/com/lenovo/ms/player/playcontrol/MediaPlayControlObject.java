/*
 * Holds five strings (player package, player id, device token, source URL and action) and carries
 * them across Binder as a Parcelable. MediaPlayServiceProxy takes it from an Intent extra and
 * hands it to the service once connected. Each setter rejects null or empty input with
 * InvalidParameterException, so a field is either still null or non-empty. equals and hashCode use
 * the same four fields and leave deviceToken out.
 */
package com.lenovo.ms.player.playcontrol;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.security.InvalidParameterException;

/**
 * <b>功能描述：</b>音乐播放控制服务对象</br>
 * <b>其它说明：</b></br>
 */
public final class MediaPlayControlObject implements Parcelable
{

    /**
     * 创建对象实例的creator </br>
     */
    public static final Parcelable.Creator <MediaPlayControlObject> CREATOR = 
            new MediaPlayControlObjectCreator();

    // 播放器包名
    private String playerPackage = null;
    
    // 播放器ID
    private String playerId = null;
    
    // 设备Token
    private String deviceToken = null;
    
    // 资源请求URL
    private String sourceUrl = null;
    
    // 操作类型
    private String action = null;

    /**
     * 默认构造函数
     */
    public MediaPlayControlObject()
    {
    	
    }
    
    /**
     * 从Parcel到Object的构造函数
     * 
     * @param parcel Parcel类对象
     */
    public MediaPlayControlObject(final Parcel parcel)
    {
        // Read order must match writeToParcel; deviceToken comes last in the Parcel although it is
        // declared third.
        playerPackage = parcel.readString();
        playerId = parcel.readString();
        sourceUrl = parcel.readString();
        action = parcel.readString();
        deviceToken = parcel.readString();
    }

	/**
	 *	获取播放器包名 
	 **/
	public String getPlayerPackage()
	{
		return playerPackage;
	}

	/**
	 *	设置播放器包名
	 *  
	 *  @param playerPackage
     *          播放器包名
	 **/
	public void setPlayerPackage(final String playerPackage)
	{
	    // TextUtils.isEmpty is true for both null and the empty string, so a set field cannot be
	    // cleared through its setter.
	    if (TextUtils.isEmpty(playerPackage))
	    {
	        throw new InvalidParameterException("invalid parameter");
	    }
		this.playerPackage = playerPackage;
	}

	/**
	 *	获取操作类型
	 **/
	public String getAction() 
	{
		return action;
	}

	/**
	 *	设置操作类型
	 *  
	 *  @param action
	 *  		操作指令
	 */
	public void setAction(final String action) 
	{
	    if (TextUtils.isEmpty(action))
	    {
	        throw new InvalidParameterException("invalid parameter");
	    }
		this.action = action;
	}

	/**
	 *	获取播放器ID
	 **/
	public String getPlayerId() 
	{
		return playerId;
	}

	/**
	 *	设置播放器ID
	 * 	
	 *  @param playerId
	 *  		播放器ID
	 */
	public void setPlayerId(final String playerId) 
	{
	    if (TextUtils.isEmpty(playerId))
        {
            throw new InvalidParameterException("invalid parameter");
        }
		this.playerId = playerId;
	}

	/**
     *  获取设备Token
     **/
    public String getDeviceToken()
    {
        return deviceToken;
    }

    /**
     *  设置设备Token
     *  
     *  @param deviceToken
     *  		 设备Token
     */
    public void setDeviceToken(final String deviceToken)
    {
        if (TextUtils.isEmpty(deviceToken))
        {
            throw new InvalidParameterException("invalid parameter");
        }
        this.deviceToken = deviceToken;
    }

    @Override
	public int describeContents() 
	{
		return 0;
	}
	
    /**
	 *	获取请求URL 
	 **/
	public String getSourceUrl()
	{
		return sourceUrl;
	}
	
	/**
	 *	设置请求URL 
	 **/
	public void setSourceUrl(final String action) 
	{
	    // The parameter named action holds the URL stored in sourceUrl; the same null-or-empty
	    // rule applies.
	    if (TextUtils.isEmpty(action))
	    {
	        throw new InvalidParameterException("invalid parameter");
	    }
		this.sourceUrl = action;
	}

	@Override
	public boolean equals(Object object)
	{
		boolean result = false;
		if ((object != null) && (object instanceof MediaPlayControlObject))
		{
			MediaPlayControlObject controlObject = (MediaPlayControlObject) object;
			// Equality uses playerPackage, playerId, sourceUrl and action, and ignores
			// deviceToken. Fields that are still null compare equal only to null.
			if(TextUtils.equals(playerPackage, controlObject.getPlayerPackage()) && TextUtils.equals(playerId, controlObject.getPlayerId()) 
					&& TextUtils.equals(sourceUrl, controlObject.getSourceUrl()) && TextUtils.equals(action, controlObject.getAction()))
			{
				result = true;
			}
			// Logs on every comparison with another MediaPlayControlObject, including lookups in
			// lists and hash-based collections.
			Log.i("MagicShow", "MediaPlayerControlServiceObject   equals = " + result);
		}
		return result;
	}

	@Override
	public int hashCode()
	{
		// Combines the four fields equals compares, so equal objects hash alike; a null field adds
		// 0, and with all four null the result is 17 * 31^4 = 15699857.
		int hash = 17;
		hash = 31 * hash + (playerPackage == null ? 0 : playerPackage.hashCode());
		hash = 31 * hash + (playerId == null ? 0 : playerId.hashCode());
		hash = 31 * hash + (sourceUrl == null ? 0 : sourceUrl.hashCode());
		hash = 31 * hash + (action == null ? 0 : action.hashCode());
		return hash;
	}

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(playerPackage);
        dest.writeString(playerId);
        dest.writeString(sourceUrl);
        dest.writeString(action);
        dest.writeString(deviceToken);
    }

}
