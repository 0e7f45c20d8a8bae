/*
 * Textbook reply model plus static helpers that keep the chosen textbook, its unit list and the
 * morning/evening listening book in preferences, keyed by the logged-in user's id from Token.
 * getChooseBook answers from storage at once and refreshes it from the server in the background. A
 * successful refresh saves the new choice, then fetches and stores its units through getUnitList.
 */
package com.nordaza.code.model.BookDB;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;

import java.util.List;

/**
 * 课本: 接口返回的课本 (book/booklistget、book/bookinfogetbak 的 data 为列表), 以及当前用户所选课本和早晚听课本的保存.
 * type "0" 点读课本, "1" 课文朗读课本, "4" 早晚听
 */
public class NetBookModel extends BaseModel {
    public String id;
    public String name;
    public String type;
    public String grade;
    /** 整本价格, "0.00" 为免费 */
    public String price;
    /** "1" 已购买 */
    public String has_buy;
    public List<NetBookModel> data;

    /** book/bookinfoget 的返回: data 为所选课本 */
    public static class SNetBookModel extends BaseModel {
        public NetBookModel data;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getHas_buy() {
        return has_buy;
    }

    private static String userId() {
        // Requires Token's user model to be set, as every per-user key below depends on it.
        return Token.getInstance().userMsgModel.id;
    }

    /** 保存所选课本 */
    public static void saveChooseBookMsg(NetBookModel book) {
        String userId = userId();
        // The whole book is kept as JSON so getChooseBook can rebuild it; type and grade are
        // stored under fixed keys without the user id.
        PreferencesUtil.putPreferences("CHOOSE_BOOK" + userId, ModelParser.toJson(book));
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK" + userId, book.id);
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK_NAME" + userId, book.name);
        PreferencesUtil.putPreferences("CHOOSE_BOOK_TYPE", book.type);
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK_NAME_GRADE", book.grade);
    }

    /** 保存的所选课本 (没有时为 null), 并向服务器取一次最新的 */
    public static NetBookModel getChooseBook() {
        // The request uses the chosen homework textbook's version id; its reply arrives after this
        // method returns, so the value returned below is the one saved before, and a later call
        // sees the refresh.
        NetLoading.getInstance().studyBook(KutingshuoLibrary.getInstance(), HomeWorkBookModel.getAppId(), new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int code, String result, boolean isCache) {
                SNetBookModel model = ModelParser.parseModel(result, SNetBookModel.class);
                // An empty id in the reply is skipped so no blank choice overwrites the saved one.
                if (code == 200 && !CheckUtil.isEmpty(model) && model.CheckCode() && !CheckUtil.isEmpty(model.data)
                        && !CheckUtil.isEmpty(model.data.id)) {
                    saveChooseBookMsg(model.data);
                    getUnitList(model.data.id);
                }
            }
        });
        return ModelParser.parseModel(PreferencesUtil.getPreferences("CHOOSE_BOOK" + userId(), ""), NetBookModel.class);
    }

    /** 所选课本 id, 未选时为 0 */
    public static int getBookId() {
        return getInt("USER_CHOOSE_BOOK" + userId());
    }

    /** 取所选课本的单元列表 (book/unitlist), 存到本地 */
    public static void getUnitList(final String bookId) {
        NetLoading.getInstance().studyBookUnitList(KutingshuoLibrary.getInstance(), new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int code, String result, boolean isCache) {
                NetUnitModel model = ModelParser.parseModel(result, NetUnitModel.class);
                // A null list is skipped, while an empty list is still saved; units are stored
                // under the book id captured when the request was made.
                if (code == 200 && !CheckUtil.isEmpty(model) && model.CheckCode() && model.data != null) {
                    NetUnitModel.saveUnits(bookId, model.data);
                }
            }
        });
    }

    /** 保存早晚听课本 */
    public static void saveListenData(NetBookModel book) {
        PreferencesUtil.putPreferences("USER_LISTEN_BOOK" + userId(), book.id);
    }

    /** 服务器没有早晚听课本时清除保存的 */
    public static void refreshListenData() {
        // After removal getListenBookId falls back to 0.
        PreferencesUtil.removePreferences("USER_LISTEN_BOOK" + userId());
    }

    /** 早晚听课本 id, 没有时为 0 */
    public static int getListenBookId() {
        return getInt("USER_LISTEN_BOOK" + userId());
    }

    private static int getInt(String key) {
        try {
            // A missing key reads as "0"; a non-numeric value such as "abc" also gives 0, while
            // "12" gives 12.
            return Integer.parseInt(PreferencesUtil.getPreferences(key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
