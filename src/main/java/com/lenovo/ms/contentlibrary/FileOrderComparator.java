/*
 * Sorts directories ahead of files; two entries of the same kind, or entries that are neither, are
 * ordered by name with case-sensitive String.compareTo.
 */
package com.lenovo.ms.contentlibrary;

import java.io.File;
import java.util.Comparator;

class FileOrderComparator implements Comparator<File> {  
    @Override
    public final int compare(File a, File b) {  
        if (a.isFile() && b.isDirectory()) {  
            return 1;  
        } else if (a.isDirectory() && b.isFile()) {  
            return -1;  
        } else {  
            return a.getName().compareTo(b.getName());  
        }  
    }  
}
