/*
 * Gives each thread its own map from Charset to a reusable CharsetDecoder, since decoders keep
 * state while decoding; keys compare by identity, not equals.
 */
package org.zenbevex;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.IdentityHashMap;
import java.util.Map;

final class CharsetDecoderCache extends ThreadLocal<Map<Charset, CharsetDecoder>> {

    @Override
    protected Map<Charset, CharsetDecoder> initialValue() {
        return new IdentityHashMap<Charset, CharsetDecoder>();
    }

}
