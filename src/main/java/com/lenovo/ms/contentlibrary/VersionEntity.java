/*
 * Plain holder for a response's result code and version string.
 */
package com.lenovo.ms.contentlibrary;

public class VersionEntity {
    public int result;
    public String version;
}
