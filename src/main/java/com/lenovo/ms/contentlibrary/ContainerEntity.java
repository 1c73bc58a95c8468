/*
 * Plain data holder for one container's id, title, dir and child counts.
 */
package com.lenovo.ms.contentlibrary;

public class ContainerEntity {
    public String id;
    public String title;
    public String dir;
    public int sub_containers_count;
    public int sub_items_count;
}
