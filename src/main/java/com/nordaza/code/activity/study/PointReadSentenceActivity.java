/*
 * Lists the point-read unit's sentences, each with its score when it has one, and returns the
 * tapped sentence's index as the activity result. The sentences come from a static PageData that
 * the opening screen hands over through setPageData before starting this activity.
 */
package com.nordaza.code.activity.study;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.XML.SentenceXML;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 点读单元的句子列表; 选中一句回到点读页面的那一页
 */
public class PointReadSentenceActivity extends BaseActivity {
    /**
     * Static, so every instance shares it and the last setPageData wins; until one is set it holds
     * an empty list and the screen shows no rows.
     */
    private static PageData pageData = new PageData();

    public static void setPageData(PageData data) {
        pageData = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.study_pointread_sentence_activity);
        setTitle("句子列表");
        List<String> rows = new ArrayList<String>();
        for (SentenceXML s : pageData.sentenceList) {
            // A negative score shows the bare text; 0 or more is appended, e.g. a score of 85 adds
            // "  85分".
            rows.add(s.newCourseModel.score >= 0 ? s.getText() + "  " + s.newCourseModel.score + "分" : s.getText());
        }
        ListView list = (ListView) findViewById(R.id.pointread_sentence_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows were added in sentenceList order, so the list position is the sentence's
                // index, which the caller reads as its page.
                setResult(RESULT_OK, new Intent().putExtra(AppConstants.EXTRA_PAGE_INDEX, position));
                finish();
            }
        });
    }
}
