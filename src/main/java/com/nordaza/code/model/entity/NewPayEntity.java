/*
 * Models both the purchase-info reply and the book it describes with one class, since the reply's
 * data field is itself a NewPayEntity. All fields are private and only exposed through getters, so
 * callers read getData() first and then read the book fields on that object. Flag values such as
 * season and has_buy stay strings, so they must be compared with equals.
 */
package com.nordaza.code.model.entity;

import com.nordaza.code.base.BaseModel;

import java.util.List;

/**
 * 购买信息(book/bookbindinfo): 返回结构, 其 data 也是本类
 */
public class NewPayEntity extends BaseModel {
    private NewPayEntity data;

    private String id;
    private String name;
    private String photo;
    private String file_url;
    private String grade;
    /** "1" 上册, "2" 下册 */
    private String season;
    private String price;
    private String introduction;
    /**
     * No code here assigns this or the nested booklist, so both read as null when the reply omits
     * them; each BookList wraps one list of strings.
     */
    private List<BookList> list;
    private String difficulty;
    private String read_count;
    /** "0" 未购买, "1" 已购买 */
    private String has_buy;

    /** 一组课文 */
    public static class BookList implements java.io.Serializable {
        private List<String> booklist;

        public List<String> getBooklist() {
            return booklist;
        }
    }

    public NewPayEntity getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getFile_url() {
        return file_url;
    }

    public String getGrade() {
        return grade;
    }

    public String getSeason() {
        return season;
    }

    public String getPrice() {
        return price;
    }

    public String getIntroduction() {
        return introduction;
    }

    public List<BookList> getList() {
        return list;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public String getRead_count() {
        return read_count;
    }

    public String getHas_buy() {
        return has_buy;
    }
}
