/*
 * Settings record with an init flag, a delivery-notification flag and two rating counters. toMap
 * copies all four under keys equal to their field names.
 */
package com.garbera.model;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;

/**
 * Extra keys in the stored data are skipped when Firebase reads into this class.
 */
@IgnoreExtraProperties
public class Setting {
    public boolean hasInit;
    public boolean notifyDeliverySms;
    public int rating;
    public int ratingCount;

    public HashMap<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();

        result.put("hasInit", this.hasInit);
        result.put("notifyDeliverySms", this.notifyDeliverySms);
        result.put("rating", this.rating);
        result.put("ratingCount", this.ratingCount);

        return result;
    }
}
