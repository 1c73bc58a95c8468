/*
 * Opens the account page through AccountHelper, passing the activity held by the
 * SyncViewLenovoIdView this listener was created with.
 */
package com.lenovo.ms.backup.ui;

import android.view.View;

import com.lenovo.ms.account.AccountHelper;

class LenovoIdClickListener implements View.OnClickListener {
    final SyncViewLenovoIdView lenovoIdView;

    LenovoIdClickListener(SyncViewLenovoIdView sv) {
        this.lenovoIdView = sv;
    }

    @Override
    public void onClick(View view) {
        AccountHelper.openAccountPage(this.lenovoIdView.activity);
    }
}
