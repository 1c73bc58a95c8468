/*
 * Serializes an ErrorEntity holding the given result code and error text with Gson, and prints it
 * as one line to the caller's writer, which stays open.
 */
package com.lenovo.ms.webserver.base;

import com.google.gson.Gson;
import com.lenovo.ms.webserver.utility.ErrorEntity;

import java.io.PrintWriter;

public class JsonResponse {
    public final static void writeError(int result,String error,PrintWriter writer) {
        ErrorEntity entity = new ErrorEntity();
        entity.result = result;
        entity.error = error;
        Gson gson  = new Gson();
        writer.println(gson.toJson(entity));
    }
}
