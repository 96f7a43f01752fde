/*
 * Stand-in for Play services' instance id. Not the real service: a random id made once per
 * process, registered nowhere.
 */
package com.google.android.gms.iid;

import android.content.Context;

import java.util.UUID;

public class InstanceID {
    private static final InstanceID instance = new InstanceID();

    private final String id = UUID.randomUUID().toString();

    private InstanceID() {
    }

    public static InstanceID getInstance(Context context) {
        return instance;
    }

    public String getId() {
        return id;
    }
}
