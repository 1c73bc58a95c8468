package com.android.gallery3d.util;

/**
 * Artist ids that LocalArtistSet2 lists first: the unknown artist, then various artists. The
 * media store numbers artists from 1, so these never clash with a real artist.
 */
public class ArtistIds {
    public static final int UNKNOWN_ARTIST_ID = -1;
    public static final int VARIOUS_ARTISTS_ID = -2;
}
