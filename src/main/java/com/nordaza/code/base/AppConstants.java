/*
 * Holds the shared string keys, numeric codes, URLs and file names that the rest of the program
 * reads by name. It has no methods and no state beyond these static fields. Most entries are
 * compile-time constants, so their values are copied into every class that uses them, and a
 * changed value takes effect only after those classes are rebuilt. Several String fields are
 * static but not final, so any code can reassign them at run time and every later reader sees the
 * new text. Only the string value acts as the key; the Java name around it can differ from that
 * text.
 */
package com.nordaza.code.base;

/**
 * 常量类
 */
public class AppConstants {
    /*----用户相关key(登录,昵称,登录方式)----*/
    /** 存储昵称key */
    public static final String USER_NICKNAME_KEY = "USER_NICKNAME";
    /** 存储用户登录方式key */
    public static final String USER_LOGIN_TYPE_KEY = "USER_LOGIN_TYPE";
    /** 是否登录key */
    public static final String USER_LOGIN_KEY = "USER_LOGIN";

    /**
     * Like most keys here its value repeats the constant's name exactly, so searching for either
     * finds the places that read or write the entry.
     */
    public static final String USER_FLTRPLPAD_KEY = "USER_FLTRPLPAD";

    /*----所选教材相关key----*/
    /** 存储所选书籍信息key */
    public static final String CHOOSE_BOOK_KEY = "CHOOSE_BOOK";
    /** 存储作业所选书籍信息key */
    public static final String CHOOSE_HOMEWORKBOOK_KEY = "CHOOSE_HOMEWORKBOOK";
    /**
     * The stored text is not the constant's name; anything matching the literal must use this
     * exact value.
     */
    public static final String CHOOSE_HOMEWORKBOOK_FROM_GETBOOK_KEY = "CHOOSE_HOMEWORKBOOK_ISFROM_GETBOOK";
    /** 存储下载成功key */
    public static final String DOWNLOAD_SUCCESSFUL_KEY = "DOWNLOAD_SECCESSFUL";
    /**
     * Keys compare as exact, case-sensitive strings, so the upper-case and lower-case styles used
     * in this class can never collide with each other.
     */
    public static final String IMPROVE_INFO_KEY = "IMPROVE_INFO";
    /** 用户第三方登录信息绑定key */
    public static final String USER_THIRD_BIND_KEY = "USER_third_bind";

    public static final String POINT_READ_USER_ID_KEY = "POINT_READ_USER_ID";
    /** 文本阅读key */
    public static final String TEXT_READ_COUNT_KEY = "TEXT_READ_COUNT";
    /**
     * Each INT_ name only spells out its own number and says nothing about its use, so trace every
     * use before changing a value.
     */
    public static final int INT_18 = 18;
    public static final int INT_50 = 50;
    public static final int INT_5 = 5;
    public static final int INT_16 = 16;

    /** 学情报告页面重置刷新 */
    public static final String REPORT_RESET_KEY = "REPORT_RESET";
    /**
     * Together with the homework-book key above, these name and app-id keys form one group, and
     * each value is distinct from the others.
     */
    public static final String USER_CHOOSE_HOMEWORKBOOK_KEY = "USER_CHOOSE_HOMEWORKBOOK";
    public static final String USER_CHOOSE_HOMEWORKBOOK_NAME_KEY = "USER_CHOOSE_HOMEWORKBOOK_NAME";
    public static final String CHOOSE_HOMEWORKBOOK_NAME_APPID_KEY = "CHOOSE_HOMEWORKBOOK_NAME_APPID";
    /** 存储作业所选书籍封面key */
    public static final String USER_CHOOSE_HOMEWORKBOOK_PHOTO_KEY = "USER_CHOOSE_HOMEWORKBOOKBOOK_NAME_PHOTO";

    /** 书籍相关 */
    public static final String USER_CHOOSE_BOOK_KEY = "USER_CHOOSE_BOOK";
    public static final String CHOOSE_BOOK_TYPE_KEY = "CHOOSE_BOOK_TYPE";
    public static final String USER_CHOOSE_BOOK_NAME_KEY = "USER_CHOOSE_BOOK_NAME";
    /**
     * The value inserts NAME before GRADE, unlike the constant's name, so a lookup by the literal
     * must use the stored text.
     */
    public static final String USER_CHOOSE_BOOK_GRADE_KEY = "USER_CHOOSE_BOOK_NAME_GRADE";
    public static final String USER_CHOOSE_BOOK_IMG_KEY = "USER_CHOOSE_BOOK_NAME_IMG";
    /**
     * Name of the database.
     */
    public static final String DATABASE_NAME = "book.db";

