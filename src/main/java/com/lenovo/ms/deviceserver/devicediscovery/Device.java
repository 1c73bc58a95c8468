/*
 * Models one discovered device: its id, name, model, type, network, status, connection type,
 * labels, and services grouped by app id. A Device is built empty, from a
 * LeDevicesPacket.DevicePacket, or from a Parcel. It is written out as a Parcel, as two XML forms,
 * as a MagicDevice, or as a Base64 SHA digest. Services live in a map from app id to ServiceMap,
 * and each ServiceMap maps a service type to a URL. The methods that read or change these maps
 * hold one static ReentrantLock. Integer codes are turned into enums by the private setters and
 * back by the *Code methods, so writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.lenovo.ms.deviceserver.devicediscovery;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.ms.base.Service;
import com.lenovo.ms.deviceserver.devicediscovery.device.DeviceCache;
import com.lenovo.ms.deviceserver.devicediscovery.device.LocalDeviceManager;
import com.lenovo.ms.deviceserver.devicediscovery.method.codec.DeviceUtil;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicRuntime;
import com.lenovo.ms.magicruntime.api.impl.DeviceInfoImpl;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.codec.binary.Base64;
import org.jivesoftware.smack.packet.LeDevicesPacket;

public class Device implements Parcelable {
    /**
     * The numbers are the codes that travel in a Parcel. setConnectType(int) matches input against
     * getNumber() and connectTypeCode() writes getNumber() back, so 4, 2, 1 and 9 round-trip
     * unchanged.
     */
    public static enum ConnectType {
        CONNECT_INTERNET(4),
        CONNECT_P2P(2),
        CONNECT_USB(1),
        CONNECT_UNKNOWN(9);
        
        private int number;

        private ConnectType(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }
    }

    /**
     * toXml and toDiscoveryXml write ordinal(), while setDeviceType(int) and deviceTypeCode() use
     * the literal codes 0 to 3. The two agree only while declaration order matches the type
     * values.
     */
    public static enum DeviceType {
        DEVICE_PC(0),
        DEVICE_PHONE(1),
        DEVICE_PAD(2),
        DEVICE_TV(3),
        DEVICE_WEB(4);

        private int type;

        private DeviceType(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }
    }

    /**
     * The codes 0 to 3 are shared by setNetType(int) and netTypeCode(). Any other incoming code
     * becomes NET_UNKNOW, which is written back as 3.
     */
    public static enum NetType {
        NET_3G(0),
        NET_WIFI(1),
        NET_ETHER(2),
        NET_UNKNOW(3);

        private int type;

        private NetType(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }
    }

    /**
     * computeDigest and toDiscoveryXml spell the same three words through their own switches.
     * setStatus(String) recognises only "ONLINE", ignoring case.
     */
    public static enum Status {
        STATUS_ONLINE("ONLINE"),
        STATUS_OFFLINE("OFFLINE"),
        STATUS_BUSY("BUSY");
        
        private String status;

        private Status(String status) {
            this.status = status;
        }

        public String getStatus() {
            return this.status;
        }
    }

    /**
     * The services of one app id, kept as service type to URL. A type occurs once per group.
     */
    static class ServiceMap {
        private final String appId;
        /**
         * LinkedHashMap keeps types in insertion order, so getServices and findKeyByUrl walk them
         * in the order they were added. Putting an existing type again replaces its URL but keeps
         * its first position.
         */
        private final Map<String, String> urls = new LinkedHashMap<String, String>();

        ServiceMap(String appId) {
            this.appId = appId;
        }

        void addService(String type, String url) {
            this.urls.put(type, url);
        }

        /**
         * Only the type selects the entry to remove; the url argument is not compared.
         */
        void removeService(String type, String url) {
            this.urls.remove(type);
        }

        String getServiceUrl(String type) {
            return this.urls.get(type);
        }

        /**
         * Returns the type whose URL contains the given URL part, e.g. "v1/library", or null.
         */
        String findKeyByUrl(String url) {
            // Types are scanned in insertion order and the first match wins. For example, with "x"
            // mapped to "a/v1/library" and "y" mapped to "b/v1/library", the part "v1/library"
            // gives "x". Entries whose URL is null are skipped.
            for (Map.Entry<String, String> entry : this.urls.entrySet()) {
                if (entry.getValue() != null && entry.getValue().contains(url)) {
                    return entry.getKey();
                }
            }
            return null;
        }

        List<Service> getServices() {
            List<Service> list = new ArrayList<Service>();
            for (Map.Entry<String, String> entry : this.urls.entrySet()) {
                // Each call builds new Service objects in a new list, so changing the list does
                // not touch this map.
                list.add(new Service(this.appId, entry.getKey(), entry.getValue()));
            }
            return list;
        }

        /**
         * The services of other that this group lacks or holds under another URL.
         */
        List<Service> getRemovedServices(ServiceMap other) {
            // The roles are swapped, so the result holds other's entries. For example, this {t:u1}
            // against other {t:u2, s:u3} gives t:u2 (a different URL) and s:u3 (a missing type).
            return other.getNewServices(this);
        }

        /**
         * The services of this group that other lacks or holds under another URL.
         */
        List<Service> getNewServices(ServiceMap other) {
            List<Service> list = new ArrayList<Service>();
            for (Service service : getServices()) {
                String url = other.urls.get(service.getType());
                // containsKey is checked because get() returns null both for a missing type and
                // for a type mapped to null. TextUtils.equals treats two nulls as equal, so
                // {t:null} matches {t:null}, while {t:null} counts as new against {}.
                if (!other.urls.containsKey(service.getType()) || !TextUtils.equals(url, service.getUrl())) {
                    list.add(service);
                }
            }
            return list;
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof ServiceMap)) {
                return false;
            }
            ServiceMap other = (ServiceMap) obj;
            // Map.equals ignores insertion order, so two groups with the same pairs added in a
            // different order are equal. hashCode uses the same two parts, which keeps it
            // consistent with equals.
            return TextUtils.equals(this.appId, other.appId) && this.urls.equals(other.urls);
        }

        public int hashCode() {
            return (this.appId == null ? 0 : this.appId.hashCode()) * 31 + this.urls.hashCode();
        }

        public String toString() {
            return this.appId + ":" + this.urls;
        }
    }

    /**
     * Android rebuilds a Device through CREATOR, which hands the Parcel to the Device(Parcel)
     * constructor.
     */
    static class DeviceCreator implements Creator<Device> {
        public Device createFromParcel(Parcel source) {
            return new Device(source);
        }

        public Device[] newArray(int size) {
            return new Device[size];
        }
    }

    public static final Creator<Device> CREATOR;
    /**
     * The lock is static, so one lock serialises service-map access for every Device. This is why
     * diffServices and mergeServices can read another device's map while holding it. It is
     * reentrant, so getServices can be called from code that already holds it.
     */
    private static ReentrantLock lock;
    public ConnectType connectType;
    public String deviceId;
    public String deviceModel;
    public DeviceType deviceType;
    public List<String> labels;
    public String lenovoId;
    public String name;
    public NetType netType;
    /**
     * A HashMap keyed by app id, so the order of groups in getServices, the XML output, the digest
     * and the parcel is unspecified. Only the order within one group follows insertion.
     */
    private Map<String, ServiceMap> services;
    public Status status;
    public String version;

    static {
        lock = new ReentrantLock();
        CREATOR = new DeviceCreator();
    }

    /**
     * status, deviceType and netType stay null here. They must be set before statusCode,
     * deviceTypeCode, netTypeCode, toMagicDevice, computeDigest or toDiscoveryXml run, because a
     * switch on a null enum throws NullPointerException.
     */
    public Device() {
        this.services = new HashMap();
        this.labels = new ArrayList();
        this.connectType = ConnectType.CONNECT_UNKNOWN;
        this.version = "3.7";
        this.lenovoId = "";
    }

    public Device(LeDevicesPacket.DevicePacket packet) {
        this.services = new HashMap();
        this.labels = new ArrayList();
        this.connectType = ConnectType.CONNECT_UNKNOWN;
        this.deviceId = packet.getDeviceId();
        this.version = packet.getVersion();
        this.name = packet.getName();
        setNetType(packet.getNettype());
        setStatus(packet.getStatus());
        setDeviceType(packet.getDeviceType());
        this.deviceModel = packet.getDeviceModel();
        this.lenovoId = DeviceUtil.getUserName(packet.getJid());
        List<LeDevicesPacket.DevicePacket.ServicePacket> servicePacketsList = packet.getServices();
        // Services are grouped by app id, and a later entry with the same app id and type replaces
        // the earlier URL. An exception is printed and swallowed, so the services read before it
        // stay in place. finally always releases the lock.
        lock.lock();
        try {
            for (LeDevicesPacket.DevicePacket.ServicePacket sp : servicePacketsList) {
                ServiceMap smap = this.services.get(sp.getAppid());
                if (smap == null) {
                    smap = new ServiceMap(sp.getAppid());
                    this.services.put(sp.getAppid(), smap);
                }
                smap.addService(sp.getType(), sp.getUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them: deviceId, version, name,
     * lenovoId, the net code, the service count and triples, the label count and labels, then the
     * status, device-type and connect-type codes.
     */
    public Device(Parcel source) {
        this.services = new HashMap();
        this.deviceId = source.readString();
        this.version = source.readString();
        this.name = source.readString();
        this.lenovoId = source.readString();
        setNetType(source.readInt());
        lock.lock();
        try {
            // Each (appid, type, url) triple is regrouped by app id, the same way the packet
            // constructor does it.
            int count = source.readInt();
            int i = 0;
            while (i < count) {
                String appid = source.readString();
                String type = source.readString();
                String url = source.readString();
                ServiceMap service = this.services.get(appid);
                if (service == null) {
                    service = new ServiceMap(appid);
                    this.services.put(appid, service);
                }
                service.addService(type, url);
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        // A label count of 0 leaves labels as an empty list, not null.
        int count = source.readInt();
        this.labels = new ArrayList();
        for (int i = 0; i < count; i++) {
            this.labels.add(source.readString());
        }
        setStatus(source.readInt());
        setDeviceType(source.readInt());
        setConnectType(source.readInt());
    }

    private void setNetType(int netType) {
        // The default is set first, so any unmatched code ends as NET_UNKNOW. For example, 7
        // becomes NET_UNKNOW, and netTypeCode() then writes 3.
        this.netType = NetType.NET_UNKNOW;
        if (netType == 0) {
            this.netType = NetType.NET_3G;
        } else if (netType == 1) {
            this.netType = NetType.NET_WIFI;
        } else if (netType == 2) {
            this.netType = NetType.NET_ETHER;
        }
    }

    /**
     * There is no fallback here, so a code other than 0, 1 or 2 leaves status unchanged (null on a
     * new instance).
     */
    private void setStatus(int status) {
        if (status == 0) {
            this.status = Status.STATUS_ONLINE;
        } else if (status == 1) {
            this.status = Status.STATUS_OFFLINE;
        } else if (status == 2) {
            this.status = Status.STATUS_BUSY;
        }
    }

    /**
     * Codes outside 0 to 3 leave deviceType as it was.
     */
    private void setDeviceType(int iType) {
        if (iType == 1) {
            this.deviceType = DeviceType.DEVICE_PHONE;
        } else if (iType == 2) {
            this.deviceType = DeviceType.DEVICE_PAD;
        } else if (iType == 3) {
            this.deviceType = DeviceType.DEVICE_TV;
        } else if (iType == 0) {
            this.deviceType = DeviceType.DEVICE_PC;
        }
    }

    /**
     * Any code other than 4, 2 or 1 gives CONNECT_UNKNOWN, for example 0 or 9.
     */
    private void setConnectType(int iType) {
        if (iType == ConnectType.CONNECT_INTERNET.getNumber()) {
            this.connectType = ConnectType.CONNECT_INTERNET;
        } else if (iType == ConnectType.CONNECT_P2P.getNumber()) {
            this.connectType = ConnectType.CONNECT_P2P;
        } else if (iType == ConnectType.CONNECT_USB.getNumber()) {
            this.connectType = ConnectType.CONNECT_USB;
        } else {
            this.connectType = ConnectType.CONNECT_UNKNOWN;
        }
    }

    /**
     * The inverse of setDeviceType(int). DEVICE_PC and any other value, DEVICE_WEB included, fall
     * to the default and give 0.
     */
    private int deviceTypeCode() {
        switch (this.deviceType) {
            case DEVICE_PHONE:
                return 1;
            case DEVICE_PAD:
                return 2;
            case DEVICE_TV:
                return 3;
            default:
                return 0;
        }
    }

    private int connectTypeCode() {
        return this.connectType.getNumber();
    }

    /**
     * NET_UNKNOW reaches the default and gives 3, the same code setNetType(int) maps back to it.
     */
    public int netTypeCode() {
        switch (this.netType) {
            case NET_WIFI:
                return 1;
            case NET_3G:
                return 0;
            case NET_ETHER:
                return 2;
            default:
                return 3;
        }
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setConnectType(ConnectType connectType) {
        this.connectType = connectType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * The device URL is the "device" entry of the "magic" app group. The result is null if the
     * group or the entry is missing, or if the lookup throws.
     */
    public String getDeviceUrl() {
        lock.lock();
        try {
            ServiceMap service = this.services.get("magic");
            if (service == null) {
                return null;
            }
            String serviceUrl = service.getServiceUrl("device");
            return serviceUrl;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        return null;
    }

    /**
     * A null or non-numeric input keeps t at 3. For example, "wifi" fails to parse and gives
     * NET_UNKNOW.
     */
    public void setNetType(String netType) {
        int t = 3;
        if (netType != null) {
            try {
                t = Integer.parseInt(netType);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        setNetType(t);
    }

    /**
     * Integer.parseInt throws NumberFormatException for null too, so a null or non-numeric input
     * keeps the default 1, which is DEVICE_PHONE.
     */
    public void setDeviceType(String sType) {
        int type = 1;
        try {
            type = Integer.parseInt(sType);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        setDeviceType(type);
    }

    /**
     * Every Status value has its own case, so the default branch is not reached by a non-null
     * status.
     */
    public int statusCode() {
        switch (this.status) {
            case STATUS_ONLINE:
                return 0;
            case STATUS_OFFLINE:
                return 1;
            case STATUS_BUSY:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Translates this device into the runtime API's MagicDevice. Connection types map as INTERNET
     * to CLOUD, P2P to INTRANET and USB to CABLE, and everything else gives NONE. Every service
     * outside the "magic" group is exported as an online DeviceInfoImpl.
     */
    public MagicDevice toMagicDevice() {
        MagicDevice magicDevice = new MagicDevice();
        magicDevice.setDeviceId(this.deviceId);
        MagicDevice.ConnectionType magicConnectType = MagicDevice.ConnectionType.NONE;
        switch (this.connectType) {
            case CONNECT_INTERNET:
                magicConnectType = MagicDevice.ConnectionType.CLOUD;
                break;
            case CONNECT_P2P:
                magicConnectType = MagicDevice.ConnectionType.INTRANET;
                break;
            case CONNECT_USB:
                magicConnectType = MagicDevice.ConnectionType.CABLE;
                break;
            case CONNECT_UNKNOWN:
                magicConnectType = MagicDevice.ConnectionType.NONE;
                break;
            default:
                break;
        }
        magicDevice.setConnection(magicConnectType);
        magicDevice.setDeviceModel(this.deviceModel);
        magicDevice.setName(this.name);
        // STATUS_BUSY has no case and keeps the initial OFFLINE.
        MagicRuntime.OnlineState magicStatus = MagicRuntime.OnlineState.OFFLINE;
        switch (this.status) {
            case STATUS_ONLINE:
                magicStatus = MagicRuntime.OnlineState.ONLINE;
                break;
            case STATUS_OFFLINE:
                magicStatus = MagicRuntime.OnlineState.OFFLINE;
                break;
            default:
                break;
        }
        magicDevice.setState(magicStatus);
        // DEVICE_WEB has no case and keeps the initial UNKNOWN.
        MagicDevice.DeviceType magicDeviceType = MagicDevice.DeviceType.UNKNOWN;
        switch (this.deviceType) {
            case DEVICE_PC:
                magicDeviceType = MagicDevice.DeviceType.PC;
                break;
            case DEVICE_PHONE:
                magicDeviceType = MagicDevice.DeviceType.PHONE;
                break;
            case DEVICE_PAD:
                magicDeviceType = MagicDevice.DeviceType.PAD;
                break;
            case DEVICE_TV:
                magicDeviceType = MagicDevice.DeviceType.TV;
                break;
            default:
                break;
        }
        magicDevice.setType(magicDeviceType);
        // lenovoId becomes the group id and version becomes the owner id.
        magicDevice.setGroupId(this.lenovoId);
        magicDevice.setOwnerId(this.version);
        List<Service> serviceList = getServices();
        DeviceInfo[] magicServices = new DeviceInfo[serviceList.size()];
        // index advances only for exported services. For example, four services of which one is in
        // "magic" fill slots 0 to 2 and leave slot 3 null.
        int index = 0;
        // The internal "magic" service is not exported; its slot stays empty at the end of the array.
        for (Service service : serviceList) {
            if (!"magic".equals(service.getAppId())) {
                DeviceInfoImpl magicService = new DeviceInfoImpl();
                magicService.setId(service.getType());
                magicService.setAddress(service.getUrl());
                magicService.setName(service.getAppId());
                magicServices[index] = magicService;
                magicService.setState(MagicRuntime.OnlineState.ONLINE);
                index++;
            }
        }
        magicDevice.setInfos(magicServices);
        // When labels is null, setTags is never called.
        if (this.labels != null) {
            String[] labelArray = new String[this.labels.size()];
            for (int i = 0; i < this.labels.size(); i++) {
                labelArray[i] = this.labels.get(i);
            }
            magicDevice.setTags(labelArray);
            return magicDevice;
        }
        return magicDevice;
    }

    /**
     * connectType becomes CONNECT_INTERNET only when the local device's lenovoId equals this one.
     * In every other case, including when the local device or its id is missing, it becomes
     * CONNECT_UNKNOWN.
     */
    public void checkLenovoId() {
        Device self = DeviceCache.getInstance().getLocalDevice().getDevice();
        if (self == null || self.lenovoId == null) {
            this.connectType = ConnectType.CONNECT_UNKNOWN;
            Log.i("LeXmppBridge", "device checkLenovoID self == null || self.lenovoId == null connectType = " + ConnectType.CONNECT_UNKNOWN);
            return;
        }
        if (self.lenovoId.equals(this.lenovoId)) {
            this.connectType = ConnectType.CONNECT_INTERNET;
            Log.i("LeXmppBridge", "device checkLenovoID self.lenovoId.equals(lenovoId) connectType = " + ConnectType.CONNECT_INTERNET);
            return;
        }
        this.connectType = ConnectType.CONNECT_UNKNOWN;
        Log.i("LeXmppBridge", "device checkLenovoID self.lenovoId.equals(lenovoId) connectType = " + ConnectType.CONNECT_UNKNOWN);
    }

    /**
     * parseInt throws for null or non-numeric text, so the default 9 applies and gives
     * CONNECT_UNKNOWN.
     */
    public void setConnectType(String sType) {
        int type = ConnectType.CONNECT_UNKNOWN.number;
        try {
            type = Integer.parseInt(sType);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        setConnectType(type);
    }

    /**
     * Compares name, connectType, deviceId, deviceModel, deviceType, lenovoId, labels (order
     * matters), netType, services and status. version is not part of equality.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Device other = (Device) obj;
        if (this.name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!this.name.equals(other.name)) {
            return false;
        }
        if (this.connectType != other.connectType) {
            return false;
        }
        if (this.deviceId == null) {
            if (other.deviceId != null) {
                return false;
            }
        } else if (!this.deviceId.equals(other.deviceId)) {
            return false;
        }
        if (this.deviceModel == null) {
            if (other.deviceModel != null) {
                return false;
            }
        } else if (!this.deviceModel.equals(other.deviceModel)) {
            return false;
        }
        if (this.deviceType != other.deviceType) {
            return false;
        }
        if (this.lenovoId == null) {
            if (other.lenovoId != null) {
                return false;
            }
        } else if (!this.lenovoId.equals(other.lenovoId)) {
            return false;
        }
        if (this.labels == null) {
            if (other.labels != null) {
                return false;
            }
        } else if (!this.labels.equals(other.labels)) {
            return false;
        }
        if (this.netType != other.netType) {
            return false;
        }
        // The service maps are compared under the shared lock, so a concurrent addService or
        // removeService on either device cannot interleave.
        lock.lock();
        try {
            if (this.services == null && other.services != null) {
                return false;
            }
            if (!this.services.equals(other.services)) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        return this.status == other.status;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Returns the first service of the named group. If that group is absent, it uses the first
     * group other than "magic" in HashMap order, which is unspecified when several exist. If the
     * named group exists but is empty, it returns null without falling back.
     */
    public Service findService(String appId) {
        lock.lock();
        ServiceMap service = null;
        List<Service> list = null;
        try {
            service = this.services.get(appId);
            if (service == null) {
                // Fall back to the first service group other than the internal "magic" one.
                for (Map.Entry<String, ServiceMap> serice : this.services.entrySet()) {
                    if (!serice.getKey().equals("magic")) {
                        service = serice.getValue();
                        break;
                    }
                }
            }
            if (service != null) {
                list = service.getServices();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        if (list == null || list.isEmpty()) {
            return null;
        }
        // get(0) runs on the copy taken while the lock was held.
        return list.get(0);
    }

    /**
     * Flattens all groups into a new list under the lock, so callers can iterate the result after
     * the lock is released.
     */
    public List<Service> getServices() {
        List<Service> serviceList = new ArrayList();
        lock.lock();
        try {
            for (Map.Entry<String, ServiceMap> entry : this.services.entrySet()) {
                serviceList.addAll(entry.getValue().getServices());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        return serviceList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public String getServiceUrl(String appId, String type) {
        lock.lock();
        try {
            ServiceMap service = this.services.get(appId);
            if (service == null) {
                return null;
            }
            String findKeyByUrl = service.findKeyByUrl(type);
            return findKeyByUrl;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        return null;
    }

    /**
     * Collects the services of device that this one lacks or holds under another URL. Groups found
     * only in this device add nothing. For example, this {app:{t:u1}} against device {app:{t:u2},
     * g:{s:u3}} gives t:u2 and s:u3.
     */
    public List<Service> diffServices(Device device) {
        List<Service> result = new ArrayList();
        lock.lock();
        try {
            for (Map.Entry<String, ServiceMap> entry : device.services.entrySet()) {
                ServiceMap service = this.services.get(entry.getKey());
                if (service != null) {
                    result.addAll(service.getRemovedServices(entry.getValue()));
                } else {
                    result.addAll(entry.getValue().getServices());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        return result;
    }

    /**
     * The mirror of diffServices: the services of this device that device lacks or holds under
     * another URL. With the same example as above, the result is t:u1.
     */
    public List<Service> mergeServices(Device device) {
        List<Service> result = new ArrayList();
        lock.lock();
        try {
            Map<String, ServiceMap> others = device.services;
            for (Map.Entry<String, ServiceMap> entry : this.services.entrySet()) {
                ServiceMap otherService = others.get(entry.getKey());
                if (otherService != null) {
                    result.addAll(entry.getValue().getNewServices(otherService));
                } else {
                    result.addAll(entry.getValue().getServices());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        return result;
    }

    /**
     * The group is created on first use, and an existing app id and type pair has its URL
     * replaced.
     */
    public void addService(Service service) {
        lock.lock();
        try {
            ServiceMap serviceMap = this.services.get(service.getAppId());
            if (serviceMap == null) {
                serviceMap = new ServiceMap(service.getAppId());
                this.services.put(service.getAppId(), serviceMap);
            }
            serviceMap.addService(service.getType(), service.getUrl());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removing the last type leaves an empty group in the map. That group still takes part in
     * equals, and findService for its app id then returns null.
     */
    public void removeService(Service service) {
        lock.lock();
        try {
            ServiceMap serviceMap = this.services.get(service.getAppId());
            if (serviceMap != null) {
                serviceMap.removeService(service.getType(), service.getUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Everything other than "ONLINE" in any case, null and "BUSY" included, gives STATUS_OFFLINE.
     */
    public void setStatus(String sStatus) {
        this.status = Status.STATUS_OFFLINE;
        if (sStatus != null && sStatus.equalsIgnoreCase("ONLINE")) {
            this.status = Status.STATUS_ONLINE;
        }
    }

    /**
     * Hashes this host's local IP, the device fields and every service triple with SHA, then
     * Base64-encodes the result. Service order follows HashMap iteration, so the digest depends on
     * that order as well as on the values. The result is null if hashing throws.
     */
    public String computeDigest() {
        int i;
        List<Service> serviceslist = getServices();
        String stringStatus = null;
        switch (this.status) {
            case STATUS_ONLINE:
                stringStatus = "ONLINE";
                break;
            case STATUS_OFFLINE:
                stringStatus = "OFFLINE";
                break;
            case STATUS_BUSY:
                stringStatus = "BUSY";
                break;
        }
        // append(Object) writes the enum name, such as "DEVICE_PHONE", not the type code. Null
        // fields appear as the text "null".
        String deviceInfo = new StringBuilder(String.valueOf(LocalDeviceManager.getInstance().getLocalIp())).append(this.deviceModel).append(this.deviceType).append(this.version).append(this.name).append(this.deviceId).append(stringStatus).toString();
        for (i = 0; i < serviceslist.size(); i++) {
            Service service = serviceslist.get(i);
            deviceInfo = new StringBuilder(String.valueOf(deviceInfo)).append(new StringBuilder(String.valueOf(service.getAppId())).append(service.getType()).append(service.getUrl()).toString()).toString();
        }
        String base64Digest = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA");
            messageDigest.update(deviceInfo.getBytes());
            base64Digest = new String(Base64.encodeBase64(messageDigest.digest()));
        } catch (Exception e) {
        }
        return base64Digest;
    }

    /**
     * Mixes the same fields as equals, with services read under the lock, so devices that are
     * equal also hash equal.
     */
    public int hashCode() {
        int hashCode = this.name == null ? 0 : this.name.hashCode();
        hashCode = ((((hashCode + 31) * 31) + (this.connectType == null ? 0 : this.connectType.hashCode())) * 31) + (this.deviceId == null ? 0 : this.deviceId.hashCode());
        hashCode = (((hashCode * 31) + (this.deviceModel == null ? 0 : this.deviceModel.hashCode())) * 31) + (this.deviceType == null ? 0 : this.deviceType.hashCode());
        hashCode = (((hashCode * 31) + (this.lenovoId == null ? 0 : this.lenovoId.hashCode())) * 31) + (this.labels == null ? 0 : this.labels.hashCode());
        hashCode = (hashCode * 31) + (this.netType == null ? 0 : this.netType.hashCode());
        lock.lock();
        try {
            int servicesHash = this.services == null ? 0 : this.services.hashCode();
            hashCode = (hashCode * 31) + servicesHash;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        return (hashCode * 31) + (this.status == null ? 0 : this.status.hashCode());
    }

    /**
     * Writes one device element with an attribute for each non-null field, then a service element
     * for each service inside services. devicetype is written as the enum's ordinal.
     */
    public String toXml() {
        StringBuilder xml = new StringBuilder();
        xml.append("<device xmlns=\"http://vendor.example/protocol/devices\" ");
        if (this.deviceModel != null) {
            xml.append("devicemodel=").append("\"").append(xmlEscape(this.deviceModel)).append("\"");
        }
        if (this.deviceType != null) {
            xml.append(" devicetype=").append("\"").append(this.deviceType.ordinal()).append("\"");
        }
        if (this.version != null) {
            xml.append(" version=").append("\"").append(xmlEscape(this.version)).append("\"");
        }
        if (this.name != null) {
            xml.append(" name=").append("\"").append(xmlEscape(this.name)).append("\"");
        }
        xml.append(">");
        List<Service> list = getServices();
        xml.append("<services>");
        for (Service service : list) {
            String url = service.getUrl();
            // A service with a null URL is written as "type:appId", for example "print:app1". If
            // type or appId is empty it is skipped.
            if (service.getUrl() == null) {
                if (TextUtils.isEmpty(service.getType()) || TextUtils.isEmpty(service.getAppId())) {
                    continue;
                }
                // Services without a URL are addressed as "type:appId".
                url = new StringBuilder(String.valueOf(service.getType())).append(":").append(service.getAppId()).toString();
            }
            xml.append("<service appid=\"").append(xmlEscape(service.getAppId())).append("\" type=\"").append(xmlEscape(service.getType())).append("\" ").append("url=\"").append(xmlEscape(url)).append("\" />");
        }
        return xml.append("</services>").append("</device>").toString();
    }

    /**
     * Builds the discovery payload: one feature element for each service, then a jabber:x:data
     * result form with the local IP and the non-null device fields. The status switch runs first,
     * so a null status throws before anything is built.
     */
    public String toDiscoveryXml() {
        StringBuilder xml = new StringBuilder();
        String ip = LocalDeviceManager.getInstance().getLocalIp();
        String stringStatus = null;
        switch (this.status) {
            case STATUS_ONLINE:
                stringStatus = "ONLINE";
                break;
            case STATUS_OFFLINE:
                stringStatus = "OFFLINE";
                break;
            case STATUS_BUSY:
                stringStatus = "BUSY";
                break;
        }
        for (Service service : getServices()) {
            String url = service.getUrl();
            if (service.getUrl() == null) {
                if (TextUtils.isEmpty(service.getType()) || TextUtils.isEmpty(service.getAppId())) {
                    continue;
                }
                url = new StringBuilder(String.valueOf(service.getType())).append(":").append(service.getAppId()).toString();
            }
            // Values go into single-quoted attributes, and xmlEscape escapes the quote characters
            // along with <, > and &.
            xml.append("<feature var='").append(xmlEscape(url)).append("' ").append("appid='").append(xmlEscape(service.getAppId())).append("' ").append("servicetype='").append(xmlEscape(service.getType())).append("' /> ");
        }
        xml.append("<x xmlns='jabber:x:data' type='result'>");
        xml.append("<field var='ip'> ").append("<value>").append(xmlEscape(ip)).append("</value> ").append("</field> ");
        if (this.deviceModel != null) {
            xml.append("<field var='devicemodel'> ").append("<value>").append(xmlEscape(this.deviceModel)).append("</value> ").append("</field> ");
        }
        if (this.deviceType != null) {
            xml.append("<field var='devicetype'> ").append("<value>").append(this.deviceType.ordinal()).append("</value> ").append("</field> ");
        }
        if (this.version != null) {
            xml.append("<field var='version'> ").append("<value>").append(xmlEscape(this.version)).append("</value> ").append("</field> ");
        }
        if (this.name != null) {
            xml.append("<field var='alias'> ").append("<value>").append(xmlEscape(this.name)).append("</value> ").append("</field> ");
        }
        if (this.deviceId != null) {
            xml.append("<field var='deviceid'> ").append("<value>").append(xmlEscape(this.deviceId)).append("</value> ").append("</field> ");
        }
        if (stringStatus != null) {
            xml.append("<field var='status'> ").append("<value>").append(stringStatus).append("</value> ").append("</field> ").append("</x> ");
        }
        return xml.toString();
    }

    private static String xmlEscape(String value) {
        // TextUtils.htmlEncode escapes <, >, &, ' and ". A null value stays null, and
        // StringBuilder then appends it as "null".
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    public String toString() {
        lock.lock();
        try {
            // If deviceType is null, toString() on it throws inside the try, and the method
            // returns null after printing the trace.
            String str = "deviceId:" + this.deviceId + ",alias:" + this.name + ",netType:" + this.netType + ",status:" + this.status + ",deviceType:" + this.deviceType.toString() + ",deviceModel:" + this.deviceModel + ",lenovoId:" + this.lenovoId + ",connecttype:" + this.connectType + ",serviceUrls:" + this.services.values().toString();
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * The write order must match the Device(Parcel) constructor field for field. getServices takes
     * its own lock, so the count and the triples come from one snapshot. labels must not be null,
     * and status, deviceType and connectType must be set for the codes at the end.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeString(this.version);
        dest.writeString(this.name);
        dest.writeString(this.lenovoId);
        dest.writeInt(netTypeCode());
        List<Service> list = getServices();
        dest.writeInt(list.size());
        for (Service service : list) {
            String appid = service.getAppId();
            String type = service.getType();
            String url = service.getUrl();
            dest.writeString(appid);
            dest.writeString(type);
            dest.writeString(url);
        }
        int size = this.labels.size();
        dest.writeInt(size);
        for (int i = 0; i < size; i++) {
            dest.writeString(this.labels.get(i));
        }
        dest.writeInt(statusCode());
        dest.writeInt(deviceTypeCode());
        dest.writeInt(connectTypeCode());
    }
}
