/*
 * Plays audio files from a list of MusicUnitEntity items in a bound service and reports to the UI
 * through broadcasts. A client binds, which creates the MediaPlayer in initPlayer, then calls
 * initPlayback or setMusicList and playTrack. The player prepares asynchronously, and onPrepared
 * starts it, applies the pending seekPosition and begins the progress loop. The handler turns
 * three message codes into broadcasts, and the progress message reposts itself every 500 ms while
 * playing is true. When a track completes, playMode 0 restarts the same track and playMode 1 moves
 * through selected items with playNext. playState uses 0 for stopped, 1 for playing and 2 for
 * paused.
 */
package com.nordaza.code.activity.music;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.nordaza.code.model.musicentity.MusicUnitEntity;
import com.nordaza.code.util.CheckUtil;

import java.io.File;
import java.util.List;

public class UnitMusicService extends Service {
	private MediaPlayer mediaPlayer;
	private boolean playing = false;
	private List<MusicUnitEntity> musicList = null;
	private Binder binder = new LocalBinder();
	private int currentIndex = 0;
	private long seekMillis = 0;
	
	/**
	 * Static, so the pending start offset is shared by all instances of the service; onPrepared
	 * seeks to it and then clears it.
	 */
	private static long seekPosition = 0;
	
	/**
	 * Handler message codes; handleMessage maps each one to one broadcast.
	 */
	private final int progressMessage = 1;
	private final int currentMusicMessage = 2;
	private final int durationMessage = 3;
	
	private UnitMusicService selfRef = null;
	
