/*
 * Declares the columns of a phone-number lookup result through @FieldMapping.
 * ContactsProvider.isUnknownContact passes these mapped columns as its query projection and only
 * counts the rows, so none of the fields are read there.
 */
package com.garbera.model;

import android.provider.ContactsContract;

import me.everything.providers.core.Entity;
import me.everything.providers.core.FieldMapping;

public class PhoneLookup extends Entity {
    /**
     * The PhoneLookup _ID column, which identifies the matched contact.
     */
    @FieldMapping(columnName = ContactsContract.PhoneLookup._ID, physicalType = FieldMapping.PhysicalType.Long)
    public long contactId;

    @FieldMapping(columnName = ContactsContract.PhoneLookup.LOOKUP_KEY, physicalType = FieldMapping.PhysicalType.String)
    public String lookupKey;

    @FieldMapping(columnName = ContactsContract.PhoneLookup.DISPLAY_NAME_PRIMARY, physicalType = FieldMapping.PhysicalType.String)
    public String displayName;

    @FieldMapping(columnName = ContactsContract.PhoneLookup.NUMBER, physicalType = FieldMapping.PhysicalType.String)
    public String number;

    @FieldMapping(columnName = ContactsContract.PhoneLookup.NORMALIZED_NUMBER, physicalType = FieldMapping.PhysicalType.String)
    public String phoneNormal;
}
