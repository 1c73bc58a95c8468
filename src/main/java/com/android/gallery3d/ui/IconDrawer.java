/*
 * An Overlay base whose prepare and resize hooks do nothing and which supplies no icon. createSpec
 * copies an icon's size and places it 9 pixels in from the facet's top-left corner, measured from
 * the facet centre.
 */
package com.android.gallery3d.ui;

import android.content.Context;

public abstract class IconDrawer extends Overlay {
    @SuppressWarnings("unused")
    private final String tag = "IconDrawer";

    public IconDrawer(Context context) {
    }

    @Override
    public void prepare() {
    }

    @Override
    public void onResize(GLCanvas canvas, int facetWidth, int facetHeight) {
    }

    protected Icon getIcon(int index) {
        return null;
    }

    protected IconSpec createSpec(Icon icon, int facetWidth, int facetHeight) {
        IconSpec spec = new IconSpec();
        spec.width = icon.getWidth();
        spec.height = icon.getHeight();
        // A 200 by 100 facet gives offsets -91 and -41.
        spec.offsetX = -facetWidth / 2 + 9;
        spec.offsetY = -facetHeight / 2 + 9;
        return spec;
    }

    public static class IconSpec {
        int width;
        int height;
        int offsetX;
        int offsetY;
    }
}
