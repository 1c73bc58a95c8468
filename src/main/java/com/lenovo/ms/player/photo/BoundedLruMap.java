package com.lenovo.ms.player.photo;

import java.util.LinkedHashMap;
import java.util.Map;

class BoundedLruMap extends LinkedHashMap {
	final ReferenceCache referenceCache;
	private final int capacity;

	/**
	 * The true flag selects access order, so get() also refreshes an entry's recency.
	 */
	BoundedLruMap(ReferenceCache refcache, int i, float f, boolean flag, int j) {
		super(i, f, flag);
		referenceCache = refcache;
		capacity = j;
	}

	/**
	 * Evicts the least recently used entry once size exceeds capacity; capacity 3 keeps 3 entries.
	 */
	@Override
	protected boolean removeEldestEntry(Map.Entry entry) {
		return size() > capacity;
	}
}
