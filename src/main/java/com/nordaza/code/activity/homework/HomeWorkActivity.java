/*
 * Runs one homework task or the error book. loadQuestions fetches the big questions, showQuestions
 * writes them to the local table and reads them back, and showPage builds one
 * HomeWorkBigQuestionView for the big question on screen. That view calls back through the public
 * getters and HomeWorkItemCallback, so answers are edited in place on bigQuestions and the submit
 * label is recounted after each change. Audio state is kept in static fields so views can read it
 * without a reference to this activity. playAudioFile starts a 200 ms polling task, and stopAudio
 * and finishAudio reset all of that state.
 */
package com.nordaza.code.activity.homework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.homework.adapter.HomeWorkItemCallback;
import com.nordaza.code.activity.homework.widget.HomeWorkBigQuestionView;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.ApplicationConfig;
import com.nordaza.code.model.homework.BigQuestion;
import com.nordaza.code.model.homework.SmallQuestion;
import com.nordaza.code.model.homework.SmallQuestionType1256;
import com.nordaza.code.net.FileListModel;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.AudioController;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.FileUtils;
import com.nordaza.code.util.ModelParser;
import com.nordaza.ktslib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 做作业: 一次显示一道大题 (上一题/下一题), 大题内小题翻页; 提交后进入批阅。
 * 打开时带作业 id (HOMEWORK_TASK_ID_KEY), 或 HOMEWORK_SRC_KEY 为 1 时重做错题本。
 */
public class HomeWorkActivity extends BaseActivity implements HomeWorkItemCallback {
    /** 正在播放的音频时长与位置 (毫秒), 没有时为 -1 */
    public static int audioDuration = -1;
    public static int audioPosition = -1;
    /**
     * The index of the small question shown on the current page. showPage and onCreate reset it to
     * 0, and the page sets it through setSubIndex.
     */
    private static int subIndex = 0;
    /** 7 表示没有音频在放 */
    private static int audioState = 7;
    private static boolean bigQuestionAudio = false;
    /**
     * The small question whose audio is playing. It is -1 when nothing plays or when the big
     * question's own audio plays.
     */
    private static int playingIndex = -1;
    private static boolean cursorPlaying = false;
    /**
     * playAudioFile compares this path with a new request to tell a second tap on the same file
     * from a tap on a different file.
     */
    private static String playingPath = "";

    private String taskId = "";
    /**
     * True when HOMEWORK_SRC_KEY is 1. The task key is then "error", and the error-book requests
     * are used for both loading and submitting.
     */
    private boolean errorMode = false;
    /**
     * Set from the reply's isdo flag and again after a successful submit. While it is true, the
     * submit button is hidden and onPause stops saving answers locally.
     */
    private boolean readOnly = false;
    private List<BigQuestion> bigQuestions = new ArrayList<BigQuestion>();
    /**
     * The index of the big question on screen. Only showPage sets it.
     */
    private int bigIndex = 0;
    private HomeWorkBigQuestionView currentPage = null;
    private FrameLayout pageLayout = null;
    private TextView emptyText = null;
    private TextView prevButton = null;
    private TextView nextButton = null;
    private TextView submitButton = null;
    /**
     * Created on the activity's own thread, which is the main one, so progressTask may touch
     * views.
     */
    private final Handler handler = new Handler();

