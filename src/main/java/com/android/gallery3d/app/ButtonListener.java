/*
 * Routes title-bar button presses to AlbumPage, while NoOpListener supplies the other callbacks.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.TitleBarView;

class ButtonListener extends TitleBarView.NoOpListener
{
	final AlbumPage host;

    ButtonListener( AlbumPage page)
    {
        super();
        // Held so that onAction can reach the page's arc and settings calls.
        host = page;
    }

	@Override
    public void onAction(int button)
    {
        // Button 0 calls showArcPage and button 1 openSettings; other buttons are ignored.
        switch (button) {

        case 0:
            host.showArcPage();
            break;
            
        case 1:
            host.openSettings();
            break;
        }
    }
}
