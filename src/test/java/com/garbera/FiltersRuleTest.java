/*
 * Adds a filters rule to a new profile and saves it. The country picker and the length picker are
 * each opened by tapping their description text. choose checks entries by suffix in each picker.
 * The saved profile is then read back, and its stored values and display text are compared.
 */
package com.garbera;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The filters rule - country codes picked from libphonenumber's regions and stored as
 * calling codes, and number lengths 1 to 20.
 */
@Config(qualifiers = "h800dp")
public class FiltersRuleTest extends ProfileDetailTestBase {

    @Test
    public void countriesAreStoredAsCallingCodesAndLengthsAsChosen() {
        MainAutoReplyActivity activity = startApp();
        activity.findViewById(R.id.fab).performClick();
        idle();
        addRule(activity, R.string.rule_filter_title);

        // choose matches by suffix, so " - GW" finds Guinea-Bissau's entry even though its name
        // holds a hyphen of its own.
        ListView countries = openPicker(activity, R.string.filter_country_description);
        // Guinea-Bissau's own hyphen must not be taken for the one before the region code.
        String guinea = choose(countries, " - GW");
        String france = choose(countries, " - FR");
        clickDialogButton(latestDialog(), android.R.id.button1);

        ListView lengths = openPicker(activity, R.string.filter_length_description);
        // The length picker offers 20 entries, from "1" to "20".
        assertEquals(20, lengths.getCount());
        assertEquals("1", lengths.getItemAtPosition(0));
        choose(lengths, "10");
        choose(lengths, "20");
        clickDialogButton(latestDialog(), android.R.id.button1);
        shadowOf(activity).clickMenuItem(R.id.action_save_profile);
        idle();

        Map<String, Map<String, Object>> profiles = (Map<String, Map<String, Object>>) valueAt(data().child("profiles"));
        Map<String, Object> profile = profiles.values().iterator().next();
        Map<String, Object> country = (Map<String, Object>) profile.get("filterCountry");
        assertEquals("code", country.get("type"));
        // Guinea-Bissau's code 245 and France's 33 are sorted as strings, so "245" comes before
        // "33".
        assertEquals("[245, 33]", values(country));
        // The display text is the prefix followed by France, then Guinea-Bissau, each without its
        // region suffix, even though France was picked second.
        assertEquals(activity.getString(R.string.filter_for_country) + france.replace(" - FR", "") + ", "
                + guinea.replace(" - GW", ""), country.get("nameDisplay"));
        Map<String, Object> length = (Map<String, Object>) profile.get("filterLength");
        assertEquals("length", length.get("type"));
        // As strings, "10" sorts before "20".
        assertEquals("[10, 20]", values(length));
        assertEquals(activity.getString(R.string.filter_for_length) + "10, 20", length.get("nameDisplay"));
    }

    private static String values(Map<String, Object> filter) {
        // Sorting the mapFilter values makes the comparison independent of the stored map's order.
        return new TreeSet<>(((Map<String, String>) filter.get("mapFilter")).values()).toString();
    }

    // Taps the filter row that reads text; returns the list of the picker it opens.
    private static ListView openPicker(MainAutoReplyActivity activity, int textId) {
        // Searches the whole view tree from the root for the row's text.
        tap(activity.findViewById(R.id.et_new_profile).getRootView(), activity.getString(textId));
        return latestDialog().findViewById(android.R.id.list);
    }

    // Checks the first entry ending with suffix and returns it.
    private static String choose(ListView list, String suffix) {
        // Scans the list in order; if nothing ends with the suffix, an AssertionError naming it
        // fails the test.
        for (int i = 0; i < list.getCount(); i++) {
            String entry = list.getItemAtPosition(i).toString();
            if (entry.endsWith(suffix)) {
                // Clicking the item at position i with a null view checks it in the picker list.
                list.performItemClick(null, i, i);
                return entry;
            }
        }
        throw new AssertionError("no entry " + suffix);
    }
}
