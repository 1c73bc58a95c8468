package com.lenovo.ms;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.lps.sus.SUS;
import com.lenovo.ms.account.AccountHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The portal menu, in the order MagicShareActivity.initMenu builds it: account, wake-up, received
 * files, rename, recommendation, update, guide, about.
 */
class MenuItemClickListener implements AdapterView.OnItemClickListener {

	final MagicShareActivity activity;

	MenuItemClickListener(MagicShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.menuDialog.dismiss();
		switch (position) {
		case 0:
			AccountHelper.openAccountPage(activity);
			break;
		case 1:
			activity.startActivity(new Intent(activity, WakeupConfirmActivity.class));
			break;
		case 2:
			Intent files = new Intent();
			files.setClassName(activity, "com.android.gallery3d.app.FileListActivity");
			files.putExtra("path", new File(Environment.getExternalStorageDirectory(),
					"MagicShare/Receive").getAbsolutePath());
			activity.startActivity(files);
			break;
		case 3:
			new RenameDeviceHandler(activity).show();
			break;
		case 4:
			recommend();
			break;
		case 5:
			Toast.makeText(activity, R.string.update_checking, Toast.LENGTH_SHORT).show();
			if (!SUS.isVersionUpdateStarted()) {
				SUS.setSUSListener(new VersionUpdateListener(activity));
				SUS.testSUSServer(activity);
			}
			break;
		case 6:
			activity.startActivity(new Intent(activity, PortalGuideActivity.class));
			break;
		case 7:
			activity.startActivity(new Intent(activity, PortalAbout.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Copies this app's package to external storage and offers it to share.
	 */
	private void recommend() {
		File source = new File(activity.getApplicationInfo().sourceDir);
		if (!source.isFile()) {
			Toast.makeText(activity, R.string.recommandation_source_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "MagicShare");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			Toast.makeText(activity, R.string.recommandation_dest_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		File dest = new File(dir, activity.getPackageName() + ".apk");
		try {
			InputStream in = new FileInputStream(source);
			try {
				OutputStream out = new FileOutputStream(dest);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Toast.makeText(activity, R.string.recommandation_copy_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("application/vnd.android.package-archive");
		send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dest));
		activity.startActivity(Intent.createChooser(send, activity.getString(R.string.recommandation)));
	}
}
