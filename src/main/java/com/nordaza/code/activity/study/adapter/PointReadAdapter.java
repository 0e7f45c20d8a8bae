/*
 * Backs an expandable list in which each study unit (NetUnitModel) is a group and each entry of
 * its getUnitXMLs() list is a point-read lesson shown as a child. setUnits swaps in a new unit
 * list and triggers a redraw. After that, the list widget calls the count, getGroupView and
 * getChildView methods by position. Group rows show the unit name, an arrow taken from isOpen, and
 * a status icon chosen from the unit's free flag and from the price and purchase state of the
 * activity's current book. Child rows show an average score read from stored UserMessageModel
 * records for the logged-in user. Clicks go to the UnitClickListener with the row's positions.
 */
package com.nordaza.code.activity.study.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.code.activity.study.StudyBaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.NetUnitModel;
import com.nordaza.code.model.BookDB.UserMessageModel;
import com.nordaza.code.model.entity.ScoreEntity;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PointReadAdapter  extends BaseExpandableListAdapter{
    private StudyBaseActivity activity;
    private UnitClickListener listener;
    /**
     * Starts as an empty list and is only ever replaced by a fresh ArrayList in setUnits, so it is
     * not null anywhere in this class.
     */
    private List<NetUnitModel> units;
    /**
     * Reassigned on every getAverageScore call. userMessages holds the records matched to the
     * logged-in user, the unit, the lesson and the "pointread" type.
     */
    private List<UserMessageModel> userMessages,allMessages;
    /**
     * Holds the list last deserialized by getPointReadScore from the POINT_READ_USER_ID
     * preference.
     */
    private List<ScoreEntity> scores;

    public PointReadAdapter(StudyBaseActivity activity,UnitClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        units = new ArrayList<>();
        userMessages = null;
        allMessages =null;
        scores = null;
    }
    /**
     * A null or empty list is ignored, so the units already shown stay. A non-empty list has its
     * elements added to a new ArrayList, so later adds or removes on the caller's list do not
     * reach the adapter until setUnits is called again.
     */
    public  void setUnits(List<NetUnitModel> list){
        if(!CheckUtil.isEmpty(list)){
            units = new ArrayList<>();
            this.units.addAll(list);
            notifyDataSetChanged();
        }
    }
    @Override
    public int getGroupCount() {
        return CheckUtil.isEmpty(units) ? 0 : units.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count equals the size of the unit's lesson list; a unit with 5 lessons expands
        // to 5 rows.
        return units.get(groupPosition).getUnitXMLs().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // When there are no units this returns the boxed Integer 0 rather than a NetUnitModel, so
        // a caller has to check the type before casting.
        return CheckUtil.isEmpty(units) ?  0: units.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return CheckUtil.isEmpty(units.get(groupPosition).getUnitXMLs()) ?  0: units.get(groupPosition).getUnitXMLs().get(childPosition);
    }

    /**
     * Ids are plain positions, so they shift whenever setUnits changes the list. hasStableIds
     * returning false tells the widget not to carry them across data changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Rows are recycled. A new row is inflated and scaled by the library's screen factor only
        // when the widget has no view to reuse.
        if(CheckUtil.isEmpty(convertView)){
            convertView = View.inflate(activity, R.layout.study_pointread_adapter,null);
            RelayoutViewTool.relayoutViewWithScale(convertView,KutingshuoLibrary.screenScale);
        }
        // The holder is stored under the unit_readpoint_item key, so a recycled row skips the
        // findViewById lookups below.
        PointReadGroupHolder groupHolder = CheckUtil.isEmpty(convertView.getTag(R.id.unit_readpoint_item)) ? null : (PointReadGroupHolder) convertView.getTag(R.id.unit_readpoint_item);
        if(CheckUtil.isEmpty(groupHolder)){
            groupHolder = new PointReadGroupHolder();
            groupHolder.layout = (LinearLayout) convertView.findViewById(R.id.unit_readpoint_item);
            groupHolder.title = (TextView) convertView.findViewById(com.nordaza.homework.R.id.unit_item_title);
            groupHolder.statusView = (TextView) convertView.findViewById(com.nordaza.homework.R.id.unit_item_title_nick);
            // These tags and the position are set only when the holder is first built. A recycled
            // row keeps the position it was created for, not the one it is now bound to.
            groupHolder.statusView.setTag(groupPosition);
            groupHolder.icon = (ImageView) convertView.findViewById(com.nordaza.homework.R.id.practice_read_item_img);

            groupHolder.payIcon = (ImageView) convertView.findViewById(R.id.unit_item_pay_lay);
            // The pay icon and the relative layout are hidden once, when the row is built, and
            // nothing in this adapter shows them again.
            groupHolder.payIcon.setVisibility(View.GONE);
            groupHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.unit_item_rel);
            groupHolder.relativeLayout.setVisibility(View.INVISIBLE);
            groupHolder.position = groupPosition;
            groupHolder.layout.setTag(groupPosition);
            convertView.setTag(R.id.unit_readpoint_item, groupHolder);
        }
        groupHolder.icon.setImageResource(units.get(groupPosition).isOpen ? com.nordaza.homework.R.mipmap.icon_listview_open :com.nordaza.homework.R.mipmap.icon_listview_close);

        if(!CheckUtil.isEmpty(units.get(groupPosition).name)) groupHolder.title.setText(units.get(groupPosition).name); else groupHolder.title.setText("");
        // The status text is cleared on each bind; the unit's state is carried only by the
        // compound drawable on the right.
        groupHolder.statusView.setText("");
        // Chooses the status icon. A free unit ("1") goes to applyDownloadIcon. A paid unit ("0")
        // goes there only if the book price is the text "0.00" or has_buy is "1". With has_buy "0"
        // the not-bought icon is shown. Any other flag value leaves the visibility and drawable
        // that a recycled row already had.
        if(units.get(groupPosition).getIs_free().compareTo("1")==0){
            applyDownloadIcon(groupHolder,groupPosition);

        } else if (units.get(groupPosition).getIs_free().compareTo("0")==0){
            // The price is compared as text, so a price of "0" or "0.0" does not take the free
            // branch.
            if(activity.currentBook.price.compareTo("0.00") == 0){
                applyDownloadIcon(groupHolder,groupPosition);
            }else{
                if (activity.currentBook.getHas_buy().compareTo("0") == 0) {

                    groupHolder.statusView.setVisibility(View.VISIBLE);
                    // getDrawable gives a drawable with no bounds, and setCompoundDrawables draws
                    // only drawables whose bounds are set. Without setBounds to the minimum size,
                    // the icon would not show.
                    Drawable drawable = activity.getResources().getDrawable(R.mipmap.icon_no_has_buy);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    groupHolder.statusView.setCompoundDrawables(null,null,drawable,null);
                } else if (activity.currentBook.getHas_buy().compareTo("1") == 0) {
                    applyDownloadIcon(groupHolder,groupPosition);
                }
            }
        }
        // Listeners are set again on every bind, so the captured groupPosition matches the row's
        // current position even when the view is recycled.
        groupHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CheckUtil.isEmpty(listener)){
                    listener.onGroupClick(groupPosition);
                }
            }
        });
        // Tapping the status icon reports onStatusClick, which lets the listener tell it apart
        // from a tap on the row.
        groupHolder.statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CheckUtil.isEmpty(listener)){
                    listener.onStatusClick(groupPosition);
                }
            }
        });
        return convertView;
    }
    /**
     * Picks the right-hand status icon. A unit that is not downloaded shows the download icon. A
     * version equal to oldversion gets the refresh icon and the view is hidden. Any other version
     * shows the refresh icon.
     */
    private void applyDownloadIcon(PointReadGroupHolder groupHolder,int groupPosition) {
        Drawable drawable;
        // The download check comes first, so a unit that is not downloaded shows the download icon
        // whatever its versions are.
        if (units.get(groupPosition).getIsDownload() == 0) {
            groupHolder.statusView.setVisibility(View.VISIBLE);
            drawable = activity.getResources().getDrawable(com.nordaza.homework.R.mipmap.icon_downfile);
        }else if (units.get(groupPosition).getVersion().compareTo(units.get(groupPosition).getOldversion()) == 0) {
            drawable = activity.getResources().getDrawable(com.nordaza.homework.R.mipmap.study_practice_unit_re);
            groupHolder.statusView.setVisibility(View.GONE);
        }else {
            groupHolder.statusView.setVisibility(View.VISIBLE);
            drawable = activity.getResources().getDrawable(com.nordaza.homework.R.mipmap.study_practice_unit_re);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        groupHolder.statusView.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Same recycling as group rows, but with the child layout and the unit_readpoint_subitem
        // tag key.
        if(CheckUtil.isEmpty(convertView)){
            convertView = View.inflate(activity,R.layout.study_pointread_sub_adapter,null);
            RelayoutViewTool.relayoutViewWithScale(convertView,KutingshuoLibrary.screenScale);
        }
        PointReadChildHolder childHolder = CheckUtil.isEmpty(convertView.getTag(R.id.unit_readpoint_subitem)) ? null : (PointReadChildHolder)convertView.getTag(R.id.unit_readpoint_subitem);
        if(CheckUtil.isEmpty(childHolder)){
            childHolder = new PointReadChildHolder();
            childHolder.row = (LinearLayout) convertView.findViewById(R.id.unit_readpoint_subitem);
            childHolder.title = (TextView) convertView.findViewById(com.nordaza.homework.R.id.unit_item_title);
            childHolder.scoreView = (TextView) convertView.findViewById(com.nordaza.homework.R.id.unit_item_num);
            childHolder.scoreView.setText("");
            // The positions are stored only when the holder is created, so on a reused row they
            // may not match the row being bound.
            childHolder.groupPosition = groupPosition;
            childHolder.childPosition = childPosition;
            convertView.setTag(R.id.unit_readpoint_subitem,childHolder);
        }
        if(!CheckUtil.isEmpty(units.get(groupPosition).getUnitXMLs().get(childPosition).name))childHolder.title.setText(units.get(groupPosition).getUnitXMLs().get(childPosition).name); else childHolder.title.setText("");
        // getAverageScore returns -1 when there is no stored record, and that hides the score
        // view.
        int score = getAverageScore(units.get(groupPosition).getUnitXMLs().get(childPosition).unitId,units.get(groupPosition).getUnitXMLs().get(childPosition).id);
        if(score!=-1){
            childHolder.scoreView.setVisibility(View.VISIBLE);
            // Score bands: below 60 shows the number in red on icon_score_buhege; 60 to 79 in
            // yellow on icon_score_hege; 80 to 99 in blue on icon_score_youxiu; exactly 100 shows
            // icon_score with no text. A score of 75, for example, shows "75" in yellow. A score
            // above 100 makes the view visible but matches no band, so it keeps the recycled
            // content.
            if(score < 60){
                childHolder.scoreView.setText(String.valueOf(score));
                childHolder.scoreView.setTextColor(activity.getResources().getColor(com.nordaza.homework.R.color.score_red));
                childHolder.scoreView.setBackgroundResource(com.nordaza.homework.R.mipmap.icon_score_buhege);
            }else if(score >= 60 && score < 80) {
                childHolder.scoreView.setText(String.valueOf(score));
                childHolder.scoreView.setBackgroundResource(com.nordaza.homework.R.mipmap.icon_score_hege);
                childHolder.scoreView.setTextColor(activity.getResources().getColor(com.nordaza.homework.R.color.score_yellow));
            }else if(score >= 80 && score < 100) {
                childHolder.scoreView.setText(String.valueOf(score));
                childHolder.scoreView.setBackgroundResource(com.nordaza.homework.R.mipmap.icon_score_youxiu);
                childHolder.scoreView.setTextColor(activity.getResources().getColor(com.nordaza.homework.R.color.score_blue));
            }else if(score == 100) {
                childHolder.scoreView.setText("");
                childHolder.scoreView.setBackgroundResource(com.nordaza.homework.R.mipmap.icon_score);
            }
        }else{
            childHolder.scoreView.setText("");
            childHolder.scoreView.setVisibility(View.GONE);
        }
        // The click goes through the row's own listener, because isChildSelectable returns false.
        childHolder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CheckUtil.isEmpty(listener)){
                    listener.onChildClick(groupPosition,childPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
    /**
     * Reads the logged-in user id from preferences, which is an empty string if none is saved. It
     * queries the records for that user, unitId, lesson id and the "pointread" type, and returns
     * avescore from the first one, or -1 when none exist. Two database queries run for each child
     * row bound.
     */
    private int getAverageScore(int unitId,int id){
        String userId = PreferencesUtil.getPreferences("USER_ID_LOGIN","");
        allMessages = UserMessageModel.getAllList();
        userMessages = UserMessageModel.getAllList(userId,unitId,id,"pointread");
        if(!CheckUtil.isEmpty(userMessages)&&userMessages.size() > 0){
            return  userMessages.get(0).avescore;
        }
        return -1;
    }
    /**
     * Deserializes the score list stored under POINT_READ_USER_ID. It returns the score of the
     * first entry whose userid matches the logged-in user and whose unitid equals id. It returns
     * -1 when no entry matches, when the list is empty, or when deserializing throws IOException
     * or ClassNotFoundException.
     */
    private int getPointReadScore(int id){
        String userId = PreferencesUtil.getPreferences("USER_ID_LOGIN","");
        String pInfoScoreStr = PreferencesUtil.getPreferences("POINT_READ_USER_ID","");
        try {
            scores = com.nordaza.code.activity.report.ScoreReport.ScoreSerializer.deserialize(pInfoScoreStr);
            if(scores.size()>0){
                for(int i=0;i<scores.size();i++){
                    if(scores.get(i).userid.compareTo(userId)==0&&scores.get(i).unitid ==id){
                        return scores.get(i).score;
                    }
                }
                return -1;
            }else{
                return -1;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }
    /**
     * Caches a group row's views so that rebinding does not search the view tree again; position
     * is the group the row was first built for.
     */
    public static class PointReadGroupHolder{
        public ImageView icon;
        public TextView title, statusView;
        public LinearLayout layout;
        public int position;
        public RelativeLayout relativeLayout;
        public ImageView payIcon;
        public PointReadGroupHolder() {
            super();
            this.icon = null;
            this.title = null;
            this.statusView = null;
            this.layout = null;
            this.position = 0;
            this.payIcon = null;
            this.relativeLayout = null;
        }


    }
    /**
     * Caches a child row's title, score and row views, along with the positions the row was first
     * built for.
     */
    public static class PointReadChildHolder{
        public TextView title,scoreView;
        public LinearLayout row;
        public int groupPosition,childPosition;

        public PointReadChildHolder() {
            super();
            this.title = null;
            this.scoreView = null;
            this.row = null;
            this.groupPosition = 0;
            this.childPosition = 0;
        }
    }
}
