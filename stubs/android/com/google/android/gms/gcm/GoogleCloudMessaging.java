// Stand-in for the GCM client's constants (com.google.android.gms).
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    /** Scope of a token that lets a sender push messages to this app. */
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
