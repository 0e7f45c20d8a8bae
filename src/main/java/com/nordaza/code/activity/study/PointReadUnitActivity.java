/*
 * The point-read variant of the unit list: it supplies a PointReadAdapter and opens
 * PointReadActivity for a tapped lesson once the base screen has found the unit ready.
 */
package com.nordaza.code.activity.study;

import android.content.Intent;
import android.widget.BaseExpandableListAdapter;

import com.nordaza.code.activity.study.adapter.PointReadAdapter;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.model.BookDB.NetUnitModel;

import java.util.List;

/**
 * 点读课本的单元列表: 点课打开点读
 */
public class PointReadUnitActivity extends StudyBaseActivity {
    private PointReadAdapter adapter = null;

    @Override
    protected BaseExpandableListAdapter createAdapter() {
        // The base onCreate calls this before showUnits, so adapter is set by the time units
        // arrive.
        adapter = new PointReadAdapter(this, this);
        return adapter;
    }

    @Override
    protected void showUnits(List<NetUnitModel> units) {
        adapter.setUnits(units);
    }

    @Override
    protected void openLesson(NetUnitModel unit, int childPosition) {
        Intent intent = new Intent(this, PointReadActivity.class);
        intent.putExtra(AppConstants.EXTRA_UNIT_MODEL, unit);
        // childPosition is passed as the lesson index within the unit; the book id comes from the
        // base's currentBook.
        intent.putExtra(AppConstants.EXTRA_UNIT_INDEX, childPosition);
        intent.putExtra(AppConstants.EXTRA_BOOK_ID, currentBook.id);
        startActivity(intent);
    }
}
