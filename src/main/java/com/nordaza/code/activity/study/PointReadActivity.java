/*
 * Shows one unit's sentences as swipeable pages where the learner can play the sentence audio,
 * replay their own last recording and record a new attempt that gets scored. loadData reads the
 * unit from the intent, parses the sentence XML and attaches each stored course record to its
 * sentence. It then wires the pager adapter's callbacks and restores the last viewed page. The
 * page callbacks and the pager listener change the shared mode through setMode, and updateProgress
 * acts on that mode each time it runs: it moves the progress counters, refreshes the page and
 * advances the mode until it returns to -1. onStop writes back every record flagged with
 * needUpdate, and onDestroy stores the current page index for the next visit.
 */
package com.nordaza.code.activity.study;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eightd.libspeechane.Recorder;
import com.eightd.libspeechane.Recording;
import com.nordaza.code.activity.study.adapter.PointReadPagerAdapter;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.BaseBitmapActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.ApplicationConfig;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.NetUnitModel;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.code.model.XML.SentenceScoreXML;
import com.nordaza.code.model.XML.SentenceXML;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.AudioController;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.FileUtils;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ScoreUtil;
import com.nordaza.code.widget.HScrollView;
import com.nordaza.code.widget.PointReadPageView;
import com.nordaza.ktslib.R;

import java.io.File;

/**
 * Relies on inherited state (sentenceList, currentIndex, unitModel, courseModels, recordPath,
 * bookId, totalCount, recordedCount, lastMode, hasSavedRecording), which the callbacks below read
 * and write in place.
 */
public class PointReadActivity extends BaseSayActivity implements View.OnClickListener {

    /**
     * Pager widget that hosts the sentence pages; scrollToPage, jumpToPage and onActivityResult
     * move it, and checkAutoOpenSentence reads its current item.
     */
    public PointReadScrollView scrollView = null;
    private PointReadPagerAdapter pagerAdapter = null;
    /**
     * Index into unitModel.getUnitXMLs() picking which sentence XML is shown; it also forms part
     * of the preference key for the saved page.
     */
    private int unitIndex = 0;
    /**
     * True only while the pager reports a finger drag; checkAutoOpenSentence ignores scroll
     * callbacks when it is false.
     */
    private boolean pageScrolling = false;
    /**
     * Pixel offset from the previous onPageScrolled call, compared with the next one to detect a
     * drag that produced no movement.
     */
    private int lastScrollPosition = -1;
    /**
     * Set once the sentence list has been opened by overscrolling so repeated scroll callbacks
     * don't open it again; onResume and onActivityResult clear it.
     */
    private boolean sentenceOpened = false;

