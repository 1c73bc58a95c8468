/*
 * Models a devices-namespace IQ that holds a list of device descriptions, each with network,
 * identity and status fields and a list of offered services. Devices and services are appended
 * under a lock on their lists, while the getters hand back those same lists. Only an empty query
 * element is serialized, so the device data travels only inside this object.
 */
package org.jivesoftware.smack.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class LeDevicesPacket extends IQ {
	
	/**
	 * Created once in the constructor and never replaced, so the lock taken in addDeviceItem is
	 * always on the same object.
	 */
	private final List<DevicePacket> devices;
	
    public LeDevicesPacket() {
        devices = new ArrayList<DevicePacket>();
    }
    
    public void addDeviceItem( DevicePacket item ) {
    	synchronized( devices ) {
    		devices.add( item );
    	}
    }
    
    /**
     * Writes an empty query in the devices namespace; the entries in devices are not included.
     */
    @Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
        buf.append("<query xmlns=\"http://lenovo.com/protocol/devices\">");
        buf.append("</query>");
        return buf.toString();
	}
    
    /**
     * Returns the live list that addDeviceItem appends to, not a copy, and does so without taking
     * its lock.
     */
    public List<DevicePacket> getDevices() {
    	return devices;
    }
    
    /**
     * Plain holder for one device's fields; every field except services starts null until its
     * setter runs.
     */
    public static class DevicePacket {
    	
    	private String ip;
    	private String nettype;
    	private String name;
    	private String devicetype;
    	private String version;
    	private String deviceid;
    	private String devicemodel;
    	private List<String> macs;
    	/**
    	 * Created in the constructor; addService locks it, and getServices returns it directly.
    	 */
    	private List<ServicePacket> services;
    	private String jid;
    	private String status;
    	
    	public DevicePacket() {
    		services = new ArrayList<LeDevicesPacket.DevicePacket.ServicePacket>();
    	}
    	
    	public void addService( ServicePacket service ) {
    		synchronized( services ) {
    			services.add( service );
    		}
    	}
    	
    	public String getDeviceId() {
    		return deviceid;
    	}
    	
    	public String getDeviceModel() {
    		return devicemodel;
    	}
    	
    	public String getDeviceType() {
    		return devicetype;
    	}
    	
    	public String getIp() {
    		return ip;
    	}
    	
    	public String getJid() {
    		return jid;
    	}
    	
    	public List<String> getMacs() {
    		return macs;
    	}
    	
    	public String getName() {
    		return name;
    	}
    	
    	public String getNettype() {
    		return nettype;
    	}
    	
    	public List<ServicePacket> getServices() {
    		return services;
    	}
    	
    	public String getStatus() {
    		return status;
    	}
    	
    	public String getVersion() {
    		return version;
    	}
    	
    	public void setDeviceId( String deviceid ) {
    		this.deviceid = deviceid;
    	}
    	
    	public void setDeviceModel( String devicemodel ) {
    		this.devicemodel = devicemodel;
    	}
    	
    	public void setDeviceType( String devicetype ) {
    		this.devicetype = devicetype;
    	}

    	public void setIp( String ip ) {
    		this.ip = ip;
    	}
    	
    	public void setJid( String jid ) {
    		this.jid = jid;
    	}
    	
    	/**
    	 * Splits on commas into a new list, replacing any earlier one; StringTokenizer skips empty
    	 * tokens, so "aa,,bb" yields [aa, bb].
    	 */
    	public void setMacs( String macs ) {
    		this.macs = new ArrayList<String>();
    		StringTokenizer tokenizer = new StringTokenizer( macs, "," );
    		while( tokenizer.hasMoreTokens() ) {
    			String mac = tokenizer.nextToken();
    			this.macs.add( mac );
    		}
    	}
    	
    	/**
    	 * Stores the caller's list itself, so later changes to that list show through getMacs.
    	 */
    	public void setMacs( List<String> macs ) {
    		this.macs = macs;
    	}
    	
    	public void setName( String name ) {
    		this.name = name;
    	}
    	
    	public void setNettype( String nettype ) {
    		this.nettype = nettype;
    	}
    	
    	public void setStatus( String status ) {
    		this.status = status;
    	}
    	
    	public void setVersion( String version ) {
    		this.version = version;
    	}
    	
    	
    	/**
    	 * One service a device offers, as type, application id and URL; LeServicesPacket writes
    	 * these three as attributes.
    	 */
    	public static class ServicePacket {
    		
    		private String type;
    		private String appid;
    		private String url;
    		
			public String getAppid() {
    			return appid;
    		}
    		
    		public String getType() {
    			return type;
    		}

    		public String getUrl() {
    			return url;
    		}

    		public void setAppid( String appid ) {
    			this.appid = appid;
    		}

    		public void setType( String type ) {
    			this.type = type;
    		}
    		
    		public void setUrl( String url ) {
    			this.url = url;
    		}
    		
    		
    	}
    	
    }

}
