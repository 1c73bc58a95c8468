/*
 * Cancel button of the no-Wi-Fi dialog: it only dismisses the dialog and takes no other action.
 */
package com.lenovo.ms.show.ui;

import android.content.DialogInterface;

class NetworkDialogCancelListener implements DialogInterface.OnClickListener {
                final MagicShowTabActivity activity;

                NetworkDialogCancelListener(MagicShowTabActivity activity) {
                    this.activity = activity;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }
