/*
 * Empty marker classes; posting one on EventBus is the whole message.
 */
package com.norsavan.app.event;

public class LoanEvent {

    public static class applyed {
    }

    public static class paymennted {
    }

    public static class CashOrderEvent {
    }
}
