/*
 * Serializable message with id, title, content, time added and status. Status is the only field
 * with a setter, so it alone can change after the model is built.
 */
package com.norsavan.app.model;

import java.io.Serializable;

public class MessageModel implements Serializable {

    private int ID;
    private String title;
    private String content;
    private String addTime;
    private int status;

    public int getID() {
        return ID;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAddTime() {
        return addTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
