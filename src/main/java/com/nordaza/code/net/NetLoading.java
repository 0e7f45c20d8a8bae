/*
 * Builds and sends each HTTP call the app makes to its backend. Each public method creates a
 * RequestInfo or FileLoadInfo for one endpoint path, fills it with string parameters and hands it
 * to the NetRequest singleton; results reach the caller only through the NetRequestCallback it
 * passed in. Most builders read the current user id from Token.getInstance().userMsgModel, and
 * read the app id from ApplicationConfig right after calling ApplicationConfig.init(). The shared
 * bUsedToken flag, set through setbUsedToken, decides whether addIsToken adds istoken=1 to
 * parameter maps and JSON bodies. The upload methods instead turn lists into a {"data": {...}}
 * JSON body and attach it with putJson.
 */
package com.nordaza.code.net;

import android.app.Activity;
import android.content.Context;

import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.RequestInfo.NetRequestCallback;
import com.android.volley.ext.tools.HttpTools;
import com.nordaza.code.debug.ApplicationConfig;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.code.model.XML.PracticeQuestionXML;
import com.nordaza.code.model.homework.BigQuestion;
import com.nordaza.code.model.homework.SmallQuestion;
import com.nordaza.code.util.CheckUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络处理类
 */
public class NetLoading {

    // 单例
    private static NetLoading netLoading;
    public HttpTools httpTools = null;

    /**
     * Both addIsToken overloads read this flag while each request is being built. Because there is
     * one shared instance, flipping it through setbUsedToken changes every request built
     * afterwards by any caller. Requests already built keep what was put into them. It starts
     * false, so istoken is left out until something switches it on.
     */
    private boolean bUsedToken = false;

    /**
     * The constructor is private, so the only instance comes from getInstance.
     */
    private NetLoading() {
    }

    /**
     * Creates the single instance lazily on the first call. The method is static synchronized, so
     * it locks on the class, and two threads calling it at once cannot each create an instance.
     */
    public synchronized static NetLoading getInstance() {
        if (netLoading == null) {
            netLoading = new NetLoading();
        }
        return netLoading;
    }

    /**
     * 拼接网络图片地址
     *
     * @param path 图片相对路径
     */
    public String getNetImgUrl(String path) {
        // The path is appended as it is, with no slash handling and no encoding. For example,
        // "img/a.png" ends up directly after the fixed prefix. A null path produces the prefix
        // followed by the text "null", because that is how Java string concatenation treats null.
        String netImg = "http://files.example:9004/";
        return netImg + path;
    }

    /**
     * 所需参数添加token字段
     * @param requestInfo requestInfo消息实体
     */
    public void addIsToken(RequestInfo requestInfo) {
        // Adds istoken="1" only when bUsedToken is true. When the flag is false, the request is
        // left untouched; istoken="0" is never sent.
        if (bUsedToken) {
            requestInfo.put("istoken", "1");
        }
    }

    /**
     * 所需参数添加token字段
     * @param jsonObject json消息实体
     */
    public void addIsToken(JSONObject jsonObject) throws JSONException {
        // Applies the same rule to the JSON bodies built by the upload methods. Those methods pass
        // the inner object that ends up under "data", not the outer wrapper. The JSONException
        // declared here comes from JSONObject.put, and the upload callers catch it with a general
        // Exception handler.
        if (bUsedToken) {
            jsonObject.put("istoken", "1");
        }
    }

    /**
     * Lets callers check the flag that controls whether istoken is added.
     */
    public boolean isbUsedToken() {
        return bUsedToken;
    }

    /**
     * Changes the behaviour of every request built after this call, because the same singleton
     * serves all callers.
     */
    public void setbUsedToken(boolean bUsedToken) {
        this.bUsedToken = bUsedToken;
    }

    /**
     * 自动更新
     *
     * @param context     上下文
     * @param netCallBack 回调
     */
    public void getAutoUpdate(Context context,
                              RequestInfo.NetRequestCallback netCallBack) {
        // Sends applicationId and the fixed type "android", and forces isShowBar to false. Like
        // most builders here, it passes Token's public request info as the seventh RequestInfo
        // argument. Several builders further down pass null in that position instead.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0,
                "user/checkupversion", "加载中...", Token.getInstance()
                .getPubRequestInfo(), netCallBack);
        // ApplicationConfig.init() runs just before each read of ApplicationConfig.applicationId,
        // so the value sent is whatever init leaves in that static field at the time of the call.
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.put("type", "android");
        requestInfo.isShowBar = false;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取界面轮播的数据
     *
     * @param context     上下文
     * @param netCallBack 回调
     */
    public void getBannerData(Context context,
                              RequestInfo.NetRequestCallback netCallBack) {
        // Sends only applicationId. It does not read Token's user model and adds no istoken.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0,
                "share/banner", "加载中...", Token.getInstance()
                .getPubRequestInfo(), netCallBack);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.isShowBar = false;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取分享的数据
     *
     * @param context
     * @param shareType   分享的类型
     * @param relateId    分享对象的ID
     * @param netCallBack
     */
    public void getShareData(Context context, String shareType, String relateId,
                             RequestInfo.NetRequestCallback netCallBack) {
        // Uses the same share/shareinfo endpoint as getTeacherShareData. This variant also sends
        // the current user id and relateId. The teacher variant sends only applicationId, type
        // and, when enabled, istoken.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0,
                "share/shareinfo", "加载中...", Token.getInstance()
                .getPubRequestInfo(), netCallBack);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        requestInfo.put("relateId", relateId);
        addIsToken(requestInfo);
        requestInfo.put("type", shareType);
        requestInfo.isShowBar = false;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取老师分享的数据
     *
     * @param context
     * @param shareType   分享的类型
     * @param netCallBack
     */
    public void getTeacherShareData(Context context, String shareType,
                                    RequestInfo.NetRequestCallback netCallBack) {
        // Sends no id and no relateId, so the only keys are applicationId, type and the optional
        // istoken.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0,
                "share/shareinfo", "加载中...", Token.getInstance()
                .getPubRequestInfo(), netCallBack);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.put("type", shareType);
        addIsToken(requestInfo);
        requestInfo.isShowBar = false;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 计算分享个数服务
     *
     * @param context
     * @param shareType   分享的类型
     * @param relateId    计算分享个数的ID
     * @param netCallBack
     */
    public void setShareCount(Context context, String shareType,
                              String relateId, RequestInfo.NetRequestCallback netCallBack) {
        // Sends the user id under memberId rather than id, together with type, relateId and a
        // fixed count of "1". Unlike most builders, it sends no applicationId and leaves isShowBar
        // at the RequestInfo default.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0,
                "share/countup", "加载中...", Token.getInstance()
                .getPubRequestInfo(), netCallBack);
        requestInfo.put("memberId", Token.getInstance().userMsgModel.id);
        addIsToken(requestInfo);
        requestInfo.put("type", shareType);
        requestInfo.put("relateId", relateId);
        requestInfo.put("count", "1");
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 推送接口
     *
     * @param context
     * @param token
     * @param netCallBack
     */
    public void postUmengDeviceToken(Context context, String token, RequestInfo.NetRequestCallback netCallBack) {

        // Registers the push device token. This is the only builder that passes false as the
        // second RequestInfo argument, and it passes null instead of Token's public request info.
        // The same user id is sent under both id and memberId, with the fixed values type "1" and
        // system "0".
        RequestInfo requestInfo = new RequestInfo(context, false, 0, 0, "umeng/index", "加载", null, netCallBack);
        requestInfo.isShowBar = false;
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        requestInfo.put("memberId", Token.getInstance().userMsgModel.id);
        addIsToken(requestInfo);
        requestInfo.put("token", token);
        requestInfo.put("type", "1");
        requestInfo.put("system", "0");
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);

        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 下载单个一个文件
     *
     * @param context
     * @param url
     * @param filePath
     * @param netCallBack
     */
    public void downLoadFile(Context context, String url, String filePath,
                             RequestInfo.NetRequestCallback netCallBack) {
        // Passes a FileLoadInfo holding the url and the target filePath to
        // NetRequest.downLoadFile. The fourth argument is an empty string. isShowBar is left at
        // its default here, whereas upLoadFile forces it to false.
        FileLoadInfo info = new FileLoadInfo(context, url, filePath, "",
                netCallBack);
        NetRequest.getInstance().downLoadFile(info);

    }

