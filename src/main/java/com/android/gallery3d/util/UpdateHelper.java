package com.android.gallery3d.util;

/**
 * Returns the new value of a field and remembers whether any field changed.
 */
public class UpdateHelper {
    private boolean updated;

    public int update(int original, int update) {
        if (original != update) {
            updated = true;
            original = update;
        }
        return original;
    }

    public long update(long original, long update) {
        if (original != update) {
            updated = true;
            original = update;
        }
        return original;
    }

    public double update(double original, double update) {
        if (original != update) {
            updated = true;
            original = update;
        }
        return original;
    }

    public <T> T update(T original, T update) {
        if (!Utils.equalsNullSafe(original, update)) {
            updated = true;
            original = update;
        }
        return original;
    }

    public boolean isUpdated() {
        return updated;
    }
}
