/*
 * Callback that receives a position; SlideShowController passes one on to each SlideShowStep.
 */
package com.lenovo.ms.player.photo;

interface PositionListener
{

    public abstract void onPositionChanged(int position);
}