    /*************************************
     *************************************
     * <p/>
     * 初始化部分（包括视图与数据的获取、初始化）
     *************************************
     *************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for the whole session, so playback and recording are not cut off by
        // the screen timing out.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.study_pointread_activity);
        // Binds the inherited tip dialog views; they must be found here because this layout is the
        // one that contains them.
        tipLayout = (LinearLayout) findViewById(R.id.tip_dialog_default);
        tipTitleView = (TextView) findViewById(R.id.dialog_msgtitle_text);
        tipContentView = (TextView) findViewById(R.id.dialog_msg_text);
        tipOkButton = (TextView) findViewById(R.id.dialog_ok_bt);
        tipNeverButton = (TextView) findViewById(R.id.dialog_cancel_bt);
        bookId = getIntent().getStringExtra(AppConstants.EXTRA_BOOK_ID);
        recordPath = getIntent().getStringExtra(AppConstants.EXTRA_UNIT_PATH);
        // When no book id came in the intent, it falls back to the global book id, turned into a
        // string by concatenation.
        if (CheckUtil.isEmpty(bookId)) {
            bookId = "" + NetBookModel.getBookId();
        }
        // The pager must be found before loadData runs, because loadData attaches the adapter and
        // listeners to it.
        scrollView = (PointReadScrollView) findViewById(R.id.hscroll_view);
        // Both switch hooks return false, so the widget gets no extra handling when it switches to
        // the previous or next screen.
        scrollView.setSwitchInterface(new HScrollView.ScrollSwitchListener() {
            @Override
            public boolean onSwitchPrevious(int screen) {
                return false;
            }

            @Override
            public boolean onSwitchNext(int screen) {
                return false;
            }
        });
        loadData();
    }

    @Override
    protected void onRecordLengthChanged(int length) {
        // Rebinds the current sentence's page with its updated data; this only works after
        // loadData has created pagerAdapter.
        pagerAdapter.updatePage(currentIndex, sentenceList.get(currentIndex));
    }

    @Override
    protected void onRecordFinished() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDataRefresh() {
    }

    private void loadData() {
        // Everything below needs the unit model; without it no sentences, adapter or listeners are
        // set up, and only the progress timer starts.
        unitModel = (NetUnitModel) getIntent().getSerializableExtra(AppConstants.EXTRA_UNIT_MODEL);
        unitIndex = getIntent().getIntExtra(AppConstants.EXTRA_UNIT_INDEX, 0);
        if (!CheckUtil.isEmpty(unitModel)) {
            // Builds a default relative folder from the curriculum, book and unit ids, e.g.
            // curriculum 3, book "12", unit 5 gives "curriculum_3_book_12_unit_5/".
            if (CheckUtil.isEmpty(recordPath)) {
                ApplicationConfig.initConfig();
                recordPath = "curriculum_" + ApplicationConfig.curriculumId + "_book_" + bookId + "_unit_" + unitModel.getId() + "/";
            }
            // The sentence XML lives under recordPath, and unitIndex selects which of the unit's
            // XML files is parsed.
            sentenceList = SentenceXML.getReadPointXMLSentenceData(recordPath + unitModel.getUnitXMLs().get(unitIndex).getUrl());
            courseModels = NewCourseModel.getCouseList(unitModel.getUnitXMLs().get(unitIndex).id);
            // Restores the page last viewed for this unit XML, using the same key that onDestroy
            // writes; when nothing is stored it keeps the current currentIndex.
            currentIndex = PreferencesUtil.getPreferences("choosePointitem" + unitModel.getUnitXMLs().get(unitIndex).getId(), currentIndex);
            if (!CheckUtil.isEmpty(courseModels) && !CheckUtil.isEmpty(sentenceList)) {
                // For each stored course record, finds the first sentence whose id equals the
                // record's curriculumId and attaches the record. The record's id is overwritten
                // with the sentence id, and the break stops after the first match.
                for (int i = 0; i < courseModels.size(); i++) {
                    for (int j = 0; j < sentenceList.size(); j++) {
                        if (courseModels.get(i).getCurriculumId() == sentenceList.get(j).getId()) {
                            sentenceList.get(j).newCourseModel = courseModels.get(i);
                            sentenceList.get(j).newCourseModel.id = sentenceList.get(j).getId();
                            break;
                        }
                    }
                }
            }
            // The page-change hook does nothing; all per-page actions come through the
            // PageEventListener below.
            pagerAdapter = new PointReadPagerAdapter(this, new PointReadPagerAdapter.PageActionListener() {
                @Override
                public void onPageChanged(int page) {}
            }, new PointReadPageView.PageEventListener() {

                @Override
                public boolean onPlaybackRequested(int page) {
                    currentIndex = page;
                    stopRecording();
                    if (isAutoPlaying()) {
                        AudioController.stop();
                        setMode(7);
                        // Mode 7 is set only so the page can be redrawn as stopped; the mode is
                        // then put back to -1 before the new playback starts.
                        pagerAdapter.refreshPage(currentIndex);
                        setMode(-1);
                    }
                    switch (AudioController.getPlayState()) {
                        case 0:
                        case 3: {
                            // Zeroing the counters lets updateProgress read the new clip's
                            // duration, since it fetches the duration only while totalCount is at
                            // most 1.
                            totalCount = recordedCount = 0;
                            // The recording is played only if the record has a saved recordmp3 and
                            // the last-attempt file exists on disk; otherwise the fallback sound
                            // plays.
                            if (!CheckUtil.isEmpty(sentenceList.get(page).newCourseModel.recordmp3)) {
                                String path = KutingshuoLibrary.getInstance().getDownloadDir() + getRecordDir(sentenceList.get(page)) + getLastWavName(sentenceList.get(page));
                                if (FileUtils.checkFileExists(path))
                                    AudioController.playFile(path, PointReadActivity.this);
                                else
                                    AudioController.playFallback(PointReadActivity.this);
                            } else {
                                AudioController.playFallback(PointReadActivity.this);
                            }
                            // The listener is set right after the play call. On completion it
                            // switches to mode 6 and stops the player, so updateProgress then
                            // resets the page.
                            AudioController.setListener(new AudioController.AudioListener() {
                                @Override
                                public boolean onPlayStarted(boolean isPlayFallback) {
                                    setMode(3);
                                    return false;
                                }
                                
                                @Override
                                public boolean onPlayProgress(int position) {
                                    return false;
                                }
                                
                                @Override
                                public boolean onPlayCompleted(int index) {
                                    setMode(6);
                                    AudioController.stop();
                                    return false;
                                }
                                
                                @Override
                                public boolean onPlayStopped(boolean isPlayFallback) {
                                    return false;
                                }
                            });
                            // Mode 3 makes updateProgress follow this player's position and switch
                            // to mode 6 once playback stops.
                            setMode(3);
                        }
                        break;
                        case 1:
                            AudioController.pause();
                            setMode(3);
                            break;
                        case 2:
                            AudioController.resume();
                            setMode(3);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
                
                @Override
                public boolean onPlayToggled(int page) {
                    currentIndex = page;//播放/暂停单句
                    stopRecording();
                    if (BaseActivity.isSentencePlaying()) {//逐句播放，停掉,播放当前
                        AudioController.stop();
                        BaseActivity.setMode(6);
                        pagerAdapter.refreshPage(currentIndex);
                        BaseActivity.setMode(-1);
                    }
                    switch (AudioController.getPlayState()) {
                        case 0://第一次播放
                        case 3://播放结束后重播
                        {
                            totalCount = recordedCount = 0;
                            // The path is the download directory, then the shared recordPath
                            // folder, then the sentence's mp3 name.
                            AudioController.playFile(KutingshuoLibrary.getInstance().getDownloadDir() + BaseBitmapActivity.recordPath + sentenceList.get(page).getMp3(), PointReadActivity.this);
                            pagerAdapter.refreshPage(currentIndex);
                            setMode(0);
                            AudioController.setListener(new AudioController.AudioListener() {
                                @Override
                                public boolean onPlayStarted(boolean isPlayFallback) {
                                    BaseActivity.setMode(0);
                                    return false;
                                }
                                
                                @Override
                                public boolean onPlayProgress(int position) {
                                    return false;
                                }
                                
                                @Override
                                public boolean onPlayCompleted(int index) {
                                    // Uses currentIndex at completion time rather than the page
                                    // that started playback. needUpdate = 1 makes onStop save the
                                    // higher listen count.
                                    sentenceList.get(currentIndex).newCourseModel.listen++;
                                    sentenceList.get(currentIndex).newCourseModel.needUpdate = 1;
                                    return false;
                                }
                                
                                @Override
                                public boolean onPlayStopped(boolean isPlayFallback) {
                                    return false;
                                }
                            });
                        }
                        break;
                        case 1:
                            AudioController.pause();
                            setMode(0);
                            pagerAdapter.refreshPage(currentIndex);
                            break;
                        case 2:
                            AudioController.resume();
                            setMode(0);
                            pagerAdapter.refreshPage(currentIndex);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
                
                @Override
                public boolean onRecordRequested(int page) {
                    stopRecording();
                    currentIndex = page;
                    if (isAutoPlaying()) {
                        AudioController.stop();
                        setMode(7);
                        pagerAdapter.refreshPage(currentIndex);
                    }
                    if (isSentencePlaying()) {//逐句播放，停掉，还得录音
                        AudioController.stop();
                        setMode(6);
                        pagerAdapter.refreshPage(currentIndex);
                    }
                    setMode(-1);
                    startRecording(page);
                    
                    return false;
                }
                
                @Override
                public boolean onPageSwitched(int page) {
                    currentIndex = page;
                    stopPlaybackForPage(page);
                    return false;
                }
                
                @Override
                public boolean onExit(int page) {
                    finish();
                    return false;
                }
                
                @Override
                public boolean onSentenceOpened(int page) {
                    currentIndex = page;
                    stopRecording();
                    openSentenceActivity();
                    return false;
                }
                
                @Override
                public void onColorChanged(int page, String colorValue) {
                    // Stores the chosen colour on the page's course record.
                    sentenceList.get(page).newCourseModel.clorDisplay = colorValue;
                }
            });
            // The data is pushed to the adapter only after it is attached, so the pages are built
            // from the merged sentenceList.
            scrollView.setAdapter(pagerAdapter);
            if (!CheckUtil.isEmpty(pagerAdapter))
                pagerAdapter.notifyDataChanged();
            scrollView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                
                @Override
                public void onPageSelected(int position) {
                    if (getMode() == -1 && AudioController.getPlayState() != 3) {
                        AudioController.stop();
                    }
                    if (isAutoPlaying() && !isAutoPlayPaused()) {//连续播放，停掉,还得播放
                        AudioController.stop();
                        BaseActivity.setMode(7);
                        updateProgress(0);
                    }
                    if (isSentencePlaying()) {//逐句播放，停掉，播放当前
                        AudioController.stop();
                        BaseActivity.setMode(6);
                        updateProgress(0);
                    }
                    currentIndex = position;
                    pagerAdapter.refreshPage(currentIndex);
                }
                
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
                    // Scroll events are passed on so dragging past the last page can open the
                    // sentence list.
                    PointReadActivity.this.checkAutoOpenSentence(position, positionOffset, positionOffsetPx);
                }
                
                @Override
                public void onPageScrollStateChanged(int state) {
                    // Only a finger drag counts for the auto-open check.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        pageScrolling = true;
                    } else {
                        pageScrolling = false;
                    }
                }
            });
            // Shows the restored page directly once the adapter and listeners are in place.
            scrollView.setCurrentPage(currentIndex, false);
        }
        // Starts the inherited progress timer, even when no unit model was found.
        startProgressTimer();
    }

    private void openSentenceActivity() {
        // The lists go through the static PageData instead of intent extras; addAll adds the same
        // sentence and record objects, so the other screen works on these same objects.
        Intent i = new Intent(this, PointReadSentenceActivity.class);
        BaseActivity.PageData data = new BaseActivity.PageData();
        data.unitModel = unitModel;
        if (!CheckUtil.isEmpty(courseModels)) {
            data.courseModels.clear();
            data.courseModels.addAll(courseModels);
        }
        if (!CheckUtil.isEmpty(sentenceList)) {
            data.sentenceList.clear();
            data.sentenceList.addAll(sentenceList);
        }
        i.putExtra(AppConstants.EXTRA_UNIT_INDEX, unitIndex);
        i.putExtra(AppConstants.EXTRA_UNIT_PATH, recordPath);
        i.putExtra(AppConstants.EXTRA_BOOK_ID, bookId);
        PointReadSentenceActivity.setPageData(data);
        // Request code 101 is the one onActivityResult handles to jump to the page picked there.
        startActivityForResult(i, 101);
    }

    // Opens the sentence list when the user keeps dragging past the last page
    private synchronized void checkAutoOpenSentence(int position, float positionOffset, int positionOffsetPx) {
        // Equality with the pixel offset from the previous callback means the drag produced no
        // movement. On the last page that is taken as the user dragging past the end.
        if (pageScrolling && lastScrollPosition == positionOffsetPx) {
            if (!CheckUtil.isEmpty(sentenceList) && scrollView.getCurrentItem() == currentIndex && currentIndex >= sentenceList.size() - 1 && scrollView.getCurrentItem() >= sentenceList.size() - 1) {
                if (!sentenceOpened && 0 == positionOffset && position == currentIndex && positionOffsetPx == 0 && getMode() != 1) {
                    sentenceOpened = true;
                    openSentenceActivity();
                }
            }
        }
        // Updated on every callback, so the equality test always compares two consecutive scroll
        // events.
        lastScrollPosition = positionOffsetPx;
    }

    /**
     * 设置当前选中位置
     *
     * @param position
     */
    public void scrollToPage(int position) {
        // Moves the pager through its scrollToIndex call, whereas jumpToPage goes through
        // setCurrentPage like the restore in loadData.
        scrollView.scrollToIndex(position);
    }

