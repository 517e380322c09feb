/*
 * Holds one org's seven String fields; the constructor's AddressUpdateBean argument is not stored.
 */
package com.syvero.toon.bean;

public class AddressUpdateBean$OrgBean {
    public String id;
    public String pid;
    public String no;
    public String name;
    public String type;
    public String roomid;
    public String roomImageUrl;

    public AddressUpdateBean$OrgBean(AddressUpdateBean outer) {
    }
}