    /**
     * From here on several keys use lower-case values; they are still distinct from the upper-case
     * keys because matching is case-sensitive.
     */
    public static final String IS_FROM_HOMEWORK_LIST_KEY = "is_from_homework_list";

    public static final String HOMEWORK_SRC_KEY = "homework_src";

    public static final String ANSWER_TO_REPORT_KEY = "answer_to_report";
    /**
     * These two codes sit beside the answer-to-report key, but nothing in this class ties them to
     * it.
     */
    public static final int INT_2001 = 2001;
    public static final int INT_2002 = 2002;

    public static final String HOMEWORK_BACK_CHOOSE_ITEM_KEY = "homework_to_answer_back_chooseitem";
    public static final String HOMEWORK_BACK_CHOOSE_SUBITEM_KEY = "homework_to_answer_back_choosesubitem";

    public static final String CITY_MSG_KEY = "city_msg";

    // 默认int值
    public static final int DEFAULT_INT_0 = 0;

    /**
     * A consecutive run of codes from 998 to 1004, plus 100 and 101; several of these values are
     * declared again later under _B names.
     */
    public static final int INT_998 = 998;
    public static final int INT_999 = 999;
    public static final int INT_1000 = 1000;
    public static final int INT_1001 = 1001;
    public static final int INT_1002 = 1002;
    public static final int INT_1003 = 1003;
    public static final int INT_1004 = 1004;
    public static final int INT_100 = 100;
    public static final int INT_101 = 101;

    /**
     * The image head and center keys and the buy key share the USER_CHOOSE_BOOK_NAME_ prefix but
     * each has its own distinct value.
     */
    public static final String USER_CHOOSE_BOOK_NAME_IMG_HEAD_KEY = "USER_CHOOSE_BOOK_NAME_IMG_HEAD";
    public static final String USER_CHOOSE_BOOK_NAME_IMG_CENTER_KEY = "USER_CHOOSE_BOOK_NAME_IMG_CENTER";
    public static final String USER_CHOOSE_BOOK_NAME_BUY_KEY = "USER_CHOOSE_BOOK_NAME_BUY";

    public static final String CHOOSE_BOOK_PRICE_KEY = "CHOOSE_BOOK_PRICE";
    public static final String CHOOSE_BOOK_GRADE_LEVEL_KEY = "CHOOSE_BOOK_GRADE_LEVEL";
    public static final String UNIT_NAME_KEY = "UNIT_NAME";
    public static final String CHOOSE_BOOK_USERID_KEY = "CHOOSE_BOOK_USERID";
    
    /**
     * Its value matches its name exactly.
     */
    public static final String PMEMORY_CAN_USED_KEY = "PMEMORY_CAN_USED";
    
    /**
     * Declared apart from the other thousand-range codes, and distinct from all of them.
     */
    public static final int INT_2000 = 2000;
    
    /*统计使用相关key*/
    public static final String COUNT_BOOK_SUM_KEY = "count_book_sum";
    /**
     * The statistic keys share the count_ prefix and the _sum suffix. Each value is distinct, so
     * entries kept under them stay separate.
     */
    public static final String COUNT_READBOOK_SUM_KEY = "count_readbook_sum";
    public static final String COUNT_LISTEN_SUM_KEY = "count_listen_sum";
    public static final String COUNT_PRACTICE_SUM_KEY = "count_practice_sum";
    public static final String COUNT_HOMEWORK_SUM_KEY = "count_homework_sum";
    
    public static final String COUNT_NEWREAD_SUM_KEY = "count_newread_sum";
    public static final String COUNT_COOLCATREAD_SUM_KEY = "count_coolcatread_sum";
    public static final String COUNT_HIGHLIGHTSREAD_SUM_KEY = "count_highlightsread_sum";

    /* 播放音乐 */
    public static final String ACTION_MUSIC_NEXT_PREVIOUS_KEY = "action_music_next_previous";
    /**
     * The playback action keys are lower-case and start with action_, apart from the
     * update_current_duration key further down.
     */
    public static final String ACTION_MUSIC_MODE_KEY = "action_music_mode";
    public static final String ACTION_PLAY_STOP_KEY = "action_play_stop";
    public static final String ACTION_UPDATE_MUSIC_LIST_KEY = "action_update_music_list";
    public static final String ACTION_CHANGE_PAGE_KEY = "action_change_page";

