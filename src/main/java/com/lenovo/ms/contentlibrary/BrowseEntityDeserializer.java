/*
 * Gives Gson a BrowseEntity built by its no-argument constructor whenever Gson needs a new
 * instance.
 */
package com.lenovo.ms.contentlibrary;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public class BrowseEntityDeserializer implements InstanceCreator<BrowseEntity> {
    @Override
    public BrowseEntity createInstance(Type type){
        return new BrowseEntity();
    }
}
