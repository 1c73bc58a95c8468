/*
 * Transformer that ignores the path and returns the source unchanged.
 */
package org.zenbevex;

final class IdentityTransformer implements Transformer {

    @Override
    public String transform(String path, String source)
            throws Exception {
        return source;
    }

}
