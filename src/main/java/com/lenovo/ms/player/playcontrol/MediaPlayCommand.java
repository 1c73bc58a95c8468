/*
 * Carries one playback command and its media details across Binder as a Parcelable. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, commandType through
 * coverUrl and then the mediaItems list. lyrics, indexes, token, sessionKey and ownerId are not
 * written, so after a round trip lyrics is empty and the other four are null.
 */
package com.lenovo.ms.player.playcontrol;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>功能描述：</b>播放命令</br>
 * <b>其它说明：</b></br>
 */
public final class MediaPlayCommand implements Parcelable
{

    /**
     * 创建对象实力的creator </br>
     */
    public static final Parcelable.Creator <MediaPlayCommand> CREATOR = new MediaPlayCommandCreator();
    
    private int commandType;
    
    private String mediaId;
    
    private String mediaName;
    
    private String mediaPath;
    
    private String album;
    
    private String subtitle;

    private String lyrics;
    
    private int position;
    
    /**
     * Has a getter but no setter, so it is 0 unless read from a Parcel.
     */
    private int repeatMode;
    
    private String playlistId;
    
    /**
     * Written with writeList and read back with readList, which needs MediaItem's class loader to
     * rebuild the items.
     */
    private List <com.lenovo.ms.player.media.MediaItem> mediaItems;
    
    private int[] indexes;
	
	private String title;
	
	private String artist;
	
	private String coverUrl;
	
	// Like lyrics, these three are not written to the Parcel; the service runs in this process.
	private String token;
	
	private String sessionKey;
	
	private String ownerId;
	
	
	/**
     * 默认构造函数
     */
    public MediaPlayCommand()
    {
    	// Fields start as empty strings and an empty list, so getters on a new command return no
    	// null; token, sessionKey, ownerId and indexes still start as null.
    	commandType = -1;
    	mediaId = "";
    	mediaName = "";
    	mediaPath = "";
    	album = "";
    	subtitle = "";
    	position = 0;
    	repeatMode = 0;
    	playlistId = "";
    	title = "";
        artist = "";
        coverUrl = "";
        lyrics = "";
    	mediaItems = new ArrayList<com.lenovo.ms.player.media.MediaItem>(0);
    }
    
    /**
     * 从Parcel到Object的构造函数
     * 
     * @param parcel 数据载体
     */
    public MediaPlayCommand(Parcel parcel)
    {
    	// Must stay in step with writeToParcel: a field added to one needs the matching call at
    	// the same position in the other, or every later field is read wrong.
    	commandType = parcel.readInt();
    	mediaId = parcel.readString();
    	mediaName = parcel.readString();
    	mediaPath = parcel.readString();
    	album = parcel.readString();
    	subtitle = parcel.readString();
    	position = parcel.readInt();
    	repeatMode = parcel.readInt();
    	playlistId = parcel.readString();
    	title = parcel.readString();
        artist = parcel.readString();
        coverUrl = parcel.readString();
        // 歌词不经过Parcel传递
        lyrics = "";
    	mediaItems = new ArrayList<com.lenovo.ms.player.media.MediaItem>();
    	parcel.readList(mediaItems, com.lenovo.ms.player.media.MediaItem.class.getClassLoader());
    }
    
    public int getCommandType()
    {
        return commandType;
    }

    public void setCommandType(int command)
    {
        this.commandType = command;
    }

	public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }
	
	public void setMediaItems(List<com.lenovo.ms.player.media.MediaItem> mediaItems) {
        // Keeps the caller's list itself, so later changes to that list show up in this command.
        this.mediaItems = mediaItems;
    }

    public String getMediaId() 
    {
        return mediaId;
    }

    public void setPosition(int position) 
    {
        this.position = position;
    }

    public void setMediaName(String mediaName) 
    {
        this.mediaName = mediaName;
    }

    public String getMediaName() 
    {
        return mediaName;
    }

    public void setMediaPath(String path) 
    {
        this.mediaPath = path;
    }

    public String getMediaPath() 
    {
        return mediaPath;
    }

    public void setPlaylistId(String playlistId)
    {
        this.playlistId = playlistId;
    }

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}
	
	public void setTitle(final String title){
		this.title = title;
	}

	public int[] getIndexes() {
		return indexes;
	}
	
	public int getPosition(){
	    return position;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public int getRepeatMode() {
		return repeatMode;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public List<com.lenovo.ms.player.media.MediaItem> getMediaItems() {
		return mediaItems;
	}
	
    public void setLyrics(String lyrics)
    {
        this.lyrics = lyrics;
    }

	public String getPlaylistId() {
		return playlistId;
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getArtist(){
		return artist;
	}
	
	public String getAlbum(){
		return album;
	}
	
	public String getLyrics(){
	    return lyrics;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	
	public String getSessionKey() {
		return sessionKey;
	}
	
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{		
		dest.writeInt(commandType);
		dest.writeString(mediaId);
		dest.writeString(mediaName);
		dest.writeString(mediaPath);
		dest.writeString(album);
		dest.writeString(subtitle);
		dest.writeInt(position);
		dest.writeInt(repeatMode);
		dest.writeString(playlistId);
		dest.writeString(title);
		dest.writeString(artist);
		dest.writeString(coverUrl);
		// writeList writes each item through Parcel's generic value writer, so every MediaItem
		// must be a type that writer supports.
		dest.writeList(mediaItems);
	}

}
