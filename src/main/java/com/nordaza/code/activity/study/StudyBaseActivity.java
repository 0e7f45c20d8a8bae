/*
 * Drives an expandable list of the chosen book's units: the units stored for the book show first,
 * then the server's list replaces them once it has been saved locally. Every group, status or
 * child tap goes through isReady, which either sends the user to buy the book, starts a download
 * of the unit's package, or lets the tap act, so only a ready unit expands or opens a lesson. A
 * subclass supplies the adapter, how units reach it, and which screen a lesson opens. The units
 * field is shared state that the tap handlers index into and the download callback updates.
 */
package com.nordaza.code.activity.study;

import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.pay.PayActivity;
import com.nordaza.code.activity.study.adapter.UnitClickListener;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.NetUnitModel;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.FileUtils;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.ktslib.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 单元列表的基类: 所选课本的单元 (book/unitlist) 和每单元的课. 收费课本未购买的收费单元去购买,
 * 未下载或有新版本的单元先下载单元包 (book/download), 下载好的单元展开显示课, 点课打开课
 */
public abstract class StudyBaseActivity extends BaseActivity implements UnitClickListener {
    /**
     * The book chosen before this screen opened; its id keys the stored units and the requests,
     * and its price and has_buy feed isReady.
     */
    public NetBookModel currentBook = null;
    /**
     * Group positions from the adapter index into this list, so it has to be the same list last
     * passed to showUnits.
     */
    private List<NetUnitModel> units = new ArrayList<NetUnitModel>();
    private ExpandableListView unitListView = null;
    private BaseExpandableListAdapter unitAdapter = null;

    /** The list's adapter, with this screen as its UnitClickListener. */
    protected abstract BaseExpandableListAdapter createAdapter();

    protected abstract void showUnits(List<NetUnitModel> units);

