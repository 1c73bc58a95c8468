package com.android.gallery3d.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;

import com.lenovo.leos.dc.portal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupMenuTest {

    @Test
    public void choosingAnEntrySelectsItHidesTheMenuAndReportsItsId() {
        Context context = RuntimeEnvironment.getApplication();
        GLView root = new GLView();
        root.layout(0, 0, 480, 800);
        PopupMenu menu = new PopupMenu(context);
        root.addComponent(menu);
        final List<Integer> chosen = new ArrayList<Integer>();
        menu.clear();
        for (int id : new int[] { R.string.msview_titlebar_photo_title,
                R.string.msview_titlebar_music_title, R.string.msview_titlebar_video_title }) {
            menu.addItem(id);
            menu.setListener(new MenuItemListener() {
                @Override
                public void onItemSelected(IconLabel item) {
                    chosen.add(item.getId());
                }
            });
        }
        menu.setSelectedIndex(1);
        menu.setPosition(120, 108);
        menu.show();
        int height = menu.getHeight();
        assertEquals(120, menu.getBounds().left);
        assertEquals(108, menu.getBounds().top);

        // A press that slides off its entry chooses nothing and leaves the menu up.
        MediaTabBarTest.touch(root, MotionEvent.ACTION_DOWN, 150, 108 + height / 6);
        MediaTabBarTest.touch(root, MotionEvent.ACTION_MOVE, 150, 108 + height / 2);
        MediaTabBarTest.touch(root, MotionEvent.ACTION_UP, 150, 108 + height / 2);
        assertTrue(chosen.isEmpty());
        assertEquals(GLView.VISIBLE, menu.getVisibility());
        assertEquals(1, menu.getSelectedIndex());

        // A tap on the third entry.
        MediaTabBarTest.tap(root, 150, 108 + height * 5 / 6);
        assertEquals(1, chosen.size());
        assertEquals(R.string.msview_titlebar_video_title, (int) chosen.get(0));
        assertEquals(2, menu.getSelectedIndex());
        assertEquals(GLView.INVISIBLE, menu.getVisibility());

        // Hidden, the menu takes no touches.
        MediaTabBarTest.tap(root, 150, 108 + height / 6);
        assertEquals(1, chosen.size());

        menu.clear();
        menu.setPosition(120, 108);
        assertEquals(0, menu.getHeight());
        assertEquals(-1, menu.getSelectedIndex());
    }
}
