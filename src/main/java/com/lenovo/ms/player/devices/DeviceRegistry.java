/*
 * Keeps a process-wide registry of devices, with one concurrent map per device type (phone, pad,
 * PC, TV) keyed by device id, and per-type lists of ids last reported ONLINE. register and
 * updateDevice file a device under its type and keep the matching online list in step with its
 * state. getDevice and getAllDevices read the maps, and updateItem changes DeviceInfo states
 * inside a stored device. The mutating methods and getDevice lock the single instance returned by
 * getInstance, which also guards the plain ArrayList online lists.
 */
package com.lenovo.ms.player.devices;

import android.text.TextUtils;

import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicRuntime.OnlineState;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicDevice.DeviceType;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class DeviceRegistry {
    /**
     * Read and written without synchronization; only setCurrentDevice changes it, and clear leaves
     * it as it is.
     */
    private MagicDevice currentDevice = null;
    private static DeviceRegistry instance = null;

    /**
     * Each list holds an id at most once, because every add is preceded by a contains check;
     * ArrayList is not thread-safe, so these lists are touched only inside synchronized methods.
     */
    private List<String> onlinePhones = null;
    private List<String> onlinePads = null;
    private List<String> onlinePcs = null;
    private List<String> onlineTvs = null;

    /**
     * An id can sit in more than one map if a device is stored under different types, since
     * storing never removes it from the others; ConcurrentHashMap rejects null keys and values.
     */
    private ConcurrentMap<String, MagicDevice> phones = null;
    private ConcurrentMap<String, MagicDevice> pads = null;
    private ConcurrentMap<String, MagicDevice> pcs = null;
    private ConcurrentMap<String, MagicDevice> tvs = null;

    private DeviceRegistry() {
        onlinePhones = new ArrayList<String>(5);
        onlinePads = new ArrayList<String>(5);
        onlinePcs = new ArrayList<String>(5);
        onlineTvs = new ArrayList<String>(5);

        phones = new ConcurrentHashMap<String, MagicDevice>(5);
        pads = new ConcurrentHashMap<String, MagicDevice>(5);
        pcs = new ConcurrentHashMap<String, MagicDevice>(5);
        tvs = new ConcurrentHashMap<String, MagicDevice>(5);
    }

    /**
     * 获取实例
     *
     * @return 返回DeviceRegistry的实例
     */
    public static synchronized DeviceRegistry getInstance() {
        if (instance == null) {
            instance = new DeviceRegistry();
        }

        return instance;
    }

    public void setCurrentDevice(MagicDevice device) {
        this.currentDevice = device;
    }

    public MagicDevice getCurrentDevice() {
        return this.currentDevice;
    }

    /**
     * Not synchronized, so it relies on ConcurrentHashMap's weakly consistent iteration and may
     * miss or include devices changed during the copy; the sizes only presize the list, which
     * still grows if needed. Devices come out as TVs, then PCs, pads and phones.
     */
    public List<MagicDevice> getAllDevices() {
        List<MagicDevice> list = null;
        int phoneCount = this.phones.size();
        int padCount = this.pads.size();
        int pcCount = this.pcs.size();
        int tvCount = this.tvs.size();
        list = new ArrayList<MagicDevice>(phoneCount + padCount + pcCount
                + tvCount);

        for (MagicDevice dev : this.tvs.values()) {
            list.add(dev);
        }

        for (MagicDevice dev : this.pcs.values()) {
            list.add(dev);
        }

        for (MagicDevice dev : this.pads.values()) {
            list.add(dev);
        }

        for (MagicDevice dev : this.phones.values()) {
            list.add(dev);
        }

        return list;
    }

    /**
     * A null id returns null before any map is touched, since ConcurrentHashMap throws on null
     * keys. A known type checks only its own map. UNKNOWN, null or any other type searches phones,
     * pads, PCs, then TVs and returns the first match; for example, an id stored as both pad and
     * TV comes back as the pad.
     */
    public synchronized MagicDevice getDevice(String deviceId, DeviceType type) {
        MagicDevice res = null;
        if (deviceId == null) {
            res = null;
        } else if (DeviceType.PHONE.equals(type)) {
            res = this.phones.get(deviceId);
        } else if (DeviceType.PAD.equals(type)) {
            res = this.pads.get(deviceId);
        } else if (DeviceType.PC.equals(type)) {
            res = this.pcs.get(deviceId);
        } else if (DeviceType.TV.equals(type)) {
            res = this.tvs.get(deviceId);
        } else {
            if (this.phones.containsKey(deviceId)) {
                res = this.phones.get(deviceId);
            } else if (this.pads.containsKey(deviceId)) {
                res = this.pads.get(deviceId);
            } else if (this.pcs.containsKey(deviceId)) {
                res = this.pcs.get(deviceId);
            } else if (this.tvs.containsKey(deviceId)) {
                res = this.tvs.get(deviceId);
            }
        }

        return res;
    }

    /**
     * Stores the device under its type, replacing any entry with the same id, so the result
     * matches a plain put. ONLINE adds the id to that type's online list, OFFLINE removes it, and
     * any other state leaves the list alone. A null device or an unlisted type changes nothing; a
     * null id makes the map throw NullPointerException.
     */
    public synchronized void updateDevice(MagicDevice device) {
        if (device != null) {
            String deviceId = device.getDeviceId();
            DeviceType type = device.getType();
            OnlineState state = device.getState();

            if (DeviceType.PHONE.equals(type)) {
                if (this.phones.containsKey(deviceId)) {
                    this.phones.replace(deviceId, device);
                } else {
                    this.phones.put(deviceId, device);
                }

                if (OnlineState.ONLINE.equals(state)) {
                    if (!this.onlinePhones.contains(deviceId)) {
                        this.onlinePhones.add(deviceId);
                    }
                } else if (OnlineState.OFFLINE.equals(state)) {
                    if (this.onlinePhones.contains(deviceId)) {
                        // remove receives a String, so List.remove(Object) deletes by value, not
                        // by index.
                        this.onlinePhones.remove(deviceId);
                    }
                }
            } else if (DeviceType.PAD.equals(type)) {
                if (this.pads.containsKey(deviceId)) {
                    this.pads.replace(deviceId, device);
                } else {
                    this.pads.put(deviceId, device);
                }

                if (OnlineState.ONLINE.equals(state)) {
                    if (!this.onlinePads.contains(deviceId)) {
                        this.onlinePads.add(deviceId);
                    }
                } else if (OnlineState.OFFLINE.equals(state)) {
                    if (this.onlinePads.contains(deviceId)) {
                        this.onlinePads.remove(deviceId);
                    }
                }
            } else if (DeviceType.TV.equals(type)) {
                if (this.tvs.containsKey(deviceId)) {
                    this.tvs.replace(deviceId, device);
                } else {
                    this.tvs.put(deviceId, device);
                }

                if (OnlineState.ONLINE.equals(state)) {
                    if (!this.onlineTvs.contains(deviceId)) {
                        this.onlineTvs.add(deviceId);
                    }
                } else if (OnlineState.OFFLINE.equals(state)) {
                    if (this.onlineTvs.contains(deviceId)) {
                        this.onlineTvs.remove(deviceId);
                    }
                }
            } else if (DeviceType.PC.equals(type)) {
                if (this.pcs.containsKey(deviceId)) {
                    this.pcs.replace(deviceId, device);
                } else {
                    this.pcs.put(deviceId, device);
                }

                if (OnlineState.ONLINE.equals(state)) {
                    if (!this.onlinePcs.contains(deviceId)) {
                        this.onlinePcs.add(deviceId);
                    }
                } else if (OnlineState.OFFLINE.equals(state)) {
                    if (this.onlinePcs.contains(deviceId)) {
                        this.onlinePcs.remove(deviceId);
                    }
                }
            }
        }
    }

    /**
     * Unlike updateDevice, this only ever adds to an online list: registering an OFFLINE device
     * overwrites its map entry but keeps its id in the online list if an earlier ONLINE call put
     * it there.
     */
    public synchronized void register(MagicDevice device) {
        if (device != null) {
            String deviceId = device.getDeviceId();
            DeviceType type = device.getType();
            OnlineState state = device.getState();

            if (DeviceType.PHONE.equals(type)) {
                this.phones.put(deviceId, device);
                if (OnlineState.ONLINE.equals(state)) {
                    if (!this.onlinePhones.contains(deviceId)) {
                        this.onlinePhones.add(deviceId);
                    }
                }
            } else if (DeviceType.PAD.equals(type)) {
                this.pads.put(deviceId, device);
                if (OnlineState.ONLINE.equals(state)) {
                    if (!this.onlinePads.contains(deviceId)) {
                        this.onlinePads.add(deviceId);
                    }
                }
            } else if (DeviceType.TV.equals(type)) {
                this.tvs.put(deviceId, device);
                if (OnlineState.ONLINE.equals(state)) {
                    if (!this.onlineTvs.contains(deviceId)) {
                        this.onlineTvs.add(deviceId);
                    }
                }
            } else if (DeviceType.PC.equals(type)) {
                this.pcs.put(deviceId, device);
                if (OnlineState.ONLINE.equals(state)) {
                    if (!this.onlinePcs.contains(deviceId)) {
                        this.onlinePcs.add(deviceId);
                    }
                }
            }
        }
    }

    /**
     * Finds the device in any type map via UNKNOWN and copies info's state onto every matching
     * DeviceInfo entry, changing those objects in place; the nested getDevice call re-enters the
     * same lock. Empty ids, null info, an unknown device or null infos make it a no-op.
     */
    public synchronized void updateItem(String deviceId, DeviceInfo info) {
        if (!TextUtils.isEmpty(deviceId) && (info != null)) {
            String infoId = info.getId();
            if (!TextUtils.isEmpty(infoId)) {
                MagicDevice device = getDevice(deviceId, DeviceType.UNKNOWN);
                if (device != null) {
                    DeviceInfo[] infos = device.getInfos();
                    if (infos != null) {
                        for (DeviceInfo item : infos) {
                            if (item != null && infoId.equals(item.getId())) {
                                item.setState(info.getState());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Throws InvalidParameterException for an empty itemId or null dev. Otherwise it returns true
     * once any entry with that id is ONLINE, so an offline duplicate entry cannot hide an online
     * one. It reads only the given device, not the registry.
     */
    public boolean isOnline(MagicDevice dev, String itemId) {
        boolean res = false;
        if (TextUtils.isEmpty(itemId) || dev == null) {
            throw new InvalidParameterException();
        } else {
            DeviceInfo[] infos = dev.getInfos();
            if (infos != null) {
                for (DeviceInfo item : infos) {
                    if (item != null && itemId.equals(item.getId())) {
                        if (OnlineState.ONLINE.equals(item.getState())) {
                            res = true;
                            break;
                        }
                    }
                }
            }
        }

        return res;
    }

    /**
     * Empties all four online lists and all four maps.
     */
    public synchronized void clear() {
        this.onlinePhones.clear();
        this.onlinePads.clear();
        this.onlinePcs.clear();
        this.onlineTvs.clear();

        this.phones.clear();
        this.pads.clear();
        this.pcs.clear();
        this.tvs.clear();
    }
}
