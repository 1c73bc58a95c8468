/*
 * Runs when the shortcut prompt is cancelled, such as by the back key, and still marks it as
 * answered so launcher starts stop offering it.
 */
package com.lenovo.ms.show.ui;

import android.content.DialogInterface;

class ShortcutDismissListener implements DialogInterface.OnCancelListener {
        final MagicShowTabActivity activity;

        ShortcutDismissListener(MagicShowTabActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            activity.showPrefs.setShortcutPrompted(true);
        }
    }
