/*
 * Four certification flags, one int per check, readable only through getters;
 * CertificationFragment shows 1 as certified.
 */
package com.norsavan.app.model;

import java.io.Serializable;

public class AuthenModel implements Serializable {

    private int idCard;
    private int contact;
    private int bank;
    private int operator;

    public int getIdCard() {
        return idCard;
    }

    public int getContact() {
        return contact;
    }

    public int getBank() {
        return bank;
    }

    public int getOperator() {
        return operator;
    }
}
