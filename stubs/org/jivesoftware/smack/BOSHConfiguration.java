/*
 * Stand-in for the configuration class of Smack's BOSH extension (not served with Smack 3.2.1).
 * The BOSH file path is kept only for the record: the BOSHConnection stand-in carries XMPP over a
 * plain TCP stream. The port can be pointed elsewhere with the system property
 * "org.jivesoftware.smack.bosh.port" (the loopback XMPP stand-in server uses a free port).
 */
package org.jivesoftware.smack;

public class BOSHConfiguration extends ConnectionConfiguration {

    private final String file;

    public BOSHConfiguration(boolean https, String host, int port, String filePath, String xmppDomain) {
        super(host, Integer.getInteger("org.jivesoftware.smack.bosh.port", port), xmppDomain);
        this.file = filePath;
    }

    public String getFile() {
        return file;
    }
}
