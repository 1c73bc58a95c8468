package org.jivesoftware.smack;

import com.lenovo.ms.deviceserver.devicediscovery.Device;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;

import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Authentication;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.LeAuthentication;

/**
 * Logs in with a LeAuthentication IQ that carries this device. Anonymous login instead sends a
 * plain Authentication packet.
 */
public class LeMagicAuthentication implements UserAuthentication {

    private Connection connection;
    private Device device;
    public LeMagicAuthentication( Connection connection, Device device ) {
    	this.connection = connection;
    	this.device = device;
    }

	@Override
	public String authenticate( String username, String password, String resource ) throws XMPPException {
        // Create and send the authentication packet, carrying the device.
        LeAuthentication auth = new LeAuthentication();
        auth.setUsername( username );
        auth.setPassword( password );
        auth.setResource( resource );
        auth.setDevice( device );

        // The collector is created before sending so that a fast reply with the same packet ID is
        // not missed.
        PacketCollector collector = connection.createPacketCollector( new PacketIDFilter( auth.getPacketID() ) );
        connection.sendPacket( auth );

        // Wait up to a certain number of seconds for a response from the server.
        IQ response = (IQ)collector.nextResult( SmackConfiguration.getPacketReplyTimeout() );
        // Stop listening for results.
        collector.cancel();
        // A null result means no reply arrived within the packet reply timeout.
        if (response == null) {
            throw new XMPPException("No response from the server.");
        }
        // If the server replied with an error, throw an exception.
        else if (response.getType() == IQ.Type.ERROR) {
            throw new XMPPException(response.getError());
        }
        // The server's reply is addressed to the full JID, which is returned as is. It may be
        // null, and callers then build the JID themselves.
        return response.getTo();
	}

	@Override
	public String authenticate( String username, String resource, CallbackHandler callbackHandler ) throws XMPPException {
        String password = null;
        PasswordCallback passwordCallback = new PasswordCallback( "Password: ", false );

        Callback[] callbacks = new Callback[]{ passwordCallback };
        try {
            callbackHandler.handle(callbacks);
            // If the handler leaves the password unset, this throws, and the failure is reported
            // as the wrapped exception below.
            password = String.valueOf( passwordCallback.getPassword() );

            return authenticate( username, password, resource );
        }
        catch( Exception e ) {
            // Every failure is rethrown with this message, including a timeout or error reply from
            // the inner authenticate call.
            throw new XMPPException("Unable to determine password.", e);
        }
	}

	@Override
	public String authenticateAnonymously() throws XMPPException {
        Authentication auth = new Authentication();

        PacketCollector collector = connection.createPacketCollector( new PacketIDFilter( auth.getPacketID() ) );

        connection.sendPacket(auth);

        IQ response = (IQ)collector.nextResult( SmackConfiguration.getPacketReplyTimeout() );
        // The collector is cancelled as soon as the wait for a reply ends.
        collector.cancel();
        if (response == null) {
            throw new XMPPException("Anonymous login failed.");
        }
        else if (response.getType() == IQ.Type.ERROR) {
            throw new XMPPException(response.getError());
        }

        // The response will have the full JID return.
        if( response.getTo() != null ) {
            return response.getTo();
        }

        // Otherwise, build the JID from the service name and the resource.
        return "" + connection.getServiceName() + "/" + ((Authentication)response).getResource();
	}
}