    protected abstract void openLesson(NetUnitModel unit, int childPosition);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // currentBook has to be set before setContentLayout, because that call runs the title
        // hooks and initTitle here reads the book's name.
        currentBook = NetBookModel.getChooseBook();
        setContentLayout(R.layout.study_unit_activity);
        unitListView = (ExpandableListView) findViewById(R.id.study_unit_listview);
        // createAdapter runs before the first showUnits, so a subclass can keep the adapter it
        // returns and use it there.
        unitAdapter = createAdapter();
        unitListView.setAdapter(unitAdapter);
        // Stored units show at once; loadUnits then asks the server and replaces them when the
        // reply is good.
        units = NetUnitModel.getUnits(currentBook.id);
        showUnits(units);
        loadUnits();
    }

    @Override
    public void onResume() {
        super.onResume();
        // the scores of a lesson just left
        unitAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initTitle() {
        setTitleText(currentBook.getName());
    }

    /** The units of the server, kept with their local download state. */
    private void loadUnits() {
        NetLoading.getInstance().studyBookUnitList(this, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int status, String result, boolean flag) {
                NetUnitModel model = ModelParser.parseModel(result, NetUnitModel.class);
                // Only a 200 with a parsed model whose CheckCode passes and whose data is present
                // replaces the list; otherwise the stored units stay.
                if (status == 200 && !CheckUtil.isEmpty(model) && model.CheckCode() && model.data != null) {
                    NetUnitModel.saveUnits(currentBook.id, model.data);
                    // Re-read from storage after saving rather than taken from model.data, so the
                    // shown units carry the local download state kept with them.
                    units = NetUnitModel.getUnits(currentBook.id);
                    showUnits(units);
                }
            }
        });
    }

    @Override
    public void onGroupClick(int groupPosition) {
        NetUnitModel unit = units.get(groupPosition);
        if (isReady(unit)) {
            // isOpen mirrors the group's expanded state; flipping it first decides whether to
            // expand or collapse.
            unit.isOpen = !unit.isOpen;
            if (unit.isOpen) {
                unitListView.expandGroup(groupPosition);
            } else {
                unitListView.collapseGroup(groupPosition);
            }
        }
    }

    @Override
    public void onStatusClick(int groupPosition) {
        // The status badge acts exactly like a tap on the unit row.
        onGroupClick(groupPosition);
    }

    @Override
    public void onChildClick(int groupPosition, int childPosition) {
        NetUnitModel unit = units.get(groupPosition);
        if (isReady(unit)) {
            openLesson(unit, childPosition);
        }
    }

    /**
     * The adapters' badge rule: a priced unit of a priced book not bought opens the purchase of the
     * book, and a unit not downloaded, or downloaded in an older version, is downloaded. True when
     * neither was needed.
     */
    private boolean isReady(NetUnitModel unit) {
        // String comparisons: is_free "0" marks a priced unit, a price other than "0.00" a priced
        // book, has_buy "0" a book not bought; all three must hold for the purchase screen to
        // open.
        if (unit.getIs_free().compareTo("0") == 0 && currentBook.price.compareTo("0.00") != 0
                && currentBook.getHas_buy().compareTo("0") == 0) {
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra(PayActivity.EXTRA_BOOK_ID, currentBook.id);
            intent.putExtra(PayActivity.EXTRA_IS_FROM, 0);
            startActivity(intent);
            return false;
        }
        // Checked only after the purchase rule passes; a version string that differs from
        // oldversion in any way, e.g. "2" against "1", downloads the unit again.
        if (unit.getIsDownload() == 0 || unit.getVersion().compareTo(unit.getOldversion()) != 0) {
            download(unit);
            return false;
        }
        return true;
    }

    /** book/download names the unit's zip, which is unpacked into the unit folder; then the unit opens. */
    private void download(final NetUnitModel unit) {
        final String dir = KutingshuoLibrary.getInstance().getUnZipPath() + unit.getUnitDir();
        // Drops dir's last character and appends .zip, so a unit folder path ending in a separator
        // such as .../u1/ gives the sibling file .../u1.zip.
        final String zip = dir.substring(0, dir.length() - 1) + ".zip";
        NetLoading.getInstance().getZipDownloadUrl(this, 0, String.valueOf(unit.getId()), null, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int status, String result, boolean flag) {
                JSONObject reply;
                try {
                    reply = new JSONObject(result);
                } catch (JSONException ex) {
                    ToastUtil.toast(unit.name + "下载失败");
                    return;
                }
                // A reply that is not JSON toasts the unit name with 下载失败; a wrong code or missing
                // data toasts the server's msg instead, and nothing is downloaded.
                if (reply.optInt("code") != BaseModel.SUCCESS_CODE || reply.optJSONObject("data") == null) {
                    ToastUtil.toast(reply.optString("msg"));
                    return;
                }
                NetLoading.getInstance().downLoadFile(StudyBaseActivity.this, reply.optJSONObject("data").optString("url"), zip,
                        new RequestInfo.NetRequestCallback() {
                            @Override
                            public void requestSuccess(Exception e, int status, String result, boolean flag) {
                                // The zip is deleted only after a successful unpack; after a
                                // failed status or unpack it stays in place and the failure is
                                // toasted.
                                if (status == 200 && FileUtils.unZip(zip, dir)) {
                                    new File(zip).delete();
                                    // the list may have been reloaded meanwhile: mark the unit it shows
                                    for (NetUnitModel shown : units) {
                                        if (shown.id == unit.id) {
                                            shown.isDownload = 1;
                                            // Storing the current version as oldversion lets
                                            // isReady's version check pass until the server
                                            // reports a different version.
                                            shown.oldversion = shown.getVersion();
                                            shown.save();
                                            shown.isOpen = true;
                                            // The group index is looked up in the current list
                                            // instead of reusing the position that was tapped.
                                            unitListView.expandGroup(units.indexOf(shown));
                                        }
                                    }
                                    // Redraws the rows so the unit's badge reflects the finished
                                    // download.
                                    unitAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtil.toast(unit.name + "下载失败");
                                }
                            }
                        });
            }
        });
    }
}
