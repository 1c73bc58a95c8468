/*
 * Holds a ticket made of a name, value, realm and optional time-to-live, and moves it between
 * three forms: XML from a server response via parse, a named SharedPreferences file via save and
 * restore, and a display string via toString. The key constants double as XML element names and
 * preference keys. Expiry checks are handed to the TimeToLive object.
 */
package com.lenovo.lsf.push.pid;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.lsf.common.TimeToLive;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Ticket {

    private static final String KEY_NAME = "Name";

    private static final String KEY_VALUE = "Value";

    private static final String KEY_TTL = "TTL";

    private static final String KEY_REALM = "Realm";
    
    private String name = null;

    private String value = null;

    private TimeToLive ttl = null;

    private String realm = null;

    private Ticket() {
    }

    /**
     * Scans for a TicketInfo start tag, then reads child elements up to the matching TicketInfo
     * end tag, matching Realm, Name, Value and TTL case-insensitively and skipping other elements.
     * XML and I/O errors are only printed, so a partly or wholly empty ticket is returned rather
     * than null, while a non-numeric TTL throws NumberFormatException to the caller.
     */
    public static Ticket parse(String xmlValue) {
        Ticket ticket = new Ticket();
        XmlPullParser pullParser;
        StringReader reader = new StringReader(xmlValue);
        try {
            XmlPullParserFactory factory = XmlPullParserFactory
                    .newInstance();
            factory.setNamespaceAware(true);
            pullParser = factory.newPullParser();
            pullParser.setInput(reader);
            int eventType;
            eventType = pullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // The inner loop consumes events up to the closing TicketInfo tag; the outer loop
                // then advances past it.
                if ((eventType == XmlPullParser.START_TAG)
                        && (pullParser.getName().equalsIgnoreCase("TicketInfo")))
                    while ((eventType != XmlPullParser.END_TAG)
                            || (!pullParser.getName()
                                    .equalsIgnoreCase("TicketInfo"))) {
                        eventType = pullParser.next();
                        if (eventType == XmlPullParser.START_TAG) {

                            if (pullParser.getName().equalsIgnoreCase(KEY_REALM))
                                ticket.setRealm(pullParser.nextText());
                            else if (pullParser.getName()
                                    .equalsIgnoreCase(KEY_NAME))
                                ticket.setName(pullParser.nextText());
                            else if (pullParser.getName().equalsIgnoreCase(
                                    KEY_VALUE))
                                ticket.setValue(pullParser.nextText());
                            else if (pullParser.getName()
                                    .equalsIgnoreCase(KEY_TTL))
                                ticket.setTtl(new TimeToLive(Integer.parseInt(pullParser.nextText())));
                        } 
                    } 
                eventType = pullParser.next();
            } 
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } 

        return ticket;
    }

    /**
     * Returns null when the store has no Name entry, so a stored name marks a saved ticket; other
     * missing fields default to empty strings.
     */
    public static Ticket restore(Context context, String storeName) {
        SharedPreferences pref = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        Ticket ticket = null;
        String name = pref.getString(KEY_NAME, null);
        if (name != null) {
            ticket = new Ticket();
            ticket.setName(pref.getString(KEY_NAME, ""));
            ticket.setValue(pref.getString(KEY_VALUE, ""));
            ticket.setRealm(pref.getString(KEY_REALM, ""));
            ticket.setTtl(TimeToLive.restore(pref));
        }
        return ticket;
    }

    public String getName() {
        return name;
    }

    public String getRealm() {
        return realm;
    }

    public TimeToLive getTTL() {
        return ttl;
    }

    public String getValue() {
        return value;
    }

    /**
     * A ticket without a TTL is treated as never expiring.
     */
    public boolean isExpired() {
        return (ttl == null) ? false : ttl.isExpired();
    }

    public void save(Context context, String storeName) {
        SharedPreferences pref = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
 
        // Clearing first removes entries left by a previous ticket, such as TTL keys when the new
        // ticket has no TTL.
        editor.clear();
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_VALUE, value);
        editor.putString(KEY_REALM, realm);
        if (ttl != null) {
            ttl.save(editor);
        }
        editor.commit();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public void setTtl(TimeToLive ttl) {
        this.ttl = ttl;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // For example, realm "r", name "n", value "v" and no TTL give "r:n=v:null".
        String str = realm + ":" + name + "=" + value + ":"
                + ((ttl != null) ? ttl.toString() : "null");
        return str;
    }
}
