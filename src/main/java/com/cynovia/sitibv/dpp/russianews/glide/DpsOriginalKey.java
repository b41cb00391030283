/*
 * Glide cache key made of a string id and a signature key. Equality, hashing and the disk cache
 * digest all use both parts, so two keys match only when both the id and the signature are equal.
 * The fetcher builds it with an empty signature to derive the file names of stored images.
 */
package com.cynovia.sitibv.dpp.russianews.glide;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class DpsOriginalKey implements Key {

    private final String id;
    private final Key signature;

    public DpsOriginalKey(String id, Key signature) {
        this.id = id;
        this.signature = signature;
    }

    @Override
    public boolean equals(Object o) {
        boolean result =true;
        if (this == o) {
            result = true;
        }else if (o == null || getClass()!=o.getClass()) {
            result = false;
        }else {

            DpsOriginalKey that = (DpsOriginalKey) o;

            if (!id.equals(that.id)) {
                result = false;
            }else if (!signature.equals(that.signature)) {
                result = false;
            }
        }

        return result;

    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + signature.hashCode();
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
        // The id is written in UTF-8 before the signature's own bytes, and this order is part of
        // the resulting digest.
        messageDigest.update(id.getBytes("UTF-8"));
        signature.updateDiskCacheKey(messageDigest);
    }
}
