package com.android.gallery3d.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.gallery3d.data.MediaPath;
import com.android.gallery3d.data.MediaSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectionManagerTest {
    private final List<String> events = new ArrayList<String>();
    private final MediaPath a = MediaPath.fromString("/test/sel/a");
    private final MediaPath b = MediaPath.fromString("/test/sel/b");
    private final MediaPath c = MediaPath.fromString("/test/sel/c");
    private int itemCount = 3;
    private SelectionManager manager;

    @Before
    public void setUp() {
        manager = new SelectionManager(null, false);
        manager.setSourceMediaSet(new MediaSet(MediaPath.fromString("/test/sel"), 1) {
            @Override
            public int getMediaItemCount() {
                return itemCount;
            }
        });
        manager.setListener(new SelectionManager.SelectionManagerListener() {
            @Override
            public void onActionModeChanged(int mode) {
                events.add("mode " + mode);
            }

            @Override
            public void onPathChanged(MediaPath path, boolean selected) {
                events.add(path + " " + selected);
            }
        });
    }

    @Test
    public void firstToggleEntersSelectionModeAndUntogglingTheLastLeavesIt() {
        manager.toggleSelection(a);
        assertTrue(manager.inSelectionMode());
        assertTrue(manager.isSelected(a));
        assertFalse(manager.isSelected(b));

        manager.toggleSelection(a);
        assertFalse(manager.inSelectionMode());
        assertFalse(manager.isSelected(a));
        assertEquals(Arrays.asList("mode 1", "/test/sel/a true", "/test/sel/a false", "mode 2"),
                events);
    }

    @Test
    public void selectAllSelectsEveryItemAndToggleThenDeselectsSingleOnes() {
        manager.selectAll();
        assertEquals(Arrays.asList("mode 1", "mode 3"), events);
        assertTrue(manager.isSelected(a) && manager.isSelected(b) && manager.isSelected(c));

        manager.toggleSelection(b);
        assertFalse(manager.isSelected(b));
        assertTrue(manager.isSelected(a));
        manager.toggleSelection(a);
        manager.toggleSelection(c);
        // Nothing is selected any more: selection mode ends.
        assertFalse(manager.inSelectionMode());
        assertEquals("mode 2", events.get(events.size() - 1));
    }

    @Test
    public void selectingEveryItemOneByOneBecomesSelectAll() {
        manager.toggleSelection(a);
        manager.toggleSelection(b);
        events.clear();
        manager.toggleSelection(c);
        assertEquals(Arrays.asList("mode 3", "/test/sel/c true"), events);
        // After the turn into select-all, a toggle deselects again.
        manager.toggleSelection(a);
        assertFalse(manager.isSelected(a));
        assertTrue(manager.isSelected(c));
    }

    @Test
    public void leavingClearsTheSelectionAndThePressedItemIsApart() {
        manager.toggleSelection(a);
        manager.leaveSelectionMode();
        assertFalse(manager.isSelected(a));
        manager.leaveSelectionMode();
        assertEquals(Arrays.asList("mode 1", "/test/sel/a true", "mode 2"), events);

        // The pressed item is marked outside selection mode and does not start it.
        manager.selectItem(b);
        assertTrue(manager.isSelected(b));
        assertFalse(manager.inSelectionMode());
        manager.clearSelection();
        assertFalse(manager.isSelected(b));
    }

    @Test
    public void refreshStateLeavesWhenTheSourceEmptied() {
        manager.selectAll();
        manager.refreshState();
        assertTrue(manager.inSelectionMode());
        itemCount = 0;
        manager.refreshState();
        assertFalse(manager.inSelectionMode());
    }
}
