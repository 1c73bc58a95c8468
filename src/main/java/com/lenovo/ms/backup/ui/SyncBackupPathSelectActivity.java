/*
 * Lists the folders on external storage that hold photos, videos or audio, chosen by the "type"
 * intent extra, so the user can pick folders to sync. onCreate loads one FolderItem per folder
 * from MediaStore. Each item is marked as a backup default or as already selected by comparing its
 * path with lists from SyncSettings. The list then goes to PathListAdapter, or a type-specific
 * empty message is shown. The confirm button gets a PathConfirmClickListener built on this
 * activity.
 */
package com.lenovo.ms.backup.ui;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.VideoColumns;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.backup.SyncSettings;
import com.lenovo.ms.backup.core.AppConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncBackupPathSelectActivity extends Activity {
	/**
	 * Filled once in onCreate; stays null when type matches none of photo, video or audio.
	 */
	List<SyncBackupPathSelectActivity.FolderItem> folders;
	private Button confirmButton;
	private ListView listView;
	private PathListAdapter adapter;
	private TextView emptyTextView;
	/**
	 * Set in onCreate: 3 for photo, 2 for video, 1 for audio.
	 */
	int pathType = 0;
	/**
	 * Holds the "type" intent extra; getSelectedPaths and onCreate branch on it.
	 */
	String type = "";

	/**
	 * One row of the list: a folder path ending in "/", the number of media files in it,
	 * backupEnabled when the path falls under a default path, and syncEnabled when the folder is
	 * in the user's selected list.
	 */
	public class FolderItem {
		String folderPath;
		boolean backupEnabled = false;
		boolean syncEnabled = false;
		int fileCount = 0;
	}

	/**
	 * Returns true when the folder of fullPath equals an entry exactly, ignoring case, so entries
	 * must end with "/". A file path such as "/sdcard/DCIM/Camera/a.jpg" is reduced to
	 * "/sdcard/DCIM/Camera/". A folder path that already ends in "/" stays the same, because the
	 * part dropped after its last slash is empty.
	 */
	private boolean isFolderListed(String fullPath, List<String> folders) {
		Log.i("SyncBackupPathSelectActivity", "path is " + fullPath);

		boolean contained = false;
		String path = fullPath.substring(0, fullPath.lastIndexOf("/")) + "/";
		for (int i = 0; i < folders.size(); i++) {

			Log.i("SyncBackupPathSelectActivity", "folder path is "
					+ folders.get(i));
			if (path.toLowerCase().equals(folders.get(i).toLowerCase())) {
				contained = true;
				break;
			}
		}
		return contained;
	}

	/**
	 * Reads the DATA path of every external audio file and groups the files by folder, so two
	 * files in "/sdcard/Music/" give one item with fileCount 2. Item order follows the HashMap and
	 * is not sorted.
	 */
	private List<SyncBackupPathSelectActivity.FolderItem> loadAudioFolders() {
		List<SyncBackupPathSelectActivity.FolderItem> folders = new ArrayList<SyncBackupPathSelectActivity.FolderItem>();
		List<String> defaultPaths = SyncSettings.getInstance()
				.getDefaultAudioPaths();
		Uri uri = Audio.Media.EXTERNAL_CONTENT_URI;
		String[] columns = new String[] { AudioColumns.DATA };
		Cursor cs = AppConstant.getApplicationContext().getContentResolver()
				.query(uri, columns, null, null, null);
		// Each folder with the number of its files.
		Map<String, Integer> paths = new HashMap<String, Integer>();
		if (cs != null && cs.moveToFirst()) {
			do {
				String path = cs.getString(0);
				// Cutting at the last slash and adding it back gives the folder key in the same
				// form isFolderListed builds.
				String folderPath = path.substring(0, path.lastIndexOf("/")) + "/";
				Integer count = paths.get(folderPath);
				paths.put(folderPath, count == null ? 1 : count + 1);
			} while (cs.moveToNext());
		}
		List<String> listedFolders = SyncSettings.getInstance()
				.getAudioPaths();
		for (String path : paths.keySet()) {
			SyncBackupPathSelectActivity.FolderItem folder = new SyncBackupPathSelectActivity.FolderItem();
			folder.folderPath = path;
			if (containsListedPath(path, defaultPaths)) {
				folder.backupEnabled = true;
			}
			if (isFolderListed(path, listedFolders)) {
				folder.syncEnabled = true;
			}
			folder.fileCount = paths.get(path);
			folders.add(folder);
		}
		if (cs != null) {
			cs.close();
		}
		return folders;
	}

	// 当图片，音频或视频路径为手动添加（或者默认的）的父级路径时返回true，否则返回false
	private boolean containsListedPath(String fullPath, List<String> folders) {
		Log.i("SyncBackupPathSelectActivity", "path is " + fullPath);
		boolean contained = false;
		String path = fullPath;
		for (int i = 0; i < folders.size(); i++) {

			Log.i("SyncBackupPathSelectActivity", "folder path is "
					+ folders.get(i));
			// This is a substring test, not a prefix test: "/sdcard/DCIM/Camera/" matches the
			// entry "/sdcard/dcim/" regardless of case, and so would any path containing the entry
			// anywhere inside it.
			if (path.toLowerCase().contains(folders.get(i).toLowerCase())) {
				contained = true;
				break;
			}
		}
		return contained;
	}

	/**
	 * Photos are grouped by MediaStore bucket rather than by path. One query collects the bucket
	 * ids, then one query per bucket supplies a sample path for the folder and its row count as
	 * fileCount.
	 */
	private List<SyncBackupPathSelectActivity.FolderItem> loadPhotoFolders() {
		List<SyncBackupPathSelectActivity.FolderItem> folders = new ArrayList<SyncBackupPathSelectActivity.FolderItem>();
		List<String> defaultPaths = SyncSettings.getInstance()
				.getDefaultPhotoPaths();
		String[] columns = new String[] { "bucket_id" };
		Uri uri = Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
				.appendQueryParameter("distinct", "true").build();
		Cursor cs = AppConstant.getApplicationContext().getContentResolver()
				.query(uri, columns, null, null, null);
		List<Integer> ids = new ArrayList<Integer>();
		if (cs != null && cs.moveToFirst()) {
			do {
				int id = cs.getInt(0);
				ids.add(id);
			} while (cs.moveToNext());
		}
		// The id cursor is closed before the per-bucket queries, so only one cursor is open at a
		// time.
		if (cs != null) {
			cs.close();
		}
		List<String> listedFolders = SyncSettings.getInstance()
				.getImagePaths();
		for (int i = 0; i < ids.size(); i++) {
			String[] dataColumns = new String[] { ImageColumns.DATA,
					ImageColumns.BUCKET_DISPLAY_NAME };
			String[] selection = new String[] { String.valueOf(ids.get(i)) };
			Cursor cursor = AppConstant.getApplicationContext()
					.getContentResolver()
					.query(uri, dataColumns, "bucket_id=?", selection, null);
			if (cursor != null && cursor.moveToFirst()) {
				// The first row's file path is used. The folder is cut from it, while both checks
				// below get the full file path: isFolderListed reduces it to the folder, and
				// containsListedPath matches against the whole file path.
				String path = cursor.getString(0);

				SyncBackupPathSelectActivity.FolderItem folder = new SyncBackupPathSelectActivity.FolderItem();
				folder.folderPath = path
						.substring(0, path.lastIndexOf("/")) + "/";
				if (containsListedPath(path, defaultPaths)) {
					folder.backupEnabled = true;
				}
				if (isFolderListed(path, listedFolders)) {
					folder.syncEnabled = true;
				}
				folder.fileCount = cursor.getCount();
				folders.add(folder);
			}

			// Closed inside the loop, so each bucket's cursor is released before the next query.
			if (cursor != null) {
				cursor.close();
			}
		}
		return folders;
	}

	/**
	 * Uses the same folder grouping as loadAudioFolders, over external video files and the video
	 * path lists.
	 */
	private List<SyncBackupPathSelectActivity.FolderItem> loadVideoFolders() {
		List<SyncBackupPathSelectActivity.FolderItem> folders = new ArrayList<SyncBackupPathSelectActivity.FolderItem>();
		List<String> defaultPaths = SyncSettings.getInstance()
				.getDefaultVideoPaths();
		Uri uri = Video.Media.EXTERNAL_CONTENT_URI;
		String[] columns = new String[] { VideoColumns.DATA };
		Cursor cs = AppConstant.getApplicationContext().getContentResolver()
				.query(uri, columns, null, null, null);
		// Each folder with the number of its files.
		Map<String, Integer> paths = new HashMap<String, Integer>();
		if (cs != null && cs.moveToFirst()) {
			do {
				String path = cs.getString(0);
				String folderPath = path.substring(0, path.lastIndexOf("/")) + "/";
				Integer count = paths.get(folderPath);
				paths.put(folderPath, count == null ? 1 : count + 1);
			} while (cs.moveToNext());
		}
		List<String> listedFolders = SyncSettings.getInstance()
				.getVideoPaths();
		for (String path : paths.keySet()) {
			SyncBackupPathSelectActivity.FolderItem folder = new SyncBackupPathSelectActivity.FolderItem();
			folder.folderPath = path;
			if (containsListedPath(path, defaultPaths)) {
				folder.backupEnabled = true;
			}
			if (isFolderListed(path, listedFolders)) {
				folder.syncEnabled = true;
			}
			folder.fileCount = paths.get(path);
			folders.add(folder);
		}
		if (cs != null) {
			cs.close();
		}
		return folders;
	}

	/**
	 * Returns the stored selection for the current type, or a new empty list for any other value.
	 */
	public List<String> getSelectedPaths() {
		List<String> selectedFolders = new ArrayList<String>();
		if (type.equals("photo")) {
			selectedFolders = SyncSettings.getInstance().getImagePaths();
		} else if (type.equals("audio")) {
			selectedFolders = SyncSettings.getInstance().getAudioPaths();
		} else if (type.equals("video")) {
			selectedFolders = SyncSettings.getInstance().getVideoPaths();
		}
		return selectedFolders;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autosync_backup_path_select_activity);
		listView = (ListView) this.findViewById(R.id.lv);
		confirmButton = (Button) this.findViewById(R.id.bt_confirm);
		emptyTextView = (TextView) this.findViewById(R.id.tv);
		type = getIntent().getStringExtra("type");
		// Only "photo", "video" and "audio" load folders.
		if (type.equals("photo")) {
			pathType = 3;
			folders = loadPhotoFolders();
		} else if (type.equals("video")) {
			pathType = 2;
			folders = loadVideoFolders();
		} else if (type.equals("audio")) {
			pathType = 1;
			folders = loadAudioFolders();
		}

		Log.d("SyncBackupPathSelectActivity", "size : " + folders.size());
		// An empty result leaves the list without an adapter and shows the no-content layout with
		// text for the current type.
		if (folders.size() != 0) {
			adapter = new PathListAdapter(folders, this);
			listView.setAdapter(adapter);
		} else {
			RelativeLayout noContextLayout = (RelativeLayout) this
					.findViewById(R.id.no_context_layout);
			noContextLayout.setVisibility(View.VISIBLE);
			TextView noContentTextView = (TextView) this
					.findViewById(R.id.no_context);
			if (type.equals("photo")) {
				noContentTextView.setText(R.string.backup_setting_no_dir_photo);
			} else if (type.equals("video")) {
				noContentTextView.setText(R.string.backup_setting_no_dir_video);
			} else if (type.equals("audio")) {
				noContentTextView.setText(R.string.backup_setting_no_dir_audio);
			}
		}

		// The confirm click is handled by PathConfirmClickListener, which is given this activity.
		confirmButton
				.setOnClickListener(new PathConfirmClickListener(
						this));
	}

}
