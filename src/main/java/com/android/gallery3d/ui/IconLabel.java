/*
 * A text label that paints a background image chosen by its selected state, then its text, then an
 * icon at the left edge when the icon field is set. setIcon and setSelectedIcon supply the two
 * backgrounds, and setSelectedState switches between them and redraws.
 */
package com.android.gallery3d.ui;

import android.content.Context;
import android.graphics.Rect;

public class IconLabel extends TextLabel {

    private boolean selected;
    private Icon unselectedImage;
    private Icon selectedImage;
    private int id;
    private Icon icon;

    public IconLabel(Context context, int width, int resId) {
        this(context, width, resId, null, resId);
    }

    public IconLabel(Context context, int width, int resId, Icon selectimage, int id) {
        super(context, context.getString(resId), 22, 0xff2b2b2b, 0xffffffff, 290, false);
        this.selectedImage = selectimage;
        this.id = id;
    }

    @Override
    protected void onRender(GLCanvas canvas) {
        Rect r = padding;
        int height = getHeight() - r.top - r.bottom;
        if(selected) {
            if(selectedImage != null) {
                selectedImage.draw(canvas, 0, 0, getWidth(), getHeight());
            }
        } else {
            if(unselectedImage != null) {
                unselectedImage.draw(canvas, 0, 0, getWidth(), getHeight());
            }
        }
        // The selected state is passed down to the label before it draws, so the text drawn
        // matches the background.
        super.setActive(selected);
        super.onRender(canvas);
        if(icon != null) {
            int x = 10;
            int l = icon.getWidth();
            int h = icon.getHeight();
            // Centres the icon inside the padded area: with height 48, padding 4 top and bottom
            // and a 24-pixel icon, y = 4 + (40 - 24) / 2 = 12.
            int y = r.top + (height - h) / 2;
            icon.draw(canvas, x, y, l, h);
        }
    }

    /**
     * Sets the background drawn while not selected, not the left-edge icon.
     */
    public void setIcon(Icon icon) {
         this.unselectedImage = icon;
    }

    protected void setSelectedState(boolean selected) {
        // XOR is true only when the state actually changes, so repeated calls with the same value
        // cause no redraw.
        if(selected ^ this.selected) {
            this.selected = selected;
            invalidate();
        }
    }

    public void setSelectedIcon(Icon selectedImage) {
        this.selectedImage = selectedImage;
    }

    public int getId() {
        return id;
    }

}
