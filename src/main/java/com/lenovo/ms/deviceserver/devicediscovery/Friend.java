/*
 * Represents one roster contact: display name, JID, group names, online flag and subscription
 * type. It is built from a Smack RosterEntry or read back from a Parcel. toMagicContact turns it
 * into a ShareRequest, mapping the online flag to a state and the subscription type to a share
 * mode. Equality and hashing use only jid and name.
 */
package com.lenovo.ms.deviceserver.devicediscovery;

import android.os.Parcel;
import android.os.Parcelable;

import com.lenovo.ms.magicruntime.api.MagicRuntime;
import com.lenovo.ms.magicruntime.api.ShareRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.packet.RosterPacket;

public class Friend implements Parcelable {
    private String name;

    /**
     * Starts empty and is only appended to, so it is never null; both data constructors fill it.
     */
    private List<String> groups = new ArrayList<String>();

    private String jid;

    private boolean online;

    public static final Creator<Friend> CREATOR = new Creator<Friend>() {

        @Override
        public Friend createFromParcel(Parcel source) {
            Friend friend = new Friend(source);
            return friend;
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }

    };

    /**
     * Set only from a RosterEntry and not written to the Parcel, so a Friend read from a Parcel
     * keeps it null.
     */
    private RosterPacket.ItemType subscriptionType;

    public Friend() {

    }

    /**
     * Reads in writeToParcel's order: name, group count, then that many groups, jid, and online as
     * an int.
     */
    public Friend(final Parcel source) {
        this.name = source.readString();

        int length = source.readInt();
        for (int i = 0; i < length; i++) {
            this.groups.add(source.readString());
        }

        this.jid = source.readString();
        // Any non-zero int reads as online; writeToParcel writes only 1 or 0.
        this.online = source.readInt() != 0;
    }

    public Friend(RosterEntry entry, boolean isOnline) {
        this();
        name = entry.getName();
        jid = entry.getUser();
        this.subscriptionType = entry.getType();
        this.online = isOnline;

        final Collection<RosterGroup> mGroups = entry.getGroups();
        // A null group collection leaves groups empty.
        if (mGroups != null) {
            for (RosterGroup group : mGroups) {
                this.groups.add(group.getName());
            }
        }

    }

    public void setOffline() {
        online = false;
    }

    public void markOnline() {
        online = true;
    }

    public String getJid() {
        return jid;
    }

    public boolean isOnline() {
        return this.online;
    }

    public ShareRequest toMagicContact() {
        ShareRequest contact = new ShareRequest();
        contact.setDeviceId(name);
        // name becomes the device id and the text before '@' becomes the device name: jid
        // "dev1@server" gives "dev1". A jid with no '@' returns null.
        int index = jid.indexOf('@');

        if (index < 0) {
            return null;
        }

        contact.setDeviceName(jid.substring(0, index));

        if (this.online) {
            contact.setState(MagicRuntime.OnlineState.ONLINE);
        } else {
            contact.setState(MagicRuntime.OnlineState.OFFLINE);
        }

        // Needs a non-null subscriptionType, as set from a RosterEntry, because a switch on null
        // throws NullPointerException. to maps to BEACCEPT, from maps to ACCEPT, and any other
        // type leaves the mode unset.
        switch (subscriptionType) {
            case none:
                contact.setMode(ShareRequest.ShareMode.NONE);
                break;
            case to:
                contact.setMode(ShareRequest.ShareMode.BEACCEPT);
                break;
            case from:
                contact.setMode(ShareRequest.ShareMode.ACCEPT);
                break;
            case both:
                contact.setMode(ShareRequest.ShareMode.BOTH);
                break;
            default:
                break;
        }

        return contact;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object another) {

        if (this == another)
            return true;

        if (another == null)
            return false;

        if (getClass() != another.getClass())
            return false;

        Friend otherFriend = (Friend) another;

        // Groups, online state and subscription type play no part, so one contact compares equal
        // whether online or offline.
        if (!jid.equals(otherFriend.jid))
            return false;

        if (name == null ? otherFriend.name != null : !name.equals(otherFriend.name))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = jid == null ? 0 : jid.hashCode();
        // Uses the same two fields as equals, with each null counting as 0, so equal friends hash
        // alike.
        result = 31 * result + (name == null ? 0 : name.hashCode());
        return result;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {

        dest.writeString(this.name);

        // The count precedes the groups so the Parcel constructor knows how many strings to read.
        dest.writeInt(this.groups.size());
        for (String group : this.groups) {
            dest.writeString(group);
        }

        dest.writeString(jid);

        dest.writeInt(this.online ? 1 : 0);
    }
}
