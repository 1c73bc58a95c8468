package com.lenovo.ms.deviceserver.devicediscovery;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.lenovo.ms.deviceserver.devicediscovery.method.codec.DeviceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holds the known friends and the listeners, and posts friend events to the handler as message
 * codes: 2 when online or offline, 3 when added or updated, 4 for an encoded id.
 */
public class FriendManager {

	private Vector<FriendListener> listeners = new Vector<FriendListener>();

	// friends keyed by id
	private Map<String, Friend> friends = new HashMap<String, Friend>();

	private static FriendManager instance = null;
	
	Handler handler = new DiscoveryHandler(this);
	
	private FriendManager() {
		
	}

	/**
	 * Returns a new list each call, so callers may change it without touching the map.
	 */
	public List<Friend> getFriends() {
		List<Friend> list=new ArrayList<Friend>();
		Collection<Friend> values = friends.values();
		for (Friend friend : values) {
			list.add(friend);
		} 
		return list;
	}
	public Friend getFriend(String id) {
		Friend friend = null;
		Friend value = friends.get(id);
		if (value != null) {
			friend = value;
		}
		return friend;
	}
	/**
	 * Unknown ids are ignored and send no message.
	 */
	public void markFriendOnline(String id){
		Friend friend = friends.get(id);
		if (null != friend) {
			friend.markOnline();
			Message msg=handler.obtainMessage(2, friend);
			handler.sendMessage(msg);
		}
	}

	public void markFriendOffline(String id){
		Friend friend = friends.get(id);
		if (null != friend) {
			friend.setOffline();
			Message msg=handler.obtainMessage(2, friend);
			handler.sendMessage(msg);
		}
	}

	/**
	 * A duplicate id leaves the stored friend in place and sends nothing. A new friend is always
	 * stored, but is announced only if it is already online.
	 */
	public void addFriend(Friend friend) {
		String id = friend.getJid();
		Friend oldFriend = friends.get(id);
		Message msg = null;
		if (oldFriend == null) {
			friends.put(id, friend);
			if(friend.isOnline()){
				msg=handler.obtainMessage(3, friend);
			}
		}
		if(msg!=null)
			handler.sendMessage(msg);
	}

	/**
	 * The stored Friend is not replaced. Code 3 carries the update object itself, and only when
	 * its id is already known.
	 */
	public void updateFriend(Friend update) {
		String id = update.getJid();
		Message msg=null;
		Friend oldFriend = friends.get(id);
		if (oldFriend != null) {
			msg=handler.obtainMessage(3, update);
		}
		if(msg!=null)
			handler.sendMessage(msg);
	}

	/**
	 * Removal sends no message and does not notify the listeners.
	 */
	public void removeFriend(String id) {
		Friend oldFriend = friends.remove(id);
	}

	public void removeAllFriends() {
		// iterate over a copy, removeFriend modifies the map
		for (Friend friend : new ArrayList<Friend>(friends.values())) {
			removeFriend(friend.getJid());
		}

	}

	public void sendEncodedId(String name){
		String str=DeviceUtil.encodeId(name);
		Message msg=handler.obtainMessage(4, str);
		handler.sendMessage(msg);
	}
	
	/**
	 * A RemoteException from one listener is printed and does not stop delivery to the rest.
	 */
	void notifyAdded(Friend friend){
		for (FriendListener listener:listeners){
			try {
				listener.onFriendAdded(friend);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	void notifyUpdated(Friend friend){
		for (FriendListener listener:listeners){
			try {
				listener.onFriendUpdated(friend);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	void notifyRemoved(Friend friend){
		for (FriendListener listener:listeners){
			try {
				listener.onFriendRemoved(friend);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	void notifyOnline(String id){
		for (FriendListener listener:listeners){
			try {
				listener.onFriendDeleted(id);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	public void addListener(FriendListener listener){
		listeners.addElement(listener);
	}
	
	public void removeListener(FriendListener listener){
		listeners.removeElement(listener);
	}
	/**
	 * Has the same effect on the map as removeAllFriends, but without a per-id removeFriend call.
	 */
	public void clearFriends(){
		friends.clear();
	}
	
	/**
	 * Lazily created. The lock covers only creation, not the instance's own methods.
	 */
	public synchronized static FriendManager getInstance() {
		if (instance == null) {
			instance = new FriendManager();
		}
		return instance;
	}
	
	
}
