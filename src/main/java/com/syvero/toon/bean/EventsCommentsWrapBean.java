/*
 * Carries one page of event comments: a result_code, the since_id and max_id values kept as
 * strings, and the list of EventsCommentBean entries. All four fields are plain private values
 * with setters and getters and no checks, so any of them may be null.
 */
package com.syvero.toon.bean;

import java.util.List;

public class EventsCommentsWrapBean{
    private String result_code;
    private String since_id;
    private String max_id;
    private List<EventsCommentBean> comment_list;

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public void setSince_id(String since_id) {
        this.since_id = since_id;
    }

    public void setMax_id(String max_id) {
        this.max_id = max_id;
    }

    public void setComment_list(List<EventsCommentBean> comment_list) {
        this.comment_list = comment_list;
    }

    public String getResult_code() {
        return result_code;
    }

    public String getSince_id() {
        return since_id;
    }

    public String getMax_id() {
        return max_id;
    }

    public List<EventsCommentBean> getComment_list() {
        return comment_list;
    }
}
