/*
 * LinkedHashMap that drops its eldest entry once its size passes a fixed capacity, giving a
 * size-bounded LRU when accessOrder is true.
 */
package com.lenovo.ms.player.photo;

import java.util.LinkedHashMap;
import java.util.Map;

class BoundedLruMap extends LinkedHashMap {
	final ReferenceCache referenceCache;
	private final int capacity;

	BoundedLruMap(ReferenceCache referenceCache, int initialCapacity, float loadFactor, boolean accessOrder, int capacity) {
		super(initialCapacity, loadFactor, accessOrder);
		this.referenceCache = referenceCache;
		this.capacity = capacity;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry entry) {
		// Checked after each put. With capacity 2, a third key makes the size 3, so the least
		// recently used entry is removed.
		return size() > capacity;
	}
}