    /**
     * Holds four folder names. The array reference is final but its elements are not, so any
     * caller can overwrite an entry, and every other reader of this shared array sees the change.
     */
    public static final String[] CACHE_FOLDERS = new String[] { "sound", "materials", "models", "temp" };

    /* 音乐 */
    public static String ACTION_MUSIC_KEY = "action_music";
    /**
     * Not final, like ACTION_MUSIC_KEY above, so it is read at run time and is not copied into the
     * classes that use it.
     */
    public static String ACTION_MUSIC_DOWNLOAD_FAIL_KEY = "action_music_download_fail";

    /**
     * The value holds a dot and lower case, so it differs in form from the upper-case keys and
     * must be matched exactly.
     */
    public static String BOOKSTORE_FRAGMENT_MSG_KEY = "bookstorefragment.msg";
    public static final String READ_END_PARTITON_KEY = "READ_END_PARTITON";
    public static final String READ_END_PARTITON_ISREAD_KEY = "READ_END_PARTITON_ISREAD";
    /**
     * This has the same value as DEFAULT_INT_0, so either name yields 0.
     */
    public static final int INT_ZERO = 0;
    public static final int INT_ONE = 1;
    public static final int INT_TWO = 2;
    public static final int INT_THREE = 3;
    /**
     * INT_10002 is declared further down and follows this value.
     */
    public static final int INT_10001 = 10001;

    public static String FILE_PATH_KEY = "file_path";

    /**
     * The stored text differs from the constant's name, and any literal comparison must use this
     * exact value.
     */
    public static String DOWNBOOK_SELF_FRAGMENT_MSG_KEY = "downbookselftfragment.msg";

    /** 书籍阅读广播 */
    public static String ACTION_NEW_LIB_READACTIVITY_MSG_KEY = "ACTION_NEW_LIB_READACTIVITY.msg";

    public static final String MEAMAP_MESSAGE_PROVINCE_KEY = "MEAMAP_MESSAGE_PROVINCE"; // 省
    public static final String MEAMAP_MESSAGE_CITY_KEY = "MEAMAP_MESSAGE_CITY"; // 城市
    public static final String MEAMAP_MESSAGE_DISTRICT_KEY = "MEAMAP_MESSAGE_DISTRICT"; // 区
    public static final String SCHOOL_KEY = "school";
    public static final String PRACTICE_REPORT_SCORE_KEY = "PRACTICE_REPORT_SCORE";
    /** 单词 */
    public static final String TEXTWORD_KEY = "textword";
    /** 文本点读 */
    public static final String POINTREAD_KEY = "pointread";
    /** 朗读 */
    public static final String PRACTICE_KEY = "practice";
    /**
     * Unlike the three javadoc-described keys above, this one is not commented; its value matches
     * its lower-case name.
     */
    public static final String NEW_READ_TYPE_KEY = "new_read_type";

    /**
     * INT_150 to INT_153 are consecutive, while INT_160 leaves a gap after them.
     */
    public static final int INT_150 = 150;
    public static final int INT_151 = 151;
    public static final int INT_152 = 152;
    public static final int INT_153 = 153;
    public static final int INT_160 = 160;
    public static final String SHOPPING_CART_LIST_KEY = "SHOPPING_CART_LIST";
    public static final String SHOPPING_CART_PAY_SUCCESS_KEY = "SHOPPING_CART_PAY_SUCCESS";
    
    public static final String ACTIVITY_INTENT_READLISTEN151_KEY = "ACTIVITY_INTENT_READLISTEN151";
    public static final String ACTIVITY_INTENT_READLISTEN_BOOK_KEY = "ACTIVITY_INTENT_READLISTEN_BOOK";
    /** Activity刷新fragment 相关key */
    public static final String ACTIVITY_CHANGE_FRAGMENT_KEY = "ACTIVITY_CHANGE_FRAGMENT";

    /*音频播放*/
    /** 音频播放 进度条改变 */
    public static final String ACTION_UPDATE_PROGRESS_KEY = "action_update_progress";
    public static final String ACTION_UPDATE_DURATION_KEY = "action_update_duration";
    public static final String ACTION_UPDATE_CURRENT_MUSIC_KEY = "action_update_current_music";
    public static final String UPDATE_CURRENT_DURATION_KEY = "update_current_duration";
    /**
     * This code is not grouped with the other thousand-range values declared earlier.
     */
    public static final int INT_5000 = 5000;
    
