package com.android.gallery3d.data;

import java.util.ArrayList;

/**
 * Matches a path against patterns such as "/filter/mediatype/*&#47;*": match gives the kind of the
 * first pattern that fits (-1 for none), and the segments under the "*"s become its variables.
 */
class PathMatcher {
    private final ArrayList<String[]> patterns = new ArrayList<String[]>();
    private final ArrayList<Integer> kinds = new ArrayList<Integer>();
    private final ArrayList<String> vars = new ArrayList<String>();

    void add(String pattern, int kind) {
        patterns.add(MediaPath.splitPath(pattern));
        kinds.add(kind);
    }

    int match(MediaPath path) {
        String[] segments = path.split();
        for (int p = 0; p < patterns.size(); p++) {
            String[] pattern = patterns.get(p);
            if (pattern.length != segments.length)
                continue;
            vars.clear();
            boolean fits = true;
            for (int i = 0; i < pattern.length && fits; i++) {
                if (pattern[i].equals("*"))
                    vars.add(segments[i]);
                else
                    fits = pattern[i].equals(segments[i]);
            }
            if (fits)
                return kinds.get(p);
        }
        vars.clear();
        return -1;
    }

    String getVar(int index) {
        return vars.get(index);
    }

    int getIntVar(int index) {
        return Integer.parseInt(vars.get(index));
    }
}
