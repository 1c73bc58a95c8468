package com.lenovo.ms.webserver.utility;

import java.net.URLConnection;

public final class MimeUtils
{

	public static final class MimeInfo
	{
		public String mimeType;
	}

	/**
	 * The MIME type follows the file name's extension; it is null when the extension is unknown.
	 */
	public static MimeInfo getMimeInfo(String path)
	{
		MimeInfo info = new MimeInfo();
		if (path != null)
			info.mimeType = URLConnection.guessContentTypeFromName(path.toLowerCase());
		return info;
	}
}
