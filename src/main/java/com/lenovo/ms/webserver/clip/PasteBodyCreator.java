/*
 * Gson instance creator that hands back a fresh, empty PasteBodyEntity each time the paste servlet
 * parses a request body.
 */
package com.lenovo.ms.webserver.clip;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public class PasteBodyCreator implements InstanceCreator<PasteBodyEntity> {

    @Override
    public PasteBodyEntity createInstance(Type type) {
        return new PasteBodyEntity();
    }

}
