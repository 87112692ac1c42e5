/*
 * Parses a balance object from a server answer into a balance, a currency and a credit.
 * LoginResult reads it from its "balance" key.
 */
package com.ixlator.android.cmms;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account's balance and credit, in its currency.
 */
public final class BalanceResult {

    private final double balance;
    private final String currency;
    private final double credit;

    BalanceResult(JSONObject json) throws JSONException {
        // getDouble and getString throw JSONException when a key is missing, so one absent key
        // fails the whole parse.
        balance = json.getDouble("balance");
        currency = json.getString("currency");
        credit = json.getDouble("credit");
    }

    public double getBalance() {
        return balance;
    }

    public String getCurrency() {
        return currency;
    }

    public double getCredit() {
        return credit;
    }

    @Override
    public String toString() {
        return "balance " + balance + " " + currency + ", credit " + credit;
    }
}
