package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class AcceptAllHostnameVerifier
  implements HostnameVerifier
{
  final HttpFetcher client;

  AcceptAllHostnameVerifier(HttpFetcher paramHttpFetcher)
  {
    this.client = paramHttpFetcher;
  }

  @Override
  public boolean verify(String paramString, SSLSession paramSSLSession)
  {
    return HttpsURLConnection.getDefaultHostnameVerifier().verify(paramString, paramSSLSession);
  }
}
