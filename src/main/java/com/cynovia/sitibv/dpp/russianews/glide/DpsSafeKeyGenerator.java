package com.cynovia.sitibv.dpp.russianews.glide;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Util;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Turns a disk cache key into the file name that Glide's disk cache uses for it: the SHA-256 of
 * the key's disk cache bytes, as lower-case hex. Pinned files are named the same way, so a file
 * found in one place is found under the same name in the other.
 */
@Singleton
public class DpsSafeKeyGenerator {

    @Inject
    public DpsSafeKeyGenerator() {
    }

    /**
     * @return the safe key, or null if the key can't be digested
     */
    public String getSafeKey(DpsOriginalKey key) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            key.updateDiskCacheKey(messageDigest);
            return Util.sha256BytesToHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            DpsLog.e(DpsLogCategory.PINNING, e, "Failed to make a safe key");
            return null;
        }
    }
}
