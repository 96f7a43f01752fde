/*
 * Maps call-log rows onto public fields through the providers library's @FieldMapping annotations.
 * The static uri points at the call log content URI and is excluded from column mapping.
 * ContactsProvider reads these rows to find numbers that called but are not saved as contacts.
 */
package com.garbera.model;

import android.net.Uri;
import android.provider.CallLog;

import me.everything.providers.core.Entity;
import me.everything.providers.core.EnumInt;
import me.everything.providers.core.FieldMapping;
import me.everything.providers.core.IgnoreMapping;

public class Call extends Entity {

    /**
     * Mirrors the numeric call type codes 1, 2 and 3; none of the mapped fields here use it.
     */
    public enum CallType implements EnumInt {
        INCOMING(1), OUTGOING(2), MISSED(3);

        int val;

        CallType(int _val) {
            val = _val;
        }

        /**
         * Linear search over the three constants; any other code, such as 4, returns null, so
         * callers must check for null.
         */
        public static CallType fromVal(int searchVal) {
            for (CallType value : CallType.values()) {
                if (value.val == searchVal) {
                    return value;
                }
            }
            return null;
        }
    }

    @FieldMapping(columnName = CallLog.Calls.NUMBER, physicalType = FieldMapping.PhysicalType.String)
    public String number;
    @FieldMapping(columnName = "normalized_number", physicalType = FieldMapping.PhysicalType.String)
    public String normalizedPhone;
    @FieldMapping(columnName = CallLog.Calls.COUNTRY_ISO, physicalType = FieldMapping.PhysicalType.String)
    public String countryIso;
    /**
     * Call time, read straight from the column as a long.
     */
    @FieldMapping(columnName = CallLog.Calls.DATE, physicalType = FieldMapping.PhysicalType.Long)
    public long date;
    @FieldMapping(columnName = CallLog.Calls.CACHED_NAME, physicalType = FieldMapping.PhysicalType.String)
    public String name;
    @IgnoreMapping
    public static Uri uri = CallLog.Calls.CONTENT_URI;

}
