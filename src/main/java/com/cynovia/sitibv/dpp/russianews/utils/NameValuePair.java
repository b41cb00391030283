package com.cynovia.sitibv.dpp.russianews.utils;

/**
 * A name and its value, used for query and form parameters and for request headers.
 */
public class NameValuePair {
    public final String name;
    public final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
