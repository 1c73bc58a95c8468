package org.zenbevex;

public interface Transformer {
    /**
     * Shared instance that always returns null, whatever the path or source.
     */
    Transformer NULL_VALUE = new NullTransformer();

    /**
     * Shared instance that returns the source unchanged.
     */
    Transformer IDENTITY = new IdentityTransformer();

    /**
     * Transforms the specified `<code>source</code>` value.  This method may return the `<code>source</code>` unchanged.
     *
     * @param path   the key of the value.
     * @param source the source value handled.
     *
     * @return the handled value.
     *
     * @throws Exception a transforming exception.
     */
    String transform(String path, String source)
            throws Exception;

}
