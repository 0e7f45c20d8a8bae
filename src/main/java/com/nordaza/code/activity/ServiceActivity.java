/*
 * Runs a service and settings screen. onCreate wires the click listeners and the version label,
 * and each onResume reloads the user profile through loadUserInfo, which passes a parsed
 * StudentMsg to showStudentInfo. showStudentInfo fills the school, grade and class-status views
 * and writes per-user preference flags. The classId, classYear and classNo fields it sets decide
 * which class screen onClick opens, so a click before the first successful response sees their
 * empty-string defaults. Clearing resources runs on a worker thread and reports back through
 * messageHandler with code 1, which closes the progress shown by clearAllData.
 */
package com.nordaza.code.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.school.ConfirmClassActivity;
import com.nordaza.code.activity.school.SJoinClassActivity;
import com.nordaza.code.activity.school.SUpdateClassActivity;
import com.nordaza.code.activity.service.CurrentPersonActivity;
import com.nordaza.code.activity.service.HelpActivity;
import com.nordaza.code.activity.shareandlogin.WeiXinShareActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.DebugPanelActivity;
import com.nordaza.code.model.entity.StudentMsg;
import com.nordaza.code.model.homework.BigQuestion;
import com.nordaza.code.model.homework.SmallQuestion;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.net.Token;
import com.nordaza.code.net.WebViewPage;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.DSEnvironment;
import com.nordaza.code.util.FileUtils;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.CommonDialog;
import com.nordaza.ktslib.R;
import com.umeng.analytics.AnalyticsConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceActivity extends BaseActivity implements View.OnClickListener, BaseActivity.ActivityOptions {
    private ImageView arrowView;
    private TextView accountView;
    private TextView versionView, unusedView = null, accountNameView = null, schoolNameView = null;
    private String displayName = "", userToken = "", userIdentity = "";
    private TextView classStatusView = null, gradeView = null;
    private ImageView classStatusIcon = null;
    /**
     * Both default to 1 and are reread from preferences in onCreate; a loginType of 2 blocks class
     * joining in onClick, and a padType of 2 replaces the stored user name with a fixed label.
     */
    private int loginType = 1, padType = 1;
    /**
     * Set by showStudentInfo from the server response, where the string "0" marks an absent value;
     * onClick compares all three against "0" to choose the join, confirm or update screen.
     */
    public String classId = "", classYear = "", classNo = "";
    public StudentMsg studentMsg = null;
    /**
     * Indexed by grade number minus one in getGradeName, so numbers 1 through 12 map to entries;
     * for example, 10 gives "高一".
     */
    private String[] gradeNames = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九", "高一", "高二", "高三"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.service_activity);
        loginType = PreferencesUtil.getPreferences("USER_LOGIN", 1);
        padType = PreferencesUtil.getPreferences("USER_FLTRPLPAD", 1);

        //头部监听器
        findViewById(R.id.service_current_account_layout).setOnClickListener(this);
        findViewById(R.id.service_school_layout).setOnClickListener(this);

        //选项点击的监听器
        findViewById(R.id.service_clean_resource_layout).setOnClickListener(this);
        findViewById(R.id.service_re_buy_layout).setOnClickListener(this);
        findViewById(R.id.service_help_center_layout).setOnClickListener(this);

        //关于我们监听器
        findViewById(R.id.service_about_layout).setOnClickListener(this);
        findViewById(R.id.service_about_test).setOnClickListener(this);

        //版本号显示控件
        versionView = (TextView) findViewById(R.id.service_about_version_code);
        versionView.setText(getVersionName());
        //账户名字控件
        accountNameView = (TextView) findViewById(R.id.service_current_account_name);

        schoolNameView = (TextView) findViewById(R.id.service_current_school_name);
        gradeView = (TextView) findViewById(R.id.service_current_school_grade);
        classStatusView = (TextView) findViewById(R.id.tv_service_class_status);
        classStatusIcon = (ImageView) findViewById(R.id.iv_service_class_status);
        // The entry is hidden, but its listener is still attached, so showing the view again would
        // let it open WeiXinShareActivity.
        findViewById(R.id.qqlogin_tv).setVisibility(View.GONE);
        findViewById(R.id.qqlogin_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ServiceActivity.this, WeiXinShareActivity.class);
                startActivity(intent);
            }
        });
    }

    private String getVersionName() {
        // Kept as the label only when the package lookup throws NameNotFoundException; otherwise
        // the installed versionName gets a "V" prefix, so 2.3 becomes "V2.3".
        String res = "V1.0.0";
        String pkName = this.getPackageName();
        try {
            String versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
            res = "V" + versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Shows the locally stored name first, then requests the profile. The callback acts only on
     * status 200 and on a parsed model whose CheckCode passes, and any exception inside it is
     * printed and swallowed, leaving the views unchanged.
     */
    public void loadUserInfo() {
        String user_id = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
        if (padType == 2) {
            displayName = "外研社用户";
        } else {
            displayName = PreferencesUtil.getPreferences("USER_NAME_LOGIN", "");
        }
        accountNameView.setText(displayName);
        // loginType travels with the request, so the same call serves both login kinds.
        NetLoading.getInstance().getUserMsg(ServiceActivity.this, user_id, loginType, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception error, int statusCode, String content, boolean isCache) {
                if (statusCode == 200) {
                    try {
                        studentMsg = ModelParser.parseModel(content, StudentMsg.class);
                        if (!CheckUtil.isEmpty(studentMsg) && studentMsg.CheckCode()) {
                            // Updates the shared Token user model and then persists it with
                            // putUserMsg; third_bind is copied only when non-empty, so a missing
                            // binding does not overwrite the stored one.
                            Token.getInstance().userMsgModel.setNickname(studentMsg.data.getNickname());
                            if (!CheckUtil.isEmpty(studentMsg.data.third_bind)) {
                                Token.getInstance().userMsgModel.setThird_bind(studentMsg.data.third_bind);
                            }
                            Token.getInstance().userMsgModel.putUserMsg();
                            showStudentInfo(studentMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Runs once getUserMsg returns, outside the callback, so the debug entry is hidden whether
        // or not the response arrives or succeeds.
        findViewById(R.id.service_about_test).setVisibility(View.GONE);
    }

    /**
     * Both helpers format the current time with the default locale and time zone; callers parse
     * the text with Integer.valueOf, so "09" becomes 9.
     */
    private String getCurrentYear() {
        SimpleDateFormat year_f = new SimpleDateFormat("yyyy");
        Date curYear = new Date(System.currentTimeMillis());
        return year_f.format(curYear);
    }

    private String getCurrentMonth() {
        SimpleDateFormat month_f = new SimpleDateFormat("MM");
        Date curMonth = new Date(System.currentTimeMillis());
        return month_f.format(curMonth);
    }

    /**
     * Repeats the name logic from loadUserInfo so the label matches padType once the response
     * arrives. The schoolName text is cleared before it is decided whether to fill it.
     */
    private void showStudentInfo(StudentMsg studentMsg) {
        String user_id = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
        if (padType == 2) {
            displayName = "外研社用户";
        } else {
            displayName = PreferencesUtil.getPreferences("USER_NAME_LOGIN", "");
        }
        accountNameView.setText(displayName);
        String schoolName = studentMsg.data.schoolName;
        int month = Integer.valueOf(getCurrentMonth());
        int year = Integer.valueOf(getCurrentYear());
        schoolNameView.setText("");
        String curClassYear = "";
        String curClassNo = "";
        // Year and name from classinfo win only when both are non-empty; otherwise the top-level
        // year and classNo supply the grade label.
        if (!CheckUtil.isEmpty(studentMsg.data.classinfo.name) && !CheckUtil.isEmpty(studentMsg.data.classinfo.year)) {
            curClassYear = studentMsg.data.classinfo.year;
            curClassNo = studentMsg.data.classinfo.name;
            PreferencesUtil.putPreferences(user_id + "ACTIVITY_CHANGE_FRAGMENT", 1);
        } else {
            curClassYear = studentMsg.data.year;
            curClassNo = studentMsg.data.classNo;
        }
        // These three always come from the top-level fields, unlike the label values above, so
        // onClick decisions do not depend on classinfo.
        classId = studentMsg.data.classId;
        classYear = studentMsg.data.year;
        classNo = studentMsg.data.classNo;
        // When school, year, class number and classId all equal "0", the student has no class: the
        // status shows the not-chosen text and is_join_class is stored as 0.
        if (schoolName.compareTo("0") == 0 && curClassYear.compareTo("0") == 0 && curClassNo.compareTo("0") == 0 && classId.compareTo("0") == 0) {
            classStatusView.setVisibility(View.VISIBLE);
            classStatusView.setText("未选择");
            classStatusIcon.setVisibility(View.VISIBLE);
            PreferencesUtil.putPreferences(user_id + "is_join_class", 0);
            PreferencesUtil.putPreferences(user_id + "ACTIVITY_CHANGE_FRAGMENT", 1);
        } else {
            // A real school name also sets the per-user fragment-change flag to 1; a "0" name is
            // blanked so the view does not show "0".
            if (schoolName.compareTo("0") != 0) {
                PreferencesUtil.putPreferences(user_id + "ACTIVITY_CHANGE_FRAGMENT", 1);
            } else {
                schoolName = "";
            }
            schoolNameView.setText(schoolName);

            // An empty year is treated as "0", so the grade part is skipped instead of
            // Integer.valueOf failing on an empty string.
            if (CheckUtil.isEmpty(curClassYear)) {
                curClassYear = "0";
            }
            String classInfo = "";
            if (curClassYear.compareTo("0") != 0) {
                // Counts school years since the class year and adds one from September on: with
                // class year 2020, October 2023 gives 3+1=4, shown as "四年级", while March 2023
                // gives 3.
                int number = year - Integer.valueOf(curClassYear);
                if (month > 8) {
                    number += 1;
                }
                // A result outside 1..12 yields "0" from getGradeName, so the label reads "0年级".
                classInfo += getGradeName(number) + "年级";
            }
            if (curClassNo.compareTo("0") != 0) {
                classInfo += "(" + curClassNo + ")班";
            }
            gradeView.setText(classInfo);
            classStatusView.setVisibility(View.VISIBLE);
            // is_join_class becomes 1 for a class with no classId (the not-verified text) and 2
            // once a classId exists.
            if (classId.compareTo("0") == 0) {
                classStatusView.setText("未认证");
                classStatusIcon.setVisibility(View.VISIBLE);
                PreferencesUtil.putPreferences(user_id + "is_join_class", 1);
            } else {
                classStatusView.setText("已认证");
                classStatusIcon.setVisibility(View.GONE);
                PreferencesUtil.putPreferences(user_id + "is_join_class", 2);
            }
        }
    }

    /**
     * Returns "0" for zero, negatives and numbers above gradeNames.length instead of throwing.
     */
    public String getGradeName(int number) {
        if (number > 0 && number <= gradeNames.length) {
            return gradeNames[number - 1];
        } else {
            return "0";
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.service_current_account_layout: //跳转到切换账号页面
                // Request code 1101 starts the account screen; onActivityResult checks the value
                // 1101 against the result code it gets back.
                startActivityForResult(new Intent(this, CurrentPersonActivity.class), 1101);
                break;

            case R.id.service_school_layout: //跳转到班级管理页面
                if (!CheckUtil.isEmpty(loginType) && loginType == 2) {
                    ToastUtil.toast("只有学生才能加入班级哦");
                } else if (classId.compareTo("0") == 0 && classYear.compareTo("0") == 0 && classNo.compareTo("0") == 0) {
                    Intent intent = new Intent(this, SJoinClassActivity.class);
                    intent.putExtra("service", 1);
                    startActivity(intent);
                } else if (classId.compareTo("0") == 0 && classYear.compareTo("0") != 0 && classNo.compareTo("0") != 0) {
                    startActivity(new Intent(this, ConfirmClassActivity.class));
                } else if (!CheckUtil.isEmpty(classId)) {
                    Intent intent = new Intent(this, SUpdateClassActivity.class);
                    intent.putExtra("msg", studentMsg);
                    startActivity(intent);
                }
                break;

            case R.id.service_clean_resource_layout:
                // The confirm toast appears right after clearAllData returns, while deletion still
                // runs on the worker thread.
                CommonDialog.getInstance().showConfirmDialog(this, false, "删除资源", "是否删除所有习题资源",
                        null, "确定",
                        "取消",
                        new CommonDialog.DialogClickListener() {
                            @Override
                            public void clickOk(String input) {
                                clearAllData();
                                ToastUtil.toast("删除资源");
                            }

                            @Override
                            public void clickCancel() {
                            }
                        });
                break;

            case R.id.service_help_center_layout: //跳转到帮助中心页面
                // onOpenHelpCenter is called before HelpActivity starts.
                onOpenHelpCenter();
                startActivity(new Intent(this, HelpActivity.class));
                break;

            case R.id.service_about_layout: //跳转到关于我们页面
                // With no network, a notice dialog with empty handlers is shown; otherwise web
                // page 0 opens under the about title.
                if (!isNetworkConnected(this)) {
                    CommonDialog.getInstance().showNoticeDialog(this, true, null, "",
                            "没有网络哦,\n快把网络打开吧!", "知道了",
                            new CommonDialog.DialogClickListener() {
                                @Override
                                public void clickOk(String input) {
                                }

                                @Override
                                public void clickCancel() {
                                }
                            });
                } else {
                    openWebPage(0, false, getString(R.string.user_service_about),
                            WebViewPage.getInstance().getWebUrl(0), null);
                }
                break;
            case R.id.service_about_test:
                // The debug panel opens only in a debug environment or when AnalyticsConfig.getChannel for
                // this activity returns "kutingshuo".
                if (DSEnvironment.isDebug() || "kutingshuo".compareTo(AnalyticsConfig.getChannel(ServiceActivity.this)) == 0) {
                    startActivity(new Intent(this, DebugPanelActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the stored name, or "没有登陆" when none is stored; loadUserInfo then sets the label
        // again by its own rules.
        accountNameView.setText(PreferencesUtil.getPreferences("USER_NAME_LOGIN", "没有登陆"));
        loadUserInfo();
        resumeActivity(this);
    }

    @Override
    protected void initTitle() {
        setTitleText(getResources().getString(R.string.group_service));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the value 1101 is handled: if the returned intent carries INTENT_RESULT_BACK as
        // true, this screen finishes as well.
        switch (resultCode) {
            case 1101:
                if (data.getBooleanExtra("INTENT_RESULT_BACK", false)) {
                    this.finish();
                }
                break;
        }
    }

    /**
     * 清空数据库，释放空间
     */
    private void clearLocalData() {
        // Runs off the main thread: both question tables are emptied, the home directory is
        // deleted and recreated, asset models are copied back, and then code 1 is posted for the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //清空数据表
                BigQuestion.clearTable();
                SmallQuestion.clearTable();
                //清空文件
                FileUtils.deleteQuietlyFils(new File(KutingshuoLibrary.getInstance().getHomeDir()));
                FileUtils.mkHomeDir(KutingshuoLibrary.getInstance().getHomeDir());
                FileUtils.copyAssetsModels();

                sendHandlerMessage(1);
            }
        }).start();
    }

    /**
     * messageHandler is created with the no-argument Handler constructor when the activity is
     * built, so it binds to the main looper and handleMessage runs there.
     */
    public void sendHandlerMessage(int code) {
        messageHandler.sendMessage(Message.obtain(null, code));
    }

    /**
     * The progress dialog must be shown before the worker starts, because the worker's final
     * message closes it.
     */
    private void clearAllData() {
        showProgress("清理中...", true, this);
        clearLocalData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 当按下时，并不是长按，再进行是否双击事件判断
        boolean ret = false;
        // Only the first back event (repeat count 0) is handled here; repeats from a held key and
        // all other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (exitOnDoubleBack) {
                // 两次回退按下的时间差
                if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
                    ToastUtil.toast(getResources().getString(com.nordaza.homework.R.string.exit_info));
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            } else {
                // With exitOnDoubleBack false, a single back press closes only this screen.
                finish();
            }
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Starts at 0, so the first press is always more than 2000 ms after it and shows the toast.
     */
    private long lastBackPressTime = 0;

    public boolean exitOnDoubleBack = true;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * Handles only code 1, sent when the worker finishes clearing data, and closes the progress
     * bar through NetRequest.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: //清空数据做回调
                    NetRequest.getInstance().closeProgressBar(true);
                    break;
            }
        }
    };

    /**
     * These ActivityOptions answers turn off swipe-back, network checking, the login requirement
     * and the toolbar for this screen.
     */
    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public boolean isNetworkCheckEnabled() {
        return false;
    }

    @Override
    public boolean isLoginRequired() {
        return false;
    }

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }
}
