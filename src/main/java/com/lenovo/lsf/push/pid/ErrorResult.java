package com.lenovo.lsf.push.pid;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The error answer of the account server: an XML document with a Code and a Message element.
 */
public class ErrorResult {

    private static final String KEY_CODE = "Code";

    private static final String KEY_MESSAGE = "Message";

    private String code = null;

    private String message = null;

    private ErrorResult() {
    }

    public static ErrorResult parse(String xmlValue) {
        ErrorResult result = new ErrorResult();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser pullParser = factory.newPullParser();
            pullParser.setInput(new StringReader(xmlValue));
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (pullParser.getName().equalsIgnoreCase(KEY_CODE)) {
                        result.code = pullParser.nextText();
                    } else if (pullParser.getName().equalsIgnoreCase(KEY_MESSAGE)) {
                        result.message = pullParser.nextText();
                    }
                }
                eventType = pullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
