/*
 * Drives the lesson-audio player screen: it finds the book's unpacked audio folder from the user
 * id and listening book id, reads the track list from its map.xml, and offers a download dialog
 * when that file is absent. After loading, startPlayback restores the saved track, lyric line,
 * position and mode, binds UnitMusicService and fills the title, seek bar, lyric list and track
 * popup. Controls and list taps go to the bound service, which reports back through broadcasts
 * handled by PlaybackReceiver; MusicBroadcast reloads the data once a download finishes. onPause
 * writes the current track, position and mode back to UserUnitMusicDB for the next visit.
 */
package com.nordaza.code.activity.music;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordaza.code.activity.alarm.DeskClockMainActivity;
import com.nordaza.code.activity.music.adapter.LyricAdapter;
import com.nordaza.code.activity.music.adapter.MusicListAdapter;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.Library;
import com.nordaza.code.debug.ApplicationConfig;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.model.BookDB.UserUnitMusicDB;
import com.nordaza.code.model.XML.UnitXML;
import com.nordaza.code.model.musicentity.LyricLoadHelper;
import com.nordaza.code.model.musicentity.LyricSentence;
import com.nordaza.code.model.musicentity.MusicUnitEntity;
import com.nordaza.code.net.FileLoadInfo;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.NetworkUtils;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.CommonDialog;
import com.nordaza.code.widget.XListView;
import com.nordaza.ktslib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Its range is in whole seconds: max is the duration in milliseconds divided by 1000, and
     * progress is the position divided by 1000.
     */
    private SeekBar progressSeekBar;//播放进度
    private TextView durationTv, currentTimeTv;//播放总时长，当前播放的时间

    /**
     * Null until onServiceConnected runs, so every use below is guarded by an emptiness check.
     */
    private UnitMusicService musicService = null;//后台播放服务
    /**
     * Parsed from map.xml; prepareMusicUrls later rewrites each item's mp3, lrc and image fields
     * into full paths under the book folder.
     */
    private List<MusicUnitEntity> musicUnits = null;//所有课程的数据
    /**
     * currentIndex indexes musicUnits; currentLyricIndex indexes lyricSentences and is the
     * highlighted line that onPause saves.
     */
    private int currentIndex = 0, currentLyricIndex = 0;//当前播放的位置,播放的当前歌词
    /**
     * Playback position in milliseconds, as formatTime and the divide-by-1000 for the seek bar
     * both show.
     */
    private long currentPosition = 0L;//当前进度
    /**
     * Loaded once per onCreate for the logged-in user; only its first entry is compared in
     * restorePlaybackState.
     */
    private static List<UserUnitMusicDB> userMusicRecords = null;//用户播放的历史记录
    /**
     * 0 shows the single-track icon and 1 the list icon; toggleMode flips between them, and
     * startPlayback overwrites this default with the saved value.
     */
    private static int playMode = 1;//播放模式
    /**
     * Static so an alarm launch seen in onResume before the service is bound survives until
     * onServiceConnected calls playForAlarm again.
     */
    private static boolean alarmTriggered = false;

    private static DetailActivity instance = null;
    private static String userId = "";
    private static String bookId = "";
    /**
     * Track length in milliseconds, taken from the saved record first and then from service
     * broadcasts.
     */
    private long duration = 0L;//总时长


    /**
     * Replaced by a new receiver in registerReceivers, and that new one is the receiver
     * unregistered in onDestroy.
     */
    private PlaybackReceiver playbackReceiver = new PlaybackReceiver();//接收播放状态变更的广播

    private XListView lyricListView = null;//歌词的ListView
    private static String appId;

    static {
        // Config must be initialised before appId is read, because every folder and map.xml path
        // below is built from appId.
        ApplicationConfig.init();
        appId = ApplicationConfig.appId;
    }

    private LinearLayout titleLayout = null, backLayout = null, lyricHeaderLayout = null;//标题的布局，返回布局
    private TextView titleTv = null;//标题
    private ImageView modeIv = null, previousIv = null, startStopIv = null, nextIv = null, alarmClockIv = null, shareIv = null;//上一首，下一首，播放暂停，定时，播放模式
    /**
     * Index whose lyrics were last loaded; skipTrack compares against it to avoid parsing the same
     * lyric file twice.
     */
    private int lastPlayedIndex = 0;

    private LyricLoadHelper lyricLoader = new LyricLoadHelper();//歌词加载解析
    private LyricAdapter lyricAdapter = null;//显示歌词的Adapter

    private List<LyricSentence> lyricSentences = new ArrayList<>();//当前播放音频的歌词列表
    private LyricSentence currentLyric = null;//当前正在播放的歌词

    public PopupWindow popupWindow = null;//右上角的弹窗
    private ListView popupListView = null;//popupWindow的ListView
    private TextView selectAllTv = null;//全选按钮
    private ImageView popupDismissIv = null;//popupWindow的关闭按钮
    /**
     * Drives the select-all icon; it is recomputed from every item by updateSelectAllState and
     * flipped by the select-all row.
     */
    private boolean allSelected = true;//标记当前所有音频是否都是选中的状态
    private static String mapXmlName = "";
    private static String mapXmlPath = "";
    private static String musicDirPath = "";
    private int pendingSeekPosition = 0;

    private int lastLyricPosition = 0;
    /**
     * Set while dragging the lyric list and reused by restoreLyricScroll as the row to return to.
     */
    private int firstVisiblePosition = 0;//ListView的第一个item
    private View popupView = null;

    private MusicListAdapter musicListAdapter = null;//音频列表的Adapter
    private MusicBroadcast musicBroadcast = new MusicBroadcast();//接收广播的通知
    private String currentMusicId = "";//当前的播放音频的id
    private RelativeLayout lyricContainer = null;//歌词显示的布局
    private String currentTimeText = "";
    public String extraValue = null;
    public String extraKey = null;
    public boolean seekPending = false;

    /**
     * 绑定后台播放服务
     */
    private void bindMusicService() {
        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later in
        // serviceConnection, not during this call.
        Intent intent = new Intent(this, UnitMusicService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void initData() {
    }

    public static DetailActivity getInstance() {
        if (instance == null) {
            instance = new DetailActivity();
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views and the popup are created before loadMusicData runs, because a successful load
        // goes straight into startPlayback, which writes to the popup list and the text views.
        super.onCreate(savedInstanceState);
        setWindowFlags();
        setContentView(R.layout.detail_layout);
        setPageType(this, "3");
        // Registering here, before any download can start, lets MusicBroadcast receive the
        // download-finished broadcast started from the dialog below.
        registerReceivers();
        initViews();
        initPopupWindow();

        // userId and bookId must be set before the path is built; for example appId 7 and book 3
        // give the relative name appid_7_bookid_3/map.xml under the library root.
        userId = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
        userMusicRecords = UserUnitMusicDB.selectMode(userId);
        bookId = String.valueOf(NetBookModel.getListenBookId());
        mapXmlName = "appid_" + appId + "_bookid_" + bookId + "/map.xml";

        mapXmlPath = KutingshuoLibrary.getInstance().getFileRootPath() + mapXmlName;
        loadMusicData(mapXmlPath);

        // Handed to the zip download in loadMusicData's dialog; only the network-status callback
        // does anything here.
        downLoadFileInterface = new FileLoadInfo.DownLoadFileInterface() {
            @Override
            public void getUnitSencentdataMsg(String str) {

            }

            @Override
            public void dialogNetStatusDialog(Context context, String which) {
                BaseActivity.showNetStatusDialog(context, which);
            }

            @Override
            public void fragmengSendBroadcast(ReadBook readbook) {
            }
        };
    }

    //分享功能
    private void share() {
        // Refresh the id from the current track first, since currentMusicId is otherwise only set
        // by list taps; sharing needs both a network and a non-empty id.
        if (!CheckUtil.isEmpty(musicUnits) && currentIndex < musicUnits.size()) {
            currentMusicId = musicUnits.get(currentIndex).getId();
        }
        if (isNetworkConnected(DetailActivity.this) && !CheckUtil.isEmpty(currentMusicId)) {
            showShare(2, "2", currentMusicId);
        }
    }

    private void setWindowFlags() {
        // Keeping the screen on and showing over the lock screen lets an alarm launch bring this
        // player up on a locked, sleeping device.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    //加载音频的数据
    private void loadMusicData(String xmlPath) {
        File xmlFile = new File(xmlPath);
        // The existence check uses the path argument, while the list itself is read through the
        // static mapXmlName.
        if (xmlFile.exists()) {
            musicUnits = UnitXML.getMusicXmlData(mapXmlName);
            if (!CheckUtil.isEmpty(musicUnits)) {
                // Playback setup happens only when the XML produced at least one track; an empty
                // list leaves the screen unfilled.
                restorePlaybackState();
            }
        } else {
            if (isNetworkConnected(DetailActivity.this)) {
                String message;
                // On Wi-Fi the prompt says the resources must be downloaded; on mobile data it
                // asks whether to download without Wi-Fi.
                if (NetworkUtils.isWifiConnected(this)) {
                    message = "下载课本资源才能播放哦!";
                } else {
                    message = "未连接WIFI，是否下载!";
                }
                CommonDialog.getInstance().showDialog(DetailActivity.this, message, "", null, "下载", "取消", new CommonDialog.DialogClickListener() {
                    @Override
                    public void clickOk(String which) {
                        // Completion is reported through the ACTION_MUSIC_KEY broadcast, which
                        // MusicBroadcast turns into another loadMusicData call.
                        FileLoadInfo.downLoadUtilZipMusic(DetailActivity.this, downLoadFileInterface, appId, bookId);
                    }

                    @Override
                    public void clickCancel() {
                        // Declining the download closes the player, since there is nothing to
                        // play.
                        finish();
                    }
                });
            } else {
                // Without a network and without local files the screen cannot work, so it shows a
                // toast and closes.
                ToastUtil.toast("当前无网络,请连接网络!");
                finish();
            }
        }
    }

    private void restorePlaybackState() {
        if (!CheckUtil.isEmpty(musicUnits)) {
            if (!CheckUtil.isEmpty(userMusicRecords)) {
                // 找到匹配的用户播放记录
                for (int i = 0; i < musicUnits.size(); i++) {
                    // Only the first saved record is checked; it must match this user plus the
                    // track's unit id and book id, and the first matching track wins.
                    if (userId.compareTo(userMusicRecords.get(0).getUserid()) == 0
                            && musicUnits.get(i).getUnitId().compareTo(userMusicRecords.get(0).getUnitid()) == 0
                            && musicUnits.get(i).getBookId().compareTo(userMusicRecords.get(0).getBookid()) == 0) {
                        // The record supplies the lyric line, total length, position in
                        // milliseconds and play mode to resume with.
                        startPlayback(i, userMusicRecords.get(0).getPositon(), userMusicRecords.get(0).getDuration(),
                                userMusicRecords.get(0).getCurrentDuration(), userMusicRecords.get(0).getMusicmode());
                        return;
                    }
                }
                // 未找到历史记录
                startPlayback(0, 0, 0L, 0L, 0);
            } else {
                // No saved history: start at the first track, first lyric line, zero position and
                // mode 0 (single-track icon).
                startPlayback(0, 0, 0L, 0L, 0);
            }
        }
    }

    private void startPlayback(int unitIndex, int lyricIndex, long totalDuration, long currentDuration, int mode) {
        // State is set before binding because onServiceConnected passes currentIndex,
        // currentPosition and playMode to initPlayback.
        currentIndex = unitIndex;
        currentPosition = currentDuration;
        currentLyricIndex = lyricIndex;
        playMode = mode;
        duration = totalDuration;

        // The connection callback is delivered later on the main thread, so the path rewriting
        // below is finished before initPlayback receives the list.
        bindMusicService();
        // Must run before setupMusicList, because loadLyric opens the lrc field as a file path and
        // needs the folder prefix.
        prepareMusicUrls();
        setupMusicList();
        updateUi();
    }

    private void setupMusicList() {
        if (!CheckUtil.isEmpty(musicUnits)) {
            musicListAdapter = new MusicListAdapter(this, new MusicListAdapter.OnMusicItemListener() {
                @Override
                public void onItemClick(int position) {
                    // Guards the id lookup against a position beyond the list; the tap itself is
                    // still forwarded.
                    if (musicUnits.size() > position) {
                        currentMusicId = musicUnits.get(position).getId();
                    }
                    onMusicItemClicked(position);
                }

                @Override
                public void onSelectToggle(int position) {
                    if (!CheckUtil.isEmpty(musicUnits)) {
                        // Flips the tapped item's checkbox, then pushes the whole list to the
                        // service so its playlist follows the new selection.
                        if (musicUnits.get(position).isSelect()) {
                            musicUnits.get(position).setSelect(false);
                        } else {
                            musicUnits.get(position).setSelect(true);
                        }
                    }
                    musicListAdapter.updateItems(musicUnits);
                    musicListAdapter.notifyDataSetChanged();
                    updateSelectAllState();
                    if (!CheckUtil.isEmpty(musicService)) {
                        musicService.setPlaylist(musicUnits);
                    }
                }
            });
            // The restored track is marked playing with status 2, which onMusicItemClicked handles
            // as a track to restart rather than resume.
            musicUnits.get(currentIndex).setPlaying(true);
            musicUnits.get(currentIndex).setPlayStatus(2);
            musicListAdapter.updateItems(musicUnits);
            popupListView.setAdapter(musicListAdapter);
            scrollToCurrent();
            loadLyric(currentIndex);
        }
    }

    private void scrollToCurrent() {
        // Keeps the pixel offset of the current top row so the jump does not shift the list by a
        // partial row.
        View v = popupListView.getChildAt(0);
        int offsetTop = (v == null) ? 0 : v.getTop();
        // Places the current track three rows below the top; for example index 7 puts row 4 first,
        // while indexes 0 to 3 leave the list as it is.
        if (currentIndex - 3 > 0) {
            popupListView.setSelectionFromTop(currentIndex - 3, offsetTop);
        }
    }

    private void updateSelectAllState() {
        if (!CheckUtil.isEmpty(musicUnits)) {
            allSelected = true;
            // Any one unchecked item turns allSelected off; the loop sets the flag and never exits
            // early.
            for (int i = 0; i < musicUnits.size(); i++) {
                if (!musicUnits.get(i).isSelect()) {
                    allSelected = false;
                }
            }
            updateSelectAllIcon();
        }
    }

    private void prepareMusicUrls() {
        // For example appId 7 and book 3 give root + appid_7_bookid_3/, which is prepended to each
        // relative file name from map.xml.
        musicDirPath = KutingshuoLibrary.getInstance().getFileRootPath() + "appid_" + appId
                + "_bookid_" + bookId + "/";
        if (!CheckUtil.isEmpty(musicUnits)) {
            for (int i = 0; i < musicUnits.size(); i++) {
                // Every track starts checked, which matches the allSelected flag set afterwards.
                musicUnits.get(i).setSelect(true);
                musicUnits.get(i).setMp3(musicDirPath + musicUnits.get(i).getMp3());
                musicUnits.get(i).setLrc(musicDirPath + musicUnits.get(i).getLrc());
                musicUnits.get(i).setImg_url(musicDirPath + musicUnits.get(i).getImg_url());
            }
            allSelected = true;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initViews() {
        //标题布局
        titleLayout = (LinearLayout) findViewById(R.id.music_title_layout);
        titleTv = (TextView) findViewById(R.id.music_title_tv);
        titleLayout.setOnClickListener(this);

        //返回按钮和分享按钮
        backLayout = (LinearLayout) findViewById(R.id.music_back_layout);
        backLayout.setOnClickListener(this);
        shareIv = (ImageView) findViewById(R.id.music_share_iv);
        shareIv.setOnClickListener(this);

        //歌词和歌词的item头部
        lyricListView = (XListView) findViewById(R.id.lyricshow);
        // Pull-to-refresh is off because the list only shows lyrics; header and footer spacer
        // views are added next.
        lyricListView.setPullRefreshEnable(false);//禁止下拉刷新
        lyricContainer = (RelativeLayout) findViewById(R.id.lrclistview_layout);
        View headerView = LayoutInflater.from(this).inflate(R.layout.music_head_or_foot_view, null);
        lyricListView.addHeaderView(headerView, null, true);
        lyricListView.addFooterView(LayoutInflater.from(this).inflate(R.layout.music_head_or_foot_view, null), null, true);
        // Read once after both spacers are added and used as an offset in the drag bounds check
        // below.
        final int headerCount = lyricListView.getHeaderViewsCount();
        lyricListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        // While dragging, the top visible row is treated as the chosen lyric line
                        // and playback is moved to its start time.
                        firstVisiblePosition = lyricListView.getFirstVisiblePosition();
                        if (firstVisiblePosition + headerCount <= lyricSentences.size()) {
                            if (!CheckUtil.isEmpty(lyricAdapter)) {
                                lyricAdapter.setSelectedIndex(firstVisiblePosition);
                                lyricAdapter.notifyDataSetChanged();
                            }
                            if (!CheckUtil.isEmpty(musicService)) {
                                // State 1 or 2 means the service has a track loaded, so it seeks
                                // right away; state 0 only stores the position for the next start.
                                if (musicService.getPlayState() == 1 || musicService.getPlayState() == 2) {
                                    musicService.seekToMillis((int) lyricSentences.get(firstVisiblePosition).getStartTime());
                                } else if (musicService.getPlayState() == 0) {
                                    musicService.setSeekPosition((int) lyricSentences.get(firstVisiblePosition).getStartTime());
                                }
                            }
                            currentTimeText = TimeFormatUtil.formatTime((int) lyricSentences.get(firstVisiblePosition).getStartTime());
                            currentTimeTv.setText(currentTimeText);
                            // Start times are in milliseconds; dividing by 1000 matches the seek
                            // bar's seconds scale.
                            progressSeekBar.setProgress((int) lyricSentences.get(firstVisiblePosition).getStartTime() / 1000);
                        }
                        break;
                }
                // Returning false lets the list keep handling the touch, so scrolling still works.
                return false;
            }
        });
        //底部控制布局
        modeIv = (ImageView) findViewById(R.id.music_mode_iv);
        previousIv = (ImageView) findViewById(R.id.music_previous_iv);
        startStopIv = (ImageView) findViewById(R.id.music_start_stop_iv);
        nextIv = (ImageView) findViewById(R.id.music_next_iv);
        alarmClockIv = (ImageView) findViewById(R.id.music_alarmclock_iv);
        modeIv.setOnClickListener(this);
        previousIv.setOnClickListener(this);
        startStopIv.setOnClickListener(this);
        nextIv.setOnClickListener(this);
        alarmClockIv.setOnClickListener(this);

        durationTv = (TextView) findViewById(R.id.tvDuration);
        currentTimeTv = (TextView) findViewById(R.id.music_current_time);
        progressSeekBar = (SeekBar) findViewById(R.id.pbDuration);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int seekBarValue, boolean fromUser) {
                // Only user drags seek; progress set by the broadcast receiver passes through with
                // fromUser false and is ignored here.
                if (fromUser) {
                    if (!CheckUtil.isEmpty(musicService)) {
                        // The service is given seconds here, the seek bar's own unit.
                        musicService.seekToSeconds(seekBarValue);
                    }
                    if (!CheckUtil.isEmpty(duration) && !CheckUtil.isEmpty(lyricAdapter)) {
                        int progress = progressSeekBar.getProgress();
                        // A value of 0 leaves the time label unchanged.
                        if (seekBarValue != 0) {
                            currentTimeText = TimeFormatUtil.formatTime(progress * 1000);
                            currentTimeTv.setText(currentTimeText);
                        }
                        // The seconds value is turned back into milliseconds to find the lyric
                        // line covering that time.
                        int index = findLyricIndex(progress * 1000, duration);
                        lyricAdapter.setSelectedIndex(index);
                        lyricAdapter.notifyDataSetChanged();
                        // 设置选择并移动到中间位置（如果不在范围内）
                        scrollLyricTo(index);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        progressSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View views, MotionEvent events) {
                // Returning false leaves normal drag handling to the seek bar.
                return false;
            }
        });
    }

    private void restoreLyricScroll() {
        // Reads the pixel offset of the current top child so the restore keeps the partial-row
        // scroll.
        View v = lyricListView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        // 滚动到之前的位置。
        lyricListView.setSelectionFromTop(firstVisiblePosition, top);
    }

    private void updateUi() {
        // Both values are milliseconds; the seek bar gets them in whole seconds, so 125400 ms
        // shows progress 125.
        currentTimeTv.setText(TimeFormatUtil.formatTime(currentPosition));
        durationTv.setText(TimeFormatUtil.formatTime(duration));
        progressSeekBar.setMax((int) duration / 1000);
        progressSeekBar.setProgress((int) currentPosition / 1000);
        // currentIndex must be a valid index here; startPlayback sets it from the saved record or
        // 0.
        titleTv.setText(musicUnits.get(currentIndex).getName());
        if (playMode == 0) {
            modeIv.setImageResource(R.mipmap.icon_music_one_mode);
        } else {
            modeIv.setImageResource(R.mipmap.icon_music_mode);
        }
        updateSelectAllIcon();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 检查是否从闹钟唤醒触发的
        alarmTriggered = getIntent().getBooleanExtra("alarm", false);
        playForAlarm();
        extraValue = getIntent().getStringExtra(" ");
    }

    // 如果是闹钟唤醒，播放音乐（服务还没连上时，连上后再播）
    private void playForAlarm() {
        // If the service is not bound yet, the flag stays set so onServiceConnected can start
        // playback later.
        if (alarmTriggered && !CheckUtil.isEmpty(musicService)) {
            // Starts the current track only when the service is not already in state 1, so a
            // running track is not restarted.
            if (musicService.getPlayState() != 1) {
                musicService.playTrack(currentIndex);
                musicService.setPlayState(1);
                setPlayingItem(currentIndex);
            }
            // Cleared so later resumes or reconnections do not start playback again.
            alarmTriggered = false;
        }
    }

    private void setPlayingItem(int index) {
        // Marks the item with status 1, the value onMusicItemClicked treats as playing now.
        if (!CheckUtil.isEmpty(musicUnits) && index < musicUnits.size()) {
            musicUnits.get(index).setPlaying(true);
            musicUnits.get(index).setPlayStatus(1);
        }
        startStopIv.setImageResource(R.mipmap.icon_music_pause);
    }

    private void registerReceivers() {
        playbackReceiver = new PlaybackReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Actions sent by the service: position updates, length updates, and a change of the
        // playing track.
        intentFilter.addAction("action_update_progress");
        intentFilter.addAction("action_update_duration");
        intentFilter.addAction("action_update_current_music");
        registerReceiver(playbackReceiver, intentFilter);

        IntentFilter musicFilter = new IntentFilter();
        // Separate receiver for download completion, carrying the zip file name.
        musicFilter.addAction(AppConstants.ACTION_MUSIC_KEY);
        registerReceiver(musicBroadcast, musicFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves only when a valid current track exists; the record holds the track's unit and book
        // ids, the lyric line, length and position in milliseconds, and the mode.
        if (!CheckUtil.isEmpty(musicUnits) && currentIndex < musicUnits.size()) {
            UserUnitMusicDB userMusic = new UserUnitMusicDB();
            String userId = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
            userMusic.setUserid(userId);
            userMusic.setUnitid(musicUnits.get(currentIndex).getUnitId());
            userMusic.setMusicmode(playMode);
            userMusic.setDuration(duration);
            userMusic.setCurrentDuration(currentPosition);
            userMusic.setBookid(musicUnits.get(currentIndex).getBookId());
            userMusic.setPositon(currentLyricIndex);
            // An empty table is created and written once; afterwards the row for this user is
            // replaced, keeping one saved record per user.
            if (CheckUtil.isEmpty(UserUnitMusicDB.selectAll())) {
                UserUnitMusicDB.initTable();
                UserUnitMusicDB.save(userMusic);
            } else {
                UserUnitMusicDB.saveOrReplace(userMusic, userId);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers registered in onCreate are removed here so they do not outlive the
        // screen.
        unregisterReceiver(playbackReceiver);
        unregisterReceiver(musicBroadcast);
        // Unbinding only when the service was connected; musicService stays null if binding never
        // completed.
        if (!CheckUtil.isEmpty(musicService)) {
            unbindService(serviceConnection);
            musicService = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Only the first back press is handled here; held-key repeats go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Playback stops only when the service reports state 1, then the popup is closed and
            // the screen finishes.
            if (!CheckUtil.isEmpty(musicService) && (musicService.getPlayState() == 1)) {
                musicService.stopPlayback();
            }
            if (!CheckUtil.isEmpty(popupWindow) && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // Clearing the field makes togglePopup build a new popup if this activity is reached
            // again.
            popupWindow = null;
            finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        // Returning true for back marks the key as consumed.
        return flag;
    }

    public void initPopupWindow() {
        popupView = LayoutInflater.from(this).inflate(R.layout.music_list_popupwindow_layout, null);
        // Scales the popup layout by the library's view scale before it is measured.
        RelayoutViewTool.relayoutViewWithScale(popupView, Library.viewScale);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, content height.
        popupWindow = new PopupWindow(popupView, -1, -2);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A background drawable together with outside-touchable lets touches outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the dimming that togglePopup applies when the popup opens.
                setWindowAlpha(1.0f);
            }
        });
        popupListView = (ListView) popupView.findViewById(R.id.music_list_listview);
        selectAllTv = (TextView) popupView.findViewById(R.id.music_list_all_selected_tv);
        popupView.findViewById(R.id.music_list_all_selected_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View views) {
                // Sets every item to the opposite of the current all-selected state, then pushes
                // the list to the service so its playlist follows.
                if (allSelected) {
                    setAllSelected(false);
                    allSelected = false;
                } else {
                    setAllSelected(true);
                    allSelected = true;
                }
                if (!CheckUtil.isEmpty(musicListAdapter)) {
                    musicListAdapter.updateItems(musicUnits);
                    musicListAdapter.notifyDataSetChanged();
                }
                updateSelectAllIcon();
                if (!CheckUtil.isEmpty(musicService)) {
                    musicService.setPlaylist(musicUnits);
                }
            }
        });
        popupDismissIv = (ImageView) popupView.findViewById(R.id.music_pupwindow_dismiss_iv);
        // The close row dismisses the popup only if it is showing; the dismiss listener then
        // resets the alpha.
        popupView.findViewById(R.id.music_pupwindow_dismiss_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CheckUtil.isEmpty(popupWindow) && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.setAnimationStyle(R.style.Music_Animation);
    }

    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    private void updateSelectAllIcon() {
        if (!CheckUtil.isEmpty(musicUnits)) {
            Drawable drawable;
            // Chooses the checked or unchecked icon and sets its bounds to the drawable's minimum
            // size, as setCompoundDrawables requires explicit bounds.
            if (allSelected) {
                drawable = getResources().getDrawable(R.mipmap.icon_music_list_select);
            } else {
                drawable = getResources().getDrawable(R.mipmap.icon_music_noselect);
            }
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            selectAllTv.setCompoundDrawables(drawable, null, null, null);
        }
    }

    private void setAllSelected(boolean flag) {
        if (!CheckUtil.isEmpty(musicUnits)) {
            for (int i = 0; i < musicUnits.size(); i++) {
                musicUnits.get(i).setSelect(flag);
            }
        }
    }

    /**
     * Last status written by togglePlayPause: 1 after start or resume, 0 after pause, -1 before
     * any handled state.
     */
    int playState = -1;

    private void onMusicItemClicked(int position) {
        if (!CheckUtil.isEmpty(musicUnits) && position < musicUnits.size()) {
            // An item not marked playing is a new choice: reload lyrics, move the playing mark to
            // it, and restart the service from position 0 on that track.
            if (!musicUnits.get(position).isPlaying()) {// 当前没有播放的项目
                titleTv.setText(musicUnits.get(position).getName());
                startStopIv.setImageResource(R.mipmap.icon_music_pause);
                loadLyric(position);
                clearPlayingState();
                musicUnits.get(position).setPlaying(true);
                musicUnits.get(position).setPlayStatus(1);
                musicListAdapter.updateItems(musicUnits);
                musicListAdapter.notifyDataSetChanged();
                if (!CheckUtil.isEmpty(musicService)) {
                    musicService.stopPlayback();
                    musicService.setSeekPosition(0L);
                    musicService.playTrack(position);
                }
            } else if (musicUnits.get(position).getPlayStatus() == 0) {//当前项目暂停
                musicUnits.get(position).setPlayStatus(1);
                musicListAdapter.updateItems(musicUnits);
                musicListAdapter.notifyDataSetChanged();
                if (!CheckUtil.isEmpty(musicService)) {
                    musicService.resumePlayback();
                }
                startStopIv.setImageResource(R.mipmap.icon_music_pause);
            } else if (musicUnits.get(position).getPlayStatus() == 1) {
                //当前项目正在播放
                if (!CheckUtil.isEmpty(popupWindow) && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            } else if (musicUnits.get(position).getPlayStatus() == 2) {
                //播放曾播放过的
                startStopIv.setImageResource(R.mipmap.icon_music_pause);
                clearPlayingState();
                musicUnits.get(position).setPlaying(true);
                musicUnits.get(position).setPlayStatus(1);
                musicListAdapter.updateItems(musicUnits);
                musicListAdapter.notifyDataSetChanged();
                if (!CheckUtil.isEmpty(musicService)) {
                    musicService.stopPlayback();
                    musicService.playTrack(position);
                }
            }
        }
    }

    private void clearPlayingState() {
        if (!CheckUtil.isEmpty(musicUnits)) {
            for (int i = 0; i < musicUnits.size(); i++) {
                // Clears the playing flag on every item, leaving statuses as they were.
                musicUnits.get(i).setPlaying(false);
            }
        }
    }

    private void loadLyric(int position) {
        // Recorded before the file check, so it changes even when the lyric file is missing or
        // empty.
        lastPlayedIndex = position;
        File file = new File(musicUnits.get(position).getLrc());
        if (file.exists()) {
            // The lrc field is a full path only after prepareMusicUrls has prefixed it.
            lyricLoader.loadLyric(musicUnits.get(position).getLrc());
            lyricSentences = lyricLoader.getLyricSentences();
            if (!CheckUtil.isEmpty(lyricSentences)) {
                // The adapter is created on the first load and attached to the list; later loads
                // only swap its data and refresh.
                if (CheckUtil.isEmpty(lyricAdapter)) {
                    lyricAdapter = new LyricAdapter(this);
                    lyricAdapter.setLyricSentences(lyricSentences);
                    lyricAdapter.setSelectedIndex(currentLyricIndex);
                    lyricListView.setAdapter(lyricAdapter);
                } else {
                    lyricAdapter.setLyricSentences(lyricSentences);
                    lyricAdapter.setSelectedIndex(currentLyricIndex);
                    lyricAdapter.notifyDataSetChanged();
                }
                // Scrolls to the saved or reset line, so a restored session opens at the line it
                // was left on.
                scrollLyricTo(currentLyricIndex);
            } else {
                Log.i("info", "歌词解析失败");
            }
        } else {
            Log.i("info", "歌词文件不存在");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.music_title_layout) {//标题点击事件
            togglePopup();
        } else if (id == R.id.music_back_layout) {//返回事件
            closePlayer();
        } else if (id == R.id.music_share_iv) {//分享事件
            share();
        } else if (id == R.id.music_mode_iv) {//播放模式事件
            toggleMode();
        } else if (id == R.id.music_previous_iv) {//上一曲事件
            // 0 selects the previous track and 1 the next, matching skipTrack's switch.
            skipTrack(0);
        } else if (id == R.id.music_start_stop_iv) {//播放暂停事件
            togglePlayPause(currentIndex);
        } else if (id == R.id.music_next_iv) {//下一曲事件
            skipTrack(1);
        } else if (id == R.id.music_alarmclock_iv) {//定时事件
            // Playback is paused before the clock screen opens; onActivityResult checks request
            // code 123 to resume it.
            if (!CheckUtil.isEmpty(musicService) && musicService.getPlayState() == 1) {
                musicService.pausePlayback();
            }
            Intent intent = new Intent(this, DeskClockMainActivity.class);
            intent.putExtra(extraKey, extraValue);
            startActivityForResult(intent, 123);
        }
    }

    private void skipTrack(int direction) {
        if (!CheckUtil.isEmpty(musicUnits)) {
            if (!CheckUtil.isEmpty(musicService)) {
                // Forcing state 0 makes togglePlayPause take its stop-and-play branch, so a skip
                // always starts the new track instead of pausing.
                musicService.setPlayState(0);
                musicService.setSeekPosition(0L);
            }
            switch (direction) {
                case 0: // 上一曲，0表示上一曲
                    // Previous wraps at the start: with 5 tracks, index 0 becomes 4.
                    if (currentIndex - 1 >= 0) {
                        currentIndex--;
                        togglePlayPause(currentIndex);
                    } else {
                        currentIndex = musicUnits.size() - 1;
                        togglePlayPause(currentIndex);
                    }
                    break;
                case 1: // 下一曲，1表示下一曲
                    // Next wraps at the end: with 5 tracks, index 4 becomes 0; togglePlayPause
                    // gets the new index before currentIndex is updated.
                    if (currentIndex + 1 < musicUnits.size()) {
                        togglePlayPause(currentIndex + 1);
                        currentIndex++;
                    } else {
                        togglePlayPause(0);
                        currentIndex = 0;
                    }
                    break;
                default:
                    break;
            }
            startStopIv.setImageResource(R.mipmap.icon_music_pause);
            // Lyrics are reloaded only when the index differs from the one last loaded.
            if (lastPlayedIndex != currentIndex) {
                loadLyric(currentIndex);
            }
            if (!CheckUtil.isEmpty(musicUnits) && currentIndex < musicUnits.size()) {
                // Moves the playing mark to the new track and updates the title; the list adapter
                // is not refreshed here.
                clearPlayingState();
                musicUnits.get(currentIndex).setPlaying(true);
                musicUnits.get(currentIndex).setPlayStatus(1);
                titleTv.setText(musicUnits.get(currentIndex).getName());
            }
        }
    }

    //切换播放模式
    private void toggleMode() {
        // Flips 0 and 1; any other value stays as it is but is still passed to the service.
        if (playMode == 0) {
            playMode = 1;
            modeIv.setImageResource(R.mipmap.icon_music_mode);
        } else if (playMode == 1) {
            playMode = 0;
            modeIv.setImageResource(R.mipmap.icon_music_one_mode);
        }
        if (!CheckUtil.isEmpty(musicService)) {
            musicService.setPlayMode(playMode);
        }
    }

    //打开/关闭音频列表的popupwindow
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void togglePopup() {
        // A second tap on the title closes the popup; otherwise it is rebuilt if back or close set
        // it to null.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            if (CheckUtil.isEmpty(popupWindow)) {
                initPopupWindow();
            }
            // Dims the activity window to about 59% opacity while the list is open; the dismiss
            // listener restores 1.0.
            setWindowAlpha(150 / 255f);
            popupWindow.showAsDropDown(findViewById(R.id.music_title_layout), 0, 0, Gravity.CENTER_HORIZONTAL);
            // The adapter is refreshed before scrolling so the list shows the latest playing and
            // checked marks.
            if (!CheckUtil.isEmpty(musicListAdapter)) {
                musicListAdapter.updateItems(musicUnits);
                musicListAdapter.notifyDataSetChanged();
            }
            scrollToCurrent();
        }
    }

    //关闭播放器调用
    private void closePlayer() {
        if (!CheckUtil.isEmpty(popupWindow) && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Cleared like the back key, then playback stops only if the service reports state 1.
        popupWindow = null;
        if (!CheckUtil.isEmpty(musicService) && musicService.getPlayState() == 1) {
            musicService.stopPlayback();
        }
        finish();
    }

    //点击播放/暂停使用
    private void togglePlayPause(int playIndex) {
        if (!CheckUtil.isEmpty(musicService)) {
            // The service state decides the action: 0 starts the track, 1 pauses it, 2 resumes it.
            switch (musicService.getPlayState()) {
                case 0:
                    // Starts only if the mp3 file exists, but the pause icon and status 1 are set
                    // either way.
                    if (new File(musicUnits.get(playIndex).getMp3()).exists()) {
                        musicService.stopPlayback();
                        musicService.playTrack(playIndex);
                    }
                    startStopIv.setImageResource(R.mipmap.icon_music_pause);
                    playState = 1;
                    break;
                case 1:
                    musicService.pausePlayback();
                    startStopIv.setImageResource(R.mipmap.icon_music_play);
                    playState = 0;
                    break;
                case 2:
                    musicService.resumePlayback();
                    startStopIv.setImageResource(R.mipmap.icon_music_pause);
                    playState = 1;
                    break;
                default:
                    break;
            }
            // For a state outside 0 to 2, this writes whatever playState last held.
            musicUnits.get(playIndex).setPlayStatus(playState);
        }
    }

    /**
     * 获取对应的歌词
     * 设置选中
     */
    private void onProgressUpdate(long currentDuration, long totalDuration) {
        // Lyrics are re-highlighted only when the line index changes, so most progress ticks do
        // not redraw the list.
        int index = findLyricIndex(currentDuration, totalDuration);
        if (currentLyricIndex != index) {
            // Updated before scrolling, so scrollLyricTo takes its same-index branch and scrolls
            // straight to this line.
            currentLyricIndex = index;
            if (!CheckUtil.isEmpty(lyricAdapter)) {
                lyricAdapter.setSelectedIndex(index);
                lyricAdapter.notifyDataSetChanged();
            }
            // 设置选择并移动到中间位置（如果不在范围内）
            scrollLyricTo(currentLyricIndex);
        }
    }

    private void scrollLyricTo(int position) {
        View v = lyricListView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        if (position == currentLyricIndex) {
            lyricListView.setSelectionFromTop(position, top);
        } else {
            currentLyricIndex = position;
            if (position >= 1) {
                lyricListView.setSelectionFromTop(position - 1, top);
            }
        }
    }

    public int findLyricIndex(long currentDuration, long totalDuration) {
        // Returns 0 when the position is at or past the total length or there are no lines.
        int position = 0;
        if (currentDuration < totalDuration) {
            for (int i = 0; i < lyricSentences.size(); i++) {
                if (i < lyricSentences.size() - 1) {
                    if ((currentDuration < lyricSentences.get(i).getStartTime()) && i == 0) {
                        position = i;
                    }
                    // A line matches when the position is strictly between its start and the next
                    // start; with starts 0, 5000 and 10000 ms, position 7000 gives 1.
                    if (currentDuration > lyricSentences.get(i).getStartTime() && currentDuration < lyricSentences.get(i + 1).getStartTime()) {
                        position = i;
                    }
                }
                // Past the last start the last line is chosen, so 12000 gives 2; a position equal
                // to a start matches neither strict test and keeps the earlier result.
                if (i == lyricSentences.size() - 1 && currentDuration > lyricSentences.get(i).getStartTime()) {
                    position = i;
                }
            }
        }
        return position;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the clock screen resumes only audio the service reports as state 2, the
        // state the alarm button paused.
        if (requestCode == 123 && !CheckUtil.isEmpty(musicService) && musicService.getPlayState() == 2) {
            musicService.resumePlayback();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Position and length arrive as longs; missing extras keep the current values.
            if ("action_update_progress".equals(action)) {
                currentPosition = intent.getLongExtra("action_update_progress", currentPosition);
                duration = intent.getLongExtra("action_update_duration", duration);
                // A zero position leaves the label and seek bar as they are, but the lyric
                // highlight is still recomputed.
                if (currentPosition > 0) {
                    currentTimeTv.setText(TimeFormatUtil.formatTime(currentPosition));
                    progressSeekBar.setProgress((int) (currentPosition / 1000));
                }
                onProgressUpdate(currentPosition, duration);
            } else if ("action_update_current_music".equals(action)) {
                int index = intent.getIntExtra("action_update_current_music", 0);
                // Out-of-range or missing indexes are ignored, so the index calls below stay in
                // bounds.
                if (CheckUtil.isEmpty(musicUnits) || index < 0 || index >= musicUnits.size()) {
                    return;
                }
                currentIndex = index;
                // A new track starts at its first lyric line before its lyrics load.
                currentLyricIndex = 0;
                loadLyric(currentIndex);
                if (!CheckUtil.isEmpty(musicUnits) && currentIndex < musicUnits.size()) {
                    clearPlayingState();
                    musicUnits.get(currentIndex).setPlaying(true);
                    musicUnits.get(currentIndex).setPlayStatus(1);
                    titleTv.setText(musicUnits.get(currentIndex).getName());
                    // The list is redrawn only while the popup is showing; togglePopup refreshes
                    // it when it next opens.
                    if (!CheckUtil.isEmpty(musicListAdapter) && !CheckUtil.isEmpty(popupWindow) && popupWindow.isShowing()) {
                        musicListAdapter.updateItems(musicUnits);
                        musicListAdapter.notifyDataSetChanged();
                    }
                }
            } else if ("action_update_duration".equals(action)) {
                // This action carries ints with 0 defaults, unlike the long extras on the progress
                // action.
                duration = intent.getIntExtra("action_update_duration", 0);
                currentPosition = intent.getIntExtra("update_current_duration", 0);
                durationTv.setText(TimeFormatUtil.formatTime(duration));
                currentTimeTv.setText(TimeFormatUtil.formatTime(currentPosition));
                // The seek bar range is the new length in whole seconds.
                progressSeekBar.setMax((int) (duration / 1000));
            }
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder is the service's LocalBinder.
            UnitMusicService.LocalBinder localBinder = (UnitMusicService.LocalBinder) service;
            musicService = localBinder.getService();
            if (!CheckUtil.isEmpty(musicUnits) && !CheckUtil.isEmpty(musicService)) {
                // Passes the restored list, track, position and mode, then marks the service as
                // not playing so it waits for a user or alarm start.
                musicService.initPlayback(musicUnits, currentIndex, currentPosition, playMode);
                musicService.setPlaying(false);
                // Handles an alarm launch whose onResume ran before the binding was ready.
                playForAlarm();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    // BroadcastReceiver接收文件下载状态
    public class MusicBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().compareTo(AppConstants.ACTION_MUSIC_KEY) == 0) {
                String zipName = intent.getStringExtra(AppConstants.FILE_PATH_KEY);
                // Names without .zip are ignored; others map to the folder of the same name, so
                // appid_7_bookid_3.zip gives appid_7_bookid_3/map.xml.
                if (zipName == null || zipName.indexOf(".zip") < 0) {
                    return;
                }
                String file = zipName.substring(0, zipName.indexOf(".zip")) + "/map.xml";
                loadMusicData(file);
            }
        }
    }
}
