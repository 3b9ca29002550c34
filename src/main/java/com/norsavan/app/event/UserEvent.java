/*
 * EventBus event classes: four are empty markers, and updateUserInfoEvent carries a UserModel.
 * CertificationFragment reloads on loginEvent.
 */
package com.norsavan.app.event;

import com.norsavan.app.model.UserModel;

public class UserEvent {

    public static class loginEvent {
    }

    public static class registerEvent {
    }

    public static class messageEvent {
    }

    public static class allMessageEvent {
    }

    public static class updateUserInfoEvent {
        public UserModel userModel;

        public updateUserInfoEvent(UserModel userModel) {
            this.userModel = userModel;
        }
    }
}
