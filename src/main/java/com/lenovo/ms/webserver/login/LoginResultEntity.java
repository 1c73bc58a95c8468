/*
 * Carries a login outcome as three public mutable fields: an int result, a token string and a
 * challenge string.
 */
package com.lenovo.ms.webserver.login;

public class LoginResultEntity {
    
    //the ret code
    public int result;
    
    public String token;
    
    public String challenge;

}
