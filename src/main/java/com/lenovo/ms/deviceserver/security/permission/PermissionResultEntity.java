/*
 * Holds one outcome as a string, int code, boolean or token list.
 */
package com.lenovo.ms.deviceserver.security.permission;

import com.lenovo.ms.deviceserver.security.permission.model.Token;

import java.util.List;

public class PermissionResultEntity {
    public String stringResult;

    public int result;
    
    public boolean booleanResult;

    public List<Token> listResult;
}
