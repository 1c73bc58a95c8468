package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryServices;

class FilterMediaSet extends RootSet {
	private PathMatcher pathMatcher;
	private GalleryServices activity;

	public FilterMediaSet(GalleryServices services) {
		super("filter");
		activity = services;
		pathMatcher = new PathMatcher();
		pathMatcher.add("/filter/mediatype/*/*", 0);
	}

	@Override
	public MediaObject getSubMediaObject(MediaPath path) {
		int type = pathMatcher.match(path);
		// The two wildcards of the only registered pattern are read here: the first as an integer
		// operation and the second as the set path given to getMediaSets.
		int operation = pathMatcher.getIntVar(0);
		String pathStr = pathMatcher.getVar(1);
		DataManager dataManager = activity.getDataManager();
		MediaSet ms[] = dataManager.getMediaSets(pathStr);
		switch (type) {
		case 0:
			return new FilterChildSet(path, dataManager, ms[0], operation);
		}
		throw new RuntimeException("bad path: " + path);
	}
}
