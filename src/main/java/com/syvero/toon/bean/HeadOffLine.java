/*
 * Serializable batch of Head messages from one sender to one receiver, with a type string and a
 * separate offline message count. Getters and setters read and write the public fields directly.
 */
package com.syvero.toon.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HeadOffLine implements Serializable {
    private static final long serialVersionUID = 1L;

    public String from;//发送者id
    public String to;//接收者id
    public String type;
    /**
     * Stays null until setContent or a direct assignment fills it.
     */
    public ArrayList<Head> content;

    /**
     * Stored separately from content, so it can differ from content.size() unless the caller keeps
     * the two in step.
     */
    public int offlinecount = 0;//离线消息数量


    public ArrayList<Head> getContent() {
        return content;
    }

    public String getFrom() {
        return from;
    }

    public int getOfflinecount() {
        return offlinecount;
    }

    public String getTo() {
        return to;
    }

    public String getType() {
        return type;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show up here.
     */
    public void setContent(ArrayList<Head> content) {
        this.content = content;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setOfflinecount(int offlinecount) {
        this.offlinecount = offlinecount;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setType(String type) {
        this.type = type;
    }


}
