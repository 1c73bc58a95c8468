/*
 * Walks an XML error response with a pull parser and copies the text of the Code, TimeStamp and
 * Detail elements, wherever they occur, into the given HttpResult. Returns false on a parser or
 * I/O error, and keeps any fields already set.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.cloud;

import java.io.IOException;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlResponseParser {
	public static boolean parse(Reader reader, HttpResult result) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			
			parser.setInput(reader);
			
			int type = parser.getEventType();
			
			while(type != XmlPullParser.END_DOCUMENT) {
				switch(type) {
				case XmlPullParser.START_DOCUMENT:
					break;
					
				case XmlPullParser.START_TAG:
					// Tag names are trimmed and then matched case-sensitively.
					String tag = parser.getName().trim();
					
					if ("Error".equals(tag)) {
						// container tag, nothing to read
					}
					else if ("Code".equals(tag)) {
						// expected form: <http code>-<error code>
						String code = parser.nextText();
						// A code such as "400-4001" splits into ["400", "4001"], giving errorCode
						// 4001. Any other shape leaves 0, and a non-numeric second part throws
						// NumberFormatException out of this method.
						String[] pc = code.split("-");
						result.errorCode = 0;
						if (pc.length == 2) {
							result.errorCode = Integer.parseInt(pc[1]);
						}
						
					}
					else if ("TimeStamp".equals(tag)) {
						// nextText leaves the parser on the end tag, so the next() below moves
						// past it.
						result.timeStamp = parser.nextText();
					}
					else if ("Detail".equals(tag)) {
						result.detail =  parser.nextText();
					}
					break;
					
				case XmlPullParser.TEXT:
					break;
				}
				
				type = parser.next();
			}
			
		} catch (XmlPullParserException ex) {
			ex.printStackTrace();
			return false;
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
		
		return true;
	}

}
