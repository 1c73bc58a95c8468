/*
 * Gson target for a verify reply; verifyTokenWithPeer treats result 0 as success.
 */
package com.lenovo.ms.deviceserver.security.permission;

public class AuthResultEntity {
    public int result;

    public String error;

    public String token;
    
    public String challenge;
}
