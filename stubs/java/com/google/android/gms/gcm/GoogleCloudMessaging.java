/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging: a small
 * replacement written from this app's calls, because the GCM library is not served here. Only the
 * scope constant is used.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