    /**
     * 上传单个一个文件
     *
     * @param context
     * @param url
     * @param filePath
     * @param netCallBack
     */
    public void upLoadFile(Context context, String url, String filePath,
                           RequestInfo.NetRequestCallback netCallBack) {

        // Builds the same kind of FileLoadInfo as downLoadFile but sends it to
        // NetRequest.upLoadFile, with isShowBar forced to false.
        FileLoadInfo info = new FileLoadInfo(context, url, filePath, "",
                netCallBack);
        info.isShowBar = false;
        NetRequest.getInstance().upLoadFile(info);
    }

    /**
     * 获取新的阅读次数
     *
     * @param context
     * @param bookId
     * @param netCallBack
     */
    public void queryCount(Activity context, int bookId, NetRequestCallback netCallBack) {
        // The int bookId is turned into a decimal string by concatenation, so 42 is sent as "42".
        // Only applicationId and bookId are sent, with no user id.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "listen/querycountnew", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        requestInfo.isShowBar = false;
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.put("bookId", "" + bookId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 点读书，听我说记录阅读次数
     *
     * @param context
     * @param bookId
     * @param netCallBack
     */
    public void countUp(Activity context, String bookId, String type,
                        NetRequestCallback netCallBack) {
        // Sends the user id, bookId, the caller's type and a fixed count of "1". Of the three
        // listen/ builders, this is the only one that sends the user id or istoken.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "listen/countup", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        requestInfo.isShowBar = false;
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        addIsToken(requestInfo);
        requestInfo.put("bookId", bookId);
        requestInfo.put("count", "1");
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.put("type", type);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 点读书，听我说获取阅读次数
     *
     * @param context
     * @param bookId
     * @param netCallBack
     */
    public void readCount(Activity context, String bookId, NetRequestCallback netCallBack) {
        // Takes the same fields as queryCount, but bookId already arrives as a String and the
        // endpoint is listen/readcount.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "listen/readcount", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        requestInfo.isShowBar = false;
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.put("bookId", bookId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 阅读绘本记录阅读数量
     *
     * @param context
     * @param appId
     * @param netCallBack
     */
    public void readbookCount(Activity context, int appId, NetRequestCallback netCallBack) {
        // appId is converted with String.valueOf, so 7 is sent as "7". Only applicationId and
        // appId are sent.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "picture/readcount", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        requestInfo.isShowBar = false;
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.put("appId", String.valueOf(appId));
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取登陆
     *
     * @param context
     * @param type        登录类型
     * @param mobile      用户名
     * @param code        密码
     * @param netCallBack 回调
     */
    public void getUserLogin(Activity context, int type, String mobile,
                             String code, RequestInfo.NetRequestCallback netCallBack) {

        // The int type becomes a decimal string, so type 2 is sent as "2". mobile and code are
        // sent under the keys username and password.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0,
                "user/login", "加载中...", Token.getInstance()
                .getPubRequestInfo(), netCallBack);
        requestInfo.put("type", type + "");
        addIsToken(requestInfo);
        requestInfo.put("username", mobile);
        requestInfo.put("password", code);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * FLTRP登陆
     *
     * @param context
     * @param type           登录类型
     * @param account        账号
     * @param password       密码
     * @param netCallBack 回调
     */
    public void getFltrpLogin(Activity context, int type, String account,
                              String password, RequestInfo.NetRequestCallback netCallBack) {

        // Uses the same parameter set as getUserLogin (type, username, password, applicationId,
        // optional istoken), sent to other/fltrp-login. type is stringified the same way.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0,
                "other/fltrp-login", "加载中...", Token.getInstance()
                .getPubRequestInfo(), netCallBack);
        addIsToken(requestInfo);
        requestInfo.put("type", type + "");
        requestInfo.put("username", account);
        requestInfo.put("password", password);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 其他登陆登陆
     *
     * @param context
     * @param type        登录类型
     * @param openId      编号
     * @param name        名称
     * @param channel     登录渠道
     * @param netCallBack 回调
     */
    public void getUserOtherLogin(Activity context, int type, String openId,
                                  String name, int channel,
                                  RequestInfo.NetRequestCallback netCallBack) {

        // Sends openId, type, name, applicationId and source, plus istoken when the flag is set.
        // No user id is read here.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0,
                "user/otherlogin", "加载中...", Token.getInstance()
                .getPubRequestInfo(), netCallBack);
        // channel is sent under source. Both ints are turned into decimal strings.
        requestInfo.put("openId", openId);
        addIsToken(requestInfo);
        requestInfo.put("type", type + "");
        requestInfo.put("name", name);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.put("source", channel + "");
        NetRequest.getInstance().request(requestInfo);

    }

    /**
     * 第三方绑定手机
     *
     * @param context
     * @param openId      编号
     * @param name        名称
     * @param userkey     登录渠道
     * @param netCallBack 回调
     */
    public void getUserOtherbindLogin(Activity context, String openId,
                                      String name, int userkey,
                                      RequestInfo.NetRequestCallback netCallBack) {
        // Sends the logged-in user's id together with openId and name, with userkey sent as a
        // decimal string under the key source. isShowBar is set to true explicitly.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0,
                "user/third-bind-member", "绑定中...", Token.getInstance()
                .getPubRequestInfo(), netCallBack);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        addIsToken(requestInfo);
        requestInfo.put("openId", openId);
        requestInfo.put("name", name);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.put("source", userkey + "");
        requestInfo.isShowBar = true;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 注册 ( 同步方式 )
     *
     * @param context   上下文
     * @param mobile    用户名
     * @param code      密码
     * @param imageCode 未使用
     * @param netCallBack
     */
    public synchronized void getUserRegister(Activity context, int type,
                                             String mobile, String code, String imageCode,
                                             NetRequestCallback netCallBack) {
        // Unlike every other builder in this class, it passes null instead of Token's public
        // request info and sends through the two-argument request(true, ...) overload. The method
        // is synchronized on the singleton, so concurrent calls build and dispatch one after
        // another. type goes through Integer.toString, so 1 becomes "1". No istoken is added.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "user/register", "加载中...", null, netCallBack);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.put("username", mobile);
        requestInfo.put("password", code);
        requestInfo.put("type", Integer.toString(type));
        requestInfo.isShowBar = true;
        NetRequest.getInstance().request(true, requestInfo);
    }

    /**
     * 获取完善信息
     *
     * @param extra    未使用
     * @param nickname 昵称
     * @param phone    手机号
     */
    public void getImproveInfo(Activity context, String extra,
                               String nickname, String phone,
                               NetRequestCallback callback) {
        // Sends the current user id with the new nickname and phone, plus applicationId and the
        // optional istoken.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "user/other-improveinfo", "加载中...", Token.getInstance().getPubRequestInfo(), callback);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        addIsToken(requestInfo);
        requestInfo.put("nickname", nickname);
        requestInfo.put("phone", phone);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 修改密码
     *
     * @param phoneCode    未使用
     * @param password     新密码
     * @param oldpassword  旧密码
     * @param netCallBack
     */
    public void getChangePassword(Activity context, String phoneCode,
                                  String password, String oldpassword, NetRequestCallback netCallBack) {
        // Sends id, the new password and oldpassword, plus applicationId and the optional istoken.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "user/resetpassword", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        addIsToken(requestInfo);
        requestInfo.put("password", password);
        requestInfo.put("oldpassword", oldpassword);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取省份地区
     *
     * @param context     上下文
     * @param netCallBack 回调
     */
    public void getCityName(Activity context, NetRequestCallback netCallBack) {
        // Passes 1 as the second int argument, where most builders pass 0, and null in place of
        // Token's public request info. Only applicationId is sent, so no user state is read.
        RequestInfo requestInfo = new RequestInfo(context, true, 1, 0, "user/arealist", "加载中...", null, netCallBack);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取地区下的学校班级列表
     *
     * @param areaId      地区Id
     * @param type        类型
     * @param netCallBack 回调
     */
    public void getSchoolName(Activity context, String areaId,
                              String type, NetRequestCallback netCallBack) {
        // Sends the caller's areaId and type strings with applicationId and no user id, and forces
        // isShowBar to true.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "user/classlist", "加载中...", null, netCallBack);
        requestInfo.put("areaId", areaId);
        requestInfo.put("type", type);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);

        requestInfo.isShowBar = true;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 加入班级
     */
    public void joinClass(Activity context, String cityName,
                          String classCode, NetRequestCallback netCallBack) {
        // The classCode argument is sent under the key classId, together with the current user id.
        // It passes null for the public request info.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "user/joinclass", "加载中...", null, netCallBack);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        addIsToken(requestInfo);
        requestInfo.put("classId", classCode);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    public void userstat(Context context, String province, String city, String county, NetRequestCallback netCallBack) {
        // Sends the province, city and county strings under their own keys, with the user id under
        // memberId. isShowBar is left at the RequestInfo default.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "user/userstat", "加载中...", null, netCallBack);
        requestInfo.put("memberId", Token.getInstance().userMsgModel.id);
        addIsToken(requestInfo);
        requestInfo.put("province", province);
        requestInfo.put("city", city);
        requestInfo.put("county", county);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);

        NetRequest.getInstance().request(requestInfo);
    }


    /**
     * 加入班级
     *
     * @param extra    未使用
     * @param classNO  班级编号
     * @param year     年份
     * @param schoolId 学校ID
     * @param netCallBack
     */
    public void joinClassNoClass(Activity context, String extra, String classNO,
                                 String year, String schoolId, NetRequestCallback netCallBack) {
        // Like getCityName, it passes 1 as the second int argument. classNO is sent under the key
        // classNo, alongside year, schoolId and the current user id.
        RequestInfo requestInfo = new RequestInfo(context, true, 1, 0, "user/joinfalseclass", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        addIsToken(requestInfo);
        requestInfo.put("classNo", classNO);
        requestInfo.put("year", year);
        requestInfo.put("schoolId", schoolId);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 修改用户昵称
     *
     * @param extra
     * @param netCallBack
     */
    public void updataUserName(Activity context, String extra, String userName, NetRequestCallback netCallBack) {
        // The new name is sent under the key username, not nickname.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "user/resetnickname", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        addIsToken(requestInfo);
        requestInfo.put("username", userName);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取用户信息
     *
     * @param extra
     * @param type
     */
    public void getUserMsg(Activity context, String extra, int type, NetRequestCallback netCallBack) {
        // type is sent as a decimal string, and isShowBar is forced to false.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "user/getuserinfo", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        requestInfo.put("type", type + "");
        addIsToken(requestInfo);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.isShowBar = false;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 忘记密码
     *
     * @param phoneCode 用户名
     * @param password  新密码
     */
    public void forgetPassword(Activity context, String phoneCode, String password, NetRequestCallback netCallBack) {
        // Sends username and the new password with applicationId only. No user id is sent, so the
        // account is identified by the username field. Passes 1 as the second int argument.
        RequestInfo requestInfo = new RequestInfo(context, true, 1, 0, "user/forgetpassword", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        requestInfo.put("username", phoneCode);
        requestInfo.put("password", password);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取学习报告列表
     *
     * @param context
     * @param isShowBar
     * @param netCallBack
     */
    public void getReportList(Activity context, boolean isShowBar, NetRequestCallback netCallBack) {
        // Sends only the user id and applies the caller's isShowBar. Unlike getNewReportData it
        // sends no applicationId; neither of the two adds istoken.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "book/getdayreport", "加载中...", null, netCallBack);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        requestInfo.isShowBar = isShowBar;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取学习报告列表
     *
     * @param context
     * @param isShowBar
     * @param netCallBack
     */
    public void getNewReportData(Activity context, boolean isShowBar, NetRequestCallback netCallBack) {
        // Sends the same fields as getReportList plus applicationId, to book/getreport.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "book/getreport", "加载中...", null, netCallBack);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.isShowBar = isShowBar;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 修改手机号码
     *
     * @param phoneCode   未使用
     * @param phoneNumber 新手机号
     * @param oldMobile   旧手机号
     */
    public void updateMobile(Activity context, String phoneCode, String phoneNumber, String oldMobile, NetRequestCallback netCallBack) {
        // phoneNumber is sent as mobile and oldMobile as oldmobile, and null is passed for the
        // public request info.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "user/resetmobile", "加载中...", null, netCallBack);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        addIsToken(requestInfo);
        requestInfo.put("mobile", phoneNumber);
        requestInfo.put("oldmobile", oldMobile);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 修改省市县
     *
     */
    public void updateProvinceCityCounty(Activity context,String extra,String provice,String city,String area, NetRequestCallback callback) {
        // The three arguments are sent as provinceId, cityId and countyId, and isShowBar is forced
        // to false.
        RequestInfo requestInfo = new RequestInfo(context,true,0,0,"user/areamodify","加载中...",null,callback);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        addIsToken(requestInfo);
        requestInfo.put("provinceId", provice);
        requestInfo.put("cityId", city);
        requestInfo.put("countyId", area);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.isShowBar=false;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 检查用户名或手机号
     *
     * @param username    用户名
     * @param mOrNickname 手机或者昵称
     */
    public void checkUserNameOrMobile(Activity context, String username, String mOrNickname, NetRequestCallback netCallBack) {
        // Sends only username and a key spelled mOrnickname, with a lowercase n. No applicationId,
        // user id or istoken is sent.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "user/checkmember", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        requestInfo.put("username", username);
        requestInfo.put("mOrnickname", mOrNickname);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取教材商店列表
     *
     * @param context
     * @param isShowBar
     * @param netCallBack
     */
    public void getBookStoreList(Activity context, String extra, boolean isShowBar, NetRequestCallback netCallBack) {
        // Sends the user id, the optional istoken and applicationId, and applies the caller's
        // isShowBar.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "read/bookstore", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        addIsToken(requestInfo);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.isShowBar = isShowBar;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取已购教材列表
     *
     * @param context
     * @param isShowBar
     * @param netCallBack
     */
    public void getBookSelfList(Activity context, boolean isShowBar, NetRequestCallback netCallBack) {
        // Sends the same fields as getBookStoreList, to read/bookshelf.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "read/bookshelf", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        addIsToken(requestInfo);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.isShowBar = isShowBar;
        NetRequest.getInstance().request(requestInfo);
    }


    /**
     * 获取版本更新信息
     *
     * @param context
     * @param netCallBack
     */
    public void checkVersion(Activity context, NetRequestCallback netCallBack) {
        // Sends the fixed type "android", applicationId and the version string held by Token.
        // getAutoUpdate sends the same type but no version.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "user/checkversion", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        requestInfo.put("type", "android");
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.put("version", Token.getInstance().version);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 切换教材
     *
     * @param context
     * @param bookId
     * @param netCallBack
     */
    public void studyChooseBook(Activity context, String bookId, NetRequestCallback netCallBack) {
        // This overload takes applicationId from ApplicationConfig after calling init. The
        // overload below uses the caller's value and never calls ApplicationConfig.init.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "book/bookmodify", "加载中...", null, netCallBack);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        addIsToken(requestInfo);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.put("bookId", bookId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 切换教材
     *
     * @param context
     * @param applicationId 版本ID
     * @param bookId
     * @param netCallBack
     */
    public void studyChooseBook(Activity context, String applicationId, String bookId, NetRequestCallback netCallBack) {
        // The applicationId argument replaces the configured one. All other fields match the
        // overload above.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "book/bookmodify", "加载中...", null, netCallBack);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        addIsToken(requestInfo);
        requestInfo.put("applicationId", applicationId);
        requestInfo.put("bookId", bookId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取课本列表
     *
     * @param context
     * @param netCallBack
     */
    public void studyBookList(Context context, NetRequestCallback netCallBack) {
        // Sends only applicationId and forces isShowBar to true.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "book/booklistget", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.isShowBar = true;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取课本列表
     *
     * @param context
     * @param applicationId 版本ID
     * @param netCallBack
     */
    public void studyBookList(Context context, String applicationId, NetRequestCallback netCallBack) {
        // Uses the caller's applicationId and leaves isShowBar at its default, unlike the
        // one-argument overload, which forces it to true.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "book/booklistget", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        requestInfo.put("applicationId", applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取当前使用课本
     *
     * @param context
     * @param netCallBack
     */
    public void studyBook(Context context, NetRequestCallback netCallBack) {
        // When the user id is empty, the method returns silently: nothing is sent and netCallBack
        // is never invoked. Callers that wait on the callback must handle this case themselves.
        if (CheckUtil.isEmpty(Token.getInstance().userMsgModel.id)) {
            return;
        }
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "book/bookinfoget", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        addIsToken(requestInfo);
        requestInfo.isShowBar = false;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取当前使用课本
     *
     * @param context
     * @param applicationId 版本ID
     * @param netCallBack
     */
    public void studyBook(Context context, String applicationId, NetRequestCallback netCallBack) {
        // Applies the same empty-id guard as the other overload; only the source of applicationId
        // differs.
        if (CheckUtil.isEmpty(Token.getInstance().userMsgModel.id)) {
            return;
        }
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "book/bookinfoget", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        requestInfo.put("applicationId", applicationId);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        addIsToken(requestInfo);
        requestInfo.isShowBar = false;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取当前使用课本（备份）
     *
     * @param context
     * @param netCallBack
     */
    public void getNewStudyBook(Context context, NetRequestCallback netCallBack) {
        if (CheckUtil.isEmpty(Token.getInstance().userMsgModel.id)) {
            return;
        }
        // Sends the same fields, after the same empty-id guard, as studyBook, but to
        // book/bookinfogetbak.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "book/bookinfogetbak", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        addIsToken(requestInfo);
        requestInfo.isShowBar = false;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取课单元列表
     *
     * @param context
     * @param netCallBack
     */
    public void studyBookUnitList(Context context, NetRequestCallback netCallBack) {
        // Passes 1 as the second int argument. Sends the user id, the optional istoken and
        // applicationId.
        RequestInfo requestInfo = new RequestInfo(context, true, 1, 0, "book/unitlist", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        addIsToken(requestInfo);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取服务信息
     *
     * @param context
     * @param netCallBack
     */
    public void getPayData(Context context, String id, int type, boolean isShowBar, NetRequestCallback netCallBack) {
        // type is sent only when it equals 1. A call with type 1 sends type "1", while type 0 or 2
        // leaves the key out entirely. No istoken is attached here, although getwxpaypayseq shares
        // the same type rule.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "book/bookbindinfo", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        requestInfo.put("bookId", id);
        if (type == 1) {
            requestInfo.put("type", type + "");
        }
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.isShowBar = isShowBar;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取绘本分类和分类内容
     *
     * @param context
     * @param isShowBar
     * @param appId
     * @param netCallBack
     */
    public void getNewReadModuledisplay(Context context, boolean isShowBar, int appId, NetRequestCallback netCallBack) {
        // Sends applicationId and appId, converted with String.valueOf, with no user id. istoken
        // is added last, after isShowBar is set.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "picture/moduledisplay", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.put("appId", String.valueOf(appId));
        requestInfo.isShowBar = isShowBar;
        addIsToken(requestInfo);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取绘本首页已购绘本
     *
     * @param context
     * @param isShowBar
     * @param appId
     * @param netCallBack
     */
    public void getNewReadBookSelfData(Context context, boolean isShowBar, int appId, NetRequestCallback netCallBack) {
        // Sends the user id under id, plus applicationId and appId as a string.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "picture/bookshelf", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.put("appId", String.valueOf(appId));
        requestInfo.isShowBar = isShowBar;
        addIsToken(requestInfo);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 绘本商店信息
     *
     * @param context
     * @param isShowBar
     * @param appId
     * @param netCallBack
     */
    public void getNewReadBookStoreData(Context context, boolean isShowBar, int appId, NetRequestCallback netCallBack) {
        // Sends the same keys as getNewReadBookSelfData, except that the user id goes under
        // memberId.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "picture/bookstore", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        requestInfo.put("memberId", Token.getInstance().userMsgModel.id);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.put("appId", String.valueOf(appId));
        requestInfo.isShowBar = isShowBar;
        addIsToken(requestInfo);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * @param context
     * @param isShowBar
     * @param appId           版本ID
     * @param curriculumId    绘本ID
     * @param netCallBack
     */
    public void getNewReadBookDetail(Context context, boolean isShowBar, int appId, String curriculumId, NetRequestCallback netCallBack) {
        // Sends appId, the user id, applicationId and the caller's curriculumId to
        // picture/readlisttemp.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "picture/readlisttemp", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        requestInfo.put("appId", String.valueOf(appId));
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.put("curriculumId", curriculumId);
        requestInfo.isShowBar = isShowBar;
        addIsToken(requestInfo);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * @param context
     * @param isShowBar
     * @param appId
     * @param netCallBack
     */
    public void getNewReadHotRead(Context context, boolean isShowBar, int appId, NetRequestCallback netCallBack) {
        // Sends the user id, applicationId and appId as a string, and applies the caller's
        // isShowBar.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "picture/hotread", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.put("appId", String.valueOf(appId));
        requestInfo.isShowBar = isShowBar;
        addIsToken(requestInfo);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取级别绘本列表
     *
     * @param context
     * @param isShowBar
     * @param appId           版本ID
     * @param level           绘本级别
     * @param curriculumId    绘本ID
     * @param netCallBack
     */
    public void getNewReadLevelDetail(Context context, boolean isShowBar, int appId, String level, String curriculumId, NetRequestCallback netCallBack) {
        // Uses the same picture/readlist endpoint as ReadReadList, but with the caller's level,
        // appId and curriculumId instead of fixed values.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "picture/readlist", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.put("level", level);
        requestInfo.put("appId", String.valueOf(appId));
        requestInfo.put("curriculumId", curriculumId);
        requestInfo.isShowBar = isShowBar;
        addIsToken(requestInfo);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * @param context
     * @param isShowBar
     * @param netCallBack
     */
    public void getErrorHomeWorkList(Context context, boolean isShowBar, NetRequestCallback netCallBack) {
        // Sends the user id under memberId, applicationId and the optional istoken, and applies
        // the caller's isShowBar.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "task/errorlist", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        requestInfo.put("memberId", Token.getInstance().userMsgModel.id);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.isShowBar = isShowBar;
        addIsToken(requestInfo);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 点读书听我说数据上传
     *
     * @param context
     * @param newCourseList
     * @param netCallBack
     */
    public void studyUploadReadSentenceScore(Context context, List<NewCourseModel> newCourseList, boolean clear,
                                             boolean isOnSeveral, NetRequestCallback netCallBack) {
        // When CheckUtil.isEmpty reports the list as empty, the method returns before building any
        // request, so the callback is not called.
        if (CheckUtil.isEmpty(newCourseList)) {
            return;
        }
        // Passes 1 as the second int argument and null in place of Token's public request info.
        // The body is supplied as JSON through putJson below, not through put() parameters.
        RequestInfo requestInfo = new RequestInfo(context, true, 1, 0, "read/readlogsup", "加载中...", null, netCallBack);
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        JSONObject responseJson = new JSONObject();
        try {
            for (int i = 0; i < newCourseList.size(); i++) {
                // Only entries whose studentId equals that of the first entry are sent. For
                // example, studentIds A, A, B produce a two-element list for A, and B's row is
                // dropped. A null studentId throws inside the try block and ends up in the catch
                // below.
                if (newCourseList.get(i).studentId.compareTo(newCourseList.get(0).studentId) == 0) {
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("id", newCourseList.get(i).studentId);
                    jsonObject2.put("bookId", newCourseList.get(i).bookId + "");
                    jsonObject2.put("unitId", newCourseList.get(i).unitId + "");
                    jsonObject2.put("courseId", newCourseList.get(i).courseId + "");
                    // The server field sentenceId is filled from curriculumId. Each numeric field
                    // is turned into a string by concatenating it with "".
                    jsonObject2.put("sentenceId", newCourseList.get(i).curriculumId + "");
                    // Scores of zero or less are clamped to 0, so -3 is sent as "0" and 85 as
                    // "85".
                    jsonObject2.put("score", (newCourseList.get(i).score <= 0 ? 0 : newCourseList.get(i).score) + "");
                    jsonObject2.put("listen", newCourseList.get(i).listen + "");
                    jsonObject2.put("record", newCourseList.get(i).record + "");
                    jsonObject2.put("created", newCourseList.get(i).createTime + "");
                    // path is included only when recordmp3 is non-empty, so rows without a
                    // recording have no path key.
                    if (!CheckUtil.isEmpty(newCourseList.get(i).recordmp3)) {
                        jsonObject2.put("path", newCourseList.get(i).recordmp3);
                    }
                    jsonArray.put(jsonObject2);
                }
            }
            // Builds the envelope {"data": {"istoken"?, "id": first studentId, "list": [...]}}.
            // The top-level id comes from the first entry, which matches the filter above.
            addIsToken(jsonObject);
            jsonObject.put("id", newCourseList.get(0).studentId);
            jsonObject.put("list", jsonArray);
            responseJson.put("data", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // putJson supplies the body from the outer wrapper, and isShowBar is forced to false
        // before sending.
        requestInfo.putJson(responseJson);
        requestInfo.isShowBar = false;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 点读书数据上传
     *
     * @param context
     * @param newCourseList
     * @param netCallBack
     */
    public void studyUploadSentenceScore(Context context, List<NewCourseModel> newCourseList, NetRequestCallback netCallBack) {
        // Applies the same empty-list early return as studyUploadReadSentenceScore, so the
        // callback is not called.
        if (CheckUtil.isEmpty(newCourseList)) {
            return;
        }
        // Uses the same studentId filter, row fields and envelope as studyUploadReadSentenceScore,
        // posted to book/sentencelogsup.
        RequestInfo requestInfo = new RequestInfo(context, true, 1, 0, "book/sentencelogsup", "加载中...", null, netCallBack);
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        JSONObject responseJson = new JSONObject();
        try {
            for (int i = 0; i < newCourseList.size(); i++) {
                if (newCourseList.get(i).studentId.compareTo(newCourseList.get(0).studentId) == 0) {
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("id", newCourseList.get(i).studentId);
                    jsonObject2.put("bookId", newCourseList.get(i).bookId + "");
                    jsonObject2.put("unitId", newCourseList.get(i).unitId + "");
                    jsonObject2.put("courseId", newCourseList.get(i).courseId + "");
                    jsonObject2.put("sentenceId", newCourseList.get(i).curriculumId + "");
                    // Applies the same clamp: scores at or below 0 are sent as "0".
                    jsonObject2.put("score", (newCourseList.get(i).score <= 0 ? 0 : newCourseList.get(i).score) + "");
                    jsonObject2.put("listen", newCourseList.get(i).listen + "");
                    jsonObject2.put("record", newCourseList.get(i).record + "");
                    jsonObject2.put("created", newCourseList.get(i).createTime + "");
                    if (!CheckUtil.isEmpty(newCourseList.get(i).recordmp3)) {
                        jsonObject2.put("path", newCourseList.get(i).recordmp3);
                    }
                    jsonArray.put(jsonObject2);
                }
            }
            // The inner object gets id from the first entry, then the optional istoken, then the
            // list, before being wrapped under data.
            jsonObject.put("id", newCourseList.get(0).studentId);
            addIsToken(jsonObject);
            jsonObject.put("list", jsonArray);
            responseJson.put("data", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestInfo.putJson(responseJson);
        requestInfo.isShowBar = false;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取课文下载地址
     *
     * @param context
     * @param Practice 为1时获取专项练习地址
     * @param unitId
     * @param netCallBack
     */
    public void getZipDownloadUrl(Context context, int Practice, String unitId, String packageSource, NetRequestCallback netCallBack) {
        // Practice == 1 selects exercise/uniturl. Any other value, including 0 and negative
        // numbers, selects book/download.
        String Url = "";
        if (Practice == 1) {
            Url = "exercise/uniturl";
        } else {
            Url = "book/download";
        }
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, Url, "加载中...", null, netCallBack);
        requestInfo.put("unitId", unitId);
        // The exercise/uniturl request carries only unitId and applicationId. book/download also
        // gets memberId, istoken and packageSource.
        if (Practice != 1) {
            requestInfo.put("memberId", Token.getInstance().userMsgModel.id);
            addIsToken(requestInfo);
            requestInfo.put("packageSource", packageSource);
        }
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取绘本下载地址
     *
     * @param context
     * @param memberId
     * @param netCallBack
     */
    public void getZipDownloadUrlRead(Context context, String memberId, String bookId, String packageSource, NetRequestCallback netCallBack) {
        // Uses the memberId passed in rather than the one held by Token, and sends bookId and
        // packageSource with applicationId.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "read/bookdownload", "加载中...", null, netCallBack);
        requestInfo.put("bookId", bookId);
        requestInfo.put("memberId", memberId);
        addIsToken(requestInfo);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.put("packageSource", packageSource);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取绘本听音乐url
     *
     * @param context
     * @param unitId
     * @param bookId
     * @param netCallBack
     */
    public void getZipDownloadUrlMusic(Context context, String unitId, String bookId, String packageSource, NetRequestCallback netCallBack) {
        // Sends only bookId and applicationId to listen/mp3url.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "listen/mp3url", "加载中...", null, netCallBack);
        requestInfo.put("bookId", bookId);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 上传文件前获取token
     *
     * @param context
     * @param extra
     * @param netCallBack
     */
    public void getUploadToken(Context context, String extra, NetRequestCallback netCallBack) {
        // file is sent only when extra is non-empty; otherwise this method puts no parameters at
        // all. isShowBar is forced to false.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "book/askfortoken", "加载中...", null, netCallBack);
        requestInfo.isShowBar = false;
        if (!CheckUtil.isEmpty(extra)) {
            requestInfo.put("file", extra);
        }
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取专项练习单元列表
     *
     * @param context
     * @param netCallBack
     */
    public void getPracticeUnitList(Context context, NetRequestCallback netCallBack) {
        // Sends only the user id and the optional istoken, with no applicationId.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "exercise/unitlist", "加载中...", null, netCallBack);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        addIsToken(requestInfo);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 考试
     *
     * @param context
     * @param list
     * @param netCallBack
     */
    public void postPracticeLoginfoUnitList(Context context, List<PracticeQuestionXML> list, NetRequestCallback netCallBack) {
        // Returns early on an empty list, just like the sentence uploads.
        if (CheckUtil.isEmpty(list)) {
            return;
        }
        // Uses the same envelope and studentId filter as the sentence uploads, posted to
        // exercise/logquestionup with 1 as the second int argument.
        RequestInfo requestInfo = new RequestInfo(context, true, 1, 0, "exercise/logquestionup", "加载中...", null, netCallBack);
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        JSONObject responseJson = new JSONObject();
        try {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).studentId.compareTo(list.get(0).studentId) == 0) {
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("id", list.get(i).studentId);
                    jsonObject2.put("bookId", list.get(i).bookId + "");
                    jsonObject2.put("unitId", list.get(i).unitId + "");
                    jsonObject2.put("courseId", list.get(i).courseId + "");
                    jsonObject2.put("sentenceId", list.get(i).sentenceId + "");
                    // questionId comes from the item's id and answer from chooseAnswer. createTime
                    // is sent twice, as created and as startTime.
                    jsonObject2.put("questionId", list.get(i).id);
                    jsonObject2.put("type", list.get(i).type);
                    // Applies the same clamp: scores at or below 0 are sent as "0".
                    jsonObject2.put("score", (list.get(i).score <= 0 ? 0 : list.get(i).score) + "");
                    jsonObject2.put("record", list.get(i).record + "");
                    jsonObject2.put("answer", list.get(i).chooseAnswer + "");
                    jsonObject2.put("created", list.get(i).createTime + "");
                    jsonObject2.put("startTime", list.get(i).createTime + "");
                    if (!CheckUtil.isEmpty(list.get(i).recordmp3)) {
                        jsonObject2.put("path", list.get(i).recordmp3);
                    }
                    jsonArray.put(jsonObject2);
                }
            }
            addIsToken(jsonObject);
            jsonObject.put("id", list.get(0).studentId);
            jsonObject.put("list", jsonArray);
            responseJson.put("data", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestInfo.putJson(responseJson);
        requestInfo.isShowBar = false;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取支付key
     *
     * @param context
     * @param type        支付类型
     * @param bookId
     * @param path        请求的接口路径
     * @param netCallBack
     */
    public void getwxpaypayseq(Activity context, int type, String bookId, String path, NetRequestCallback netCallBack) {

        // Posts to a path supplied by the caller, so one builder serves several payment endpoints.
        // isShowBar is forced to true.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0,
                path, "支付...", Token.getInstance()
                .getPubRequestInfo(), netCallBack);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        addIsToken(requestInfo);
        requestInfo.isShowBar = true;
        requestInfo.put("bookId", bookId);
        // type is sent only when it equals 1, following the same rule as getPayData.
        if (type == 1) {
            requestInfo.put("type", type + "");
        }
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);

        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 下载列表里面的资源
     *
     * @param context
     * @param imageList
     * @param netCallBack
     */
    public void downLoadResourceFileList(Context context,
                                         List<FileListModel> imageList, NetRequestCallback netCallBack) {
        // An empty list does nothing: no FileLoadInfo is built and the callback is not called.
        // Otherwise the whole list goes to NetRequest.downLoadFileList inside one FileLoadInfo,
        // with isShowBar set to false.
        if (!CheckUtil.isEmpty(imageList)) {
            FileLoadInfo fileLoadInfo = new FileLoadInfo(context, imageList, netCallBack);
            fileLoadInfo.isShowBar = false;
            NetRequest.getInstance().downLoadFileList(fileLoadInfo);
        }
    }

    /**
     * 做作业列表
     *
     * @param context
     * @param netCallBack
     */
    public void getHomeWorkList(Activity context, boolean isShowBar, NetRequestCallback netCallBack) {
        // Sends the current user as memberId. getNewHomeWorkList puts the same keys in a different
        // order.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "task/tasklist", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        requestInfo.put("memberId", Token.getInstance().userMsgModel.id);
        requestInfo.isShowBar = isShowBar;
        addIsToken(requestInfo);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 做具体作业
     *
     * @param context
     * @param netCallBack
     */
    public void getHomeWorkQuestionList(Activity context, boolean isShowBar, boolean isErrorAgain, String taskId, String memberId, NetRequestCallback netCallBack) {
        // memberId and taskId both come from the caller rather than from Token.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "task/subjectlist", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        requestInfo.put("memberId", memberId);
        requestInfo.isShowBar = isShowBar;
        requestInfo.put("taskId", taskId);
        addIsToken(requestInfo);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 提交正常作业
     *
     * @param context
     * @param questionList
     * @param netCallBack
     */
    public void putHomeWorkQuestionList(Activity context, List<BigQuestion> questionList, NetRequestCallback netCallBack) {
        // An empty question list returns early without sending anything.
        if (CheckUtil.isEmpty(questionList)) {
            return;
        }
        // Passes 1 as the second int argument and, unlike the sentence uploads, passes Token's
        // public request info.
        RequestInfo requestInfo = new RequestInfo(context, true, 1, 0, "task/taskupload", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        JSONObject responseJson = new JSONObject();
        try {
            for (BigQuestion question : questionList) {
                // Question groups whose studentId differs from the first group's are skipped.
                // Within a kept group, each SmallQuestion becomes one row, so two groups of three
                // small questions produce six rows.
                if (question.studentId.compareTo(questionList.get(0).studentId) == 0) {
                    for (SmallQuestion questions : question.getSmallQuestions()) {
                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("memberId", questions.getStudentId());
                        jsonObject2.put("task_id", questions.getQuestion_id());
                        jsonObject2.put("test_id", questions.getSmallid());
                        // For group type "4", the stored istrue value is sent as it is. For any
                        // other type, istrue is derived from getisRight, with true becoming 1 and
                        // false becoming 0.
                        if (question.getType().compareTo("4") == 0) {
                            jsonObject2.put("istrue", questions.getIstrue());
                        } else {
                            jsonObject2.put("istrue", questions.getisRight() ? 1 : 0);
                        }
                        jsonObject2.put("answer", questions.getUseranswer());
                        jsonArray.put(jsonObject2);
                    }
                }
            }
            addIsToken(jsonObject);
            // The inner object carries task_id and id from the first group, plus the rows and
            // applicationId, all wrapped under data.
            jsonObject.put("task_id", questionList.get(0).getTaskid());
            jsonObject.put("id", questionList.get(0).getStudentId());
            jsonObject.put("list", jsonArray);
            ApplicationConfig.init();
            jsonObject.put("applicationId", ApplicationConfig.applicationId);
            responseJson.put("data", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestInfo.putJson(responseJson);
        requestInfo.isShowBar = true;
        // istoken is added both to the JSON body above and to the RequestInfo parameters.
        addIsToken(requestInfo);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 提交错题本作业
     *
     * @param context
     * @param questionList
     * @param netCallBack
     */
    public void putWrongHomeWorkQuestionList(Activity context, List<BigQuestion> questionList, NetRequestCallback netCallBack) {
        if (CheckUtil.isEmpty(questionList)) {
            return;
        }
        // Uses the same structure as putHomeWorkQuestionList, posted to task/errorupload. Each row
        // also carries temp_task_id.
        RequestInfo requestInfo = new RequestInfo(context, true, 1, 0, "task/errorupload", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        JSONObject responseJson = new JSONObject();
        try {
            for (BigQuestion question : questionList) {
                if (question.studentId.compareTo(questionList.get(0).studentId) == 0) {
                    for (SmallQuestion questions : question.getSmallQuestions()) {
                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("memberId", questions.getStudentId());
                        jsonObject2.put("task_id", questions.getQuestion_id());
                        jsonObject2.put("test_id", questions.getSmallid());
                        // temp_task_id comes from the enclosing BigQuestion's task id, while
                        // task_id comes from the SmallQuestion's question id.
                        jsonObject2.put("temp_task_id", question.getTaskid());
                        if (question.getType().compareTo("4") == 0) {
                            jsonObject2.put("istrue", questions.getIstrue());
                        } else {
                            jsonObject2.put("istrue", questions.getisRight() ? 1 : 0);
                        }
                        jsonObject2.put("answer", questions.getUseranswer());
                        jsonArray.put(jsonObject2);
                    }
                }
            }
            addIsToken(jsonObject);
            jsonObject.put("task_id", questionList.get(0).getTaskid());
            jsonObject.put("id", questionList.get(0).getStudentId());
            jsonObject.put("list", jsonArray);
            ApplicationConfig.init();
            jsonObject.put("applicationId", ApplicationConfig.applicationId);
            responseJson.put("data", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestInfo.putJson(responseJson);
        requestInfo.isShowBar = true;
        // As in the normal upload, istoken goes into both the body and the parameters.
        addIsToken(requestInfo);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取课本列表
     *
     * @param context
     * @param netCallBack
     */
    public void HomeWorkBookList(Context context, boolean isShowBar, String userId, NetRequestCallback netCallBack) {
        // id comes from the userId passed in, and no istoken is added.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "task/curlist", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.put("id", userId);
        requestInfo.isShowBar = isShowBar;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取绘本分享数据
     *
     * @param context
     * @param bookId
     * @param appId
     * @param netCallBack
     */
    public void getReadbookShareData(Context context, String bookId, int appId, NetRequestCallback netCallBack) {
        // Sends the user id, bookId, appId as a string and applicationId, and forces isShowBar to
        // true.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "picture/shareinfo", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        requestInfo.isShowBar = true;
        requestInfo.put("bookId", bookId);
        requestInfo.put("appId", String.valueOf(appId));
        addIsToken(requestInfo);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 做作业列表（新）
     *
     * @param context
     * @param netCallBack
     */
    public void getNewHomeWorkList(Activity context, boolean isShowBar, NetRequestCallback netCallBack) {
        // Uses the same endpoint and the same keys as getHomeWorkList.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "task/tasklist", "加载中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        requestInfo.put("memberId", Token.getInstance().userMsgModel.id);
        requestInfo.isShowBar = isShowBar;
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        addIsToken(requestInfo);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取作业当前选择的教材
     *
     * @param context
     * @param netCallBack
     */
    public void HomeWorkBook(Context context, NetRequestCallback netCallBack) {
        // Applies the same empty-id guard as studyBook: nothing is sent and the callback is not
        // invoked. isShowBar is forced to false.
        if (CheckUtil.isEmpty(Token.getInstance().userMsgModel.id)) {
            return;
        }
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "task/curchoosed", "加载  中...", Token.getInstance().getPubRequestInfo(), netCallBack);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        addIsToken(requestInfo);
        requestInfo.isShowBar = false;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 作业切换教材
     *
     * @param context
     * @param netCallBack
     */
    public void HomeWorkChooseBook(Activity context, String curriculumId, NetRequestCallback netCallBack) {
        // Sends the chosen curriculumId with the user id and passes null for the public request
        // info. isShowBar is forced to false.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "task/curselect", "加载中...", null, netCallBack);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        addIsToken(requestInfo);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.put("curriculumId", curriculumId);
        requestInfo.isShowBar = false;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * @param context
     * @param bookId      绘本id
     * @param appId       版本id
     * @param netCallBack
     */
    public void ReadRelateList(Activity context, String bookId, int appId, NetRequestCallback netCallBack) {
        // Sends the user id, bookId and appId as a string, and forces isShowBar to false.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "picture/relatelist", "加载中...", null, netCallBack);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        requestInfo.isShowBar = false;
        addIsToken(requestInfo);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.put("bookId", bookId);
        requestInfo.put("appId", String.valueOf(appId));
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 绘本数据
     *
     * @param context
     * @param netCallBack
     */
    public void ReadReadList(Activity context, String bookId, NetRequestCallback netCallBack) {
        // Sends the fixed values type "0" and curriculumId "11" together with the user id and
        // applicationId.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "picture/readlist", "加载中...", null, netCallBack);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        addIsToken(requestInfo);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.put("type", "0");
        requestInfo.put("curriculumId", "11");
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取做过的作业列表（新）
     *
     * @param context
     * @param netCallBack
     */
    public void getBookHomeWorkList(Activity context, String memberId, NetRequestCallback netCallBack) {
        // Leaves isShowBar at the RequestInfo default; the overload below lets the caller set it.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "task/testunitlist", "加载中...", null, netCallBack);
        requestInfo.put("memberId", memberId);
        addIsToken(requestInfo);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取做过的作业列表（新）
     *
     * @param context
     * @param netCallBack
     */
    public void getBookHomeWorkList(Activity context, boolean isShowBar, String memberId, NetRequestCallback netCallBack) {
        // Sends the same request as the overload above, with the caller's isShowBar applied.
        RequestInfo requestInfo = new RequestInfo(context, true, 0, 0, "task/testunitlist", "加载中...", null, netCallBack);
        requestInfo.put("memberId", memberId);
        addIsToken(requestInfo);
        ApplicationConfig.init();
        requestInfo.put("applicationId", ApplicationConfig.applicationId);
        requestInfo.isShowBar = isShowBar;
        NetRequest.getInstance().request(requestInfo);
    }
}
