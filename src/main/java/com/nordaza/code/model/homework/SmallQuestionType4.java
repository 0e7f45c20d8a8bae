/*
 * Holds one matching question in two columns: the left column is parent.z and the right column is
 * son.list, and both column types extend Item for their text, image and answer state. Each left
 * entry starts with sonIndex -1 and an empty sonsIndexList, and each right entry starts with
 * parentIndex -1 and an empty parentsIndexList. The getters return these live lists, so callers
 * add or remove indices on them directly. Set the state through the setters.
 */
package com.nordaza.code.model.homework;

import java.util.ArrayList;
import java.util.List;

/**
 * 连线题内容: 左列 parent.z, 右列 son.list; 条目带作答状态
 */
public class SmallQuestionType4 {
    public ParentBean parent;
    public SonBean son;

    public static class ParentBean {
        public List<ZBean> z;

        /** 左列条目 */
        public static class ZBean extends Item {
            /**
             * Stays -1 until setSonIndex is called, so -1 is what marks an entry that has no
             * single link yet.
             */
            private int sonIndex = -1;
            private List<Integer> sonsIndexList = new ArrayList<Integer>();

            public int getSonIndex() {
                return sonIndex;
            }

            public void setSonIndex(int sonIndex) {
                this.sonIndex = sonIndex;
            }

            /**
             * Returns the field itself, not a copy, so changes made through it persist on the
             * entry.
             */
            public List<Integer> getSonsIndexList() {
                return sonsIndexList;
            }
        }
    }

    public static class SonBean {
        public List<Bean> list;

        /** 右列条目 */
        public static class Bean extends Item {
            /**
             * Stays -1 until setParentIndex is called, in the same way as sonIndex on the left
             * column.
             */
            private int parentIndex = -1;
            private List<Integer> parentsIndexList = new ArrayList<Integer>();

            public int getParentIndex() {
                return parentIndex;
            }

            public void setParentIndex(int parentIndex) {
                this.parentIndex = parentIndex;
            }

            /**
             * Returns the field itself, so callers build up the entry's list through it.
             */
            public List<Integer> getParentsIndexList() {
                return parentsIndexList;
            }
        }
    }

    /**
     * Text or image of an item, and its state: isSelect 0 free, 1 picked, 2 linked, 3 linked and
     * picked again; isTrue -1 not judged, 0 wrong, 1 right.
     */
    public static class Item {
        private String text;
        private String image;
        private int isSelect = 0;
        private int isTrue = -1;

        public String getText() {
            return text;
        }

        public String getImage() {
            return image;
        }

        public int getIsSelect() {
            return isSelect;
        }

        public void setIsSelect(int isSelect) {
            this.isSelect = isSelect;
        }

        public int getIsTrue() {
            return isTrue;
        }

        public void setIsTrue(int isTrue) {
            this.isTrue = isTrue;
        }
    }
}
