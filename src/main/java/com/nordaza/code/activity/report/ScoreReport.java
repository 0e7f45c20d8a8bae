/*
 * Reads back a score list kept as text: deserialize Base64-decodes the string and reads one
 * Java-serialized object from the bytes, which it casts to a list of ScoreEntity.
 */
package com.nordaza.code.activity.report;

import android.util.Base64;

import com.nordaza.code.model.entity.ScoreEntity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * 分数记录
 */
public class ScoreReport {

    /** 偏好里保存的分数列表: Base64 编码的序列化 List<ScoreEntity> */
    public static class ScoreSerializer {
        @SuppressWarnings("unchecked")
        public static List<ScoreEntity> deserialize(String text) throws IOException, ClassNotFoundException {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
            try {
                // The cast is unchecked, so elements of another type fail only when they are used,
                // not here.
                return (List<ScoreEntity>) in.readObject();
            } finally {
                // Closes the stream whether readObject returns or throws.
                in.close();
            }
        }
    }
}
