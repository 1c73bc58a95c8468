/*
 * Holds one search response: result code, error text, total container and item counts, and the
 * container and item lists. It has the same shape as BrowseEntity but no version. Getters lazily
 * create empty lists; setters store whatever list they are given, null included.
 */
package com.lenovo.ms.contentlibrary;

import java.util.ArrayList;
import java.util.List;

public class SearchEntity {
    public int result;
    public String error;
    public int total_containers_count;
    public int total_items_count;
    public List<ContainerEntity> containers;
    public List<ItemEntity> items;
    
    public List<ContainerEntity> getContainersEntity() {
		if (containers==null) {
			initContainersEntity();
		}
		return containers;
	}

	public List<ItemEntity> getItemsEntity() {
		if (items==null) {
			initItemsEntity();
		}
		return items;
	}

	public void initContainersEntity() {
		containers = new ArrayList<ContainerEntity>();
	}
	
	public void initItemsEntity() {
		items = new ArrayList<ItemEntity>();
	}
	
	public void setContainersEntity(List<ContainerEntity> containers) {
		if (this.containers==null) {
			initContainersEntity();
		}
		this.containers = containers;
	}

	/**
	 * The list built by initItemsEntity is replaced at once by the argument.
	 */
	public void setItemsEntity(List<ItemEntity> items) {
		if (this.items==null) {
			initItemsEntity();
		}
		this.items = items;
	}
}
