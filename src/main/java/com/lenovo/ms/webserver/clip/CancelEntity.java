/*
 * Gson-serialized reply of the clipboard cancel command, holding its result code.
 */
package com.lenovo.ms.webserver.clip;

public class CancelEntity {
    public int result;
}
