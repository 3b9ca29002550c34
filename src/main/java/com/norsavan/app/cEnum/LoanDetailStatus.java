/*
 * Loan detail status codes; getVal gives the int, 1 or 3.
 */
package com.norsavan.app.cEnum;

public enum LoanDetailStatus {
    Status_Audit(1), Status_Passed(3);

    private final int val;

    LoanDetailStatus(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }
}
