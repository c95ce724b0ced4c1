/*
 * Describes a resource by href, type, byte length and md5 string, with all fields final and set
 * once in the constructor. Its natural ordering sorts by length, largest first.
 */
package com.cytaza.android2.model.vo;

/**
 * Immutable.
 */
public class Resource implements Comparable<Resource> {
    public final String href;
    public final String  type;
    public final int length;
    public final String md5;

    public Resource(String href, String type, int length, String md5) {
        this.href   = href;
        this.type   = type;
        this.length = length;
        this.md5    = md5;
    }

    @Override
    public int compareTo(Resource another) {
        if (another != null && this.length >= another.length) {
            return (this.length > another.length) ? -1 : 0;
        }

        return 1;
    }
}
