package com.lenovo.ms.player.photo;

/**
 * Keeps the viewer's current index on the slide shown.
 */
class SlideShowPositionListener implements PositionListener {
    private final ViewImage viewImage;

    SlideShowPositionListener(ViewImage viewImage) {
        this.viewImage = viewImage;
    }

    @Override
    public void onPositionChanged(int i) {
        viewImage.currentIndex = i;
    }
}
