/*
 * No button of the shortcut prompt: it records the prompt as answered without creating a shortcut,
 * so the prompt is not offered again.
 */
package com.lenovo.ms.show.ui;

import android.content.DialogInterface;

class ShortcutSkipListener implements DialogInterface.OnClickListener {
        final MagicShowTabActivity activity;

        ShortcutSkipListener(MagicShowTabActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.showPrefs.setShortcutPrompted(true);
        }
    }
