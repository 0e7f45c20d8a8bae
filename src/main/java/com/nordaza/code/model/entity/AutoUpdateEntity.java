/*
 * Holds the version-check reply, where data.version is a list of this same class, one entry per
 * channel. Each entry carries source, status, path, version_id and content strings, and the public
 * fields are also read back through plain getters.
 */
package com.nordaza.code.model.entity;

import com.nordaza.code.base.BaseModel;

import java.util.List;

/**
 * 版本检测返回: data.version 为各渠道的版本
 */
public class AutoUpdateEntity extends BaseModel {
    public Data data;
    public String source;
    public String status;
    public String path;
    public String version_id;
    public String content;

    public static class Data {
        public List<AutoUpdateEntity> version;

        public List<AutoUpdateEntity> getVersion() {
            return version;
        }
    }

    public Data getData() {
        return data;
    }

    public String getSource() {
        return source;
    }

    public String getStatus() {
        return status;
    }

    public String getPath() {
        return path;
    }

    public String getVersion_id() {
        return version_id;
    }

    public String getContent() {
        return content;
    }
}
