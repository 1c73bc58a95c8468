package com.android.gallery3d.ui;

import java.util.HashSet;

import com.android.gallery3d.app.GalleryHost;
import com.android.gallery3d.data.MediaPath;
import com.android.gallery3d.data.MediaSet;

/**
 * The paths a page has selected, and the item under the finger. Selection mode starts with the
 * first toggled path or with selectAll, and ends when the last path is toggled off or on
 * leaveSelectionMode. After selectAll the set holds the paths left out, so that every item of the
 * source set counts as selected without being listed.
 */
public class SelectionManager {
    public static final int ENTER_SELECTION_MODE = 1;
    public static final int LEAVE_SELECTION_MODE = 2;
    public static final int SELECT_ALL_MODE = 3;

    public interface SelectionManagerListener {
        /** Mode 1 enters selection mode, 2 leaves it and 3 selects every item. */
        public void onActionModeChanged(int mode);

        public void onPathChanged(MediaPath path, boolean selected);
    }

    private final HashSet<MediaPath> clickedSet = new HashSet<MediaPath>();
    private final boolean isAlbumSet;
    private SelectionManagerListener listener;
    private MediaSet sourceMediaSet;
    private MediaPath focusPath;
    private boolean inverseSelection;
    private boolean inSelectionMode;

    /**
     * With isAlbumSet the items counted are the sub sets of the source set, else its media items.
     */
    public SelectionManager(GalleryHost host, boolean isAlbumSet) {
        this.isAlbumSet = isAlbumSet;
    }

    public void setListener(SelectionManagerListener listener) {
        this.listener = listener;
    }

    public void setSourceMediaSet(MediaSet set) {
        sourceMediaSet = set;
    }

    public boolean inSelectionMode() {
        return inSelectionMode;
    }

    private void enterSelectionMode() {
        if (inSelectionMode)
            return;
        inSelectionMode = true;
        if (listener != null)
            listener.onActionModeChanged(ENTER_SELECTION_MODE);
    }

    public void leaveSelectionMode() {
        if (!inSelectionMode)
            return;
        inSelectionMode = false;
        inverseSelection = false;
        clickedSet.clear();
        if (listener != null)
            listener.onActionModeChanged(LEAVE_SELECTION_MODE);
    }

    public void selectAll() {
        inverseSelection = true;
        clickedSet.clear();
        enterSelectionMode();
        if (listener != null)
            listener.onActionModeChanged(SELECT_ALL_MODE);
    }

    private int getTotalCount() {
        if (sourceMediaSet == null)
            return -1;
        return isAlbumSet ? sourceMediaSet.getSubMediaSetCount()
                : sourceMediaSet.getMediaItemCount();
    }

    private int getSelectedCount() {
        int count = clickedSet.size();
        if (inverseSelection) {
            int total = getTotalCount();
            count = total < 0 ? 0 : total - count;
        }
        return count;
    }

    /**
     * Flips path. Selecting the last unselected item turns into selectAll; unselecting the last
     * selected one leaves selection mode.
     */
    public void toggleSelection(MediaPath path) {
        if (clickedSet.contains(path)) {
            clickedSet.remove(path);
        } else {
            enterSelectionMode();
            clickedSet.add(path);
        }
        int count = getSelectedCount();
        if (count == getTotalCount())
            selectAll();
        if (listener != null)
            listener.onPathChanged(path, isSelected(path));
        if (count == 0)
            leaveSelectionMode();
    }

    /** Marks path as the item under the finger, until clearSelection. */
    public void selectItem(MediaPath path) {
        focusPath = path;
    }

    public void clearSelection() {
        focusPath = null;
    }

    /** Leaves selection mode when the source set has changed so that nothing is selected any more. */
    public void refreshState() {
        if (inSelectionMode && getSelectedCount() <= 0)
            leaveSelectionMode();
    }

    /** True for the item under the finger, and in selection mode for every selected item. */
    public boolean isSelected(MediaPath path) {
        if (path != null && path == focusPath)
            return true;
        return inSelectionMode && (inverseSelection ^ clickedSet.contains(path));
    }
}
