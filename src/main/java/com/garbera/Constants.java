/*
 * Shared constants, mostly the key strings that name nodes and fields in the database tree, plus a
 * few numeric limits. They are grouped by the node they belong to. Interface fields are implicitly
 * public static final, and these compile-time constants are inlined into every class that uses
 * them, so changing a value means recompiling those classes. Several names hold the same string,
 * such as "label", "type" and "time", and they are told apart only by the node they are read from.
 */
package com.garbera;

/**
 * Interface Constants contain all constants.
 */

public interface Constants {

    int MaxLengthProfileName = 35; // max length to the label profile
    // ------- setting node ---------//
    String SETTING_INIT = "hasInit";
    String SETTING_NOTIFY_DELIVERY_SMS = "notifyDeliverySms";
    String SETTING_RATING = "rating";
    String SETTING_RATING_COUNT = "ratingCount";
    // -------------------- //
    String SCHEDULE_LABEL = "label";
    /**
     * Same string as HISTYORY_TYPE, FILTER_TYPE and REPLY_TYPE, so the node decides which one is
     * meant.
     */
    String SCHEDULE_TYPE = "type";
    String SCHEDULE_MESSAGE = "message";
    String SCHEDULE_NUMBER_PHONE = "numberPhone";
    String SCHEDULE_TIME_LONG = "time";
    // ------- history node //------------//
    String HISTORY_LABEL = "label";
    String HISTORY_NAME = "nameDisplay";
    String HISTORY_NUMBER = "number";
    String HISTORY_STATUS = "status";
    String HISTORY_TIME_IN_MLS = "timeInMls";
    String HISTYORY_TYPE = "type";
    // ------- time interval node //---------//
    String TIME_TAG = "tagChild";
    String TIME_FROM = "from";
    String TIME_TO = "to";
    String TIME_DAYS = "days";
    String TIME_REPEAT = "repeat";
    String TIME_NAME_DISPLAY = "name";
    String TIME_ALWAYS = "always";
    String USER_DATA = "data";
    String USER_TIME_END = "timeEnd";
    // ---------- filter node ------------ //
    String FILTER_TYPE = "type"; // string code or length

    /**
     * Key under the filter node that holds the map of filter values.
     */
    String FILTER_MAP_VALUE = "mapFilter";

    // ----------- receiver node ---------//
    String RECEIVER_MAP_GROUP = "mapGroupState";
    String RECEIVER_CONTACTS = "blackList"; // contact exclude called
    // -------------------------------------- //
    // ------ profiles node ----------//
    String PROFILE_LABEL = "label";
    String PROFILE_MESSAGE = "msg";
    String PROFILE_ICON_NAME = "iconName";
    /**
     * Key of the list of rule icon names kept on a profile.
     */
    String PROFILE_ICON_ID_RULES = "ruleIconNames";
    String PROFILE_DATE_END = "dateEnd";
    String PROFILE_TIME_LABEL = "timeLabel";
    String PROFILE_NAME = "name";
    String PROFILE_ACTIVE = "active";
    String PROFILE_SELECTED = "selected";
    String PROFILE_OPTION = "option";
    // rules in profile
    String PROFILE_RULE_REPLY_ONCE = "replyOnce"; // reply once to a phone number within interval
    String PROFILE_RULE_POKEMON = "replyOnPkm"; // reply on pokemon
    String PROFILE_RULE_TIME = "time";
    String PROFILE_RULE_RECEIVER = "receiver";
    String PROFILE_RULE_FILTER_LENGTH = "filterLength";
    String PROFILE_RULE_FILTER_COUNTRY = "filterCountry";
    String PROFILE_RULE_REPLY_SMS = "replyToSMS";
    String PROFILE_RULE_REPLY_CALL = "replyToCall";
    // ---------- reply once node --------- //
    String REPLY_ONCE_EXCLUDE = "excludeContacts";
    // ---------- database nodes -------- //
    String NODE_USER = "users";
    String NODE_REPLY_TO = "replies";
    String NODE_REPLY_ONCE = "replyOnce";
    String NODE_REPLY_ON_POKEMON = "pokemon";
    String NODE_TIME = "times";
    String NODE_RECEIVER = "receivers";
    String NODE_PROFILE = "profiles";
    String NODE_ANONYMOUS = "anonymous";
    /**
     * Both the rating load and the rating save in AboutUsFragment go through this node.
     */
    String NODE_SETTINGS = "appSettings";
    String NODE_FILTER = "filters";
    String NODE_HISTORY = "history";
    /**
     * Separate from NODE_PROFILE, which holds all the profiles.
     */
    String NODE_PROFILE_ACTIVE = "profilesActive"; // store current active here
    String NODE_SCHEDULE = "schedule";
    // ---------------------------------//
    String REPLY_HANGUP = "hangUp";
    String REPLY_TYPE = "type";
    // ------ rules that will be used -----//
    String RULE_OB_NAME_DISPLAY = "nameDisplay";
    String RULE_OB_TAG = "tag";
    String RULE_OB_PARENT_TAG = "parentTag";
    String RULE_REPLY_INCOMING = "incoming";
    // -----------------------------------//
    String RULE_FILTER_LENGTH = "length";
    String RULE_FILTER_CODE = "code";
    String RULE_RECEIVER = "receiver";
    /**
     * Rule identifiers, distinct from the node names above even where the meaning is close.
     */
    String RULE_REPLY_ONCE = "reply_once";
    String RULE_REPLY_ON_POKEMON = "reply_pkm";
    String RULE_TIME = "time";
    // -----------------------------//
    String RULE_REPLY_SMS = "sms"; // reply sms
    String RULE_BLUETOOTH = "bluetooth";
    String RULE_HEADPHONE = "headphone";
    // ---------- google server client key // -----// //
    String KEY_SERVER = "YOUR_SERVER_CLIENT_ID";
    // ------- pokemon -------------//
    String POKEMON_ACTIVE = "isActive";
    // in milliseconds
    int TIME_DELAY_REPLY = 1000 * 15; // 15 seconds
    /**
     * Worked out as 1000 * 60 * 10 = 600000 milliseconds; the product fits in int before it is
     * widened to long.
     */
    long MAX_TIME_REPLY_ONCE = 1000 * 60 * 10; // 10minutes
    /**
     * Counted in days, unlike the millisecond values above it.
     */
    int DAY_TRIAL_VERSION = 7; // 7 day trial version
    // ------------------------//
}
