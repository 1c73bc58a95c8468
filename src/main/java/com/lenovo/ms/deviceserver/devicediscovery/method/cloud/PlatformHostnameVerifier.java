/*
 * Checks a host name against an SSL session. It rejects a null host or session and otherwise
 * defers to the default verifier of HttpsURLConnection.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.cloud;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * PlatformHostnameVerifier class to check ssl hosts with the platform's default verifier.
 * 
 */
class PlatformHostnameVerifier implements HostnameVerifier {
	final HttpHelper owner;
	
	PlatformHostnameVerifier(HttpHelper owner) {
		this.owner = owner;
	}

	@Override
	public boolean verify(String host, SSLSession sslSession) {
		// Null inputs fail here instead of reaching the platform verifier.
		if (host == null || sslSession == null) {
			return false;
		}
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSession);
	}
}
