// Stand-in for the GCM instance id service (com.google.android.gms): makes a token on the device, once
// per sender and scope, and keeps it in the app's SharedPreferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static final String PREFERENCES = "com.google.android.gms.iid";

    private final Context _context;

    private InstanceID(Context context) {
        _context = context.getApplicationContext();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        synchronized (InstanceID.class) {
            final SharedPreferences prefs = _context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            final String key = authorizedEntity + "|" + scope;
            String token = prefs.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString(key, token).commit();
            }
            return token;
        }
    }
}
