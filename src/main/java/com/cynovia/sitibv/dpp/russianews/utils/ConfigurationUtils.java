/*
 * Decides once whether the installed app is a development build by inspecting its package
 * signatures, and caches the answer in a static field. A missing or empty signature list counts as
 * development. Otherwise each signature is tested against a fixed hash and against the debug
 * certificate subject.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

/**
 * Helper class to Configuration of the application
 */
public class ConfigurationUtils {
    /**
     * Subject name that each parsed signing certificate is compared with.
     */
    private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");
    /**
     * Null means not yet computed. Once it is set, the cached true or false is returned without
     * another package lookup.
     */
    private static Boolean _isDevelopmentBuild = null;

    public static boolean isDevelopmentBuild(Context context) {
        if (_isDevelopmentBuild == null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                Signature[] signatures = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
                if (signatures == null || signatures.length == 0) {
                    _isDevelopmentBuild = true;
                }
                else for (Signature sig : signatures) {
                    int hash = sig.hashCode();
                    // A matching hash ends the loop before any certificate parsing.
                    if (hash == 348984625) {
                        // Known signature hash treated as a development build
                        _isDevelopmentBuild = true;
                        break;
                    }
                    // A signature that cannot be parsed as X.509 is skipped, so the remaining
                    // signatures are still checked.
                    try {
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(sig.toByteArray()));
                        if (cert.getSubjectX500Principal().equals(DEBUG_DN)) {
                            _isDevelopmentBuild = true;
                            break;
                        }
                    } catch (CertificateException e) {
                        // ignore
                    }
                }
                // No signature matched, so the result is cached as false.
                if (_isDevelopmentBuild == null) {
                    _isDevelopmentBuild = false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the package cannot be found, the cached answer is false, not development.
                _isDevelopmentBuild = false;
            }
        }
        return _isDevelopmentBuild;
    }
}
