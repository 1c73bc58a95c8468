package com.lenovo.ms.cloudaccessagent;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.ContentProducer;

class FileContentProducer implements ContentProducer {
	private final boolean isContent;
	private final Message message;
	private final File file;
	private final boolean isThumbnail;
	private final Bitmap bitmap;
	
	final UploadTask uploadTask;

	FileContentProducer(UploadTask uploadTask, boolean isContent, Message message, File file, boolean isThumbnail, Bitmap bitmap) {
		this.uploadTask = uploadTask;
		this.isContent = isContent;
		this.message = message;
		this.file = file;
		this.isThumbnail = isThumbnail;
		this.bitmap = bitmap;
	}

	public void writeTo(OutputStream paramOutputStream) throws IOException {
		if(isContent) {
			Log.i("CloudAccessAgent", "isContent = true, offset="+message.offset);
			FileInputStream fileInputStream = new FileInputStream(file);	
			try {
			byte[] arrayOfByte = new byte[65536];
			
			if (message.offset > 0) {
				fileInputStream.skip(message.offset);
			}
			if (fileInputStream == null || arrayOfByte == null
					|| paramOutputStream == null) {
				return;
			}
			long read = 0;
			Log.i("CloudAccessAgent", "before while,read="+read);
			Log.i("CloudAccessAgent", "before while,msg.size=" + message.size);
			while(read < message.size && uploadTask.running) {
				int n = fileInputStream.read(arrayOfByte);
				Log.i("CloudAccessAgent", "read read size = " + n);
				if(n > 0) {				
					read += n;	
					if (read > message.size) {
						n -= (read - message.size);
					}
					paramOutputStream.write(arrayOfByte, 0, n);	
					paramOutputStream.flush();
					Log.i("CloudAccessAgent", "read size = "+read);
				} else {
					break;
				}
			}
			
			paramOutputStream.close();
			} finally {
				fileInputStream.close();
			}
		} else if(isThumbnail && bitmap != null && paramOutputStream != null) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, paramOutputStream);
			bitmap.recycle();
			paramOutputStream.close();
		}
	}
}
