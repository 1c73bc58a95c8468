/*
 * Writes an upload body for UploadTask. For content, it copies raw file bytes starting at
 * message.offset until message.size bytes are counted. For a thumbnail, it writes the decoded
 * bitmap as JPEG.
 */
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
	
	/**
	 * Its running flag is checked between chunks, so terminateUpload stops the copy after the
	 * current buffer.
	 */
	final UploadTask uploadTask;

	FileContentProducer(UploadTask uploadTask, boolean isContent, Message message, File file, boolean isThumbnail, Bitmap bitmap) {
		this.uploadTask = uploadTask;
		this.isContent = isContent;
		this.message = message;
		this.file = file;
		this.isThumbnail = isThumbnail;
		this.bitmap = bitmap;
	}

	public void writeTo(OutputStream outstream) throws IOException {
		if(isContent) {
			Log.i("CloudAccessAgent", "isContent = true, offset="+message.offset);
			FileInputStream fileInputStream = new FileInputStream(file);	
			try {
			byte[] buffer = new byte[65536];
			
			if (message.offset > 0) {
				fileInputStream.skip(message.offset);
			}
			if (fileInputStream == null || buffer == null
					|| outstream == null) {
				return;
			}
			long read = 0;
			Log.i("CloudAccessAgent", "before while,read="+read);
			Log.i("CloudAccessAgent", "before while,msg.size=" + message.size);
			// Example: with size 100000 and a 65536 buffer, the first chunk is sent whole. On the
			// second read, read becomes 131072, so n is cut by 31072 to 34464, and exactly 100000
			// bytes go out.
			while(read < message.size && uploadTask.running) {
				int n = fileInputStream.read(buffer);
				Log.i("CloudAccessAgent", "read read size = " + n);
				if(n > 0) {				
					read += n;	
					if (read > message.size) {
						n -= (read - message.size);
					}
					outstream.write(buffer, 0, n);	
					outstream.flush();
					Log.i("CloudAccessAgent", "read size = "+read);
				} else {
					break;
				}
			}
			
			outstream.close();
			} finally {
				fileInputStream.close();
			}
		} else if(isThumbnail && bitmap != null && outstream != null) {
			// Uses the same JPEG quality 80 that UploadTask used to measure fileSize, so the
			// declared length comes from the same encoding. The bitmap is recycled afterwards, so
			// this producer can write it only once.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outstream);
			bitmap.recycle();
			outstream.close();
		}
	}
}
