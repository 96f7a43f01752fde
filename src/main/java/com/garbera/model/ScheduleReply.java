/*
 * Record of one scheduled reply (phone number, label, message, time and type). It turns itself
 * into a string-keyed map whose keys equal the field names.
 */
package com.garbera.model;

import java.util.HashMap;

public class ScheduleReply {
    public String numberPhone;
    public String label;
    public String message;
    public long time;
    public String type;

    public HashMap<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("numberPhone", this.numberPhone);
        result.put("label", this.label);
        result.put("message", this.message);
        result.put("time", this.time);
        result.put("type", this.type);
        return result;
    }
}
