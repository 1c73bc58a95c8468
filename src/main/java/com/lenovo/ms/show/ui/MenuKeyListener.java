/*
 * Closes the popup menu dialog when the menu or back key reaches it.
 */
package com.lenovo.ms.show.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MenuKeyListener implements DialogInterface.OnKeyListener {
            final MagicShowTabActivity activity;

            MenuKeyListener(MagicShowTabActivity activity) {
                this.activity = activity;
            }

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU
                        || keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                // Returns false, so the key still gets the dialog's default handling after the
                // dismiss.
                return false;
            }
        }
