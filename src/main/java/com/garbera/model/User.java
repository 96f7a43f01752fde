package com.garbera.model;

import com.garbera.Constants;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;

/**
 * The signed-in user's node. timeEnd is the end of the trial, in milliseconds.
 */
@IgnoreExtraProperties
public class User {
    public long timeEnd;

    public HashMap<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put(Constants.USER_TIME_END, timeEnd);
        return result;
    }
}
