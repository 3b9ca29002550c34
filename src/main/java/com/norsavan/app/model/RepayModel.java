/*
 * Serializable repayment record with two int codes (renewid, objectType) and three float amounts,
 * readable only through its getters.
 */
package com.norsavan.app.model;

import java.io.Serializable;

public class RepayModel implements Serializable {

    private int renewid;
    private int objectType;
    private float paymoney;
    private float adoptBackM;
    private float finePayable;

    public int getRenewid() {
        return renewid;
    }

    public int getObjectType() {
        return objectType;
    }

    public float getPaymoney() {
        return paymoney;
    }

    public float getAdoptBackM() {
        return adoptBackM;
    }

    public float getFinePayable() {
        return finePayable;
    }
}
