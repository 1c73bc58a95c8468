package com.lenovo.ms.webserver.clip;

public class ClipItemEntity {
    /** id */
    public String a;
    /** file name */
    public String b;
    /** file size */
    public long c;
    /** modified */
    public String d;
}
