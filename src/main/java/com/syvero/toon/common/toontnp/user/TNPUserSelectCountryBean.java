/*
 * A plain mutable holder for one country's name and dialing code, with no validation; both fields
 * are null until set.
 */
package com.syvero.toon.common.toontnp.user;

/**
 * 可选的国家：名称与手机号区号(如 +86)
 */
public class TNPUserSelectCountryBean {
    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
