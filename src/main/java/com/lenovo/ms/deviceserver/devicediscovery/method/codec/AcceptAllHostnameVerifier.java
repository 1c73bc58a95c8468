/*
 * Checks TLS host names by passing each hostname and session to the platform's default
 * HttpsURLConnection verifier and returning its verdict unchanged.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class AcceptAllHostnameVerifier
  implements HostnameVerifier
{
  final HttpFetcher client;

  AcceptAllHostnameVerifier(HttpFetcher client)
  {
    this.client = client;
  }

  @Override
  public boolean verify(String hostname, SSLSession session)
  {
    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
  }
}
