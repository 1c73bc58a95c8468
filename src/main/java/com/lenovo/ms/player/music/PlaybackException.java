/*
 * A checked exception whose only content is the message passed to its constructor.
 */
package com.lenovo.ms.player.music;

class PlaybackException extends Exception{

    public PlaybackException(String cause) {
        super(cause);
    }        
}
