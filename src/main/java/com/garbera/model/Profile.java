/*
 * A reply profile stored with Firebase: a name and message plus optional rule objects for calls,
 * SMS, receiver, filters, reply-once, times, options and replyOnPkm. build derives two display
 * fields from those rules, ruleIconNames and timeLabel. toMap calls build before flattening, so
 * the stored map carries freshly derived values. remove and removeChild null out rules and drop
 * their icon entries so the icons stay in step with the rules.
 */
package com.garbera.model;

import android.content.Context;
import android.text.TextUtils;

import com.garbera.R;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@IgnoreExtraProperties
public class Profile implements Serializable {
    /**
     * Excluded from Firebase serialization, so the id is not written into the stored object.
     */
    @com.google.firebase.database.Exclude
    public String pId;
    public boolean active;
    public String name;
    public String label;
    public String iconName;
    public boolean selected;
    public String timeLabel;
    /**
     * Derived by build. Keys carry numeric prefixes 1 to 8 per rule, but a HashMap does not itself
     * keep them in that order.
     */
    public HashMap<String, String> ruleIconNames = new HashMap<>();
    public String msg;
    public List<RuleTime> time;
    public RuleReplyTo replyToCall;
    public RuleReplyTo replyToSMS;
    public RuleReceiver receiver;
    public RuleFilter filterCountry;
    public RuleFilter filterLength;
    public RuleReplyOnce replyOnce;
    public Option option;
    /**
     * Created eagerly, unlike the other rules, so build reads isActive without a null check and
     * removeChild turns this rule off by clearing isActive rather than nulling it.
     */
    public RulePokemon replyOnPkm = new RulePokemon();
    public long dateEnd;

    public void build() {
        // Rebuilt from scratch each time, so icons for rules that have become null disappear.
        ruleIconNames = new HashMap<>();


        // A profile with neither reply rule still shows both the incoming and SMS icons.
        if (replyToCall == null && replyToSMS == null) {
            ruleIconNames.put("1incoming", getNameIconByTag("incoming"));
            ruleIconNames.put("2sms", getNameIconByTag("sms"));
        }
        if (replyToCall != null) {
            ruleIconNames.put("1incoming", getNameIconByTag("incoming"));

        }
        if (replyToSMS != null) {
            ruleIconNames.put("2sms", getNameIconByTag("sms"));

        }
        if (filterCountry != null) {
            ruleIconNames.put("3code", getNameIconByTag("code"));

        }
        if (filterLength != null) {
            ruleIconNames.put("4length", getNameIconByTag("length"));

        }
        if (replyOnce != null) {
            ruleIconNames.put("5reply_once", getNameIconByTag("reply_once"));
        }
        if (option != null) {
            if (option.bluetooth)
                ruleIconNames.put("6bluetooth", getNameIconByTag("bluetooth"));
            if (option.headphone)
                ruleIconNames.put("7headphone", getNameIconByTag("headphone"));
        }
        if (replyOnPkm.isActive)
            ruleIconNames.put("8reply_pkm", getNameIconByTag("reply_pkm"));
        // Picks the time label and may reorder the list. For example, rules [A, B(always), C] give
        // alwaysPos 1, swap to [B, A, C] and set timeLabel to "B". With no always rule the label
        // is A's name and the order is unchanged.
        if (time != null && time.size() > 0) {
            // default to the first time rule
            timeLabel = time.get(0).name;

            // detect the "always" rule and swap it to 1st pos
            boolean hasAlways = false;
            int alwaysPos = 0;
            for (RuleTime item : time) {
                if (item.always) {
                    hasAlways = true;
                    timeLabel = item.name;
                    break;
                }
                alwaysPos++;
            }
            if (hasAlways) {
                if (alwaysPos >= 0 && alwaysPos < time.size()) {
                    Collections.swap(time, 0, alwaysPos);
                }
            }
        } else {
            // A null or empty time list gets the fixed English label "Always", not a string
            // resource.
            timeLabel = "Always";
        }
    }

