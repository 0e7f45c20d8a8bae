/*
 * Holds only a password check, which rejects null and any whitespace character.
 */
package com.nordaza.code.activity.service;

import com.nordaza.code.base.BaseActivity;

/**
 * 修改密码页面; isValidPassword 也被注册页当作普通对象使用, 不碰 Context
 */
public class CurrentChangePassdActivity extends BaseActivity {

    /** 密码不含空白字符 (长度由调用方检查) */
    public boolean isValidPassword(String password) {
        if (password == null) {
            return false;
        }
        // An empty string has no characters to test, so it passes.
        for (int i = 0; i < password.length(); i++) {
            if (Character.isWhitespace(password.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
