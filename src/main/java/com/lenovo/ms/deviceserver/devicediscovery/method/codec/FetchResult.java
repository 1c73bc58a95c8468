/*
 * Holds one HTTP fetch's status, body and reader, plus parsed XML error fields.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

import java.io.Reader;

class FetchResult {
    public int statusCode = 0;
    public int kind;
    public String body = null;
    public Reader reader = null;
    public String timeStamp;
    public String detail;
}
