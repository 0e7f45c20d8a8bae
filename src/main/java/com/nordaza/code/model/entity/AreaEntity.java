package com.nordaza.code.model.entity;

import com.nordaza.code.base.BaseModel;

import java.util.List;

/**
 * 地区 (省、市、县, user/arealist) 或学校 (user/classlist): data 为列表, 地区的 children 为下一级
 */
public class AreaEntity extends BaseModel {
    public List<AreaEntity> data;
    public String id;
    public String name;
    public List<AreaEntity> children;
}
