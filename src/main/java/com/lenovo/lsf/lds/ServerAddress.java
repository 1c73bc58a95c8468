/*
 * Holds the resolved addresses, service id and time-to-live for one service. These come either
 * from the XML reply of the address query or from a SharedPreferences file. save writes all three
 * fields to a named preferences file and restore reads them back; the address list is stored as
 * one string joined with "%%". An entry without a TTL is never reported as expired.
 */
package com.lenovo.lsf.lds;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.lsf.common.TimeToLive;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ServerAddress {

    private final static String KEY_TTL       = "TTL";

    private final static String KEY_ADDRESS   = "Address";

    private final static String KEY_SERVICES  = "Services";

    private final static String KEY_SID       = "SID";

    private final static String SEPERATOR     = "%%";

    private String              sid           = null;

    private TimeToLive          ttl           = null;

    /**
     * Kept in the order addresses were added. getAddress copies this list to an array, while
     * getAddresses returns the live list.
     */
    private List<String>        addresses     = new ArrayList<String>();

    private ServerAddress() {
    }

    /**
     * Scans for a Services element, matched case-insensitively, then reads its TTL, Address and
     * SID children until the matching end tag. Each Address is appended, so several give a list in
     * document order; a repeated TTL or SID keeps the last value. Returns null on XML or read
     * errors, and an object with no addresses when there is no Services element.
     */
    public static ServerAddress parse(String data) {
        ServerAddress retObj = new ServerAddress();
        StringReader sr = new StringReader(data);
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(sr);
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase(KEY_SERVICES)) {
                    // The inner loop also stops at END_DOCUMENT, so a truncated document ends the
                    // scan instead of reading on.
                    while (eventType != XmlPullParser.END_DOCUMENT
                            && (eventType != XmlPullParser.END_TAG || !xpp.getName().equalsIgnoreCase(KEY_SERVICES))) {
                        eventType = xpp.next();
                        if (eventType == XmlPullParser.START_TAG) {
                            if (xpp.getName().equalsIgnoreCase(KEY_TTL)) {
                                // nextText consumes the element's text and its end tag, so the
                                // loop resumes at the next sibling.
                                retObj.setTtl(new TimeToLive(Integer.parseInt(xpp.nextText())));
                            } else if (xpp.getName().equalsIgnoreCase(KEY_ADDRESS)) {
                                retObj.addAddress(xpp.nextText());
                            } else if (xpp.getName().equalsIgnoreCase(KEY_SID)) {
                                retObj.setSid(xpp.nextText());
                            }
                        }
                    }
                }
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
            retObj = null;
        } catch (IOException e) {
            e.printStackTrace();
            retObj = null;
        }
        return retObj;
    }

    public static ServerAddress restore(Context context, String spKey) {
        ServerAddress retObj = null;
        SharedPreferences sp = context.getSharedPreferences(spKey, Context.MODE_PRIVATE);
        // With no stored Address key nothing has been saved, so null is returned and the caller
        // must query.
        if (sp.getString(KEY_ADDRESS, null) != null) {
            retObj = new ServerAddress();
            String encodedAddr = sp.getString(KEY_ADDRESS, "");
            // save leaves a trailing "%%", which split drops, so "a%%b%%" becomes [a, b]. An empty
            // stored string instead gives one empty address.
            retObj.setAddresses(encodedAddr.split(SEPERATOR));
            retObj.setSid(sp.getString(KEY_SID, ""));
            retObj.setTtl(TimeToLive.restore(sp));
        }
        return retObj;
    }

    public void addAddress(String address) {
        this.addresses.add(address);
    }

    public String[] getAddress() {
        return this.addresses.toArray(new String[this.addresses.size()]);
    }

    public List<String> getAddresses() {
        return this.addresses;
    }

    public String getSid() {
        return this.sid;
    }

    public TimeToLive getTTL() {
        return this.ttl;
    }

    public boolean isExpired() {
        return this.ttl != null ? this.ttl.isExpired() : false;
    }

    public void save(Context context, String spKey) {
        SharedPreferences sp = context.getSharedPreferences(spKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Clearing first removes keys from an earlier save that this one does not rewrite, for
        // example TTL keys when ttl is now null.
        editor.clear();
        editor.putString(KEY_SID, this.sid);
        StringBuilder encodedAddr = new StringBuilder();
        for (String addr : this.addresses) {
            encodedAddr.append(addr).append(SEPERATOR);
        }
        editor.putString(KEY_ADDRESS, encodedAddr.toString());
        if (this.ttl != null) {
            this.ttl.save(editor);
        }
        // commit writes synchronously, so a restore that follows sees the new values.
        editor.commit();
    }

    /**
     * Appends to the current list rather than replacing it.
     */
    public void setAddresses(String[] addresses) {
        for (String addr : addresses) {
            this.addresses.add(addr);
        }
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setTtl(TimeToLive ttl) {
        this.ttl = ttl;
    }

}
