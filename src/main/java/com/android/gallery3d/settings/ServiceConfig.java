/*
 * A minimal DeviceInfo that carries only a name and an id: setName and setId store them, their
 * getters return them and toString prints both. The address and state setters discard their input,
 * the address, state and version getters return null, and isLocal reports false.
 */
package com.android.gallery3d.settings;

import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicRuntime;

public class ServiceConfig implements DeviceInfo {

    private String appId = null;
    private String serviceType = null;

    @Override
    public String getName() {
        return appId;
    }

    @Override
    public void setName(String name) {
        appId = name;
    }

    @Override
    public void setId(String id) {
        serviceType = id;
    }

    @Override
    public String getId() {
        return serviceType;
    }

    @Override
    public void setAddress(String address) {
       
    }

    @Override
    public String getAddress() {
        return null;
    }

    @Override
    public void setState(MagicRuntime.OnlineState onlineStatus) {
        
    }

    @Override
    public MagicRuntime.OnlineState getState() {
        return null;
    }

    @Override
    public String getVersion() {
        return null;
    }

    @Override
    public String toString() {
        // Example: name "magicshare" and id "content" give
        // [ApplicationId:magicshare,ServiceType:content].
        return "[ApplicationId:" + appId + ",ServiceType:" + serviceType + "]";
    }

    @Override
    public boolean isLocal() {
        return false;
    }

}
