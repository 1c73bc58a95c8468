/*
 * Declares the Java side of native calls for login, file and folder transfer, deletion and
 * metadata sync. Their bodies live in the native library that the static block loads when the
 * class is initialized. The upload and download calls take a CupCallback that the native side
 * calls with progress. The URL upload and download calls return their outcome as a
 * FileTransferResult.
 */
package com.lenovo.cup;

public class CupService {
	private static final String libSoName = "cup";
	public native String cupLoginUser(String userName, int sourceId, String credential,String clientId, String clientSecret,
			String redirectUri, String deviceId, String getErrMsgLanguageFlag);
	public native void cupRegisterCallBack(String clientID,CupCallback cb);
	public native void cupInit(String cfgFile);
	public native FileTransferResult cupUploadFileUrl(String clientID,
			String localPath,
			int timeout_s,
			CupCallback cb);
	public native FileTransferResult cupDownloadFileUrl(
			String clientID,
			String bucketObject,
			String localPath,
			int timeout_s,
			CupCallback cb);

	public native void cupDeleteFileUrl(
			String clientID,
			String bucketObject
			);

	public native void cupMetaSyncAll(
			String clientID);

	

	public native void cupCreateDir(String clientID,
			String parentId, 
			int timeout_s
			);

	public native void cupDeleteDir(String clientID,
			String dirId, 
			int timeout_s
			);

	public native void cupDeleteFile(String clientID,
			String fileId
			);

	public native void cupDownloadFile(String clientID,
			String fileId,
			String localPath, 
			int timeout_s,
			CupCallback cb
			);

	public native void cupDownloadFilePublicLink(String clientID,
			String nid, 
			String localPath, 
			int timeout_s,
			CupCallback cb
			);

	public native void cupUploadFile(String clientID,
			String createName,
			String parentId,
			int modifiedTime,
			int duplicateFlag,
			CupCallback cb
			);

	static
	{
		// If the library cannot be found this throws UnsatisfiedLinkError and the class fails to
		// initialize, so no native method can run.
		System.loadLibrary(libSoName);
	}
}
