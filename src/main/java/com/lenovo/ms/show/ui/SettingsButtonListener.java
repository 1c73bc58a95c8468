/*
 * Click handler for the settings button: it shows the activity's popup menu, which initMenu
 * creates before attaching this listener.
 */
package com.lenovo.ms.show.ui;

import android.view.View;

class SettingsButtonListener implements View.OnClickListener {
            final MagicShowTabActivity activity;

            SettingsButtonListener(MagicShowTabActivity activity) {
                this.activity = activity;
            }

            @Override
            public void onClick(View v) {
                activity.menuPopup.show();
            }
        }
