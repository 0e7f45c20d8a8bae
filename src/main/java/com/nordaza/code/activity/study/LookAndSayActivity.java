/*
 * Runs a sentence-by-sentence listen, record and replay screen for one unit. It loads the unit's
 * sentences from XML under a unit directory, pairs each sentence with its stored course progress,
 * and shows them in a list whose adapter reports clicks back to this activity. Clicks become
 * messages for PlaybackHandler, which stops whatever is running and then plays the sentence audio,
 * starts a recording, or plays the latest recording. A shared integer state is read through
 * getState and setState and is mirrored into the adapter; updateProgress moves that state on.
 * Progress is saved per sentence as it changes, and the whole list is flushed in onPause and
 * onDestroy; the isRecording extra picks a test mode, which scores and averages, over a reading
 * mode.
 */
package com.nordaza.code.activity.study;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eightd.libspeechane.Recorder;
import com.eightd.libspeechane.Recording;
import com.nordaza.code.activity.study.adapter.LookAndSayAdapter;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.ApplicationConfig;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.code.model.BookDB.UserMessageModel;
import com.nordaza.code.model.XML.SentenceScoreXML;
import com.nordaza.code.model.XML.SentenceXML;
import com.nordaza.code.model.XML.UnitXML;
import com.nordaza.code.model.model.UserReadBookMsg;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.AudioController;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.FileUtils;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ScoreUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.XRecyclerView;
import com.nordaza.ktslib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Most methods here share fields inherited from BaseSayActivity, such as sentenceList,
 * currentIndex, recordedCount, totalCount and savedState, rather than passing values to each
 * other, so the order in which they run matters.
 */