    /**
     * Maps a rule tag to its drawable name; an unrecognised tag returns "".
     */
    public String getNameIconByTag(String tag) {
        String icon = "";
        switch (tag) {
            case "incoming":
                icon = "ic_reply_incoming";
                break;
            case "sms":
                icon = "ic_reply_sms";
                break;
            case "code":
                icon = "ic_code_region";
                break;
            case "length":
                icon = "ic_phone_length";
                break;
            case "reply_once":
                icon = "ic_reply_once";
                break;
            case "reply_pkm":
                icon = "ic_sub_rule_pokemon";
                break;
            case "bluetooth":
                icon = "ic_bluetooth";
                break;
            case "headphone":
                icon = "ic_headphone";
                break;
        }

        return icon;
    }

    public void insertPropertyMissing(Context context) {
        // Fills only a null or blank name with the localized default; other fields are left as
        // they are.
        if (TextUtils.isEmpty(name))
            name = context.getString(R.string.new_profile);

    }

    public void hasExpired(Context context, boolean disableDueExpired) {
    }

    /**
     * Turns a rule-group tag into removeChild calls. "times" instead empties the list in place,
     * and an unknown tag does nothing.
     */
    public void remove(String ruleTag) {
        switch (ruleTag) {
            case "replies": {
                removeChild("incoming");
                removeChild("sms");
            }
            break;
            case "times": {
                if (time != null)
                    time.clear();
            }
            break;
            case "receivers": {
                removeChild("receiver");
            }
            break;
            case "filters": {
                removeChild("code");
                removeChild("length");
            }
            break;
            case "replyOnce":
                removeChild("reply_once");
                break;
            case "pokemon":
                removeChild("reply_pkm");
                break;

        }
    }

    public void removeChild(String rule) {
        // Passes -1, so calling this with "time" removes nothing; pass a real index to the
        // two-argument form.
        removeChild(rule, -1);
    }

    public void removeChild(String rule, int pos) {

        switch (rule) {
            case "incoming":
                replyToCall = null;
                ruleIconNames.remove("1incoming");
                break;
            case "sms":
                replyToSMS = null;
                ruleIconNames.remove("2sms");
                break;
            case "time": {
                // Negative or out-of-range positions are ignored.
                if (time != null && pos >= 0 && pos < time.size())
                    time.remove(pos);
            }
            break;
            case "receiver": {
                // The receiver has no icon entry in build, so only the field is cleared.
                receiver = null;
            }
            break;
            case "code": {
                filterCountry = null;
                ruleIconNames.remove("3code");
            }
            break;
            case "length": {
                ruleIconNames.remove("4length");
                filterLength = null;
            }
            break;
            case "reply_once": {
                ruleIconNames.remove("5reply_once");
                replyOnce = null;
            }
            break;
            case "reply_pkm":
                ruleIconNames.remove("8reply_pkm");
                replyOnPkm.isActive = false;
                break;

        }
    }

    @com.google.firebase.database.Exclude
    public Map<String, Object> toMap() {
        final Map<String, Object> result = new HashMap<>();

        // Called first, so toMap has side effects: ruleIconNames is rebuilt and the time list may
        // be reordered.
        build();
        result.put("name", name);
        result.put("msg", msg);
        result.put("active", active);
        result.put("label", label);
        result.put("iconName", iconName);
        result.put("selected", selected);
        result.put("timeLabel", timeLabel);
        result.put("ruleIconNames", ruleIconNames);

        // A null or empty time list is left out of the map rather than written as empty.
        if (time != null && time.size() > 0)
            result.put("time", time);

        if (replyToCall != null)
            result.put("replyToCall", replyToCall.toMap());
        if (replyToSMS != null)
            result.put("replyToSMS", replyToSMS.toMap());
        if (receiver != null)
            result.put("receiver", receiver.toMap());
        if (filterCountry != null)
            result.put("filterCountry", filterCountry.toMap());
        if (filterLength != null)
            result.put("filterLength", filterLength.toMap());
        if (replyOnce != null)
            result.put("replyOnce", replyOnce.toMap());

        if (replyOnPkm != null)
            result.put("replyOnPkm", replyOnPkm.toMap());

        if (option != null)
            result.put("option", option.toMap());

        // dateEnd is always written, as 0 if it was never set.
        result.put("dateEnd", dateEnd);

        return result;
    }
}
