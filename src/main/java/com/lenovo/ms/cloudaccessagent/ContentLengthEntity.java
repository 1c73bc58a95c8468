/*
 * Makes an HTTP entity from a ContentProducer that reports the length passed in, so UploadTask can
 * declare the body size before any byte is written.
 */
package com.lenovo.ms.cloudaccessagent;

import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;

public class ContentLengthEntity extends EntityTemplate {
	private long length = -1;
	public ContentLengthEntity(ContentProducer contentproducer, long addLength) {
		super(contentproducer);
		length = addLength;
	}
	
	@Override
	public long getContentLength() {
		return length;
	}
}
