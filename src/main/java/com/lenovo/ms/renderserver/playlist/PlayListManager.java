/*
 * Process-wide holder of the one PlayListData and of the JsonArray mirror of its items that
 * getPlayList returns.
 */
package com.lenovo.ms.renderserver.playlist;

import com.google.gson.JsonArray;

public final class PlayListManager{
	
	private static PlayListManager instance = null;
	/**
	 * These static fields are set only by the constructor, so they are null until the first
	 * getInstance call.
	 */
	private static PlayListData playListData = null;
	private static JsonArray items = null;

	private PlayListManager(){
		playListData = new PlayListData();
		items = new JsonArray();
	}
	
	/**
	 * Because the whole method is synchronized, only one instance is ever created.
	 */
	public static synchronized PlayListManager getInstance(){
		if(instance == null){
			synchronized (PlayListManager.class) {
				instance = new PlayListManager();
			}
		}
		return instance;
	}
	
	/**
	 * Swaps the whole array reference; insert and clear build a new array rather than edit this
	 * one.
	 */
	public synchronized void setItems(JsonArray jsonArray){
		items = jsonArray;
	}
	
	public PlayListData getPlayListData(){
		return playListData;
	}
	
	public synchronized JsonArray getItems(){
		return items;
	}
}
