/*
 * Serializable pair of a money amount and a num, exposed through getters only.
 */
package com.norsavan.app.model;

import java.io.Serializable;

public class LoanTermModel implements Serializable {

    private int money;
    private int num;

    public int getMoney() {
        return money;
    }

    public int getNum() {
        return num;
    }
}
