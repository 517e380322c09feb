/*
 * Pairs one share text with its selected state; both fields are set only in the constructor.
 */
package com.syvero.toon.ta.mystuffs.home.models.bean;

/**
 * 邀请分享的一条文案及其是否选中
 */
public class ShareContentBean {
    private String content;
    private boolean isSelected;

    public ShareContentBean(String content, boolean isSelected) {
        this.content = content;
        this.isSelected = isSelected;
    }
}
