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

    /**
     * Drops weak map entries whose values were collected, so dead keys do not pile up.
     */
    private void expungeStale()
    {
        WeakValue<K, V> weakvalue;
        for(weakvalue = (WeakValue<K, V>)queue.poll(); weakvalue != null; weakvalue = (WeakValue<K, V>)queue.poll())
            if(weakMap.get(weakvalue.key) == weakvalue)
                weakMap.remove(weakvalue.key);

    }

    public synchronized V get(K obj)
    {
        V obj1;
        expungeStale();
        obj1 = strongMap.get(obj);
        // Evicted from the strong map; the value may still be reachable through its weak
        // reference.
        if(obj1 == null) {
            WeakValue<K, V> weakvalue = weakMap.get(obj);
    	    if(weakvalue == null)
    		    obj1 = null;
    	    else
    		   obj1 = weakvalue.get();
        }
        return obj1;
    }

    public synchronized V put(K obj, V obj1)
    {
        WeakValue<K, V> weakvalue;
        expungeStale();
        strongMap.put(obj, obj1);
        // Returns the previous value only if its weak reference has not yet been cleared.
        weakvalue = weakMap.put(obj, new WeakValue<K, V>(obj, obj1, queue));
        if(weakvalue == null)
            return null;
        else
            return weakvalue.get();
    }

    public synchronized void clear()
    {
        strongMap.clear();
        weakMap.clear();
        // A new queue means references from the old entries can never remove keys put later.
        queue = new ReferenceQueue<V>();
    }

    private ReferenceQueue<V> queue;
    private final HashMap<K, V> strongMap;
    private final HashMap<K, WeakValue<K, V>> weakMap;

    private static class WeakValue<K, V> extends WeakReference<V>
    {

        K key;

        public WeakValue(K key1, V value, ReferenceQueue<V> referencequeue)
        {
            super(value, referencequeue);
            key = key1;
        }
    }
}