    public static final int INT_10002 = 10002;
    public static final int INT_123 = 123;
    
    /** 分享相关key */
    public static final String BANNER_SHARE_INFO_KEY = "banner_share_info";
    
    /** 注册过后信息 */
    public static final String REGISTER_TO_INFO_KEY = "register_to_info";
    
    public static final String HOMEWORK_TASK_ID_KEY = "homework_task_id";
    public static final String HOMEWORK_TASK_ISUNIT_ID_KEY = "homework_task_isunit_id";
    
    /**
     * These two keys use upper-case values, while the related key two lines below is lower-case;
     * each must be matched exactly.
     */
    public static final String HOMEWORK_IS_BOOK_PRACTICE_KEY = "HOMEWORK_IS_BOOK_PRACTICE";
    public static final String HOMEWORK_IS_BOOK_PRACTICE_REDO_KEY = "HOMEWORK_IS_BOOK_PRACTICE_REDO";
    public static final String IS_CLEAR_USER_ANSWER_KEY = "IS_CLEAR_USER_ANSWER";
    public static final String IS_FROM_HOMEWORK_PRACTICE_KEY = "is_from_homework_practice";
    public static final int INT_3001 = 3001;
    
    public static final String BOOK_IS_BUY_KEY = "book_is_buy";
    /**
     * The _B codes repeat earlier values (1000, 1001, 1002, 1004). Because duplicate case labels
     * are rejected by the compiler, a value and its _B twin cannot both label cases in one switch.
     */
    public static final int INT_1000_B = 1000;
    public static final int INT_1001_B = 1001;
    public static final int INT_1002_B = 1002;
    public static final int INT_1004_B = 1004;
    
    public static final String HOMEWORK_BOOK_NAME_KEY = "homework_book_name";
    /**
     * Same value as INT_100, with the same limit on sharing a switch.
     */
    public static final int INT_100_B = 100;

    public static final int INT_10 = 10;

    //scheme
    public static final String APP_SCHEME_NAME = "kutingshuo";
    /**
     * Joined at compile time as "share", then APP_SCHEME_NAME, then "://". ShareDataParser appends
     * "web" to this prefix to recognise web-style links, so changing the scheme name changes which
     * links it accepts.
     */
    public static final String SHARE_SCHEME_PREFIX = "share" + APP_SCHEME_NAME + "://";

    /**
     * Ends in a slash, so a path appended to it should not start with one.
     */
    public static final String WEBSITE_URL = "http://www.app.example/";

    public static final String APP_ID_KEY = "appid";
    //开屏Key
    public static final String SPLASH_ACTIVITY_DISPLAY_KEY = "SplashActivitydisplay";

    //教师端信息
    public static final String TEACHER_IMPROVE_INFO_URL = "http://teacher.app.example/site/mimproveinfo?";
    
    //服务器URL
    public static final String SERVER_URL = "http://homework.server.example:9004/";
    /**
     * Uses a numeric host with the same port and trailing slash as SERVER_URL.
     */
    public static final String SERVER_IP_URL = "http://203.0.113.10:9004/";
    /**
     * Holds exactly the same string as SERVER_URL.
     */
    public static final String SERVER_URL_2 = "http://homework.server.example:9004/";

    /*是否加入过班级*/
    public static final String IS_JOIN_CLASS_KEY = "is_join_class";
    /*是否是第一次加载本app key*/
    public static final String IS_FIRST_LOAD_KEY = "IS_FIRST_LOAD";
    
    /*用户登录信息key*/
    public static final String USER_ID_LOGIN_KEY = "USER_ID_LOGIN";
    /**
     * The login keys use upper-case values equal to their names, except the OPEN_ID and WHO_LOAD
     * pair, which likewise match.
     */
    public static final String USER_TOKEN_LOGIN_KEY = "USER_TOKEN_LOGIN";
    public static final String USER_NAME_LOGIN_KEY = "USER_NAME_LOGIN";
    public static final String USER_PASS_LOGIN_KEY = "USER_PASS_LOGIN";
    public static final String USER_PASS_LIGHT_KEY = "USER_PASS_LIGHT";
    public static final String WHO_LOAD_KEY = "WHO_LOAD";
    public static final String OPEN_ID_KEY = "OPEN_ID";
    public static final String TEACHER_LOAD_KEY = "TEACHER_LOAD";
    public static final String USER_PHONE_LOGIN_KEY = "USER_PHONE_LOGIN";
    public static final String USER_APPLICATION_ID_LOGIN_KEY = "USER_APPLICATION_ID_LOGIN";
    /*是否展示左侧按钮key*/
    public static String SHOW_LEFT_BUTTON_KEY = "SHOW_LEFT_BUTTON";
    /*左侧按钮名称key*/
    public static String SHOW_LEFT_BUTTON_NAME_KEY = "SHOW_LEFT_BUTTON_NAME";

