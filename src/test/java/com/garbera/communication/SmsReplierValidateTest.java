/*
 * Drives SmsReplier.validate through one Profile per test, changing one rule at a time and
 * asserting whether the profile would answer. The answers helpers fill in defaults (now, an SMS,
 * SIM country us), so each assertion varies only the input under test. Dates are built in the
 * default time zone, and the end-date check also moves the phone clock through SystemClock.
 */
package com.garbera.communication;

import android.os.SystemClock;

import com.garbera.AppTestBase;
import com.garbera.R;
import com.garbera.Utils;
import com.garbera.model.Profile;
import com.garbera.model.RuleFilter;
import com.garbera.model.RuleReceiver;
import com.garbera.model.RuleReplyTo;
import com.garbera.model.RuleTime;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules SmsReplier.validate applies before a profile answers.
 */
public class SmsReplierValidateTest extends AppTestBase {
    private static final String NUMBER = "+12025550143";
    /**
     * Fresh for each test method and has no rules set; the first assertions show that such a
     * profile answers both calls and SMS.
     */
    private final Profile profile = new Profile();

    private boolean answers(String number, Date date, String type, String simCountry) {
        return SmsReplier.validate(app, profile, number, date, type, simCountry);
    }

    /**
     * The SIM country us lets a bare 10-digit number be read as a US one; with an empty country
     * the same digits are refused.
     */
    private boolean answers(String number) {
        return answers(number, new Date(), "sms", "us");
    }

    private boolean answersAt(Date date) {
        return answers(NUMBER, date, "sms", "us");
    }

    @Test
    public void replyKindChoosesCallsOrSms() {
        Date now = new Date();
        assertTrue(answers(NUMBER, now, "incoming", "") && answers(NUMBER, now, "sms", ""));
        // Setting only the SMS reply rule shuts out calls. Calls need their own rule, and dropping
        // the SMS rule afterwards shuts out SMS.
        profile.replyToSMS = new RuleReplyTo("sms");
        assertFalse(answers(NUMBER, now, "incoming", ""));
        assertTrue(answers(NUMBER, now, "sms", ""));
        profile.replyToCall = new RuleReplyTo("incoming");
        assertTrue(answers(NUMBER, now, "incoming", ""));
        profile.replyToSMS = null;
        assertFalse(answers(NUMBER, now, "sms", ""));
    }

    @Test
    public void timeRulesMatchDaysRangeAndEndDate() {
        // Monday to Friday 14:35-14:40 until Sunday 5 January 2031; the 1st is a Wednesday.
        RuleTime weekdays = time(false, 14, 35, 14, 40, false, true, true, true, true, true, false);
        profile.time = new ArrayList<>(Arrays.asList(weekdays));
        profile.dateEnd = at(5, 0, 0).getTime();
        assertTrue(answersAt(at(1, 14, 35)) && answersAt(at(1, 14, 40)));
        assertFalse(answersAt(at(1, 14, 41)) || answersAt(at(1, 14, 34)));
        // The 4th is a Saturday, whose flag is false, and the 8th lies past the end date until
        // repeat is set.
        assertFalse(answersAt(at(4, 14, 36)));
        assertFalse(answersAt(at(8, 14, 36)));
        weekdays.repeat = true;
        assertTrue(answersAt(at(8, 14, 36)));

        // A later rule may match; "always" at any hour.
        weekdays.days.set(3, false);
        // A 9:00-9:00 range matches nothing at 14:35, so only always lets this rule answer on the
        // 1st, now that Wednesday (index 3) is off in the first rule.
        RuleTime always = time(true, 9, 0, 9, 0);
        profile.time.add(always);
        assertTrue(answersAt(at(1, 14, 35)));
        always.always = false;
        // Shares the first rule's day list, so Wednesday is off here too.
        always.days = weekdays.days;
        assertFalse(answersAt(at(1, 14, 35)));

        // The end date's whole day counts, by the phone's clock (set to the app's today).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        profile.time = new ArrayList<>(Arrays.asList(time(false, 0, 0, 23, 59, true, true, true, true, true, true, true)));
        profile.dateEnd = Utils.getDatePart(new Date()).getTimeInMillis();
        // Today at 23:00, 82,800,000 ms after the end date's midnight, still answers.
        assertTrue(answersAt(new Date(profile.dateEnd + 23 * 3600000)));
    }

    @Test
    public void numberIsParsedAndCheckedAgainstReceivers() {
        assertTrue(answers("2025550143"));
        assertFalse(answers("2025550143", new Date(), "sms", ""));
        assertFalse(answers("not a number"));

        profile.receiver = new RuleReceiver(app.getString(R.string.none_reply));
        // With the none_reply receiver and no black list, even NUMBER is refused. Once a black
        // list exists, only numbers matching an entry are refused.
        assertFalse(answers(NUMBER));
        profile.receiver.blackList = new HashMap<>();
        profile.receiver.blackList.put("(202) 555-0143", "Ann");
        // Entries match by number, not by text: the formatted entry blocks the bare digits, and
        // the E.164 entry blocks the formatted form.
        assertFalse(answers("2025550143"));
        profile.receiver.blackList.clear();
        profile.receiver.blackList.put(NUMBER, "Ann");
        assertFalse(answers("(202) 555-0143"));
        assertTrue(answers("+12025550199"));
    }

    @Test
    public void countryAndLengthFiltersKeepListedCodesAndLengthsOrAllWhenEmpty() {
        profile.filterCountry = new RuleFilter("code");
        profile.filterCountry.mapFilter = new HashMap<>();
        assertTrue(answers(NUMBER));   // left empty: every number passes
        profile.filterCountry.mapFilter.put("VN", "84");
        assertFalse(answers(NUMBER));
        profile.filterCountry.mapFilter.put("US", "1");
        assertTrue(answers(NUMBER));

        profile.filterLength = new RuleFilter("length");
        profile.filterLength.mapFilter = new HashMap<>();
        assertTrue(answers(NUMBER));
        // NUMBER has 11 digits counting its country code 1, so a list holding only 10 refuses it.
        profile.filterLength.mapFilter.put("10", "10");
        assertFalse(answers(NUMBER));
        profile.filterLength.mapFilter.put("11", "11");   // one above the 10 digits
        assertTrue(answers(NUMBER));
    }

    /**
     * Days run from Sunday at index 0, as the weekday rule in the time test shows. Each rule gets
     * a new ArrayList, so rules share days only when a list is assigned across.
     */
    private static RuleTime time(boolean always, int hourFrom, int minuteFrom, int hourTo, int minuteTo, Boolean... days) {
        RuleTime rule = new RuleTime();
        rule.always = always;
        rule.hourFrom = hourFrom;
        rule.minuteFrom = minuteFrom;
        rule.hourTo = hourTo;
        rule.minuteTo = minuteTo;
        rule.days = new ArrayList<>(Arrays.asList(days));
        return rule;
    }

    /** A day of January 2031. */
    private static Date at(int day, int hour, int minute) {
        return new GregorianCalendar(2031, 0, day, hour, minute).getTime();
    }
}
