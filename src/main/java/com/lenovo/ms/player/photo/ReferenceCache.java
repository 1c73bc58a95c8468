/*
 * Caches values by key in two layers: a BoundedLruMap holds up to capacity values strongly, and a
 * HashMap holds weak references registered on a ReferenceQueue. A value evicted from the LRU map
 * can still come back from get until the collector clears it. Cleared references are pruned from
 * the weak map at the start of each get and put. The public methods synchronize on the cache.
 */
package com.lenovo.ms.player.photo;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 强引用 LRU 缓存，被挤出的值仍可经弱引用取回
 */
public class ReferenceCache<K, V>
{

    /**
     * capacity values are held strongly; older ones survive only until the collector clears them.
     */
    public ReferenceCache(int capacity)
    {
        queue = new ReferenceQueue<V>();
        weakMap = new HashMap<K, WeakValue<K, V>>();
        strongMap = new BoundedLruMap(this, 16, 0.75F, true, capacity);
    }

    private void expungeStale()
    {
        WeakValue<K, V> weakvalue;
        // A weak entry is removed only if it is still the one mapped, so a cleared older reference
        // cannot drop a newer value put under the same key.
        for(weakvalue = (WeakValue<K, V>)queue.poll(); weakvalue != null; weakvalue = (WeakValue<K, V>)queue.poll())
            if(weakMap.get(weakvalue.key) == weakvalue)
                weakMap.remove(weakvalue.key);

    }

    public synchronized V get(K key)
    {
        V value;
        expungeStale();
        value = strongMap.get(key);
        // On a strong miss, falls back to the weak reference, which yields null once collected.
        if(value == null) {
            WeakValue<K, V> weakvalue = weakMap.get(key);
    	    if(weakvalue == null)
    		    value = null;
    	    else
    		   value = weakvalue.get();
        }
        return value;
    }

    public synchronized V put(K key, V value)
    {
        WeakValue<K, V> weakvalue;
        expungeStale();
        strongMap.put(key, value);
        // Returns the previous value for the key, or null when there was none or it was already
        // collected.
        weakvalue = weakMap.put(key, new WeakValue<K, V>(key, value, queue));
        if(weakvalue == null)
            return null;
        else
            return weakvalue.get();
    }

    public synchronized void clear()
    {
        strongMap.clear();
        weakMap.clear();
        queue = new ReferenceQueue<V>();
    }

    private ReferenceQueue<V> queue;
    private final HashMap<K, V> strongMap;
    private final HashMap<K, WeakValue<K, V>> weakMap;

    private static class WeakValue<K, V> extends WeakReference<V>
    {

        K key;

        public WeakValue(K key, V value, ReferenceQueue<V> queue)
        {
            super(value, queue);
            this.key = key;
        }
    }
}