    /**
     * The keys from here to the end that are not final are read at run time, and assigning to one
     * changes the key for every later reader.
     */
    public static String LOOKANDSAY_READING_UNIT_KEY = "lookandsay_reading_unit";
    /**
     * This value is upper-case, unlike the lower-case values of its neighbours, and matching is
     * case-sensitive.
     */
    public static String PRACTICE_MO_READING_UNIT_KEY = "PRACTICE_MO_READING_UNIT";
    public static String LOOKANDSAY_READING_UNITNAME_KEY = "lookandsay_reading_unitname";
    public static String LOOKANDSAY_READING_UNIT_ISPOINT_KEY = "lookandsay_reading_unit_ispoint";
    public static String LOOKANDSAY_READING_UNIT_ITEM_SUB_KEY = "lookandsay_reading_unit_item_sub";
    public static String LOOKANDSAY_READING_UNIT_ITEM_KEY = "lookandsay_reading_unit_item";
    public static String LOOKANDSAY_READING_UNIT_PATH_KEY = "lookandsay_reading_unit_path";
    public static String LOOKANDSAY_READING_UNIT_ITEM_IMG_KEY = "lookandsay_reading_unit_item_img";
    public static String LOOKANDSAY_READING_UNIT_ITEM_CLICK_KEY = "lookandsay_reading_unit_item_click";
    public static String LOOKANDSAY_READING_UNITVIDEO_KEY = "lookandsay_reading_unitvideo";
    public static String LOOKANDSAY_READING_UNIT_BOOKID_KEY = "lookandsay_reading_unit_bookid";

    /*点读页面的 intent 参数*/
    public static final String EXTRA_BOOK_ID = "extra_book_id";
    /**
     * Intent extras are looked up by this exact string, so the sender and the receiving page must
     * both use these constants.
     */
    public static final String EXTRA_UNIT_PATH = "extra_unit_path";
    public static final String EXTRA_UNIT_MODEL = "extra_unit_model";
    public static final String EXTRA_UNIT_INDEX = "extra_unit_index";
    public static final String EXTRA_PAGE_INDEX = "extra_page_index";

    /*进入练习页面的数据来源key*/
    public static String PRACTICE_LOAD_FROM_KEY = "practice_load_from";
    public static String SECTION_ID_KEY = "section_id";
    /**
     * This value is upper-case while SECTION_ID_KEY is lower-case.
     */
    public static String UNIT_ID_KEY = "UNIT_ID";
    public static String DATA_KEY = "data";
    /*服务开始执行方式key*/
    public static String SERVICE_START_TYPE_KEY = "SERVICE_START_TYPE";
    public static String SERVICE_UPLOAD_SENCE_SCORE_KEY = "SERVICE_UPLOAD_SENCE_SCORE";
    public static String PRACTICE_LOAD_FROM_ITEM_KEY = "practice_load_from_item";
    public static String PRACTICE_LOAD_FROM_SUB_ITEM_KEY = "practice_load_from_sub_item";
    public static String PRACTICE_LOAD_FROM_ITEM_COURSEID_KEY = "practice_load_from_item_courseID";
    
    /*是否重做的status key*/
    public static String PRACTICE_REDO_STATUS_KEY = "practice_PRACTICE_REDO_STATUS";
    /**
     * The redo-status key above stores a value with a mixed-case prefix that differs from its
     * name; the keys from here match their names or a lower-case form.
     */
    public static String PRACTICE_LOAD_FROM_ANSWER_STATUS_KEY = "practice_load_from_answer_status";
    public static String PRACTICE_COUNT_KEY = "PRACTICE_COUNT";
    public static String PRACTICE_ID_KEY = "PRACTICE_ID";
    public static String PRACTICE_SENTENCE_ID_KEY = "PRACTICE_SENTENCE_ID";
    public static String PRACTICE_MESSAGE_KEY = "PRACTICE_MESSAGE";
}