    /** Pushes the playing position to the page every 200 ms until the audio ends or is stopped. */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            int state = AudioController.getState();
            // Stops when this screen has marked the audio stopped, or when the controller reports
            // any state other than 1 or 2. In both cases finishAudio resets the fields and the
            // page.
            if (audioState == 7 || (state != 1 && state != 2)) {
                finishAudio();
                return;
            }
            if (AudioController.player != null) {
                audioDuration = AudioController.player.getDuration();
                audioPosition = AudioController.player.getCurrentPosition();
            }
            // Every tick passes state 0 to the current page after the static duration and position
            // have been refreshed.
            setPlayState(0);
            handler.postDelayed(this, 200);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskId = getSafeString(getIntent().getStringExtra(AppConstants.HOMEWORK_TASK_ID_KEY));
        errorMode = getIntent().getIntExtra(AppConstants.HOMEWORK_SRC_KEY, 0) == 1;
        setContentLayout(R.layout.homework_activity);
        pageLayout = (FrameLayout) findViewById(R.id.homework_page_layout);
        emptyText = (TextView) findViewById(R.id.homework_empty_text);
        prevButton = (TextView) findViewById(R.id.homework_prev);
        nextButton = (TextView) findViewById(R.id.homework_next);
        submitButton = (TextView) findViewById(R.id.homework_submit);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(bigIndex - 1);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(bigIndex + 1);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // These audio fields are static and keep their values from an earlier visit, so they are
        // reset before anything is loaded.
        subIndex = 0;
        audioState = 7;
        audioDuration = -1;
        audioPosition = -1;
        loadQuestions();
    }

    @Override
    protected void setupTitle() {
        setTitleText(errorMode ? "错题本" : "做作业");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here also removes the polling task before the screen goes to the background.
        stopAudio();
        // 未提交的作答留在本地表里, 下次打开接着做
        if (!readOnly && !bigQuestions.isEmpty()) {
            BigQuestion.saveTable(getMemberId(), getTaskKey(), bigQuestions, false);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any pending tick so the handler holds no runnable once the activity is gone.
        handler.removeCallbacks(progressTask);
        super.onDestroy();
    }

    private static String getMemberId() {
        return Token.getInstance().userMsgModel.id;
    }

    /** The local tables keep the error book under "error". */
    private String getTaskKey() {
        // Otherwise the task id is the key, so each task keeps its own saved answers.
        return errorMode ? "error" : taskId;
    }

    private void loadQuestions() {
        RequestInfo.NetRequestCallback callback = new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int resultCode, String json, boolean cache) {
                BigQuestion.QuestionList model = ModelParser.parseModel(json, BigQuestion.QuestionList.class);
                if (resultCode != 200 || model == null || !model.CheckCode() || model.data == null
                        || CheckUtil.isEmpty(model.data.list)) {
                    // A good reply with no list shows 没有题目, and a failed or unparsable reply shows
                    // 加载失败. No page is built in either case.
                    emptyText.setText(resultCode == 200 && model != null && model.CheckCode() ? "没有题目" : "加载失败");
                    emptyText.setVisibility(View.VISIBLE);
                    return;
                }
                // The reply's isdo value of 1 is passed on as submitted.
                showQuestions(model.data.list, model.data.isdo == 1);
            }
        };
        if (errorMode) {
            NetLoading.getInstance().getErrorHomeWorkList(this, true, callback);
        } else {
            NetLoading.getInstance().getHomeWorkQuestionList(this, true, false, taskId, getMemberId(), callback);
        }
    }

    /** A submitted task opens for review; an unsubmitted one takes back the answers left here. */
    private void showQuestions(List<BigQuestion> list, boolean submitted) {
        readOnly = submitted;
        // bigQuestions becomes the list that loadTable returns after the reply has been written,
        // not the reply list itself.
        BigQuestion.saveTable(getMemberId(), getTaskKey(), list, !submitted);
        bigQuestions = BigQuestion.loadTable(getMemberId(), getTaskKey());
        // The media are gathered only after bigQuestions is final, because addMedia walks that
        // list.
        downloadMedia();
        showPage(0);
    }

    private void showPage(int index) {
        // Audio is stopped before the page is replaced, so progressTask never drives a view that
        // has been removed.
        stopAudio();
        bigIndex = index;
        subIndex = 0;
        pageLayout.removeAllViews();
        // A new view is built on every call, including when the same index is shown again after
        // submit, so the page reflects the current readOnly value.
        currentPage = new HomeWorkBigQuestionView(this, index, this);
        pageLayout.addView(currentPage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        prevButton.setVisibility(index > 0 ? View.VISIBLE : View.INVISIBLE);
        // With a single big question both arrows are hidden. At index 0 of 3 only the next arrow
        // shows.
        nextButton.setVisibility(index < bigQuestions.size() - 1 ? View.VISIBLE : View.INVISIBLE);
        submitButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        updateSubmitText();
    }

    /** "提交 answered/count". */
    private void updateSubmitText() {
        int answered = 0;
        for (BigQuestion big : bigQuestions) {
            for (SmallQuestion small : big.getSmallQuestions()) {
                if (small.getIsdo() == 1) {
                    answered++;
                }
            }
        }
        // A small question counts as answered once its isdo is 1. For example, 3 answered out of
        // 10 shows 提交 3/10.
        submitButton.setText("提交 " + answered + "/" + getQuestionCount());
    }

    /** Sends every answer; on success the pages show right and wrong. */
    private void submit() {
        // Sends the whole bigQuestions list. On failure nothing changes, and the user can press
        // submit again.
        stopAudio();
        RequestInfo.NetRequestCallback callback = new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int resultCode, String json, boolean cache) {
                BaseModel model = ModelParser.parseModel(json, BaseModel.class);
                if (resultCode != 200 || model == null || !model.CheckCode()) {
                    showMessage(HomeWorkActivity.this, "提交失败，请重试", null);
                    return;
                }
                readOnly = true;
                // After the server has accepted the answers, the local table for this key is
                // replaced with an empty list.
                BigQuestion.saveTable(getMemberId(), getTaskKey(), new ArrayList<BigQuestion>(), false);
                showMessage(HomeWorkActivity.this, "提交成功", null);
                // Rebuilds the same page now that readOnly is true, so the answers show judged.
                showPage(bigIndex);
            }
        };
        if (errorMode) {
            NetLoading.getInstance().putWrongHomeWorkQuestionList(this, bigQuestions, callback);
        } else {
            NetLoading.getInstance().putHomeWorkQuestionList(this, bigQuestions, callback);
        }
    }

    /** Fetches the images and audio the questions name that are not here yet. */
    private void downloadMedia() {
        List<FileListModel> files = new ArrayList<FileListModel>();
        for (BigQuestion big : bigQuestions) {
            addMedia(files, big.getImage());
            addMedia(files, big.getAudio());
            for (SmallQuestion small : big.getSmallQuestions()) {
                addMedia(files, small.getImage());
                addMedia(files, small.getAudio());
                SmallQuestionType1256 content = small.getSmallQuestionType1256();
                if (content != null) {
                    addMedia(files, content.getAudio());
                    for (SmallQuestionType1256.Option option : content.getOptions()) {
                        addMedia(files, option.getImage());
                    }
                }
            }
        }
        NetLoading.getInstance().downLoadResourceFileList(this, files, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int resultCode, String result, boolean cache) {
                // 每个文件下载后就在 getLocalFilePath 处, 页面用到时再取
            }
        });
    }

    private void addMedia(List<FileListModel> files, String name) {
        // Skips empty names, files already on disk and names already queued, so an image used by
        // several questions is downloaded only once.
        if (CheckUtil.isEmpty(name) || FileUtils.checkFileExists(getLocalFilePath(name))) {
            return;
        }
        for (FileListModel file : files) {
            if (file.getFilePath().equals(getLocalFilePath(name))) {
                return;
            }
        }
        // The URL is the image server followed by the bare name, and the target is that same name
        // under the homework folder.
        files.add(new FileListModel(getImageBaseUrl() + name, getLocalFilePath(name)));
    }

    /*---------------- 题目 ----------------*/

    public BigQuestion getBigQuestion(int bigIndex) {
        return bigQuestions.get(bigIndex);
    }

    /**
     * Another name for getBigQuestion.
     */
    public BigQuestion getPage(int bigIndex) {
        return getBigQuestion(bigIndex);
    }

    public List<SmallQuestion> getSubQuestionList(int bigIndex) {
        return getBigQuestion(bigIndex).getSmallQuestions();
    }

    public SmallQuestion getSubQuestion(int bigIndex, int smallIndex) {
        return getSubQuestionList(bigIndex).get(smallIndex);
    }

    /**
     * Another name for getSubQuestion.
     */
    public SmallQuestion getQuestion(int bigIndex, int smallIndex) {
        return getSubQuestion(bigIndex, smallIndex);
    }

    public int getQuestionCount() {
        int count = 0;
        for (BigQuestion big : bigQuestions) {
            count += big.getSmallQuestions().size();
        }
        return count;
    }

    /** The running number of the current small question of this big question, from 1. */
    public int getQuestionNumber(int bigIndex) {
        // Adds the small-question counts of every earlier big question. With 4 and 3 small
        // questions before it and subIndex 1, big question 2 shows 4 + 3 + 2 = 9.
        int number = subIndex + 1;
        for (int i = 0; i < bigIndex; i++) {
            number += getSubQuestionList(i).size();
        }
        return number;
    }

    /** Word-grid columns: one per word, at most 4. */
    public int getColumnCount(int bigIndex) {
        // Looks only at the first small question. Without option content the result is 1 column.
        // Otherwise the option count is clamped to 1..4, so 6 options give 4 and an empty list
        // gives 1.
        SmallQuestionType1256 content = getSubQuestion(bigIndex, 0).getSmallQuestionType1256();
        return content == null ? 1 : Math.max(1, Math.min(4, content.getOptions().size()));
    }

    /** Review mode: answers are shown judged and cannot change. */
    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isSubmitted() {
        return isReadOnly();
    }

    /** No screen opens a homework as a demonstration. */
    public boolean isDemoMode() {
        return false;
    }

    /*---------------- 图片与音频 ----------------*/

    /** Where a question's image or audio is kept once downloaded. */
    public static String getLocalFilePath(String fileName) {
        // Files sit directly in the homework folder and are keyed by name alone, so questions that
        // use the same name share one file.
        return KutingshuoLibrary.getInstance().getHomeDir() + "homework" + File.separator + fileName;
    }

    public static String getImagePath(String imageName) {
        return getLocalFilePath(imageName);
    }

    public Bitmap getLocalBitmap(String imageName) {
        // decodeFile returns null when the file is missing or cannot be decoded, for example while
        // it is still downloading.
        return BitmapFactory.decodeFile(getLocalFilePath(imageName));
    }

    public String getImageBaseUrl() {
        return ApplicationConfig.imageServer;
    }

    /**
     * Plays a downloaded audio file; the same file again pauses or resumes it. bigAudio is the
     * big question's own audio, otherwise it belongs to the current small question.
     */
    public void playAudioFile(String path, boolean bigAudio) {
        // A second tap on the playing file toggles it: controller state 2 resumes and any other
        // state pauses.
        if (isAudioPlaying() && path.equals(playingPath)) {
            if (AudioController.getState() == 2) {
                AudioController.resume();
            } else {
                AudioController.pause();
            }
            return;
        }
        // A different file stops the current audio first, so only one audio plays at a time.
        stopAudio();
        // When the file is missing, the previous audio has already been stopped and nothing new
        // starts.
        if (!FileUtils.checkFileExists(path)) {
            showMessage(this, "音频还在下载，请稍后再试", null);
            return;
        }
        playingPath = path;
        bigQuestionAudio = bigAudio;
        // -1 marks the big question's own audio. Otherwise the current subIndex ties the audio to
        // that small question.
        playingIndex = bigAudio ? -1 : subIndex;
        // Any value other than 7 makes isAudioPlaying true and keeps progressTask running.
        audioState = 0;
        // 进度由这里轮询, 不要其它页面留下的监听
        AudioController.setListener(null);
        AudioController.playFile(path, this);
        // post rather than postDelayed, so the first tick runs immediately.
        handler.post(progressTask);
    }

    private void stopAudio() {
        // Does nothing when no audio is marked as playing, so showPage, submit and onPause can
        // call it at any time.
        if (isAudioPlaying()) {
            audioState = 7;
            AudioController.stop();
            finishAudio();
        }
    }

    /** The audio has ended or been stopped: buttons and rings go back. */
    private void finishAudio() {
        // The task is removed first so that a queued tick cannot mark the page as playing again
        // after the reset.
        handler.removeCallbacks(progressTask);
        audioState = 7;
        audioDuration = -1;
        audioPosition = -1;
        // The page is sent state 7 before the path and index are cleared.
        setPlayState(7);
        playingPath = "";
        playingIndex = -1;
        bigQuestionAudio = false;
    }

    public static boolean isAudioPlaying() {
        return audioState != 7;
    }

    public static boolean isBigQuestionAudio() {
        return bigQuestionAudio;
    }

    public static int getPlayingIndex() {
        return playingIndex;
    }

    /**
     * Lets a view change the shared state. A value of 7 makes progressTask stop on its next tick.
     */
    public static void setAudioState(int state) {
        audioState = state;
    }

    /** False: the audio was started by its button. */
    public static void setCursorPlaying(boolean playing) {
        cursorPlaying = playing;
    }

    /** The current small question of the big question on screen. */
    public static void setSubIndex(int index) {
        subIndex = index;
    }

    /*---------------- HomeWorkItemCallback ----------------*/

    @Override
    public void setPlayState(int playState) {
        if (currentPage != null) {
            currentPage.setPlayState(playState);
        }
    }

    @Override
    public void setSubPage(int sonIndex) {
        currentPage.setSubPage(sonIndex);
    }

    @Override
    public void refreshView() {
        currentPage.refreshView();
    }

    @Override
    public void onAnswerSelected(int sonIndex) {
        // Every answer change recounts the whole list for the submit label.
        updateSubmitText();
    }

    @Override
    public void onAnswerCleared(int sonIndex) {
        updateSubmitText();
    }
}
