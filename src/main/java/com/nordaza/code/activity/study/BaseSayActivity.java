package com.nordaza.code.activity.study;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.eightd.libspeechane.Recorder;
import com.eightd.libspeechane.Recording;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseBitmapActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.NetUnitModel;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.code.model.BookDB.UserMessageModel;
import com.nordaza.code.model.XML.SentenceScoreXML;
import com.nordaza.code.model.XML.SentenceXML;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.AudioController;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.IOUtils;
import com.nordaza.code.util.PreferencesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 句子页面(点读、听我说)的公用部分: 播放/录音状态(BaseActivity 的 mode)、每 100ms 驱动
 * updateProgress 的计时器、录音评分、学习记录的保存和上传.
 */
public abstract class BaseSayActivity extends BaseBitmapActivity {
    /** A take lasts this long plus PER_WORD_MS for each word of the sentence. */
    private static final int RECORD_BASE_MS = 1000;
    private static final int PER_WORD_MS = 400;
    /** This many low scores in a row bring up the tip. */
    private static final int LOW_SCORE_TIP_COUNT = 3;

    public LinearLayout tipLayout = null;
    public TextView tipTitleView = null;
    public TextView tipContentView = null;
    public TextView tipOkButton = null;
    public TextView tipNeverButton = null;
    /** 跟读练习(测试)模式 */
    public boolean isRecording = false;
    public String bookId = "";
    /** 听我说的单元目录, 相对于资源目录 */
    public String unitDir = "";
    public List<SentenceXML> sentenceList = new ArrayList<SentenceXML>();
    public int courseId = 0;
    public List<NewCourseModel> courseModels = new ArrayList<NewCourseModel>();
    public int currentIndex = 0;
    public long lastTickTime = 0;
    public int savedState = -1;
    public int lastMode = -1;
    public Timer progressTimer = null;
    public NetUnitModel unitModel = null;
    /** Length of the playback or take in ms. */
    public int totalCount = 0;
    /** Position in the playback or take in ms. */
    public int recordedCount = 0;
    /** The take was aborted: its results are no longer read. */
    public boolean hasSavedRecording = false;
    private long recordStart = 0;
    private int lowScores = 0;
    private volatile boolean tickPosted = false;

    protected abstract void updateProgress(int length);

    protected abstract void onRecordLengthChanged(int length);

    protected abstract void onRecordFinished();

    public void onDataChanged(String result) {
    }

