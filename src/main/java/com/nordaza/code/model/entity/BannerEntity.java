/*
 * One class serves as both the banner reply and each item in it. The reply fills only data, while
 * each item fills the remaining fields and leaves data unset.
 */
package com.nordaza.code.model.entity;

import com.nordaza.code.base.BaseModel;

import java.util.List;

/**
 * 轮播图: share/banner 的返回, 也是其中的一项(图片、点击打开的网页和分享信息)
 */
public class BannerEntity extends BaseModel {
    public List<BannerEntity> data;
    public String id = "";
    public String title = "";
    /** 图片地址, 相对地址取自图片服务器 */
    public String img = "";
    /** 点击打开的网页, 空则不可点 */
    public String location = "";
    public int type = 0;
    public String bookId = "";

    public String getLocation() {
        return location;
    }
}
