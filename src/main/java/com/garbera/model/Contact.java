/*
 * Maps rows of the phone data table onto Contact objects, one object per phone-number row rather
 * than per person, so a person with two numbers yields two objects. ContactsProvider also builds
 * instances by hand for unknown callers, filling only displayName, phoneNo and normalizedPhone.
 */
package com.garbera.model;

import android.net.Uri;
import android.provider.ContactsContract;

import me.everything.providers.core.Entity;
import me.everything.providers.core.FieldMapping;
import me.everything.providers.core.IgnoreMapping;

public class Contact extends Entity {


    @FieldMapping(columnName = android.provider.ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER, physicalType = FieldMapping.PhysicalType.String)
    public String normalizedPhone;

    /**
     * The phone data row's _ID, which ContactsProvider.getContact matches on.
     */
    @FieldMapping(columnName = ContactsContract.CommonDataKinds.Phone._ID, physicalType = FieldMapping.PhysicalType.Long)
    public long id;

    @FieldMapping(columnName = ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, physicalType = FieldMapping.PhysicalType.Long)
    public long rawId;

    @FieldMapping(columnName = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, physicalType = FieldMapping.PhysicalType.String)
    public String displayName;

    @FieldMapping(columnName = ContactsContract.CommonDataKinds.Phone.NUMBER, physicalType = FieldMapping.PhysicalType.String)
    public String phoneNo;

    @FieldMapping(columnName = ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY, physicalType = FieldMapping.PhysicalType.String)
    public String lookupKey;

    @IgnoreMapping
    public static Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

    /**
     * Excluded from mapping, so a Contact freshly read from a cursor starts with false.
     */
    @IgnoreMapping
    public boolean checked;

}
