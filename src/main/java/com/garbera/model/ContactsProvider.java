/*
 * Reads contacts, call-log entries and contact groups, through the providers library's typed
 * queries and through raw ContentResolver cursors. getContactByGroup treats three titles from
 * string resources as special lists (all, mobile, unknown) and any other title as a contact group
 * name. The unknown list comes from the call log. Calls are deduplicated by number, each number is
 * checked against the phone lookup table, and unmatched, plausible numbers become placeholder
 * Contact objects. Several methods return null rather than an empty list when the underlying data
 * is missing, so callers must handle both.
 */
package com.garbera.model;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.garbera.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.everything.providers.core.AbstractProvider;
import me.everything.providers.core.Data;

public class ContactsProvider extends AbstractProvider {

    public ContactsProvider(Context context) {
        super(context);
    }

    public Data<Contact> getContacts() {
        // Sorted by display name with the device locale's collation instead of plain byte order.
        return getContentTableData(Contact.uri, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC", Contact.class);
    }

    public Data<Contact> getContacts(String where, String[] args, String order) {

        return getContentTableData(Contact.uri, where, args, order, Contact.class);
    }

    public Contact getContact(long contactId) {

        // The id is a long, so concatenation gives a selection such as "_id=42" that needs no
        // quoting.
        return getContentRowData(Contact.uri, ContactsContract.CommonDataKinds.Phone._ID + "=" + contactId, null, null, Contact.class);
    }

    /**
     * Returns null when the call log yields no calls at all, and an empty list when calls exist
     * but every number matches a saved contact.
     */
    public List<Contact> getContactsUnknown(Context context) {
        List<Contact> res = new ArrayList<Contact>();

        ArrayList<Call> data = getCallsUniques();
        if (data == null) {
            res = null;
        } else {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            for (Call c : data) {
                if (isUnknownContact(context, c.number)) {
                    // Uses libphonenumber with the call's own country ISO as the region, so
                    // numbers it judges impossible are dropped even when no contact matches them.
                    if (phoneUtil.isPossibleNumber(c.number, c.countryIso)) {
                        // Placeholder entry with no id, rawId or lookupKey; its name is the
                        // localized "unknown" string.
                        Contact rc = new Contact();
                        rc.displayName = context.getString(R.string.unknown);
                        rc.phoneNo = c.number;
                        rc.normalizedPhone = c.normalizedPhone;
                        res.add(rc);
                    }
                }
            }
        }

        return res;
    }

    public Data<Call> getCalls() {

        return getContentTableData(Call.uri, Call.class);
    }

    /**
     * Keeps the first Call seen for each distinct number string; the result order follows HashMap
     * iteration, not call time. Returns null both when the query gives nothing and when there are
     * no calls.
     */
    public ArrayList<Call> getCallsUniques() {
        ArrayList<Call> res = null;

        Data<Call> data = getCalls();
        if (data != null) {
            List<Call> calls = data.getList();
            HashMap<String, Call> mapCall = new HashMap<String, Call>();
            for (Call c : calls) {
                // Matching uses the raw number text, so "+1 555 0100" and "5550100" count as
                // different callers.
                if (!mapCall.containsKey(c.number)) {
                    mapCall.put(c.number, c);
                }
            }
            if (mapCall.size() != 0) {
                res = new ArrayList<Call>(mapCall.values());
                mapCall.clear();
            }
        }

        return res;
    }

    /**
     * @param context used to access the database
     * @param phNo    the phone number to be tested
     * @return true if the passed in phone number is not saved in the device
     */
    public boolean isUnknownContact(Context context, String phNo) {
        boolean res = true;

        if (!TextUtils.isEmpty(phNo)) {
            // The number is URI-encoded and appended to PhoneLookup's filter URI, which matches it
            // against the phone numbers of saved contacts.
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phNo));
            // The sort string carries a "limit 1" suffix so at most one row comes back; only
            // whether any row exists matters.
            Cursor cursor = context.getContentResolver().query(lookupUri, PhoneLookup.getColumns(PhoneLookup.class), null, null, "number limit 1");
            // A null cursor leaves res true, so a failed lookup counts the number as unknown.
            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();
                res = count > 0 ? false : true;
            }
        }

        return res;
    }





    public List<Contact> getContactsMobile() {
        // HAS_PHONE_NUMBER > 0 drops contacts that have no number.
        Data<Contact> dataContacts = getContacts(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + "> 0", null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        return dataContacts != null ? dataContacts.getList() : null;
    }

    public static List<Contact> getContactByGroup(Context context, String groupTitle) {
        List<Contact> res = null;
        // Titles are compared exactly against the localized resource strings, so these three names
        // take precedence over any real group with the same title.
        if (groupTitle.compareTo(context.getString(R.string.group_all)) == 0) {
            ContactsProvider repo = new ContactsProvider(context);
            Data<Contact> data = repo.getContacts();
            if (data == null) {
                res = null;
            } else {
                // Unknown callers are appended after the alphabetical list, so they appear at the
                // end rather than sorted in.
                res = data.getList();
                List<Contact> unknowns = repo.getContactsUnknown(context);
                if (unknowns != null) {
                    res.addAll(unknowns);
                }
            }
        } else if (groupTitle.compareTo(context.getString(R.string.group_mobile)) == 0) {
            ContactsProvider repo = new ContactsProvider(context);
            res = repo.getContactsMobile();
        } else if (groupTitle.compareTo(context.getString(R.string.group_unknown)) == 0) {
            ContactsProvider repo = new ContactsProvider(context);
            res = repo.getContactsUnknown(context);
        } else {
            long groupId = 0;
            ArrayList<Contact> arrContacts = new ArrayList<Contact>();
            // sqlEscapeString quotes the pattern, so a title containing an apostrophe stays valid
            // SQL. The % wrappers make this a substring match.
            String where = android.provider.ContactsContract.Groups.TITLE + " LIKE " + DatabaseUtils.sqlEscapeString("%" + groupTitle + "%");
            // Get groupId from groupTitle
            GroupsProvider groupRepo = new GroupsProvider(context);
            List<Group> groups = groupRepo.getGroups(where).getList();
            if (groups != null && groups.size() > 0) {
                // Groups come back ordered by title, so when several match, the first
                // alphabetically wins. For example, searching "Work" with groups "Coworkers" and
                // "Work" picks "Coworkers". If none match, groupId stays 0.
                groupId = groups.get(0).id;
            }

            // Group membership is stored in the Data table as rows whose DATA1 holds the group id
            // and whose MIMETYPE is the group-membership type.
            String ANDROID_GROUP_WHERE = ContactsContract.Data.DATA1 + "=" + groupId + " AND " + ContactsContract.Data.MIMETYPE + "= '" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'";
            String[] ANDROID_GROUP_PROJECTION = new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};

            Cursor groupMembershipCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, ANDROID_GROUP_PROJECTION, ANDROID_GROUP_WHERE, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            if (groupMembershipCursor == null) {
                res = null;
            } else {
                long contactId = 0;

                while (groupMembershipCursor.moveToNext()) {

                    contactId = groupMembershipCursor.getLong(groupMembershipCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));


                    // Reflection
                    Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, Contact.getColumns(Contact.class), ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            Contact item = Contact.create(cursor, Contact.class);
                            cursor.close();
                            arrContacts.add(item);
                            break;
                        }
                        cursor.close();
                    }
                    // End Reflection
                }

                groupMembershipCursor.close();
                res = arrContacts;
            }

        }
        return res;
    }

    /**
     * Same title-to-id lookup as inside getContactByGroup: a substring match, the first group by
     * title, and 0 when none match.
     */
    private static long getGroupId(Context context, String groupTitle) {
        long groupId = 0;
        GroupsProvider repo = new GroupsProvider(context);

        String where = android.provider.ContactsContract.Groups.TITLE + " LIKE " + DatabaseUtils.sqlEscapeString("%" + groupTitle + "%");
        Data<Group> data = repo.getGroups(where);
        List<Group> groups = data.getList();
        if (groups != null && groups.size() > 0) {
            groupId = groups.get(0).id;
        }

        return groupId;
    }
}
