/*
 * Callback that GalleryAdapter invokes with the position of a clicked gallery item.
 */
package com.lenovo.ms.player.photo;

interface ItemSelectionListener
{

    public abstract void onItemSelected(int position);
}
