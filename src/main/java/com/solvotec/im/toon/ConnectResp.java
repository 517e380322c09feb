/*
 * JCE struct holding the single result code of a connect response, written and read under tag 0.
 */
package com.solvotec.im.toon;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 连接响应：code 0 成功，其余见 TNConstants.CONNECT_RESULT_*
 */
public final class ConnectResp extends JceStruct
{
    public int code = 0;

    public int getCode()
    {
        return this.code;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.code, 0);
    }

    public void readFrom(JceInputStream _is)
    {
        // Tag 0 is read as required, with the current code passed in as the default.
        this.setCode(_is.read(this.code, 0, true));
    }
}
