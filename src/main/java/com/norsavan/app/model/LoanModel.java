/*
 * Amount and term in days of a requested loan; the main screen passes it as the loanModel extra.
 */
package com.norsavan.app.model;

import java.io.Serializable;

public class LoanModel implements Serializable {

    private int money;
    private int days;

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }
}
