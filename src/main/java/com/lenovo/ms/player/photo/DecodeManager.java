package com.lenovo.ms.player.photo;

import android.content.ContentResolver;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Which threads may decode images: a cancelled thread's decodes return nothing until it is
 * allowed again.
 */
public class DecodeManager {
    private static final DecodeManager instance = new DecodeManager();
    private final Set<Thread> cancelled = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Thread, Boolean>()));

    public static DecodeManager getInstance() {
        return instance;
    }

    public void cancelThreadDecoding(Thread thread, ContentResolver cr) {
        cancelled.add(thread);
    }

    public void allowThreadDecoding(Thread thread) {
        cancelled.remove(thread);
    }

    boolean canThreadDecode(Thread thread) {
        return !cancelled.contains(thread);
    }
}
