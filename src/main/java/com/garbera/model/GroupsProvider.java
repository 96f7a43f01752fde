/*
 * Queries contact groups from the groups summary URI and maps them onto Group. The no-argument and
 * one-argument getGroups always apply a base filter, while the three-argument form passes its
 * arguments through unchanged.
 */
package com.garbera.model;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import me.everything.providers.core.AbstractProvider;
import me.everything.providers.core.Data;

public class GroupsProvider extends AbstractProvider {

    public GroupsProvider(Context context) {
        super(context);
    }

    public Data<Group> getGroups() {

        return getGroups(null);
    }

    public Data<Group> getGroups(String where) {
        // Base filter: the group is visible, not deleted, and has at least one member with a
        // phone. For example, where "title LIKE '%Work%'" yields the base filter plus " AND (title
        // LIKE '%Work%')". The parentheses stop an OR in the caller's clause from bypassing the
        // base filter.
        String selection = android.provider.ContactsContract.Groups.GROUP_VISIBLE + " = 1 AND " + ContactsContract.Groups.DELETED + " != 1 AND " + ContactsContract.Groups.SUMMARY_WITH_PHONES + " > 0 ";
        if (!TextUtils.isEmpty(where))
            selection += " AND (" + where + ")";
        return queryGroups(selection, null, android.provider.ContactsContract.Groups.TITLE + " COLLATE LOCALIZED ASC");
    }

    /**
     * No base filter here, so hidden, deleted and phoneless groups can be returned.
     */
    public Data<Group> getGroups(String where, String[] args, String order) {
        return queryGroups(where, args, order);
    }

    private Data<Group> queryGroups(String where, String[] args, String order) {
        Uri uri = android.provider.ContactsContract.Groups.CONTENT_SUMMARY_URI;
        return getContentTableData(uri, where, args, order, Group.class);
    }
}
