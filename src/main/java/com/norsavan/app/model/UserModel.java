/*
 * User record that is both Serializable and a LitePal DataSupport, so it can be saved to and read
 * from the local database. LitePal uses the long id as its row key, separate from the int UID.
 * Status is the only field with a setter.
 */
package com.norsavan.app.model;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

public class UserModel extends DataSupport implements Serializable {

    private long id;
    private int UID;
    private String mobile;
    private String trueName;
    private String headImg;
    private int couponSum;
    private int friendSum;
    private int status;

    public long getId() {
        return id;
    }

    public int getUID() {
        return UID;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTrueName() {
        return trueName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public int getCouponSum() {
        return couponSum;
    }

    public int getFriendSum() {
        return friendSum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
