package com.lenovo.ms.deviceserver.devicediscovery.method.cloud;

import java.security.KeyStore;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Trust manager for the HTTPS form of the cloud helpers: the platform's trust store under the given
 * algorithm, or the default algorithm when it is empty.
 */
public class TrustManagers {

	public static TrustManager getTrustManager(String algorithm, boolean clientAuth) throws Exception {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(algorithm == null || algorithm.length() == 0
				? TrustManagerFactory.getDefaultAlgorithm() : algorithm);
		factory.init((KeyStore) null);
		return factory.getTrustManagers()[0];
	}
}
