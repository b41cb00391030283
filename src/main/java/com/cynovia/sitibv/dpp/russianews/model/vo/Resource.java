/*
 * An immutable record of a resource's href, type, length and md5.
 */
package com.cynovia.sitibv.dpp.russianews.model.vo;

public class Resource implements Comparable<Resource> {
    public final String href;
    public final String type;
    public final int length;
    public final String md5;

    public Resource(String href, String type, int length, String md5) {
        super();
        this.href = href;
        this.type = type;
        this.length = length;
        this.md5 = md5;
    }

    /**
     * Orders by length, largest first: lengths 10 against 20 give 1, so 20 sorts ahead; equal
     * lengths give 0 whatever the href, and a null argument gives 1.
     */
    @Override
    public int compareTo(Resource another) {
        return another == null ? 1 : (length < another.length ? 1
                : (length > another.length ? -1 : 0));
    }
}
