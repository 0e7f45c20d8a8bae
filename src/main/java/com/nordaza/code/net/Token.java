/*
 * Holds the client's identity in one singleton: the app version code, the fixed type "Android",
 * the first-launch flag and the saved login token, all read from the app and its preferences once,
 * in the constructor. It also holds the current UserMsgModel. It builds query strings from that
 * state and ApplicationConfig.applicationId for the share and banner URLs, and fills a static map
 * with common request parameters. quitLogin wipes the token and user, both in memory and in
 * storage.
 */
package com.nordaza.code.net;

import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.debug.ApplicationConfig;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.util.AndroidUtils;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.PreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class Token extends BaseModel {
	public static final String SERVER_URL = "";
	private static Token token = null;
	/**
	 * One static map shared by every caller. getPubRequestInfo clears and refills it, so a map
	 * returned earlier is rewritten by later calls.
	 */
	public static Map<String, String> pubRequestInfo = new HashMap<String, String>();
	public String[] umengKeyMsg = new String[] { "", "", "", "", "", "" };
	// 3:device_token
	public String version = "";
	public String appType = "Android";
	public boolean isFirstLoad = false;
	public UserMsgModel userMsgModel = null;
	public String userToken = "";

	private Token() {
		version = AndroidUtils.getAppVersionCode(KutingshuoLibrary.getInstance().appContext);
		// Preference defaults: true for the first-load flag, and an empty string for the token
		// when none is saved.
		isFirstLoad = PreferencesUtil.getPreferences("IS_FIRST_LOAD",true);
		userToken = PreferencesUtil.getPreferences("USER_TOKEN_LOGIN","");
		userMsgModel = new UserMsgModel(true);
	}

	public static boolean checkIsTeacher(UserMsgModel um){
		// A user counts as a teacher only when the model and its type are present and the type
		// equals "2".
		return !CheckUtil.isEmpty(um) && !CheckUtil.isEmpty(um.getType()) && um.getType().compareTo("2") == 0;
	}

	public static synchronized Token getInstance() {
		if (token == null) {
			token = new Token();
		}
		return token;
	}

	public void readToken() {

	}

	public void saveToken() {

	}

	/**
	 *
	 * 功能：添加公共参数
	 */
	public java.util.Map<String, String> getPubRequestInfo() {
		pubRequestInfo.clear();
		// The map was just cleared, so this check passes and version and appType are put on every
		// call.
		if (CheckUtil.isEmpty(pubRequestInfo)) {
			pubRequestInfo.put("version", version);
			pubRequestInfo.put("appType", appType);
		}
		return pubRequestInfo;
	}

	/**
	 * 
	 * 功能：设置图片跳转信息
	 */
	public String setBannerOrShareInfo(String orgUrl, int jumpType,
			String bookId, String id) {

		String memberId = Token.getInstance().userMsgModel.id;

		ApplicationConfig.getInstance();
		String url = orgUrl + "?memberId=" + memberId
                + "&applicationId=" + ApplicationConfig.applicationId;

		if (!CheckUtil.isEmpty(jumpType)) {
			url += "&type=" + jumpType;
		}
		if (!CheckUtil.isEmpty(bookId)) {
			url += "&bookId=" + bookId;
		}
		if(!CheckUtil.isEmpty(id)){
			url += "&activityId=" + id;
		}
		return url;
	}
	
	public String addShareInfo(int shareCourseType, String orgUrl, int jumpType,
			String bookId, String baseId, String score) {
		
		String memberId = Token.getInstance().userMsgModel.id;

		ApplicationConfig.getInstance();
		String url = orgUrl + "?memberId=" + memberId
				+ "&applicationId=" + ApplicationConfig.applicationId;
		
		
		if (!CheckUtil.isEmpty(jumpType)) {
			url += "&type=" + jumpType;
		}
		if (!CheckUtil.isEmpty(bookId)) {
			url += "&bookId=" + bookId;
		}
		// baseId is added as shareId when shareCourseType is 1 and as courseId when it is 0; any
		// other type adds neither. Example: type 0, baseId "c9", score "-1" adds &courseId=c9 and
		// no score, because "-1" means the score is left out.
		if(shareCourseType == 1){
			if(!CheckUtil.isEmpty(baseId)){
				url += "&shareId=" + baseId;
			}
		}else if(shareCourseType == 0){
			if(!CheckUtil.isEmpty(baseId)){
				url += "&courseId=" + baseId;
			}
		}
		if("-1".compareTo(score) != 0){
			url += "&score=" + score;
		}
		return url;
	}

	public String addListenShareInfo(String orgUrl, String unitId) {

		String memberId = Token.getInstance().userMsgModel.id;

		ApplicationConfig.getInstance();
		String url = orgUrl + "?memberId=" + memberId
				+ "&applicationId=" + ApplicationConfig.applicationId;
		// bookId is always added, taken from NetBookModel, even when it is empty.
		url += "&bookId=" + NetBookModel.getBookId();
		if(!CheckUtil.isEmpty(unitId)){
			url += "&unitId=" + unitId;
		}
		return url;
	}

	public String getWebPubInfo(String orgUrl) {
		// Both branches append the same "?version=...&appType=..." suffix, so orgUrl is expected
		// to have no query yet.
		if (CheckUtil.isEmpty(token)) {
			orgUrl += "?version=" + version + "&appType="
					+ appType;
		} else {
			orgUrl += "?version=" + version + "&appType="
					+ appType;
		}
		return orgUrl;
	}

	public void putUmengKeyValue(String[] umengKeyMsg) {
		this.umengKeyMsg = umengKeyMsg;
	}

	public void putUmengDeToken(String device_token) {
		umengKeyMsg[3] = device_token;
	}

	public String getUmengDeToken() {
		// Index 3 holds the device token; a missing value comes back as an empty string.
		return CheckUtil.isEmpty(umengKeyMsg[3]) ? "" : umengKeyMsg[3];
	}

	public boolean isUserLogin() {
		// Login state depends only on the user model's id, not on userToken.
		return !CheckUtil.isEmpty(userMsgModel.id);
	}

	/**
	 * Clears the token in memory and in preferences, then replaces the user with an empty model
	 * and stores that. It always returns true.
	 */
	public boolean quitLogin() {
		userToken = "";
		PreferencesUtil.putPreferences("USER_TOKEN_LOGIN", userToken);
		userMsgModel = new UserMsgModel();
		userMsgModel.putUserMsg();
		return true;
	}
}
