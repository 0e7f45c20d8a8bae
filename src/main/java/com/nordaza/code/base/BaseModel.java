/*
 * Common envelope of server replies; CheckCode is true only when code equals SUCCESS_CODE, 1000.
 */
package com.nordaza.code.base;

import java.io.Serializable;

/**
 * 服务器返回的公共结构 {"code":..,"msg":..,"data":..}
 */
public class BaseModel implements Serializable {
    /** 服务器成功码 */
    public static final int SUCCESS_CODE = 1000;

    public int code;
    public String msg;

    public boolean CheckCode() {
        return code == SUCCESS_CODE;
    }
}
