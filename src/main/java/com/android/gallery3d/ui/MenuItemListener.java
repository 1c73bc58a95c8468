package com.android.gallery3d.ui;

/**
 * Told which entry of a PopupMenu was chosen; the entry's getId() is its string resource id.
 */
public interface MenuItemListener {
    public void onItemSelected(IconLabel item);
}
