/*
 * Plain serializable record holding one user's score and reading count for a unit item, with
 * public fields and no logic.
 */
package com.nordaza.code.model.entity;

import java.io.Serializable;

/**
 * 旧版按用户保存在偏好里的单元分数和朗读次数
 */
public class ScoreEntity implements Serializable {
    public String userid = "";
    public int unitid;
    public int id;
    public int score;
    public int count;
}
