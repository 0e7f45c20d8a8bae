/*
 * The text-reading variant of the unit list: it supplies a TextReadAdapter and opens
 * LookAndSayActivity for a tapped lesson once the base screen has found the unit ready.
 */
package com.nordaza.code.activity.study;

import android.content.Intent;
import android.widget.BaseExpandableListAdapter;

import com.nordaza.code.activity.study.adapter.TextReadAdapter;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.model.BookDB.NetUnitModel;

import java.util.List;

/**
 * 课文朗读课本的单元列表: 点课打开听我说
 */
public class TextReadUnitActivity extends StudyBaseActivity {
    private TextReadAdapter adapter = null;

    @Override
    protected BaseExpandableListAdapter createAdapter() {
        // Kept in a field because showUnits, which the base calls after this, feeds units to it.
        adapter = new TextReadAdapter(this, this);
        return adapter;
    }

    @Override
    protected void showUnits(List<NetUnitModel> units) {
        adapter.setUnits(units);
    }

    @Override
    protected void openLesson(NetUnitModel unit, int childPosition) {
        Intent intent = new Intent(this, LookAndSayActivity.class);
        // childPosition indexes the unit's lesson XMLs, so the adapter's children have to be
        // listed in getUnitXMLs order.
        intent.putExtra(AppConstants.LOOKANDSAY_READING_UNIT_KEY, unit.getUnitXMLs().get(childPosition));
        intent.putExtra(AppConstants.LOOKANDSAY_READING_UNITNAME_KEY, unit.name);
        intent.putExtra(AppConstants.LOOKANDSAY_READING_UNIT_BOOKID_KEY, currentBook.id);
        startActivity(intent);
    }
}
