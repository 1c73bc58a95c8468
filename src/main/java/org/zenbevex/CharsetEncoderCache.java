/*
 * Gives each thread its own map from Charset to a reusable CharsetEncoder, since encoders keep
 * state while encoding; keys compare by identity, not equals.
 */
package org.zenbevex;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.IdentityHashMap;
import java.util.Map;

final class CharsetEncoderCache extends ThreadLocal<Map<Charset, CharsetEncoder>> {

    @Override
    protected Map<Charset, CharsetEncoder> initialValue() {
        return new IdentityHashMap<Charset, CharsetEncoder>();
    }

}
