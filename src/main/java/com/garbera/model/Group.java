/*
 * Maps rows from the groups summary URI, which adds per-group counts such as SUMMARY_WITH_PHONES
 * to the plain group columns. GroupsProvider filters on the visibility, deleted and phone-count
 * columns when listing groups.
 */
package com.garbera.model;

import android.net.Uri;
import android.provider.ContactsContract;

import me.everything.providers.core.Entity;
import me.everything.providers.core.FieldMapping;
import me.everything.providers.core.IgnoreMapping;

public class Group extends Entity {


    @FieldMapping(columnName = ContactsContract.Groups._ID, physicalType = FieldMapping.PhysicalType.Long)
    public long id;

    @FieldMapping(columnName = ContactsContract.Groups.TITLE, physicalType = FieldMapping.PhysicalType.String)
    public String title;

    /**
     * Number of group members that have a phone number; GroupsProvider's filtered queries keep
     * only groups where this is above zero.
     */
    @FieldMapping(columnName = ContactsContract.Groups.SUMMARY_WITH_PHONES, physicalType = FieldMapping.PhysicalType.Int)
    public int sumPhones;

    @FieldMapping(columnName = ContactsContract.Groups.DELETED, physicalType = FieldMapping.PhysicalType.Int)
    public int deleteFlag;

    @IgnoreMapping
    public static Uri uri = android.provider.ContactsContract.Groups.CONTENT_SUMMARY_URI;
}
