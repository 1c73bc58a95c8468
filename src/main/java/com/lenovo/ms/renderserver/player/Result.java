/*
 * Pairs a numeric result code, -1 by default, with an optional JSON body; the one-argument
 * constructor leaves the body null, and nothing here assigns items.
 */
package com.lenovo.ms.renderserver.player;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class Result {
    private int code = -1;

    private JsonObject body;

    private JsonArray items;

    public Result(int code) {
        this.code = code;
    }

    public Result(int code, JsonObject body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public JsonObject getBody() {
        return body;
    }

    public JsonArray getItems() {
        return items;
    }
}
