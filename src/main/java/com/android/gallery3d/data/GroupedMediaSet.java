/*
 * Splits the items of a root set into labelled sections. A visitor fills a map sorted by title and
 * a second list, and load flattens the map into parallel title and section arrays. The list goes
 * last, under an empty title.
 */
package com.android.gallery3d.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Groups media items from the input media set into sections.
 */
public class GroupedMediaSet extends Clustering {	
	private String emptyTitle = "";
	private ArrayList<ArrayList<MediaPath>> sections;
	private String[] titles;
	
	public GroupedMediaSet(Context context) {
	}

	/**
	 * Valid only after load has run.
	 */
	@Override
	public int getClusterCount() {
		return sections.size();
	}

	@Override
	public ArrayList<MediaPath> getClusterItems(int index) {
		return sections.get(index);
	}
	
	@Override
	public void load(MediaSet root) {
		int count = 0;
		TreeMap<String, ArrayList<MediaPath>> grouped = new TreeMap<String, ArrayList<MediaPath>>();
		ArrayList<MediaPath> emptyList = new ArrayList<MediaPath>();
		root.enumerateItems(new SectionCollector(this, emptyList, grouped));
		count = grouped.size();
		sections = new ArrayList<ArrayList<MediaPath>>();
		// One extra title slot is reserved only when the second list is not empty, so titles and
		// sections stay the same length.
		titles = new String[count + (emptyList.size() > 0 ? 1 : 0)];
		count = 0;
		// TreeMap iterates keys in ascending order, so the sections come out sorted by title.
		for (Map.Entry<String, ArrayList<MediaPath>> entry : grouped.entrySet()) {
			titles[count] = entry.getKey();
			sections.add(entry.getValue());
			count += 1;
		}
		if (emptyList.size() > 0) {
			titles[count++] = emptyTitle;
			sections.add(emptyList);
		}
	}

	@Override
	public String getLabel(int index) {
		return titles[index];
	}
}
