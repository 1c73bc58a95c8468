package com.lenovo.lsf.lds;

/**
 * The server-address lookup of the account package under the name the push client and the
 * other parts of the app use: one implementation, one cache ("ldsCache").
 */
public class PsServerInfo extends com.lenovo.lsf.account.PsServerInfo {
}
