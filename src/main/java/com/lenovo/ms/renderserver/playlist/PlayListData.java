/*
 * Holds the shared playlist state: a version string, a content type and the item list, which start
 * as "", "" and an empty list.
 */
package com.lenovo.ms.renderserver.playlist;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PlayListData {
	private String version;
	private int index;
	private String contentType;
	private List<PlayListItemValue> items;
	
	public PlayListData(){
		version = "";
		index = -1;
		contentType = "";
		// The list is wrapped as synchronized, so single add, addAll or clear calls from different
		// threads do not interleave. getItems hands out this same list, so callers change it
		// directly.
		items = Collections.synchronizedList(new LinkedList<PlayListItemValue>());
	}
	
	public String getVersion(){
		return version;
	}
	
	public void setVersion(String version){
		this.version = version;
	}
	
	public String getContentType(){
		return contentType;
	}
	
	public void setContentType(String contentType){
		this.contentType = contentType;
	}
	
	public List<PlayListItemValue> getItems(){
		return items;
	}
}
