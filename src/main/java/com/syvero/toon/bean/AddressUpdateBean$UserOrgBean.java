/*
 * Holds one user-to-org link with post name; the constructor argument is not stored.
 */
package com.syvero.toon.bean;

public class AddressUpdateBean$UserOrgBean {
    public String id;
    public String userid;
    public String orgid;
    public String postname;

    public AddressUpdateBean$UserOrgBean(AddressUpdateBean outer) {
    }
}
