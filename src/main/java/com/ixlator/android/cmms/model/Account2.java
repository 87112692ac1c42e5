package com.ixlator.android.cmms.model;

/**
 * The account's balance and credit, in its currency.
 */
public final class Account2 {

    public final double balance;
    public final String currency;
    public final double credit;

    public Account2(double balance, String currency, double credit) {
        this.balance = balance;
        this.currency = currency;
        this.credit = credit;
    }
}
