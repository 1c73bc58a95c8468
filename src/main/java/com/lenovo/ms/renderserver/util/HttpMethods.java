/*
 * Names two HTTP request methods, GET and POST, as an enum.
 */
package com.lenovo.ms.renderserver.util;

public class HttpMethods {

    public static enum Method {
        GET, POST
    }

}
