/*
 * Holds five user String fields; the AddressUpdateBean argument is not stored.
 */
package com.syvero.toon.bean;

public class AddressUpdateBean$UserInfoBean {
    public String id;
    public String username;
    public String phone_no;
    public String login_email;
    public String imgUrl;

    public AddressUpdateBean$UserInfoBean(AddressUpdateBean outer) {
    }
}
