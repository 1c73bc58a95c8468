/*
 * Root set for the file_local scheme that builds a new LocalFile for each path under
 * /file_local/files/ and throws for any other path.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryServices;

public class LocalFileSet
       extends RootSet 
{
    private final GalleryServices activity ;
    
    public LocalFileSet(GalleryServices activity)
    {
    	super("file_local") ;
    	this.activity = activity ;
    }
    
    @Override
    public MediaObject getSubMediaObject(MediaPath path)
    {
    	if(!path.toString().startsWith("/file_local/files/"))
    	{
    		throw new RuntimeException("bad path: " + path) ;
    	}
    	return new LocalFile(activity, path);
    }
}
