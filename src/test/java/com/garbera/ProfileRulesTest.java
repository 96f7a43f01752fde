/*
 * Unit tests of Profile that need no screen. build fills ruleIconNames and timeLabel and reorders
 * the time rules. removeChild drops one rule or one time entry, and remove drops a whole rule
 * group. icons sorts the icon map by key, whose leading digit fixes the order, so its string form
 * is stable. fullProfile sets one rule of most kinds but no call reply and no time rules.
 */
package com.garbera;

import com.garbera.model.Option;
import com.garbera.model.Profile;
import com.garbera.model.RuleFilter;
import com.garbera.model.RuleReceiver;
import com.garbera.model.RuleReplyOnce;
import com.garbera.model.RuleReplyTo;
import com.garbera.model.RuleTime;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Profile.build, remove and removeChild: the card's rule icons, the time label and the removal of
 * rules, which the detail screen's save and swipes rest on.
 */
public class ProfileRulesTest extends AppTestBase {

    private static RuleTime time(String name, boolean always) {
        RuleTime rule = new RuleTime();
        rule.name = name;
        rule.always = always;
        return rule;
    }

    private static String icons(Profile profile) {
        // The TreeMap sorts by key, so the string does not depend on the iteration order of
        // Profile's own map.
        return new TreeMap<>(profile.ruleIconNames).toString();
    }

    private static Profile fullProfile() {
        Profile profile = new Profile();
        profile.replyToSMS = new RuleReplyTo("sms");
        profile.filterCountry = new RuleFilter("code");
        profile.filterLength = new RuleFilter("length");
        profile.replyOnce = new RuleReplyOnce();
        profile.receiver = new RuleReceiver("All");
        profile.option = new Option();
        profile.option.headphone = true;
        profile.replyOnPkm.isActive = true;
        return profile;
    }

    @Test
    public void buildNamesAnIconForEachRuleAndTheTimeLabel() {
        Profile empty = new Profile();
        empty.build();
        // An empty profile still gets the incoming and sms icons and the label "Always".
        assertEquals("{1incoming=ic_reply_incoming, 2sms=ic_reply_sms}", icons(empty));
        assertEquals("Always", empty.timeLabel);

        Profile profile = fullProfile();
        profile.time = new ArrayList<>(Arrays.asList(time("A", false), time("B", true), time("C", true)));
        profile.build();
        // Only the SMS reply is set, so 1incoming is absent. No key starts with 6, although a
        // receiver of "All" is set.
        assertEquals("{2sms=ic_reply_sms, 3code=ic_code_region, 4length=ic_phone_length, 5reply_once=ic_reply_once, "
                + "7headphone=ic_headphone, 8reply_pkm=ic_sub_rule_pokemon}", icons(profile));
        // the first "always" rule moves to the front and names the time
        assertEquals("B", profile.timeLabel);
        // B comes first, and A and C keep their relative order behind it.
        assertEquals("BAC", profile.time.get(0).name + profile.time.get(1).name + profile.time.get(2).name);

        // With no "always" rule, the label is the first entry's name.
        profile.time = new ArrayList<>(Arrays.asList(time("9h - 17h", false), time("C", false)));
        profile.build();
        assertEquals("9h - 17h", profile.timeLabel);
    }

    @Test
    public void removeDropsRulesWithTheirIcons() {
        Profile profile = fullProfile();
        profile.replyToCall = new RuleReplyTo("incoming");
        profile.time = new ArrayList<>(Arrays.asList(time("A", false), time("B", false), time("C", false)));
        profile.build();

        // Starting from A, B and C, these two calls leave A and C. Removing the sms rule also
        // removes its 2sms icon.
        profile.removeChild("time", 3);
        profile.removeChild("time", 1);
        assertEquals("AC", profile.time.get(0).name + profile.time.get(1).name);
        profile.removeChild("sms");
        assertNull(profile.replyToSMS);
        assertFalse(profile.ruleIconNames.containsKey("2sms"));

        // Each group name clears its rules. The time list is emptied rather than nulled, and
        // replyOnPkm stays but inactive, leaving only the headphone option's icon.
        profile.remove("replies");
        profile.remove("filters");
        profile.remove("replyOnce");
        profile.remove("pokemon");
        profile.remove("receivers");
        profile.remove("times");
        assertNull(profile.replyToCall);
        assertNull(profile.filterCountry);
        assertNull(profile.filterLength);
        assertNull(profile.replyOnce);
        assertNull(profile.receiver);
        assertFalse(profile.replyOnPkm.isActive);
        assertTrue(profile.time.isEmpty());
        assertEquals("{7headphone=ic_headphone}", icons(profile));
    }
}
