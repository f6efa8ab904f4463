/*
 * Stand-in for Google Cloud Messaging's GoogleCloudMessaging (com.google.android.gms.gcm), which no registry here
 * serves. There is no messaging service: register gives a registration id made of the sender ids and an id of
 * this app's install, kept for the life of the process.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging sInstance;
    private final String mInstanceId;

    private GoogleCloudMessaging(Context context) {
        mInstanceId = context.getPackageName() + ":" + UUID.randomUUID();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null)
            sInstance = new GoogleCloudMessaging(context);
        return sInstance;
    }

    public String register(String... senderIds) throws IOException {
        return TextUtils.join(",", senderIds) + "/" + mInstanceId;
    }
}
