/*
 * Serializable loan record holding an id, an amount, a term in days, a status code and the time
 * added, all exposed through getters only.
 */
package com.norsavan.app.model;

import java.io.Serializable;

public class BorrowModel implements Serializable {

    private int ID;
    private int money;
    private int days;
    private int loanStatus;
    private String addTime;

    public int getID() {
        return ID;
    }

    public int getMoney() {
        return money;
    }

    public int getDays() {
        return days;
    }

    public int getLoanStatus() {
        return loanStatus;
    }

    public String getAddTime() {
        return addTime;
    }
}
