/*
 * Draws a placeholder for an empty media category: a large message chosen by type, with an
 * optional smaller album hint below it, over a solid fill. The constructor picks the labels and
 * onLayout stacks them at fixed offsets. show and hide switch visibility and request a new layout.
 */
package com.android.gallery3d.ui;

import android.content.Context;
import android.graphics.Color;

import com.lenovo.leos.dc.portal.R;

public class EmptyStateView extends GLView {

    Context context;
    private TextLabel emptyInfo;
    private TextLabel albumInfo;

    private boolean pending = false;

    public  EmptyStateView(Context context, int emptyType, boolean showAlumInfo) {

        this.context = context;

        // Types 0 to 3 pick the photo, music, video or file message; any other value falls back to
        // the photo message.
        if(emptyType == 0){
            emptyInfo = new TextLabel(this.context, R.string.msview_empty_photo_info, 36, Color.DKGRAY);
        }else if(emptyType == 1){
            emptyInfo = new TextLabel(this.context, R.string.msview_empty_music_info, 36, Color.DKGRAY);
        }else if(emptyType == 2){
            emptyInfo = new TextLabel(this.context, R.string.msview_empty_video_info, 36, Color.DKGRAY);
        }else if(emptyType == 3){
            emptyInfo = new TextLabel(this.context, R.string.msview_empty_file_info, 36, Color.DKGRAY);
        }else{
            emptyInfo = new TextLabel(context, R.string.msview_empty_photo_info, 36, Color.DKGRAY);
        }

        albumInfo = new TextLabel(context, R.string.msview_empty_album_info, 18, 0xff757575 );

        addComponent(emptyInfo);
        // The hint label is always built, but it is added as a child, and so drawn, only when
        // requested.
        if(showAlumInfo)
            addComponent(albumInfo);
    }

    @Override
    protected void onRender(GLCanvas canvas) {
        canvas.fillRect(0,0,getWidth(), getHeight(), 0xffe7e9ea);
        super.onRender(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if(changed) {
            // Runs only on a size change: the message fills rows 110 to 160 and the hint fills
            // rows 165 to 195, both at full width.
            emptyInfo.setBounds(0, 110,getWidth(), 110+50);
            albumInfo.setBounds(0, 165,getWidth(), 165+30);
      }
    }

    /** Shows the view (its set is empty). */
    public void show() {
        setVisibility(VISIBLE);

        requestLayout();
    }

    /** Hides the view (its set has items). */
    public void hide() {
        setVisibility(INVISIBLE);
        requestLayout();
    }
}
