/*
 * Yes button of the shortcut prompt: it marks the prompt as answered in preferences, then
 * broadcasts the shortcut install request through createShortcut.
 */
package com.lenovo.ms.show.ui;

import android.content.DialogInterface;

class ShortcutAddListener implements DialogInterface.OnClickListener {
        final MagicShowTabActivity activity;

        ShortcutAddListener(MagicShowTabActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.showPrefs.setShortcutPrompted(true);
            activity.createShortcut();
        }
    }