	/**
	 * On completion, 0 repeats the current track and 1 moves to the next selected track; any other
	 * value leaves playback stopped.
	 */
	private int playMode = 0;
	private int playState = 0;
	/**
	 * Set by playNext when the forward search found a selected item; it decides whether the search
	 * wraps to the head of the list.
	 */
	private boolean hasNextSelected = false;

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case progressMessage:
				sendProgress();
				break;
			case currentMusicMessage:
				sendCurrentMusic();
				break;
			case durationMessage:
				sendDuration();
				break;
			default:
				break;
			}
		}
	};
	
	class LocalBinder extends Binder implements IBinder{
		public UnitMusicService getService(){
			return UnitMusicService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind builds a fresh MediaPlayer, and playTrack, resumePlayback and seekToMillis use
		// mediaPlayer without a null check, so they need a bind first.
		initPlayer();
		
		return binder;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * 初始化
	 */
	private void initPlayer(){
		
		mediaPlayer = new MediaPlayer();
		
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
		mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The seek is applied after start with the offset from initPlayback,
				// setSeekPosition or seekToSeconds; for example, 90000 resumes at 1:30.
				mediaPlayer.start();
				
				mediaPlayer.seekTo((int)seekPosition);
				
				//发送duration的信息
				handler.sendEmptyMessage(durationMessage);
				seekPosition = 0;
				playState = 1;
				playing = true;
				//更新进度条信息
				handler.sendEmptyMessage(progressMessage);
				
			}
		});
		
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The completion logic runs only while the service counts playback as running, and
				// the state is reset before the play mode chooses what comes next.
				if(playing){
					playing = false;
					playState = 0;
					seekPosition = 0;
					stopPlayback();
					
					//根据播放模式播放
					switch(playMode){
					
					case 0:
						//重新播放
						if(!CheckUtil.isEmpty(mediaPlayer)){
							playState = 1;
							playing = true;
							
							//更新播放id
							handler.sendEmptyMessage(currentMusicMessage);
							
							// Starting a player that has completed replays the already prepared
							// track from the beginning, without preparing it again.
							mediaPlayer.start();
							//更新进度条信息
							handler.sendEmptyMessage(progressMessage);
						}
						break;
					case 1:
						//播放下一曲
						playNext();
						break;
						default:
							break;
					}
				}
			}
		});
		
		mediaPlayer.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				//出错后释放旧的播放器，重新初始化，停在停止状态
				mp.release();
				// The new player is given the same listeners, so later playTrack calls work
				// without a rebind.
				initPlayer();
				playing = false;
				playState = 0;
				//已处理，旧播放器不再回调完成事件
				return true;
			}
		});
		
	}
	
	/**
	 * 播放下一个
	 */
	private void playNext(){
		
		// Only items whose isSelect() is true are candidates, and the search wraps around the
		// list. For example, with five items and {1,4} selected, index 3 moves to 4 and index 4
		// wraps to 1. If no item is selected, currentIndex stays as it is and that track plays
		// again.
		if(CheckUtil.isEmpty(mediaPlayer) || CheckUtil.isEmpty(musicList)){
			return ;
		}
		
		if(currentIndex+1 < musicList.size()){
			hasNextSelected = false;
			//向下查找
			for(int i=currentIndex+1;i<musicList.size();i++){
				if(musicList.get(i).isSelect()){
					currentIndex = i;
					hasNextSelected = true;
					break;
				}
			}
			//否则再查找头部开始
			if(!hasNextSelected){
				for(int i=0;i<currentIndex;i++){
					if(musicList.get(i).isSelect()){
						currentIndex = i;
						break;
					}
				}
			}
			
		}else{
			//移到头部,找到第一个
			for(int i=0;i<musicList.size();i++){
				if(musicList.get(i).isSelect()){
					currentIndex = i;
					break;
				}
			}
		}

		//更新id
		handler.sendEmptyMessage(currentMusicMessage);
		
		//播放
		playTrack(currentIndex);
	}
	
	/**
	 * 初始化播放
	 */
	public void initPlayback(List<MusicUnitEntity> musicList,int currentIndex, long seekPosition,int playMode){
		this.musicList = musicList;
		this.currentIndex = currentIndex;
		UnitMusicService.seekPosition = seekPosition;
		this.playMode = playMode;
	}

	/**
	 * 设置音乐列表
	 * @param musicList
	 */
	public void setMusicList(List<MusicUnitEntity> musicList){
		this.musicList = musicList;
	}
	
	
	/**
	 * 播放下标音乐
	 * @param index
	 */
	public void playTrack(int index) {
		// currentIndex is stored before the checks below, so a rejected index still becomes the
		// starting point for a later playNext.
		currentIndex = index;
		
		if(CheckUtil.isEmpty(musicList)){
			return ;
		}
		
		if(currentIndex >= musicList.size()){
			return ;
		}
		
		// A missing file makes the call return without touching the player, so the previous track
		// stays loaded.
		if(!new File(musicList.get(currentIndex).getMp3()).exists()){
			return ;
		}
		
	
		// reset returns the player to the idle state so a new data source can be set; if
		// setDataSource throws, the player stays idle and nothing plays.
		mediaPlayer.reset();
		// 更新播放id
		updateCurrentIndex(currentIndex);
		try {
			mediaPlayer.setDataSource(musicList.get(currentIndex).getMp3());
		} catch (Exception e) {
			e.printStackTrace();
			return ;
		}
		// Preparation is asynchronous, and playback begins in onPrepared.
		mediaPlayer.prepareAsync();
		
	}
	
	/**
	 * 更新当前播放的索引
	 * @param index
	 */
	private void updateCurrentIndex(int index){
		currentIndex = index;
		
		handler.sendEmptyMessage(currentMusicMessage);
	}
	
	/**
	 * 停止播放
	 */
	public void stopPlayback(){
		
		if(CheckUtil.isEmpty(mediaPlayer)){
			return ;
		}
		// The state fields change only when a running player is actually stopped.
		if(mediaPlayer.isPlaying()){
			
			mediaPlayer.stop();
		 
			playing = false;
			playState = 0;
		}
	}
	
	/**
	 * 暂停播放
	 */
	public void pausePlayback(){
		
		if(CheckUtil.isEmpty(mediaPlayer)){
			return ;
		}

		if(mediaPlayer.isPlaying()){
			
			mediaPlayer.pause();
		
			playing = false;
			
			playState = 2;
		}
	}
	
	/**
	 * 暂停，重新开始播放
	 */
	public void resumePlayback(){
		
		// Restarts the progress loop, which sendProgress ended when playing became false.
		mediaPlayer.start(); 

		playState = 1;
		playing = true;
		//更新进度条信息
		handler.sendEmptyMessage(progressMessage);
		
	}
	
	/**
	 * 跳转到指定毫秒
	 * @param millis 毫秒数
	 */
	public void seekToMillis(int millis){
		mediaPlayer.seekTo(millis);
	}
	
	
	/**
	 * 更新播放的模式
	 * @param mode
	 */
	public void setPlayMode(int mode){
		playMode = mode;
	}
	
	/**
	 * 获取播放的状态
	 * @return
	 */
	public int getPlayState(){
		return playState;
	}
	
	/**
	 * 设置播放的状态
	 * @param playState
	 */
	public void setPlayState(int playState){
		this.playState = playState;
	}
	
	/**
	 * 通过广播发送播放进度
	 */
	private void sendProgress(){
		
		if(mediaPlayer == null){
			return ;
		}
		
		// When playing is false the loop ends by not reposting itself; onPrepared and
		// resumePlayback start it again.
		if(!playing){
			return ;
		}
		long duration = mediaPlayer.getDuration();
		long seekMSeconds = mediaPlayer.getCurrentPosition();
		
		Intent i = new Intent();  
		i.setAction("action_update_progress");  
		// Here position and duration go out as long extras, while sendDuration puts them as int.
		i.putExtra("action_update_progress", seekMSeconds);
		i.putExtra("action_update_duration", duration);
        sendBroadcast(i);  
        
        //间隔500毫秒后更新进度条
        handler.sendEmptyMessageDelayed(progressMessage, 500);
	}
	
	/**
	 * 发送时长和当前位置
	 */
	private void sendDuration(){
		if(mediaPlayer == null){
			return ;
		}
		int duration = mediaPlayer.getDuration();
		int currentPos = mediaPlayer.getCurrentPosition();
		
		Intent i = new Intent();  
		i.setAction("action_update_duration");  
		i.putExtra("action_update_duration", duration);
		i.putExtra("update_current_duration", currentPos);
        sendBroadcast(i);  
        
	}
	
	/**
	 * 发送播放的索引
	 */
	private void sendCurrentMusic(){
		
		Intent i = new Intent();  
		i.setAction("action_update_current_music");  
		i.putExtra("action_update_current_music", currentIndex);
        sendBroadcast(i);  
	}
	
	@Override
	public void onDestroy() {
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	/**
	 * 发送状态
	 */
	public void sendStatus(){
		// Broadcasts the current index, then duration and position, on demand rather than on a
		// playback event.
		sendCurrentMusic();
		sendDuration();
	}
	
	/**
	 * 跳转到相对的秒
	 * @param seconds
	 */
	public void seekToSeconds(int seconds){
		if(mediaPlayer!=null){
			// For example, 90 seconds becomes 90000 ms; the value is also kept in seekPosition, so
			// the next onPrepared seeks there too.
			seekMillis = seconds*1000;
			mediaPlayer.seekTo((int)seekMillis);
			seekPosition = seekMillis;
		}
	}
	
	public long getSeekPosition() {
		return seekPosition;
	}

	public void setSeekPosition(long seekPosition) {
		UnitMusicService.seekPosition = seekPosition;
	}

	public List<MusicUnitEntity> getMusicList() {
		return musicList;
	}

	public void setPlaylist(List<MusicUnitEntity> playlist) {
		this.musicList = playlist;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}


}
