package com.nordaza.code.model.entity;

import com.nordaza.code.base.BaseModel;

/**
 * 找回密码的核对和重设结果: code, msg
 */
public class UpdatePwd extends BaseModel {
}
