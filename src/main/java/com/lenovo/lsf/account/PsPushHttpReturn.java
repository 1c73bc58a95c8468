package com.lenovo.lsf.account;

import java.io.InputStream;
import java.io.Reader;

/**
 * Result of one PsPushHttpRequest call: the HTTP status (or -1/-2 for a failed https call), the
 * body as text and as a reader, or the body as a stream for binary replies.
 */
class PsPushHttpReturn {
	int code;
	String body;
	Reader reader;
	InputStream stream;
}