    public void jumpToPage(int page) {
        scrollView.setCurrentPage(page, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioController.stop();
        // Saves the page under the same key that loadData reads, so the next visit to this unit
        // XML resumes on it.
        PreferencesUtil.putPreferences("choosePointitem" + unitModel.getUnitXMLs().get(unitIndex).getId(), currentIndex);
        // The adapter is released and dropped before the inherited resources and the timer, so no
        // later update reaches a released adapter.
        if (!CheckUtil.isEmpty(pagerAdapter)) {
            pagerAdapter.release();
            pagerAdapter = null;
        }
        releaseResources();
        if (!CheckUtil.isEmpty(progressTimer)) {
            progressTimer.cancel();
            progressTimer = null;
        }
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the current page, because the sentence screen works on the same sentence objects
        // and may have changed them.
        refreshCurrentItem();
        sentenceOpened = false;
        Recording.getInstance().stopRecording();
        // Restores the mode captured in onPause, so any result handling started there (such as
        // mode 41) carries on after returning.
        BaseActivity.setMode(lastMode);
        restoreMode();
    }

    private void refreshCurrentItem() {
        if (!CheckUtil.isEmpty(pagerAdapter) && currentIndex >= 0) {
            pagerAdapter.rebindPage(currentIndex);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A recording in progress is dropped by resetting the recorder, and mode 41 makes
        // updateProgress save the sentence's record.
        if (BaseActivity.isRecordingPending()) {
            KutingshuoLibrary.getInstance().resetRecorder();
            BaseActivity.setMode(41);
        }
        if (isAutoPlaying()) {//连续播放，停掉
            AudioController.stop();
            BaseActivity.setMode(7);
        }
        if (isSentencePlaying()) {//逐句播放，停掉
            AudioController.stop();
            BaseActivity.setMode(6);
        }
        // Taken after the stops above, so lastMode holds the follow-up mode (41, 7 or 6) rather
        // than an active one.
        lastMode = getMode();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopRecording();
        // One timestamp is used as the createTime of every record saved in this pass.
        lastTickTime = KutingshuoLibrary.getInstance().getTimeString();
        if (!CheckUtil.isEmpty(sentenceList)) {
            for (int i = 0; i < sentenceList.size(); i++) {
                // Only records flagged needUpdate are written; the ids and bookId are filled in
                // first, because they are missing on records built from XML alone.
                if (sentenceList.get(i).newCourseModel.needUpdate == 1) {
                    sentenceList.get(i).newCourseModel.createTime = lastTickTime;
                    sentenceList.get(i).newCourseModel.studentId = Token.getInstance().userMsgModel.id;
                    sentenceList.get(i).newCourseModel.unitId = sentenceList.get(i).unitId;
                    sentenceList.get(i).newCourseModel.courseId = sentenceList.get(i).courseId;
                    sentenceList.get(i).newCourseModel.curriculumId = sentenceList.get(i).id;
                    sentenceList.get(i).newCourseModel.id = sentenceList.get(i).id;
                    sentenceList.get(i).newCourseModel.bookId = NetBookModel.getBookId();
                    NewCourseModel.saveOrUpdate(sentenceList.get(i).newCourseModel);
                }
            }
            // The page index is stored on the unit model before saveProgress, but only when
            // sentences were loaded.
            unitModel.lastPage = currentIndex;
            saveProgress();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after the default back handling, which already begins finishing the activity.
        exitWithResult();
    }

    @Override
    protected synchronized void updateProgress(int length) {
        try {
            switch (getMode()) {
                case 0:
                    // While the clip plays, the position goes into recordedCount and the duration
                    // into totalCount, e.g. 1500 of 4000 ms. Once it stops, the bar is filled and
                    // the mode moves to 7.
                    if (!CheckUtil.isEmpty(AudioController.player)) {
                        if (AudioController.player.isPlaying()) {
                            recordedCount = AudioController.player.getCurrentPosition();
                            if (totalCount <= 1) {
                                totalCount = AudioController.player.getDuration();
                                pagerAdapter.refreshPage(currentIndex);
                            }
                            if (recordedCount >= 1) {
                                pagerAdapter.refreshPage(currentIndex);
                            }
                            break;
                        }
                        recordedCount = totalCount;
                        pagerAdapter.refreshPage(currentIndex);
                        setMode(7);
                    }
                    break;
                case 1://录音模式
                    pagerAdapter.refreshPage(currentIndex);
                    break;
                case 2:
                case 4: {
                    pagerAdapter.refreshPage(currentIndex);
                    // A result is handled only when advanceRecording() is true and the attempt
                    // hasn't been saved yet; the scorer's JSON is parsed into a result.
                    if (advanceRecording() && !hasSavedRecording) {
                        String json = Recorder.getInstance().getResult();
                        Log.e("Recorder" + json);
                        if (!CheckUtil.isEmpty(json)) {
                            SentenceScoreXML result = ScoreUtil.Score(json);
                            // Since && binds before ||, this is (name isn't "AudioRecordEnd" and
                            // recordedCount < totalCount) or mode 4. In mode 4 the scoring branch
                            // is always taken.
                            if (result.name.compareTo("AudioRecordEnd") != 0 && recordedCount < totalCount || 4 == getMode()) {
                                if (result.isEnd) {
                                    // A failed evaluation fills the bar, stores a placeholder
                                    // score XML and a score of 0, and still counts the attempt. It
                                    // deletes the last-attempt file and resets the recorder.
                                    if (result.name.compareTo("AudioFailure") == 0) {
                                        recordedCount = totalCount;
                                        sentenceList.get(currentIndex).setSentenceScoreXML(createScoreXml(currentIndex));
                                        sentenceList.get(currentIndex).newCourseModel.score = 0;
                                        sentenceList.get(currentIndex).newCourseModel.record++;
                                        FileUtils.deleteQuietly(new File(KutingshuoLibrary.getInstance().getDownloadDir() + getRecordDir(sentenceList.get(currentIndex)) + getLastWavName(sentenceList.get(currentIndex))));
                                        setMode(41);
                                        pagerAdapter.refreshPage(currentIndex);
                                        KutingshuoLibrary.getInstance().resetRecorder();
                                        Recording.getInstance().stopRecording();
                                        break;
                                    }
                                    if (!CheckUtil.isEmpty(result.mArray)) {
                                        sentenceList.get(currentIndex).newCourseModel.score = computeScore(result);
                                        sentenceList.get(currentIndex).setSentenceScoreXML(result);
                                        // The attempt becomes the best recording when it ties or
                                        // beats bestScore, or when no best file exists yet. It is
                                        // always copied to the last-attempt name, which
                                        // onPlaybackRequested plays.
                                        if (sentenceList.get(currentIndex).newCourseModel.score >= sentenceList.get(currentIndex).newCourseModel.bestScore || CheckUtil.isEmpty(sentenceList.get(currentIndex).newCourseModel.recordmp3)) {
                                            sentenceList.get(currentIndex).newCourseModel.bestScore = sentenceList.get(currentIndex).newCourseModel.score;
                                            sentenceList.get(currentIndex).newCourseModel.recordmp3 = getRecordDir(sentenceList.get(currentIndex)) + getWavName(sentenceList.get(currentIndex));
                                            copyTempRecording(getRecordDir(sentenceList.get(currentIndex)), getWavName(sentenceList.get(currentIndex)));
                                        }
                                        copyTempRecording(getRecordDir(sentenceList.get(currentIndex)), getLastWavName(sentenceList.get(currentIndex)));
                                        recordedCount = totalCount;
                                        pagerAdapter.updatePage(currentIndex, sentenceList.get(currentIndex));
                                        setMode(41);
                                    }
                                }
                                // When the result isn't final, nothing changes, and the next run
                                // checks again.
                                break;
                            }
                            // The recording has ended but no score has arrived yet. The attempt is
                            // counted and its audio saved, with a first attempt also kept as the
                            // best. Mode 4 then makes the next runs wait for the score.
                            setMode(4);
                            sentenceList.get(currentIndex).newCourseModel.record++;
                            if (CheckUtil.isEmpty(sentenceList.get(currentIndex).newCourseModel.recordmp3)) {
                                sentenceList.get(currentIndex).newCourseModel.recordmp3 = getRecordDir(sentenceList.get(currentIndex)) + getWavName(sentenceList.get(currentIndex));
                                copyTempRecording(getRecordDir(sentenceList.get(currentIndex)), getWavName(sentenceList.get(currentIndex)));
                            }
                            copyTempRecording(getRecordDir(sentenceList.get(currentIndex)), getLastWavName(sentenceList.get(currentIndex)));
                        }
                    }
                }
                break;
                case 3:
                    if (!CheckUtil.isEmpty(AudioController.player)) {
                        if (AudioController.player.isPlaying()) {
                            // Same tracking as mode 0 but for the user's recording; when playback
                            // stops it switches to mode 6 instead of 7.
                            recordedCount = AudioController.player.getCurrentPosition();
                            if (totalCount <= 1) {
                                totalCount = AudioController.player.getDuration();
                                pagerAdapter.refreshPage(currentIndex);
                            }
                            if (recordedCount >= 1) {
                                pagerAdapter.refreshPage(currentIndex);
                            }
                            break;
                        }
                        recordedCount = totalCount;
                        pagerAdapter.refreshPage(currentIndex);
                        setMode(6);
                    }
                    break;
                case 6://逐句播放模式
                    // Modes 6 and 13 only redraw the page and return to idle.
                    pagerAdapter.refreshPage(currentIndex);
                    setMode(-1);
                    break;
                case 7://播放全部播放完后的处理！停止
                    pagerAdapter.refreshPage(currentIndex);
                    setMode(-1);
                    // Mode 7 also saves the current sentence's record, which holds the listen
                    // count added when playback completed.
                    saveCourseRecord(sentenceList.get(currentIndex));
                    break;
                case 13:
                    pagerAdapter.refreshPage(currentIndex);
                    setMode(-1);
                    break;
                case 41: {
                    // Mode 41 ends an attempt: it redraws with the new score, resets the recorder,
                    // flags and saves the record, and clears hasSavedRecording so the next attempt
                    // can be handled.
                    pagerAdapter.updatePage(currentIndex, sentenceList.get(currentIndex));
                    setMode(-1);
                    KutingshuoLibrary.getInstance().resetRecorder();
                    sentenceList.get(currentIndex).newCourseModel.needUpdate = 1;
                    saveCourseRecord(sentenceList.get(currentIndex));
                    hasSavedRecording = false;
                    trackLowScore();
                }
                break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopPlaybackForPage(int page) {
        // Uses the same stop steps as onPageSelected, with updateProgress(0) run straight away so
        // the page redraws and mode 7 saves its record before the page changes.
        if (isAutoPlaying()) {
            AudioController.stop();
            BaseActivity.setMode(7);
            updateProgress(0);
        }
        if (isSentencePlaying()) {
            AudioController.stop();
            BaseActivity.setMode(6);
            updateProgress(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    sentenceOpened = false;
                    // The sentence screen returns the chosen page; -1, the default when none is
                    // given, leaves the pager where it is.
                    int page = data.getIntExtra(AppConstants.EXTRA_PAGE_INDEX, -1);
                    if (page >= 0) {
                        scrollView.setCurrentPage(page, false);
                        currentIndex = page;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /*************************************
     *************************************
     * <p/>
     * 分享部分
     *************************************
     *************************************/
    @Override
    public void shareContent(String text) {
        // Shares through the inherited method with a fixed width and height.
        shareContentWithSize(text, 768, 690);
    }
}
