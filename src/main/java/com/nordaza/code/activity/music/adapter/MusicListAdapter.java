/*
 * Backs a list of music entries, showing each title, a select icon and a playing indicator, and
 * forwards taps to an OnMusicItemListener. updateItems copies the given entries into the adapter's
 * own list. getView reads name, isSelect, isPlaying and getPlayStatus from each entity, so callers
 * change the entities and refresh the list to update the display. Row positions are stored as view
 * tags, so click handlers report the row shown at click time even after views are recycled.
 */
package com.nordaza.code.activity.music.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.model.musicentity.MusicUnitEntity;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐列表适配器
 */
public class MusicListAdapter extends BaseAdapter {

	private Context context = null;
	private OnMusicItemListener listener = null;
	private List<MusicUnitEntity> items = new ArrayList<MusicUnitEntity>();
	/**
	 * Holds the animation of the last bound row whose status was 1; this one field is shared by
	 * all rows.
	 */
	private AnimationDrawable animation = null;
	private boolean selectMode = false;
	
	public MusicListAdapter(Context context,OnMusicItemListener listener){
		this.context = context;
		this.listener = listener;
	}
	
	
	/**
	 * A null or empty list is ignored, and the previous items stay shown.
	 */
	public void updateItems(List<MusicUnitEntity> items){
		
		if(!CheckUtil.isEmpty(items)){
			this.items.clear();
			this.items.addAll(items);
		}
	}
	
	@Override
	public int getCount() {
		return CheckUtil.isEmpty(items)?0:items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the Integer 0 instead of an entity when there are no items.
		return CheckUtil.isEmpty(items)?0:items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return CheckUtil.isEmpty(items)?0:position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder vh = null;
		// New rows inflate the layout and cache their child views in a ViewHolder tag; recycled
		// rows reuse that holder.
		if(CheckUtil.isEmpty(convertView)){
			convertView  = View.inflate(context, R.layout.music_poplistview_item, null);
			vh = new ViewHolder();
			vh.popLayout = (LinearLayout) convertView.findViewById(R.id.music_pop_layout);
			vh.titlesLayout = (LinearLayout) convertView.findViewById(R.id.music_titles_layout);
			vh.playingIcon = (ImageView) convertView.findViewById(R.id.music_iv);
			vh.titleText = (TextView) convertView.findViewById(R.id.music_title_tv);
			vh.selectIcon = (ImageView) convertView.findViewById(R.id.music_select_iv);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}

		//标题
		if(!CheckUtil.isEmpty(items.get(position).getName())){
			// Black is then overridden below by the playing or normal title color.
			vh.titleText.setTextColor(context.getResources().getColor(R.color.black));
			vh.titleText.setText(items.get(position).getName());
		}else{
			vh.titleText.setText("");
		}
		
		//点击
		vh.titlesLayout.setTag(position);
		vh.titlesLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onItemClick((Integer)v.getTag());
			}
		});
		
		
		//选择
		vh.selectIcon.setTag(position);
		vh.selectIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onSelectToggle((Integer)v.getTag());
			}
		});
		
		if(items.get(position).isSelect()){
			vh.selectIcon.setImageResource(R.mipmap.icon_music_list_select);
		}else{
			vh.selectIcon.setImageResource(R.mipmap.icon_music_noselect);
		}
		
		//播放中
		vh.playingIcon.setBackgroundResource(R.mipmap.icon_music_playing_img2);
		if(items.get(position).isPlaying()){
			vh.titleText.setTextColor(context.getResources().getColor(R.color.music_playing_text_color));
			vh.playingIcon.setVisibility(View.VISIBLE);
			// Status 0 or 2 stops the shared animation; status 1 swaps in the animated drawable
			// and starts it.
			if(items.get(position).getPlayStatus() == 0
					 || items.get(position).getPlayStatus() == 2){
				//停止或暂停时，动画停止
				if(!CheckUtil.isEmpty(animation)){
					if(animation.isRunning()){
						animation.stop();
					}
				}
				animation = null;
				
			}else if(items.get(position).getPlayStatus() == 1){
				vh.playingIcon.setBackgroundResource(R.drawable.music_img);
				animation = (AnimationDrawable) vh.playingIcon.getBackground();
				animation.start();
			}
		}else{
			vh.playingIcon.setVisibility(View.INVISIBLE);
			vh.titleText.setTextColor(context.getResources().getColor(R.color.pull_title_color));
		}
		
		return convertView;
	}

	public boolean isSelectMode() {
		return selectMode;
	}


	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	public interface OnMusicItemListener{
		void onItemClick(int position);
		void onSelectToggle(int position);
	}
	
	public class ViewHolder {

		public LinearLayout titlesLayout = null;
		public ImageView playingIcon = null;
		public ImageView selectIcon = null;
		public TextView titleText = null;
		public LinearLayout popLayout = null;
	}
}