public class LookAndSayActivity extends BaseSayActivity implements
        View.OnClickListener {

    List<NewCourseModel> courseModelList;
    private XRecyclerView lessonList = null;
    /**
     * Starts as an empty object, but onCreate replaces it with the serializable intent extra,
     * which may be null if the extra is absent.
     */
    private UnitXML unitInfo = new UnitXML();
    private LookAndSayAdapter sentenceAdapter = null;
    private TextView scoreTitleView = null;
    private LinearLayout scoreTitleLayout = null;
    private String lessonTitle = "";
    private List<UserMessageModel> userMessages = null;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; onKeyDown compares
     * the next press against a 2000 ms window from this value.
     */
    private long lastBackPressTime = 0;
    /**
     * When true, back must be pressed twice within two seconds to leave; when false, a single back
     * press finishes the activity.
     */
    public boolean doubleBackExit = false;
    /**
     * Created at the end of onCreate; the adapter callbacks read this field only when a click
     * arrives, so it is set by the time it is used.
     */
    private PlaybackHandler playbackHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keeps the display awake while sentences play or a recording runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.study_lookandsay_activity);

        // These tip-dialog views are assigned to inherited fields; onKeyDown hides tipLayout when
        // it shows the exit toast.
        tipLayout = (LinearLayout) findViewById(R.id.tip_dialog_default);
        tipTitleView = (TextView) findViewById(R.id.dialog_msgtitle_text);
        tipContentView = (TextView) findViewById(R.id.dialog_msg_text);
        tipOkButton = (TextView) findViewById(R.id.dialog_ok_bt);
        tipNeverButton = (TextView) findViewById(R.id.dialog_cancel_bt);

        lessonList = (XRecyclerView) findViewById(R.id.study_lookandsay__list);
        lessonList.setLayoutManager(new LinearLayoutManager(this));
        lessonList.setItemAnimator(null);

        scoreTitleView = (TextView) findViewById(R.id.study_lookandsay_score_title);

        // Missing extra defaults to false, which selects reading mode; true selects test mode for
        // the rest of the activity.
        isRecording = getIntent().getBooleanExtra(
                AppConstants.LOOKANDSAY_READING_UNIT_ISPOINT_KEY, false);

        unitInfo = (UnitXML) getIntent().getSerializableExtra(
                AppConstants.LOOKANDSAY_READING_UNIT_KEY);
        lessonTitle = getIntent().getStringExtra(
                AppConstants.LOOKANDSAY_READING_UNITNAME_KEY);

        bookId = getIntent().getStringExtra(
                AppConstants.LOOKANDSAY_READING_UNIT_BOOKID_KEY);

        scoreTitleLayout = (LinearLayout) findViewById(R.id.study_lookandsay_score_title_lay);
        // Reset to empty so that, when there is no unit, any path built from unitDir is just the
        // root path plus the file name.
        unitDir = "";
        // Test mode shows a fixed title and hides the score header; reading mode uses the passed
        // lesson title and shows the unit name in the header.
        if (isRecording) {
            setTitle("跟读练习");
            scoreTitleLayout.setVisibility(View.GONE);
        } else {
            setTitle(lessonTitle);

            scoreTitleView.setText(unitInfo.name);

        }

        // The sentence list, course pairing and adapter are only built when unit info is present;
        // otherwise sentenceAdapter stays null, and refreshCurrentItem checks for that.
        if (!CheckUtil.isEmpty(unitInfo)) {

            ApplicationConfig.init();
            // For example, with curriculum version v, bookId "12" and unitId 3, this yields
            // "curriculum_v_book_12_unit_3/", which is later prefixed with the root path for audio
            // and XML files.
            unitDir = "curriculum_"
                    + ApplicationConfig.curriculumVersion
                    + "_book_"
                    + bookId
                    + "_unit_"
                    + (unitInfo.unitId) + "/";

            // Tries the regular sentence XML first and falls back to the read-point format when
            // that gives nothing.
            sentenceList = SentenceXML.getXMLSentenceData(unitDir
                    + unitInfo.getUrl());
            if (CheckUtil.isEmpty(sentenceList)) {
                sentenceList = SentenceXML.getReadPointXMLSentenceData(unitDir
                        + unitInfo.getUrl());
            }
            // After this step sentenceList is never null; courseId is taken from the first
            // sentence only, so the code treats all sentences as sharing one course.
            if (CheckUtil.isEmpty(sentenceList)) {
                sentenceList = new ArrayList<SentenceXML>();
            } else {
                courseId = sentenceList.get(0).getCourseId();
            }

            // Stored progress records for this unit, matched to sentences just below.
            courseModels = NewCourseModel.getCouseList(unitInfo.id);

            // Restores the last selected sentence under a per-unit key; for unit id 7 the key is
            // "lookandsay7", and 0 is used when nothing is stored.
            if (!CheckUtil.isEmpty(sentenceList)) {
                currentIndex = PreferencesUtil.getPreferences(
                        "lookandsay" + unitInfo.id, 0);
            }

            // attach the stored course progress to the matching sentences
            if (!CheckUtil.isEmpty(courseModels)) {
                // For each stored model, only the first sentence with the same id gets it, and the
                // model's id is then set to that sentence id.
                for (int i = 0; i < courseModels.size(); i++) {
                    for (int j = 0; j < sentenceList.size(); j++) {
                        if (courseModels.get(i).getCurriculumId() == sentenceList
                                .get(j).getId()) {
                            sentenceList.get(j).newCourseModel = courseModels
                                    .get(i);
                            sentenceList.get(j).newCourseModel.id = sentenceList.get(j).getId();
                            break;
                        }
                    }
                }
            }
            // The user message record counts sentences for the unit and is only kept in reading
            // mode.
            if (!isRecording) {
                prepareUserMessage();
            }
            // The adapter starts with currentIndex selected and reports item clicks back through
            // this listener.
            sentenceAdapter = new LookAndSayAdapter(this, currentIndex,
                    new LookAndSayAdapter.ItemActionListener() {

                        // Persists the selection under the same per-unit preference key that
                        // onCreate reads, so the screen reopens on this sentence.
                        @Override
                        public void onItemSelected(int index) {
                            LookAndSayActivity.this.currentIndex = index;
                            PreferencesUtil.putPreferences("lookandsay"
                                            + unitInfo.id,
                                    index);
                            // Scrolling is skipped while playback is locked, so that a selection
                            // does not move the list during playback.
                            if (!isPlayingLocked()) {
                                scrollToItem(index);
                            }

                        }

                        @Override
                        public void onListenClick(int index) {
                            // The message code 0 here matches the listen case in PlaybackHandler,
                            // 1 below matches record and 2 matches replay; arg1 carries the
                            // sentence index.
                            Message mMessage = playbackHandler
                                    .obtainMessage(0);
                            mMessage.arg1 = index;
                            playbackHandler.sendMessage(mMessage);

                        }

                        @Override
                        public void onRecordClick(int index) {
                            Message mMessage = playbackHandler
                                    .obtainMessage(1);
                            mMessage.arg1 = index;
                            playbackHandler.sendMessage(mMessage);
                        }

                        @Override
                        public void onPlayRecordClick(int index) {
                            Message mMessage = playbackHandler
                                    .obtainMessage(2);
                            mMessage.arg1 = index;
                            playbackHandler.sendMessage(mMessage);
                        }

                        // Stores the colour text on the sentence's model and flags it, so the next
                        // save in onPause writes it.
                        @Override
                        public void onColorDisplayChanged(int index, String text) {
                            LookAndSayActivity.this.currentIndex = index;
                            sentenceList.get(index).newCourseModel.clorDisplay = text;
                            sentenceList.get(index).newCourseModel.needUpdate = 1;
                        }
                    });
            // Pushes the initial state into the adapter before it is attached to the list.
            sentenceAdapter.refreshState(getState());
            lessonList.setAdapter(sentenceAdapter);
        }

        setupTitleBar();

        // A Handler built without a Looper binds to the current thread's looper; since onCreate
        // runs on the main thread, the messages are handled there.
        playbackHandler = new PlaybackHandler();
    }

    /**
     * Keeps one "textword" message record per user and unit whose length equals the sentence
     * count. If a record exists, only a stale length is corrected. Otherwise a new record is saved
     * with zero counters.
     */
    private void prepareUserMessage() {

        String userId = PreferencesUtil.getPreferences(
                "USER_ID_LOGIN", "");
        userMessages = UserMessageModel.getAllList(userId, unitInfo.unitId,
                unitInfo.id, "textword");

        // The new id is the current total record count plus one; with 5 stored records, the new
        // record gets id 6.
        int id = UserMessageModel.getAllListSize();
        if (!CheckUtil.isEmpty(userMessages) && userMessages.size() > 0) {
            // Only the first returned record is checked and updated, even when several match.
            if (userMessages.get(0).length != sentenceList.size()) {
                userMessages.get(0).length = sentenceList.size();
                UserMessageModel.saveOrUpdateList(userMessages);
            }
        } else {
            id++;
            UserMessageModel userMessage = new UserMessageModel(id, userId,
                    unitInfo.unitId, unitInfo.id, 0, 0, sentenceList.size(), 0,
                    "textword");
            UserMessageModel.save(userMessage);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stops any recording left over, stamps lastTickTime, restores the state captured in onPause,
     * redraws the selected row and resets the menu to its play-all step.
     */
    @Override
    public void onResume() {
        super.onResume();

        Recording.getInstance().stopRecording();
        lastTickTime = KutingshuoLibrary.getInstance().getCurrentTime();

        // savedState was captured at the end of onPause, so the screen resumes from the wound-down
        // state chosen there.
        setState(savedState);
        refreshCurrentItem();
        updateControlButtons(0);
    }

    /**
     * Does nothing when the adapter was never built (no unit info) or when no sentence is
     * selected.
     */
    private void refreshCurrentItem() {

        if (!CheckUtil.isEmpty(sentenceAdapter) && currentIndex >= 0) {
            sentenceAdapter.refreshItem(currentIndex, getState());

        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // stopRecording is also called in onPause; both call sites run in the normal
        // pause-then-stop order.
        stopRecording();

    }

    /**
     * Winds down any running activity into a follow-up state, captures that state for onResume,
     * then writes every changed sentence and the unit progress or average score to storage.
     */
    @Override
    public void onPause() {
        super.onPause();
        // An active evaluation is stopped and moved to state 41, which updateProgress later
        // finishes by saving the sentence.
        if (isRecordingBusy()) {

            KutingshuoLibrary.getInstance().stopEvaluator();
            setState(41);
        }

        stopRecording();
        // Play-all is moved to state 7 and replay is moved to state 6, the same states the click
        // handlers use when they interrupt these modes.
        if (isPlayingAll()) {
            setState(7);
            AudioController.stopPlay();

        }
        if (isReplayingAll()) {
            AudioController.stopPlay();
            setState(6);
        }

        // Captured after the transitions above, so onResume restores 41, 7 or 6 rather than a live
        // playing or recording state.
        savedState = getState();

        for (int i = 0; i < sentenceList.size(); i++) {
            // A creation time of 0 or 1 counts as unset and is replaced with the time stamped in
            // onResume.
            if (sentenceList.get(i).newCourseModel.createTime <= 1) {
                sentenceList.get(i).newCourseModel.createTime = lastTickTime;
            }
            // In test mode, every sentence that has a score (anything above -1) is saved even if
            // nothing flagged it.
            if (isRecording) {
                if (sentenceList.get(i).newCourseModel.getScore() > -1) {

                    sentenceList.get(i).newCourseModel.setNeedUpdate(1);
                }
            }
            // Flagged models are filled with the user, unit, course, sentence and book ids before
            // saving. isread is set to 1 for test mode and to 0 for reading mode.
            if (sentenceList.get(i).newCourseModel.needUpdate == 1) {
                sentenceList.get(i).newCourseModel.studentId = Token
                        .getInstance().userMsgModel.id;

                sentenceList.get(i).newCourseModel.unitId = sentenceList.get(i).unitId;
                sentenceList.get(i).newCourseModel.courseId = sentenceList
                        .get(i).courseId;
                sentenceList.get(i).newCourseModel.curriculumId = sentenceList
                        .get(i).id;

                sentenceList.get(i).newCourseModel.id = sentenceList.get(i).id;
                sentenceList.get(i).newCourseModel.bookId = NetBookModel
                        .getBookId();

                if (isRecording) {
                    sentenceList.get(i).newCourseModel.isread = 1;
                } else {
                    sentenceList.get(i).newCourseModel.isread = 0;
                }

                NewCourseModel.saveOrUpdate(sentenceList.get(i).newCourseModel);

            }
        }
        if (isRecording) {
            saveTestProgress();

            // The average is only saved when no sentence has a negative score, that is, when every
            // sentence has been scored.
            boolean allScored = true;
            for (int i = 0; i < sentenceList.size(); i++) {
                if (sentenceList.get(i).newCourseModel.getScore() < 0) {
                    allScored = false;
                }
            }
            if (allScored) {
                int totalScore = 0;
                for (int i = 0; i < sentenceList.size(); i++) {

                    totalScore += sentenceList.get(i).newCourseModel.getScore();
                }
                // rounded average of all sentence scores
                int score;
                if (sentenceList.size() > 0) {
                    score = totalScore / sentenceList.size();
                    // Rounds half up: scores 80 and 81 give total 161, integer average 80 and
                    // fraction 0.5, so 81 is saved; scores 80, 80 and 81 give 80.33, so 80 is
                    // kept.
                    if (totalScore * 1.0f / sentenceList.size() - score >= 0.5) {
                        score++;
                    }
                } else {
                    // An empty list leaves allScored true, because the loop never runs, so -1 is
                    // saved as the average.
                    score = -1;
                }

                saveAverageScore(score);
            }

        } else {
            saveReadingProgress();
        }

    }

    /**
     * Writes the score as a string onto the book's read message. If no message exists, a new one
     * is created for the current user with progress 0 and type "1".
     */
    private void saveAverageScore(int score) {
        UserReadBookMsg msg = UserReadBookMsg.getUserMsg(bookId);
        if (!CheckUtil.isEmpty(msg)) {
            msg.setAvescore(String.valueOf(score));
        } else {
            msg = new UserReadBookMsg();
            msg.setBookid(bookId);
            msg.setUserid(Token.getInstance().userMsgModel.getId());
            msg.setProgress(0f);

            msg.setAvescore(String.valueOf(score));

            msg.setType("1");
        }
        UserReadBookMsg.saveOrUpdate(msg);
    }

    @Override
    public void onDataChanged(String result) {

    }

    @Override
    protected void onDestroy() {
        // Progress is saved again here even though onPause already did so, and then the player and
        // timer are stopped.
        super.onDestroy();
        if (isRecording) {
            saveTestProgress();

        } else {
            saveReadingProgress();
        }
        AudioController.stopPlay();

        if (!CheckUtil.isEmpty(progressTimer)) {
            progressTimer.cancel();
            progressTimer = null;
        }

        // After these references are cleared, the audio listeners below see a null list or adapter
        // and stop playback instead of touching them.
        sentenceAdapter = null;
        sentenceList = null;
        unitModel = null;
        courseModels = null;
        System.gc();

    }

    @Override
    protected void initTitleBar() {
        setBackText("返回");
        setBackListener(new View.OnClickListener() {
            // 返回按钮点击监听器
            @Override
            public void onClick(View view) {
                reportCode(1105, true);
                finish();
            }
        });

        updateControlButtons(0);
    }

    /**
     * The single menu item cycles through three steps: step 0 starts play-all and shows step 1;
     * step 1 pauses and shows step 2; step 2 continues and shows step 1 again. Each click is
     * ignored while a recording is busy.
     */
    private void updateControlButtons(int stype) {
        switch (stype) {
            case 0:
                // 听全部音频
                addMenuItem(-1, R.string.user_study_lookandsay_play_all,
                        new View.OnClickListener() {
                            // 点击监听器
                            @Override
                            public void onClick(View v) {
                                if (!isRecordingBusy()) {
                                    // Any running play-all or replay is stopped first, so that
                                    // startPlayAll begins from a clean controller.
                                    if (isPlayingAll() || isReplayingAll()) {
                                        AudioController.stopPlay();
                                    }
                                    setState(1);
                                    startPlayAll();
                                    updateControlButtons(1);
                                }
                            }
                        });
                break;
            case 1:
                addMenuItem(-1, R.string.user_study_lookandsay_pause_all,
                        new View.OnClickListener() {
                            // 点击监听器
                            @Override
                            public void onClick(View v) {
                                if (!isRecordingBusy()) {
                                    AudioController.pause();
                                    // State -1 is the state the other handlers use after finishing
                                    // playback or recording.
                                    setState(-1);
                                    updateControlButtons(2);
                                }
                            }
                        });
                break;
            case 2:
                addMenuItem(-1, R.string.user_study_lookandsay_replay_all,
                        new View.OnClickListener() {
                            // 点击监听器
                            @Override
                            public void onClick(View v) {
                                if (!isRecordingBusy()) {
                                    if (isPlayingAll() || isReplayingAll()) {
                                        AudioController.stopPlay();
                                    }
                                    setState(1);
                                    // The list is scrolled to the controller's current index
                                    // before continuing; scrollToItem ignores a negative index.
                                    scrollToItem(AudioController.getCurrentIndex());
                                    AudioController.continuePlayAll();
                                    updateControlButtons(1);
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed(); // 调用父类相同事件
        exitWithResult();

    }

    /**
     * Resets the audio controller and puts the menu back on its play-all step.
     */
    @Override
    protected void onRecordFinished() {
        AudioController.reset();
        updateControlButtons(0);
    }

    /**
     * Runs once per progress update and advances the shared state. Each case pushes the new state
     * to the adapter, and several cases move straight to a follow-up state that the next call will
     * handle.
     */
    @Override
    protected void updateProgress(int length) {

        switch (getState()) {
            case 0:

                // While single-sentence playback runs, the progress counters are copied from the
                // player into the adapter.
                syncPlaybackProgress();

                break;

            // Case 2 has no body and falls through into case 4, so both share the recording logic.
            case 2:

            case 4:
                sentenceAdapter.setPosition(recordedCount, getState());

                // Until recording is active the row is just redrawn; after that, the recorder
                // result is read until hasSavedRecording is set.
                if (!isRecordingActive()) {

                    sentenceAdapter.refreshState(getState());

                } else {
                    if (!hasSavedRecording) {
                        String record = Recorder.getInstance().getResult();
                        Log.e("Recorder" + record);
                        if (!CheckUtil.isEmpty(record)) {
                            SentenceScoreXML s = ScoreUtil.Score(record);

                            // Either a non-final result arrives while the counter is below the
                            // total, or the recording has already moved to state 4. Otherwise the
                            // else branch below runs once.
                            if ((s.name.compareTo("AudioRecordEnd") != 0
                                    && recordedCount < totalCount) || 4 == getState()) {

                                // Intermediate results are ignored; only a final result is scored
                                // or failed.
                                if (s.isEnd) {
                                    // On failure, the progress bar is filled, the attempt is
                                    // counted, the score is set to 0, a score XML is built for the
                                    // row, the latest recording file is deleted and the state
                                    // moves to 41.
                                    if (s.name.compareTo("AudioFailure") == 0) {
                                        recordedCount = totalCount;
                                        sentenceList.get(currentIndex).newCourseModel.record++;

                                        sentenceList.get(currentIndex).newCourseModel.score = 0;
                                        sentenceList.get(currentIndex).newCourseModel.clorDisplay = "";

                                        sentenceList.get(currentIndex)
                                                .setSentenceScoreXML(
                                                        createScoreXml(currentIndex));
                                        FileUtils
                                                .deleteQuietly(new File(
                                                        KutingshuoLibrary.getInstance()
                                                                .getRootPath()
                                                                + getRecordDir(sentenceList
                                                                .get(currentIndex))
                                                                + getLastWavName(sentenceList
                                                                .get(currentIndex))));
                                        setState(41);
                                        sentenceAdapter.refreshState(getState());
                                        KutingshuoLibrary.getInstance().stopEvaluator();
                                    } else {
                                        // A final result with an empty score array leaves the
                                        // state unchanged, so a later result is read instead.
                                        if (!CheckUtil.isEmpty(s.mArray)) {
                                            sentenceList.get(currentIndex).newCourseModel.score = computeScore(s);
                                            sentenceList
                                                    .get(currentIndex)
                                                    .setSentenceScoreXML(s);

                                            // The best-score copy is replaced when the new score
                                            // ties or beats bestScore, or when no best file exists
                                            // yet. For example, bestScore 70 and a new score of 65
                                            // keep the old file.
                                            if (sentenceList.get(currentIndex).newCourseModel.score >= sentenceList
                                                    .get(currentIndex).newCourseModel.bestScore
                                                    || CheckUtil
                                                    .isEmpty(sentenceList
                                                            .get(currentIndex).newCourseModel.recordmp3)) {
                                                sentenceList.get(currentIndex).newCourseModel.bestScore = sentenceList
                                                        .get(currentIndex).newCourseModel.score;
                                                sentenceList.get(currentIndex).newCourseModel.recordmp3 = getRecordDir(sentenceList
                                                        .get(currentIndex))
                                                        + getWavName(sentenceList
                                                        .get(currentIndex));
                                                copyTempRecording(
                                                        getRecordDir(sentenceList
                                                                .get(currentIndex)),
                                                        getWavName(sentenceList
                                                                .get(currentIndex)));
                                            }
                                            // The latest-attempt copy is written on every scored
                                            // attempt, so replay in PlaybackHandler case 2 plays
                                            // the newest recording.
                                            copyTempRecording(
                                                    getRecordDir(sentenceList
                                                            .get(currentIndex)),
                                                    getLastWavName(sentenceList
                                                            .get(currentIndex)));

                                            sentenceList.get(currentIndex).newCourseModel.clorDisplay = "";

                                            // Setting recordedCount to totalCount fills the
                                            // progress bar for the row.
                                            recordedCount = totalCount;

                                            sentenceAdapter.refreshState(getState());

                                            // State 41 is the next step, which saves the sentence
                                            // and clears hasSavedRecording.
                                            setState(41);
                                            sentenceAdapter.refreshState(getState());

                                        }
                                    }

                                }
                            } else {
                                // Runs at most once per recording: it sets state 4 so later
                                // results take the branch above, counts the attempt, creates the
                                // best copy only if none exists and always writes the latest copy.
                                setState(4);
                                sentenceList.get(currentIndex).newCourseModel.record++;

                                if (CheckUtil
                                        .isEmpty(sentenceList.get(currentIndex).newCourseModel.recordmp3)) {
                                    sentenceList.get(currentIndex).newCourseModel.recordmp3 = getRecordDir(sentenceList
                                            .get(currentIndex))
                                            + getWavName(sentenceList
                                            .get(currentIndex));
                                    copyTempRecording(
                                            getRecordDir(sentenceList
                                                    .get(currentIndex)),
                                            getWavName(sentenceList
                                                    .get(currentIndex)));
                                }

                                copyTempRecording(
                                        getRecordDir(sentenceList
                                                .get(currentIndex)),
                                        getLastWavName(sentenceList
                                                .get(currentIndex)));

                                sentenceAdapter.refreshState(getState());
                            }

                        }
                    }

                }
                break;

            case 3:

                // When the player is gone, replay of the recording is treated as finished and the
                // state moves to 6.
                if (CheckUtil.isEmpty(AudioController.player)) {
                    setState(6);
                    sentenceAdapter.refreshState(getState());
                }

                break;

            // Clears the adapter's playback display and returns to -1 without saving anything.
            case 6:
                sentenceAdapter.resetPlayback();
                setState(-1);
                sentenceAdapter.refreshState(getState());
                break;

            // Like case 6, but also saves the selected sentence, with the test save in test mode
            // and the course save otherwise, so the listen count reaches storage.
            case 7:
                sentenceAdapter.resetPlayback();
                setState(-1);
                sentenceAdapter.refreshState(getState());
                if (isRecording) {
                    saveTestSentence(sentenceList.get(currentIndex));

                } else {

                    saveCourseModel(currentIndex, true, false);
                }
                break;

            case 13:

                setState(-1);
                sentenceAdapter.refreshState(getState());
                break;

            case 41:
                // The adapter is refreshed while the state is still 41, so the row can show the
                // finished result before the state drops to -1.
                sentenceList.get(currentIndex).newCourseModel.needUpdate = 1;
                sentenceAdapter.refreshState(getState());
                setState(-1);
                KutingshuoLibrary.getInstance().stopEvaluator();

                if (isRecording) {
                    saveTestSentence(sentenceList.get(currentIndex));

                } else {
                    saveCourseModel(currentIndex, false, true);
                }
                trackLowScore();
                // Clearing this flag lets the next recording read recorder results again in case 2
                // and 4.
                hasSavedRecording = false;
                break;

            default:
                break;
        }
    }

    /**
     * Starts, or switches the mode of, sequential playback of every sentence. Counters are reset
     * so that the progress sync reads a fresh duration.
     */
    private void startPlayAll() {
        totalCount = 0;
        recordedCount = 0;
        if (isPlayingAll()) {
            AudioController.stopPlay();
            setState(7);
            updateProgress(0);
        }
        if (isReplayingAll()) {
            AudioController.stopPlay();
            setState(6);
            updateProgress(0);
        }
        // With controller mode 2 or 1, only the mode is changed to 4 or 3 and no new playlist is
        // built; any other mode sets a listener and starts a new play-all.
        if (AudioController.getMode() == 2) {
            AudioController.setMode(4);
        } else if (AudioController.getMode() == 1) {
            AudioController.setMode(3);
        } else {
            AudioController
                    .setListener(new AudioController.AudioListener() {

                        @Override
                        public boolean onError(boolean error) {
                            return false;
                        }

                        // Returning true after stopping playback signals that the adapter has been
                        // released by onDestroy.
                        @Override
                        public boolean onItemStart(int currentPlayback) {
                            if (CheckUtil.isEmpty(sentenceAdapter)) {
                                AudioController.stopPlay();
                                return true;
                            }
                            scrollToItem(currentPlayback);
                            return false;
                        }

                        @Override
                        public boolean onComplete(int currentPlayback) {
                            if (CheckUtil.isEmpty(sentenceList)) {
                                AudioController.stopPlay();
                                return true;
                            }

                            // In state 3 the completion ends replay of a recording; otherwise it
                            // counts a listen and moves the list on.
                            if (getState() == 3) {
                                setState(6);
                                sentenceAdapter
                                        .refreshState(getState());

                            } else {
                                // The listen count and update flag go to the sentence that just
                                // played; the save call persists the entry at currentIndex.
                                if (currentPlayback >= 0
                                        && currentPlayback <= sentenceList.size() - 1) {
                                    sentenceList.get(currentPlayback).newCourseModel.listen++;
                                    sentenceList.get(currentPlayback).newCourseModel.needUpdate = 1;

                                    if (isRecording
                                            && currentIndex < sentenceList
                                            .size()) {

                                        saveTestSentence(sentenceList
                                                .get(currentIndex));

                                    } else {

                                        saveCourseModel(currentIndex, true,
                                                false);
                                    }
                                }

                                // After the last sentence the scroll target wraps to the top; with
                                // 5 sentences, completion of index 4 scrolls to 0.
                                if (currentPlayback >= sentenceList.size() - 1) {
                                    currentPlayback = 0;
                                }
                                scrollToItem(currentPlayback);

                            }

                            return false;
                        }

                        @Override
                        public boolean onStopped(boolean stopped) {
                            return false;
                        }
                    });

            // Each entry is the root path plus unitDir plus the sentence's mp3 name, in list
            // order.
            List<String> PlayList = new ArrayList<String>();
            for (int i = 0; i < sentenceList.size(); i++) {
                PlayList.add(KutingshuoLibrary.getInstance().getRootPath()
                        + unitDir + sentenceList.get(i).getMp3());
            }
            AudioController.playAll(PlayList, LookAndSayActivity.this);

        }
    }


    /**
     * Runs the three per-sentence actions sent by the adapter callbacks: what 0 plays the
     * sentence, 1 records it and 2 plays back its latest recording. arg1 is the sentence index.
     */
    public class PlaybackHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int index = msg.arg1;
            switch (msg.what) {
                case 0: // 听

                    // Recording is stopped and the menu is reset before any playback starts.
                    stopRecording();
                    updateControlButtons(0);

                    if (isReplayingAll()) {
                        AudioController.stopPlay();
                        setState(6);
                        updateProgress(0);
                    }
                    // The mode is read before the listener is replaced, and it decides below
                    // whether to start, pause or resume.
                    int mode = AudioController.getMode();
                    currentIndex = index;

                    AudioController
                            .setListener(new AudioController.AudioListener() {
                                @Override
                                public boolean onItemStart(int currentPlayback) {
                                    return false;
                                }

                                @Override
                                public boolean onComplete(int currentPlayback) {
                                    if (!CheckUtil
                                            .isEmpty(sentenceList)) {
                                        // The listen is only counted when the completion reports a
                                        // negative index, and only for a valid currentIndex whose
                                        // model exists. State 7 is set in every case, so
                                        // updateProgress saves the sentence.
                                        if (currentPlayback <= -1) {
                                            if (currentIndex >= 0
                                                    && currentIndex <= sentenceList
                                                    .size() - 1) {
                                                if (!CheckUtil.isEmpty(sentenceList.get(currentIndex).newCourseModel)) {
                                                    sentenceList
                                                            .get(currentIndex).newCourseModel.listen++;

                                                    sentenceList
                                                            .get(currentIndex).newCourseModel.needUpdate = 1;
                                                }
                                            }

                                        }
                                    }

                                    setState(7);
                                    if (!CheckUtil
                                            .isEmpty(sentenceAdapter)) {
                                        sentenceAdapter
                                                .refreshState(getState());

                                    }

                                    return false;
                                }

                                @Override
                                public boolean onError(boolean error) {
                                    return false;
                                }

                                @Override
                                public boolean onStopped(boolean stopped) {
                                    return false;
                                }
                            });
                    switch (mode) {
                        case 0:
                        case 3:
                            // Counters are reset so that syncPlaybackProgress reads the new clip's
                            // duration.
                            totalCount = 0;
                            recordedCount = 0;
                            AudioController
                                    .play(KutingshuoLibrary.getInstance()
                                                    .getRootPath()
                                                    + unitDir
                                                    + sentenceList.get(index)
                                                    .getMp3(),
                                            LookAndSayActivity.this);
                            sentenceAdapter.refreshState(getState());
                            setState(0);

                            break;
                        case 1:
                            AudioController.pause();

                            setState(0);
                            sentenceAdapter.resetPlayback();
                            break;
                        case 2:
                            AudioController.resume();
                            setState(0);
                            sentenceAdapter.resetPlayback();
                            break;
                        default:
                            break;
                    }

                    break;
                case 1:// 录
                    try {
                        updateControlButtons(0);
                        // The index is clamped into the list; with 8 sentences, index 10 becomes 7
                        // and a negative index becomes 0.
                        if (index >= sentenceList.size()) {
                            index = sentenceList.size() - 1;
                        } else {
                            if (index <= 0) {
                                index = 0;
                            }
                        }

                        // All playback, and any earlier recording, is stopped before the new
                        // recording; play-all and replay also go through their follow-up states.
                        AudioController.stopPlay();
                        stopRecording();
                        if (isPlayingAll()) {
                            AudioController.stopPlay();
                            setState(7);
                            updateProgress(0);
                        }
                        if (isReplayingAll()) {
                            AudioController.stopPlay();
                            setState(6);
                            updateProgress(0);
                        }
                        currentIndex = index;

                        // The sentence is flagged before recording starts, so it is saved even if
                        // the attempt ends early.
                        sentenceList.get(index).newCourseModel.needUpdate = 1;
                        startRecording(index);
                    } catch (Exception | UnsatisfiedLinkError e) {
                        e.printStackTrace();
                        reportCode(1105, true);
                        finish();
                    }
                    break;

                case 2:// 听录

                    currentIndex = index;

                    stopRecording();
                    // Resets the controller and the menu before the recording plays.
                    onRecordFinished();
                    updateControlButtons(0);
                    if (isPlayingAll()) {
                        AudioController.stopPlay();
                        setState(7);
                        updateProgress(0);
                    }

                    setState(3);

                    // 听当前录音
                    AudioController
                            .setListener(new AudioController.AudioListener() {
                                @Override
                                public boolean onItemStart(int currentPlayback) {
                                    return false;
                                }

                                @Override
                                public boolean onComplete(int currentPlayback) {

                                    setState(6);
                                    if (!CheckUtil
                                            .isEmpty(sentenceAdapter)) {
                                        sentenceAdapter
                                                .refreshState(getState());
                                    }
                                    AudioController.stopPlay();

                                    return false;
                                }

                                @Override
                                public boolean onError(boolean error) {
                                    return false;
                                }

                                @Override
                                public boolean onStopped(boolean stopped) {
                                    return false;
                                }
                            });

                    switch (AudioController.getMode()) {
                        case 0:
                        case 3:
                            totalCount = 0;
                            recordedCount = 0;
                            // With no best recording stored, or when the latest file is missing on
                            // disk, the controller's fallback playback is used instead.
                            if (CheckUtil
                                    .isEmpty(sentenceList.get(index).newCourseModel.recordmp3)) {
                                AudioController.playFallback(LookAndSayActivity.this);
                            } else {

                                String name = KutingshuoLibrary.getInstance()
                                        .getRootPath()
                                        + getRecordDir(sentenceList
                                        .get(index))
                                        + getLastWavName(sentenceList.get(index));
                                if (FileUtils.checkFileLExists(name)) {
                                    AudioController.play(
                                            name,
                                            LookAndSayActivity.this);

                                } else {
                                    AudioController
                                            .playFallback(LookAndSayActivity.this);
                                }
                            }

                            setState(3);
                            break;
                        case 1:
                            AudioController.pause();
                            setState(3);
                            break;
                        case 2:
                            AudioController.resume();
                            setState(3);
                            break;
                        default:
                            break;
                    }

                    // The adapter receives state 3 whichever branch ran, or the state left from
                    // before if the mode matched no case.
                    sentenceAdapter.refreshState(getState());
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Copies the player's position into recordedCount and its duration into totalCount, reusing
     * the recording counters for playback progress.
     */
    private void syncPlaybackProgress() {

        if (!CheckUtil.isEmpty(AudioController.player)) {
            if (AudioController.player.isPlaying()) {
                recordedCount = AudioController.player.getCurrentPosition();

                // The duration is fetched only while totalCount is still 0 or 1, so once per clip
                // after the counters are reset.
                if (totalCount <= 1) {
                    totalCount = AudioController.player.getDuration();

                    sentenceAdapter.setLength(totalCount, getState());
                }
                if (recordedCount >= 1) {
                    sentenceAdapter.setPosition(recordedCount, getState());
                }

            } else {
                int mode = AudioController.getMode();
                // In controller mode 2 the last position is kept; in any other non-playing mode
                // the bar is filled by setting the position to the full length.
                if (mode == 2) {
                    if (recordedCount >= 1) {
                        sentenceAdapter.setPosition(recordedCount, getState());
                    }

                } else {
                    recordedCount = totalCount;
                    sentenceAdapter.setPosition(recordedCount, getState());
                }
            }
        } else {
            // Without a player, playback counts as ended and state 7 saves the sentence on the
            // next update.
            setState(7);
        }

    }

    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

    }

    /**
     * Negative positions, such as an unset controller index, are ignored; otherwise the row is
     * both selected and scrolled into view.
     */
    public void scrollToItem(int position) {

        if (position >= 0) {
            sentenceAdapter.setSelectedItem(position);
            lessonList.moveToPosition(position);
        }
    }

    /**
     * The recording length is pushed to the adapter first, so the refresh draws the row with the
     * new length.
     */
    @Override
    protected void onRecordLengthChanged(int length) {
        sentenceAdapter.setLength(length, getState());

        sentenceAdapter.refreshState(getState());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first key-down of a back press is handled here; repeats fall through to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (doubleBackExit) {
                // The first press, or any press more than 2000 ms after the last toast, only shows
                // the toast; a second press within two seconds exits.
                if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                    ToastUtil.toast(getResources().getString(R.string.exit_info));
                    lastBackPressTime = System.currentTimeMillis();
                    if (!CheckUtil.isEmpty(tipLayout)) {
                        tipLayout.setVisibility(View.GONE);
                    }

                } else {
                    reportCode(1105, true);
                    finish();
                    System.exit(0);
                }
            } else {
                reportCode(1105, true);
                finish();
            }

            // Returning true consumes the back key, so the superclass's default key handling does
            // not run for it.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Marks the sentence as read, fills its model with the user, unit, course, sentence and book
     * ids, and saves it at once. A creation time of 1000 or below counts as unset and is stamped
     * with the current time.
     */
    public void saveCourseModel(int position, boolean isListen, boolean isRecord) {

        if (sentenceList.get(position).newCourseModel.createTime <= 1000) {
            sentenceList.get(position).newCourseModel.createTime = KutingshuoLibrary
                    .getInstance().getCurrentTime();
        }
        sentenceList.get(position).newCourseModel.isread = 1;
        sentenceList.get(position).newCourseModel.studentId = Token
                .getInstance().userMsgModel.id;
        sentenceList.get(position).newCourseModel.unitId = sentenceList
                .get(position).unitId;
        sentenceList.get(position).newCourseModel.courseId = sentenceList
                .get(position).courseId;
        sentenceList.get(position).newCourseModel.curriculumId = sentenceList
                .get(position).id;

        sentenceList.get(position).newCourseModel.id = sentenceList
                .get(position).id;
        sentenceList.get(position).newCourseModel.bookId = NetBookModel
                .getBookId();

        sentenceList.get(position).newCourseModel.needUpdate = 1;
        NewCourseModel.saveOrUpdate(sentenceList.get(position).newCourseModel);

    }

}
