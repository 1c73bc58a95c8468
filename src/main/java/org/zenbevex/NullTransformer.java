/*
 * Transformer that returns null for any path and source.
 */
package org.zenbevex;

final class NullTransformer implements Transformer {

    @Override
    public String transform(String path, String source) throws Exception {
        return null;
    }

}
