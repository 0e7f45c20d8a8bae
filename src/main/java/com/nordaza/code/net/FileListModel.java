/*
 * Pairs the url of one file to download with the local path where it is saved, as one entry of
 * FileLoadInfo's download queue.
 */
package com.nordaza.code.net;

/**
 * 一个待下载的文件: 地址与保存路径
 */
public class FileListModel {
    private String fileUrl;
    private String filePath;

    public FileListModel(String fileUrl, String filePath) {
        this.fileUrl = fileUrl;
        this.filePath = filePath;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFilePath() {
        return filePath;
    }
}