    protected void onDataRefresh() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMode(-1);
    }

    @Override
    public void onResume() {
        super.onResume();
        startProgressTimer();
    }

    /** The ticker stops here; the subclasses' stop states are finished on the next resume. */
    @Override
    public void onPause() {
        super.onPause();
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /*---------------- 状态 ----------------*/

    public int getState() {
        return getMode();
    }

    public void setState(int state) {
        setMode(state);
    }

    /** Reference audio or a running play-all. */
    public boolean isAutoPlaying() {
        int state = getMode();
        int audio = AudioController.getMode();
        return state == 0 || (state == 1 && (audio == 1 || audio == 2));
    }

    public boolean isPlayingAll() {
        return isAutoPlaying();
    }

    public boolean isAutoPlayPaused() {
        return isAutoPlaying() && AudioController.getPlayState() == 2;
    }

    public boolean isReplayingAll() {
        return isSentencePlaying();
    }

    public boolean isRecordingBusy() {
        return isRecordingPending();
    }

    /** The list follows play-all or a take and does not scroll to the user's choice. */
    public boolean isPlayingLocked() {
        return getMode() == 1 || isRecordingPending();
    }

    /**
     * Moves the take's position on; when its time is up the capture ends, so the engine reports
     * AudioRecordEnd and then the score. False when no take was started.
     */
    public boolean advanceRecording() {
        if (recordStart <= 0) {
            return false;
        }
        if (getMode() == 2) {
            recordedCount = (int) Math.min(System.currentTimeMillis() - recordStart, totalCount);
            if (recordedCount >= totalCount) {
                Recording.getInstance().stopRecording();
            }
        }
        return true;
    }

    public boolean isRecordingActive() {
        return advanceRecording();
    }

    /** Makes sure the ticker runs, so a restored end state is finished on the next tick. */
    public void restoreMode() {
        startProgressTimer();
    }

    public void startProgressTimer() {
        if (progressTimer != null) {
            return;
        }
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (tickPosted) {
                    return;
                }
                tickPosted = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tickPosted = false;
                        if (progressTimer != null && !isFinishing()) {
                            updateProgress(0);
                        }
                    }
                });
            }
        }, 100, 100);
    }

    /*---------------- 录音 ----------------*/

    /** Starts a take of sentence index; when the recorder cannot start, reports 1105 and closes. */
    public void startRecording(int index) {
        SentenceXML s = sentenceList.get(index);
        hasSavedRecording = false;
        recordedCount = 0;
        totalCount = RECORD_BASE_MS + PER_WORD_MS * s.getText().trim().split("\\s+").length;
        onRecordLengthChanged(totalCount);
        try {
            Recorder.getInstance().start(this, s.getText(), getTempRecordPath());
        } catch (Exception | UnsatisfiedLinkError e) {
            // 没有录音权限或麦克风: 和听我说一样, 报 1105 并返回
            e.printStackTrace();
            reportCode(1105, true);
            finish();
            return;
        }
        recordStart = System.currentTimeMillis();
        setMode(2);
    }

    /** Aborts a take still being captured or scored (state 13); nothing otherwise. */
    public void stopRecording() {
        if (isRecordingPending()) {
            KutingshuoLibrary.getInstance().resetRecorder();
            hasSavedRecording = true;
            recordStart = 0;
            setMode(13);
        }
    }

    private String getTempRecordPath() {
        return KutingshuoLibrary.getInstance().getHomeDir() + "temp/record.wav";
    }

    /** The user's recordings of a sentence, relative to the resource folder. */
    public String getRecordDir(SentenceXML s) {
        return "record/" + Token.getInstance().userMsgModel.id + "/" + bookId + "/" + s.unitId + "/" + s.courseId + "/";
    }

    /** The best take. */
    public String getWavName(SentenceXML s) {
        return s.id + ".wav";
    }

    /** The latest take. */
    public String getLastWavName(SentenceXML s) {
        return s.id + "_last.wav";
    }

    public void copyTempRecording(String dir, String name) {
        File target = new File(KutingshuoLibrary.getInstance().getRootPath() + dir + name);
        target.getParentFile().mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(getTempRecordPath());
            out = new FileOutputStream(target);
            IOUtils.copy(in, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    /** Every word of the sentence at 0, shown after a failed take. */
    public SentenceScoreXML createScoreXml(int index) {
        SentenceScoreXML xml = new SentenceScoreXML();
        xml.name = "AudioFailure";
        xml.isEnd = true;
        for (String word : sentenceList.get(index).getText().trim().split("\\s+")) {
            xml.mArray.add(new SentenceScoreXML.WordScore(word, 0));
        }
        return xml;
    }

    /** The sentence score: the words' mean, rounded half up. */
    public int computeScore(SentenceScoreXML xml) {
        int sum = 0;
        for (SentenceScoreXML.WordScore w : xml.mArray) {
            sum += w.score;
        }
        return (sum * 2 + xml.mArray.size()) / (xml.mArray.size() * 2);
    }

    /** After LOW_SCORE_TIP_COUNT takes under 60 in a row, shows the tip unless the user said never. */
    public void trackLowScore() {
        int score = sentenceList.get(currentIndex).newCourseModel.score;
        if (score < 0) {
            return;
        }
        if (score >= 60) {
            lowScores = 0;
            return;
        }
        if (++lowScores < LOW_SCORE_TIP_COUNT || tipLayout == null
                || PreferencesUtil.getPreferences("LOW_SCORE_TIP_NEVER", false)) {
            return;
        }
        lowScores = 0;
        tipTitleView.setText("小提示");
        tipContentView.setText("先多听几遍原音, 再大声跟读, 得分会更高哦!");
        tipOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipLayout.setVisibility(View.GONE);
            }
        });
        tipNeverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtil.putPreferences("LOW_SCORE_TIP_NEVER", true);
                tipLayout.setVisibility(View.GONE);
            }
        });
        tipLayout.setVisibility(View.VISIBLE);
    }

    /*---------------- 保存 ----------------*/

    /** Stamps the sentence's record and saves it; it is uploaded with the next progress save. */
    public void saveCourseRecord(SentenceXML s) {
        NewCourseModel m = s.newCourseModel;
        if (m.createTime <= 1000) {
            m.createTime = KutingshuoLibrary.getInstance().getCurrentTime();
        }
        m.isread = 1;
        m.studentId = Token.getInstance().userMsgModel.id;
        m.unitId = s.unitId;
        m.courseId = s.courseId;
        m.curriculumId = s.id;
        m.id = s.id;
        m.bookId = NetBookModel.getBookId();
        m.needUpdate = 1;
        NewCourseModel.saveOrUpdate(m);
    }

    public void saveTestSentence(SentenceXML s) {
        saveCourseRecord(s);
    }

    /** Point reading: the unit's last page, the lesson's "pointread" average, then the upload. */
    public void saveProgress() {
        if (unitModel != null) {
            unitModel.save();
        }
        int sum = 0;
        int scored = 0;
        for (SentenceXML s : sentenceList) {
            if (s.newCourseModel.score >= 0) {
                sum += s.newCourseModel.score;
                scored++;
            }
        }
        if (scored > 0) {
            SentenceXML first = sentenceList.get(0);
            String userId = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
            List<UserMessageModel> rows = UserMessageModel.getAllList(userId, first.unitId, first.courseId, AppConstants.POINTREAD_KEY);
            UserMessageModel row = rows.isEmpty()
                    ? new UserMessageModel(UserMessageModel.getAllListSize() + 1, userId, first.unitId, first.courseId, 0, 0,
                    sentenceList.size(), 0, AppConstants.POINTREAD_KEY)
                    : rows.get(0);
            row.avescore = (sum * 2 + scored) / (scored * 2);
            UserMessageModel.save(row);
        }
        uploadRecords(false);
    }

    public void saveTestProgress() {
        uploadRecords(false);
    }

    public void saveReadingProgress() {
        uploadRecords(true);
    }

    /** Sends the records marked for update (listens to read/readlogsup, scores to book/sentencelogsup) and clears the mark. */
    private void uploadRecords(boolean reading) {
        List<NewCourseModel> rows = new ArrayList<NewCourseModel>();
        for (SentenceXML s : sentenceList) {
            if (s.newCourseModel.needUpdate == 1 && !CheckUtil.isEmpty(s.newCourseModel.studentId)) {
                s.newCourseModel.needUpdate = 0;
                NewCourseModel.saveOrUpdate(s.newCourseModel);
                rows.add(s.newCourseModel);
            }
        }
        if (rows.isEmpty()) {
            return;
        }
        RequestInfo.NetRequestCallback ignore = new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int code, String result, boolean flag) {
            }
        };
        if (reading) {
            NetLoading.getInstance().studyUploadReadSentenceScore(this, rows, false, false, ignore);
            NetLoading.getInstance().countUp(this, bookId, "1", ignore);
        } else {
            NetLoading.getInstance().studyUploadSentenceScore(this, rows, ignore);
        }
    }

    /** Drops the unit's data and any take. */
    public void releaseResources() {
        KutingshuoLibrary.getInstance().resetRecorder();
        AudioController.setListener(null);
        sentenceList = new ArrayList<SentenceXML>();
        courseModels = new ArrayList<NewCourseModel>();
    }

    /** Back to the unit list. */
    public void exitWithResult() {
        reportCode(1105, true);
        finish();
    }
}
