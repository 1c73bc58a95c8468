package org.jivesoftware.smack;

import com.lenovo.ms.deviceserver.devicediscovery.Device;

import org.jivesoftware.smack.packet.LePresence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * BOSH connection whose login sends the device with the credentials and announces it through
 * LePresence.
 */
public class LeMagicBoshConnection extends BOSHConnection {
	
	private Device device;
	
	public LeMagicBoshConnection( BOSHConfiguration config, Device device ) {
		super( config );
		this.device = device;
	}

	@Override
	public void login( String username, String password, String resource ) throws XMPPException {
	        // Login needs an open connection and must not be repeated on one that is already
	        // authenticated.
	        if( !isConnected() ) {
	            throw new IllegalStateException( "Not connected to server." );
	        }
	        if( authenticated ) {
	            throw new IllegalStateException( "Already logged in to server." );
	        }
	        // Do partial version of nameprep on the username.
	        username = username.toLowerCase().trim();

	        LeMagicAuthentication authentication = new LeMagicAuthentication( this, device );
	        String response = authentication.authenticate( username, password, resource );

	        // Set the user.
	        if( response != null ) {
	            this.user = response;
	            // Update the serviceName with the one returned by the server
	            config.setServiceName( StringUtils.parseServer( response ) );
	        } else {
	            // Without a JID from the server, one is built as "user@service", with "/resource"
	            // added when a resource is given.
	            this.user = username + "@" + getServiceName();
	            if (resource != null ) {
	                this.user += "/" + resource;
	            }
	        }

	        // Create the roster if it is not a reconnection.
	        if( roster == null ) {
	            this.roster = new Roster(this);
	        }
	        if( config.isRosterLoadedAtLogin() ) {
	            this.roster.reload();
	        }

	        // Set presence to online.
	        if (config.isSendPresence()) {
	            // Presence goes out before the authenticated flag is set below.
	            sendPacket( new LePresence( device, "ONLINE" ) );
	        }

	        authenticated = true;
	        anonymous = false;

	        // This point is reached only after authentication succeeded, so a failed attempt
	        // leaves earlier login info in place.
	        config.setLoginInfo( username, password, resource );

	        // Make note of the fact that we're now connected.
	        if( config.isDebuggerEnabled() && debugger != null ) {	
	            debugger.userHasLogged( user );
	        }
	}
}
