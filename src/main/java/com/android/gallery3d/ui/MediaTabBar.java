/*
 * A four-tab header drawn over a stretched background: photo, music, video and file buttons share
 * one width and report their clicks to this bar. onClick marks the clicked tab as the only
 * selected one and then passes its index to the registered OnTabSelectedListener. The select
 * methods can also be called directly to set the highlight without notifying anyone. The bounds
 * getters expose each tab's rectangle as last set by onLayout.
 */
package com.android.gallery3d.ui;

import android.content.Context;
import android.graphics.Rect;

import com.lenovo.leos.dc.portal.R;

public class MediaTabBar extends GLView implements ActionButton.ButtonListener {

    private Icon backgroundImage;
    private Context context;

    private ActionButton photoTab;
    private ActionButton musicTab;
    private ActionButton videoTab;
    private ActionButton fileTab;
    private int photoEnd = 0;
    private int musicEnd = 0;
    private int videoEnd = 0;

    private OnTabSelectedListener listener;

    public MediaTabBar(Context context ) {
        this.context = context;

        backgroundImage = new Icon(this.context, R.drawable.msview_titlebar2_back);

        // Every tab uses the same text size, colours and width argument; its normal icon is the
        // bar background, and its pressed and selected states share one highlight image.
        photoTab = new ActionButton(this.context, R.string.msview_titlebar_photo_title,22, 0xffababab, 0xffffffff, 0xffababab, 79, false  );
        photoTab.setLineRange(1,3);
        photoTab.setListener(this);
        photoTab.setNormalIcon(new Icon(this.context, R.drawable.msview_titlebar2_back));
        photoTab.setPressedIcon(new Icon(this.context, R.drawable.msview_titlebar2_photo_pressed));
        photoTab.setSelectedIcon(new Icon(this.context, R.drawable.msview_titlebar2_photo_pressed));
        addComponent(photoTab);

        videoTab = new ActionButton(this.context, R.string.msview_titlebar_video_title,22, 0xffababab, 0xffffffff, 0xffababab, 79, false  );
        videoTab.setLineRange(1,3);
        videoTab.setListener(this);
        videoTab.setNormalIcon(new Icon(this.context, R.drawable.msview_titlebar2_back));
        videoTab.setPressedIcon(new Icon(this.context, R.drawable.msview_titlebar2_video_pressed));
        videoTab.setSelectedIcon(new Icon(this.context, R.drawable.msview_titlebar2_video_pressed));
        addComponent(videoTab);

        musicTab = new ActionButton(this.context, R.string.msview_titlebar_music_title,22,0xffababab, 0xffffffff, 0xffababab, 79, false  );
        musicTab.setLineRange(1,3);
        musicTab.setListener(this);
        musicTab.setNormalIcon(new Icon(this.context, R.drawable.msview_titlebar2_back));
        musicTab.setPressedIcon(new Icon(this.context, R.drawable.msview_titlebar2_music_pressed));
        musicTab.setSelectedIcon(new Icon(this.context, R.drawable.msview_titlebar2_music_pressed));
        addComponent(musicTab);

        fileTab = new ActionButton(this.context, R.string.msview_titlebar_file_title,22, 0xffababab, 0xffffffff, 0xffababab, 79, false  );
        fileTab.setLineRange(1,3);
        fileTab.setListener(this);
        fileTab.setNormalIcon(new Icon(this.context, R.drawable.msview_titlebar2_back));
        fileTab.setPressedIcon(new Icon(this.context, R.drawable.msview_titlebar2_file_pressed));
        fileTab.setSelectedIcon(new Icon(this.context, R.drawable.msview_titlebar2_file_pressed));
        addComponent(fileTab);

    }

    /**
     * Receives the index of the clicked tab: 0 photo, 1 video, 2 music, 3 file.
     */
    public static interface OnTabSelectedListener {
        public void onTabSelected(int index);
    }

    /**
     * A no-op listener: onTabSelected does nothing for any index.
     */
    public static class EmptyTabListener implements OnTabSelectedListener {
        @Override
        public void onTabSelected(int index) {
        }
    }

    public void setListener(OnTabSelectedListener l) {
        listener = l;
    }

    @Override
    protected void onRender(GLCanvas canvas) {
        if(backgroundImage != null) {
            backgroundImage.draw(canvas, 0, 0, getWidth(), getHeight());
        }
        super.onRender(canvas);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if(changed) {

            // Splits the bar into four equal columns at a fixed height of 48. Left to right the
            // order is photo, music, video, file; each of the first three ends one pixel short of
            // the next column. With a 480-wide bar, width is 120: photo 0 to 119, music 120 to
            // 239, video 240 to 359, file 360 to 480. Integer division drops any remainder, so a
            // 482-wide bar gives the same four columns.
            int width = (right-left)/4;
            int height =48;

            photoTab.setBounds(0,0,width-1,height);
            photoEnd = width;
            musicTab.setBounds(photoEnd,0,photoEnd+width-1,height);
            musicEnd = photoEnd + width;
            videoTab.setBounds(musicEnd,0,musicEnd+width-1,height);
            videoEnd = musicEnd + width;
            fileTab.setBounds(videoEnd,0,videoEnd+width,height);

        }
    }

    @Override
    public void onClick(GLView view) {
        // With no listener set, a click changes nothing, not even the highlight.
        if(listener != null) {
            // The highlight is updated before the listener runs. Indexes follow this order, not
            // the left-to-right layout: video is 1 and music is 2.
            if(view == photoTab) {
                selectPhoto();
                listener.onTabSelected(0);
            } else if (view == videoTab) {
                selectVideo();
                listener.onTabSelected(1);
            } else if (view == musicTab) {
                selectMusic();
                listener.onTabSelected(2);
            } else if (view == fileTab) {
                selectFile();
                listener.onTabSelected(3);
            }
        }
    }

    /**
     * Each select method sets exactly one tab selected and clears the other three, without calling
     * the listener.
     */
    public void selectPhoto() {
        photoTab.setSelectedState(true);
        videoTab.setSelectedState(false);
        musicTab.setSelectedState(false);
        fileTab.setSelectedState(false);

    }
    public void selectVideo() {
        photoTab.setSelectedState(false);
        videoTab.setSelectedState(true);
        musicTab.setSelectedState(false);
        fileTab.setSelectedState(false);

    }

    public void selectMusic() {
        photoTab.setSelectedState(false);
        videoTab.setSelectedState(false);
        musicTab.setSelectedState(true);
        fileTab.setSelectedState(false);


    }

    public void selectFile() {
        photoTab.setSelectedState(false);
        videoTab.setSelectedState(false);
        musicTab.setSelectedState(false);
        fileTab.setSelectedState(true);

    }

    public Rect getPhotoBounds() {
        return photoTab.getBounds();
    }

    public Rect getVideoBounds() {
        return videoTab.getBounds();
    }

    public Rect getMusicBounds() {
        return musicTab.getBounds();
    }

    public Rect getFileBounds() {
        return fileTab.getBounds();
    }
}
