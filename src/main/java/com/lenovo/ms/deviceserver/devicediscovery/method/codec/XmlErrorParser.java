/*
 * Walks an XML error body with a pull parser and copies the Code, TimeStamp and Detail elements
 * into a FetchResult, returning false when the XML is malformed or unreadable.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

import java.io.IOException;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlErrorParser {

    public static boolean parse(Reader reader, FetchResult result) {

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

            // get a new XmlPullParser object from Factory
            XmlPullParser xmlParser = factory.newPullParser();
            xmlParser.setInput(reader);

            int eventType = xmlParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String name = xmlParser.getName().trim();
                    // The error code has the form "<prefix>-<number>"
                    if("Code".equals(name)){
                        // For example "E-42" splits into two parts and sets statusCode to 42. Text
                        // with no hyphen, or with more than one, keeps the earlier status. A
                        // non-numeric number part throws NumberFormatException, which this method
                        // does not catch.
                        String[] temp = xmlParser.nextText().split("-");
                        result.kind = 0;
                        if(temp.length == 2) {
                            result.statusCode = Integer.parseInt(temp[1]);
                        }
                    }
                    if("TimeStamp".equals(name)){
                        result.timeStamp = xmlParser.nextText();
                    }
                    if("Detail".equals(name)){
                        result.detail = xmlParser.nextText();
                    }
                    break;
                case XmlPullParser.TEXT:
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
                }

                // nextText has already moved the parser onto the element's end tag, so this step
                // advances past it; the loop ends at END_DOCUMENT.
                xmlParser.next();
                eventType = xmlParser.getEventType();
            }

            return true;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }



}
