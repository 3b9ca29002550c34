/*
 * Version record with a version string, contents text, an isUpdate int and addr. Only addr has a
 * setter, so it is the one value callers can replace.
 */
package com.norsavan.app.model;

import java.io.Serializable;

public class VersionModel implements Serializable {

    private String verSionNO;
    private String contents;
    private int isUpdate;
    private String addr;

    public String getVerSionNO() {
        return verSionNO;
    }

    public String getContents() {
        return contents;
    }

    public int getIsUpdate() {
        return isUpdate;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }
}
