/*
 * EventBus event carrying the AuthenModel that the certification tab has just loaded.
 */
package com.norsavan.app.event;

import com.norsavan.app.model.AuthenModel;

public class CertificationEvent {

    public static class reloadEvent {
        public AuthenModel authenModel;

        public reloadEvent(AuthenModel authenModel) {
            this.authenModel = authenModel;
        }
    }
}
