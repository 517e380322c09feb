/*
 * Holds a Jce connect request of six fields, which are serialized under tags 0 to 5. writeTo
 * always writes client_id, user_name and device_type, and writes password, deviceToken and
 * deviceId only when they are non-null. readFrom reads tags 0 and 1 as required and the rest as
 * optional, passing each value through its setter. display prints every field with its label in
 * declaration order.
 */
package com.solvotec.im.toon;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class ConnectReq extends JceStruct
{
    /**
     * Every field starts non-null (empty strings and 0), so a default-built instance writes all
     * six tags.
     */
    public String client_id = "";
    public String user_name = "";
    public String password = "";
    public int device_type = 0;
    public String deviceToken = "";
    public String deviceId = "";

    public String className()
    {
        return "Toon.ConnectReq";
    }

    public ConnectReq()
    {
        this.setClient_id(this.client_id);
        this.setUser_name(this.user_name);
        this.setPassword(this.password);
        this.setDevice_type(this.device_type);
        this.setDeviceToken(this.deviceToken);
        this.setDeviceId(this.deviceId);
    }

    /**
     * deviceId is not a parameter here, so it keeps its "" default.
     */
    public ConnectReq(String client_id, String user_name, String password, int device_type, String deviceToken)
    {
        this.setClient_id(client_id);
        this.setUser_name(user_name);
        this.setPassword(password);
        this.setDevice_type(device_type);
        this.setDeviceToken(deviceToken);
        this.setDeviceId(this.deviceId);
    }

    public String getClient_id()
    {
        return this.client_id;
    }

    public void setClient_id(String client_id)
    {
        this.client_id = client_id;
    }

    public String getUser_name()
    {
        return this.user_name;
    }

    public void setUser_name(String user_name)
    {
        this.user_name = user_name;
    }

    public String getPassword()
    {
        return this.password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public int getDevice_type()
    {
        return this.device_type;
    }

    public void setDevice_type(int device_type)
    {
        this.device_type = device_type;
    }

    public String getDeviceToken()
    {
        return this.deviceToken;
    }

    public void setDeviceToken(String deviceToken)
    {
        this.deviceToken = deviceToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean equals(Object o)
    {
        ConnectReq t = (ConnectReq) o;
        // Compares the six fields one by one with JceUtil.equals.
        return (JceUtil.equals(this.client_id, t.client_id))
                && (JceUtil.equals(this.user_name, t.user_name))
                && (JceUtil.equals(this.password, t.password))
                && (JceUtil.equals(this.device_type, t.device_type))
                && (JceUtil.equals(this.deviceToken, t.deviceToken))
                && (JceUtil.equals(this.deviceId, t.deviceId));
    }

    public Object clone()
    {
        Object o = null;
        try
        {
            o = super.clone();
        } catch (CloneNotSupportedException e)
        {
            // If super.clone throws and assertions are disabled, the method returns null.
            assert false;
        }
        return o;
    }

    public void writeTo(JceOutputStream _os)
    {
        // Example: new ConnectReq("a", "b", null, 1, "t") writes tags 0, 1, 3, 4 and 5, skipping
        // tag 2 because password is null.
        _os.write(this.client_id, 0);
        _os.write(this.user_name, 1);
        if (this.password != null)
        {
            _os.write(this.password, 2);
        }
        _os.write(this.device_type, 3);
        if (this.deviceToken != null)
        {
            _os.write(this.deviceToken, 4);
        }
        if (this.deviceId != null)
        {
            _os.write(this.deviceId, 5);
        }
    }

    public void readFrom(JceInputStream _is)
    {
        // The boolean argument marks tags 0 and 1 as required and the others as optional.
        this.setClient_id(_is.readString(0, true));
        this.setUser_name(_is.readString(1, true));
        this.setPassword(_is.readString(2, false));
        // The current device_type is passed in as the default value for when tag 3 is absent.
        this.setDevice_type(_is.read(this.device_type, 3, false));
        this.setDeviceToken(_is.readString(4, false));
        this.setDeviceId(_is.readString(5, false));
    }

    public void display(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.client_id, "client_id");
        _ds.display(this.user_name, "user_name");
        _ds.display(this.password, "password");
        _ds.display(this.device_type, "device_type");
        _ds.display(this.deviceToken, "deviceToken");
        _ds.display(this.deviceId, "deviceId");
    }
}
