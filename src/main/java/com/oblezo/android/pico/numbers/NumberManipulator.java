package com.oblezo.android.pico.numbers;

import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.rules.NumberRule;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The number manipulation that the user can turn on: numbers taken from the address book, which
 * are kept in the local format, are rewritten by the login result's national number rules (the
 * first rule whose pattern matches the whole number strips its length and puts its prefix
 * before the rest). Typed numbers are dialed as typed.
 */
public final class NumberManipulator {

    private static List<NumberRule> rules = new ArrayList<NumberRule>();

    private NumberManipulator() {
    }

    /** Takes the rules of the session's login result. */
    public static void initialize() {
        BCombinedLoginResultWrapper result = LoginManager.getLoginResult();
        List<NumberRule> nmr = result == null || result.getCc() == null ? null : result.getCc().getNmr();
        rules = nmr == null ? new ArrayList<NumberRule>() : nmr;
    }

    public static String manipulate(String number, DialingSource source) {
        if (source != DialingSource.ADDRESS_BOOK || number == null) {
            return number;
        }
        for (NumberRule rule : rules) {
            if (Pattern.compile(rule.getPattern()).matcher(number).matches() && rule.getStripLength() <= number.length()) {
                return rule.getPrefix() + number.substring(rule.getStripLength());
            }
        }
        return number;
    }
}
