/*
 * Wraps a single EventsCommentsWrapBean, the comment page, under the field name result.
 */
package com.syvero.toon.bean;

public class EventsCommentsJsonWrap{

    private EventsCommentsWrapBean result;

    public void setResult(EventsCommentsWrapBean result) {
        this.result = result;
    }

    public EventsCommentsWrapBean getResult() {
        return result;
    }

}
