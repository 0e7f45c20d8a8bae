/*
 * Holds the prepay reply; PayData implements Serializable so its three prepay strings can travel
 * as one object.
 */
package com.nordaza.code.model;

import com.nordaza.code.base.BaseModel;

/**
 * 微信预支付(wxpaywyyzy/index)的返回结构
 */
public class PayEntity extends BaseModel {
    public PayData data;

    /** 微信预支付单 */
    public static class PayData implements java.io.Serializable {
        public String prepayid;
        public String noncestr;
        public String timestamp;
    }
}
