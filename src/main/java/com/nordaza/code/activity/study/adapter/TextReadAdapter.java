/*
 * Backs an expandable list in which each study unit is a group and each entry of its getUnitXMLs()
 * list is a text-reading lesson shown as a child. setUnits swaps in a new list and redraws. Group
 * rows show the unit name, an arrow taken from isOpen, and a download, refresh or not-bought icon
 * chosen from the unit's free flag and the book state held by the activity. A child row shows a
 * rounded average score from NewCourseModel records, but only when the number of scored records
 * equals the word length stored in UserMessageModel for the logged-in user. Group clicks and
 * status clicks both go to onGroupClick; child clicks go to onChildClick.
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
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.code.model.BookDB.UserMessageModel;
import com.nordaza.code.model.entity.ScoreEntity;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.homework.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TextReadAdapter extends BaseExpandableListAdapter {
    private StudyBaseActivity activity;
    private UnitClickListener listener;
    /**
     * Starts as an empty list and is replaced only by a fresh ArrayList in setUnits, so it is
     * never null here.
     */
    private List<NetUnitModel> units;
    /**
     * Reassigned by each getWordLength call with the "textword" records for the logged-in user,
     * the unit and the course.
     */
    private List<UserMessageModel> userMessages;

    public TextReadAdapter(StudyBaseActivity activity,UnitClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        units = new ArrayList<>();
        userMessages = null;
    }
    /**
     * Null or empty input is ignored, which keeps the current units. Otherwise the elements are
     * added to a new list and the widget is told to redraw.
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
        // A unit whose lesson list is null or empty reports 0 children, so it expands to nothing.
        return CheckUtil.isEmpty(units.get(groupPosition).getUnitXMLs()) ? 0 : units.get(groupPosition).getUnitXMLs().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // With no units this returns the boxed Integer 0 instead of a NetUnitModel.
        return CheckUtil.isEmpty(units) ?  0: units.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return units.get(groupPosition).getUnitXMLs().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are positions that change with setUnits, so they are reported as not stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A row is inflated and scaled by the library screen factor only when no recycled view is
        // passed in.
        if(CheckUtil.isEmpty(convertView)){
            convertView = View.inflate(activity, R.layout.study_practice_adapter,null);
            RelayoutViewTool.relayoutViewWithScale(convertView, KutingshuoLibrary.screenScale);
        }
        // Views are looked up with ids from both com.nordaza.ktslib.R and com.nordaza.homework.R.
        // The inflated layout must contain each of them, or findViewById returns null.
        TextReadGroupHolder groupHolder = CheckUtil.isEmpty(convertView.getTag(com.nordaza.ktslib.R.id.unit_text_item)) ? null :(TextReadGroupHolder)convertView.getTag(com.nordaza.ktslib.R.id.unit_text_item);
        if(CheckUtil.isEmpty(groupHolder)){
            groupHolder = new TextReadGroupHolder();
            groupHolder.layout = (LinearLayout) convertView.findViewById(com.nordaza.ktslib.R.id.unit_text_item);
            groupHolder.icon = (ImageView) convertView.findViewById(com.nordaza.ktslib.R.id.practice_item_img);
            groupHolder.title = (TextView) convertView.findViewById(R.id.practice_item_title);
            groupHolder.scoreView = (TextView) convertView.findViewById(R.id.practice_item_num);
            // The tag and position are written only when the holder is created, so a reused row
            // keeps its first position in them.
            groupHolder.scoreView.setTag(groupPosition);
            groupHolder.payIcon = (ImageView) convertView.findViewById(com.nordaza.ktslib.R.id.unit_item_pay_lay);
            groupHolder.relativeLayout = (RelativeLayout) convertView.findViewById(com.nordaza.ktslib.R.id.practice_item_rel);
            groupHolder.position = groupPosition;
            groupHolder.layout.setTag(groupPosition);
            convertView.setTag(com.nordaza.ktslib.R.id.unit_text_item,groupHolder);
        }
        if(!CheckUtil.isEmpty(units.get(groupPosition).name)) groupHolder.title.setText(units.get(groupPosition).name); else groupHolder.title.setText("");
        groupHolder.icon.setImageResource(units.get(groupPosition).isOpen ? R.mipmap.icon_listview_open :R.mipmap.icon_listview_close);
        // In this adapter scoreView is the group's status icon. Its text is cleared and only the
        // right-hand compound drawable shows the state.
        groupHolder.scoreView.setText("");
        // A free unit ("1"), a book priced at the text "0.00", or has_buy "1" all lead to
        // applyDownloadIcon. has_buy "0" shows the not-bought icon. Any other flag value leaves
        // the recycled view as it was.
        if(units.get(groupPosition).getIs_free().compareTo("1")==0){
            applyDownloadIcon(groupHolder,groupPosition);
        }else if (units.get(groupPosition).getIs_free().compareTo("0")==0){
            if(activity.currentBook.price.compareTo("0.00") == 0){
                applyDownloadIcon(groupHolder,groupPosition);
            }else{
                if (activity.currentBook.getHas_buy().compareTo("0") == 0) {

                    groupHolder.scoreView.setVisibility(View.VISIBLE);
                    Drawable drawable = activity.getResources().getDrawable(com.nordaza.ktslib.R.mipmap.icon_no_has_buy);
                    // setCompoundDrawables draws only drawables with bounds set, so the bounds are
                    // set to the minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    groupHolder.scoreView.setCompoundDrawables(null,null,drawable,null);
                } else if (activity.currentBook.getHas_buy().compareTo("1") == 0) {
                    applyDownloadIcon(groupHolder,groupPosition);
                }
            }
        }
        groupHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CheckUtil.isEmpty(listener)){
                    listener.onGroupClick(groupPosition);
                }
            }
        });
        // Tapping the status icon fires the same onGroupClick as tapping the row, so the listener
        // cannot tell the two apart.
        groupHolder.scoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CheckUtil.isEmpty(listener)){
                    listener.onGroupClick(groupPosition);
                }
            }
        });
        return convertView;
    }
    /**
     * A unit that is not downloaded shows the download icon. A version equal to oldversion gets
     * the refresh icon and the view is hidden. Otherwise the refresh icon is shown.
     */
    private void applyDownloadIcon(TextReadGroupHolder groupHolder, int groupPosition) {
        Drawable drawable;
        if (units.get(groupPosition).getIsDownload() == 0) {
            groupHolder.scoreView.setVisibility(View.VISIBLE);
            drawable = activity.getResources().getDrawable(R.mipmap.icon_downfile);
        }else if (units.get(groupPosition).getVersion().compareTo(units.get(groupPosition).getOldversion()) == 0) {
            drawable = activity.getResources().getDrawable(R.mipmap.study_practice_unit_re);
            groupHolder.scoreView.setVisibility(View.GONE);
        }else {
            groupHolder.scoreView.setVisibility(View.VISIBLE);
            drawable = activity.getResources().getDrawable(R.mipmap.study_practice_unit_re);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        groupHolder.scoreView.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows follow the same recycling, with the holder stored under the unit_sub_textitem
        // key.
        if(CheckUtil.isEmpty(convertView)){
            convertView = View.inflate(activity, com.nordaza.ktslib.R.layout.study_practice_sub_adapter,null);
            RelayoutViewTool.relayoutViewWithScale(convertView, KutingshuoLibrary.screenScale);
        }
        TextReadChildHolder childHolder = CheckUtil.isEmpty(convertView.getTag(com.nordaza.ktslib.R.id.unit_sub_textitem)) ? null :(TextReadChildHolder)convertView.getTag(com.nordaza.ktslib.R.id.unit_sub_textitem);
        if(CheckUtil.isEmpty(childHolder)){
            childHolder = new TextReadChildHolder();
            childHolder.row = (LinearLayout) convertView.findViewById(com.nordaza.ktslib.R.id.unit_sub_textitem);
            childHolder.title = (TextView) convertView.findViewById(R.id.unit_item_title);
            childHolder.scoreView = (TextView) convertView.findViewById(R.id.unit_item_num);
            childHolder.groupPosition = groupPosition;
            childHolder.childPosition = childPosition;
            // The row tag is the group and child positions joined by a space, such as "2 5". It is
            // set only at creation.
            childHolder.row.setTag(groupPosition+" "+childPosition);
            convertView.setTag(com.nordaza.ktslib.R.id.unit_sub_textitem,childHolder);
        }
        // A lesson with no name is labelled "Video" and shows no score.
        if(!CheckUtil.isEmpty(units.get(groupPosition).getUnitXMLs().get(childPosition).name)) {
            childHolder.title.setText(units.get(groupPosition).getUnitXMLs().get(childPosition).name);
            int courseId = units.get(groupPosition).getUnitXMLs().get(childPosition).getId();
            int unitId = units.get(groupPosition).getUnitXMLs().get(childPosition).unitId;
            // The course records come from the lesson id. getWordLength gives the expected number
            // of words for this user, or -1 if nothing is stored.
            List<NewCourseModel> courseList = NewCourseModel.getCouseList(courseId);
            int wordLength = getWordLength(unitId, courseId);
            if(wordLength!=-1){
                int sum = 0;
                int laliang = 0;
                // A record counts only if its score is at least 0 and its record field is above 0.
                // Only those records add to sum and to laliang.
                for(int i=0;!CheckUtil.isEmpty(courseList)&&i<courseList.size();i++){
                    if(courseList.get(i).getScore() >=0&&courseList.get(i).record >0){
                        sum = sum + courseList.get(i).getScore();
                        laliang = laliang+1;
                    }
                }
                // A score is shown only when every expected word has a counted record. With a word
                // length of 4 and 3 counted records, the view is hidden.
                if(wordLength==laliang && wordLength > 0){
                    if(sum>=0){
                        childHolder.scoreView.setVisibility(View.VISIBLE);
                        // Rounds half up. Scores 90, 85 and 82 give a sum of 257; 257/3 is 85 in
                        // integer division, and the fraction .67 is at least 0.5, so the shown
                        // score is 86. A sum of 256 gives 85.33 and stays at 85.
                        int score = sum/wordLength;
                        if((sum*1.0/wordLength)-score >= 0.5) score = score + 1;
                        // Bands: exactly 100 shows icon_score with no text; 80 to 99 is blue on
                        // icon_score_youxiu; 60 to 79 is yellow on icon_score_hege; 0 to 59 is
                        // score_very_red on icon_score_buhege.
                        if(score == 100) {
                            childHolder.scoreView.setText("");
                            childHolder.scoreView.setBackgroundResource(R.mipmap.icon_score);
                        }else if(score>=80 && score < 100) {
                            childHolder.scoreView.setBackgroundResource(R.mipmap.icon_score_youxiu);
                            childHolder.scoreView.setText(score + "");
                            childHolder.scoreView.setTextColor(activity.getResources().getColor(R.color.score_blue));
                        }else if(score>=60  && score < 80){
                            childHolder.scoreView.setBackgroundResource(R.mipmap.icon_score_hege);
                            childHolder.scoreView.setText(score+"");
                            childHolder.scoreView.setTextColor(activity.getResources().getColor(R.color.score_yellow));
                        }else if(score < 60 && score >= 0){
                            childHolder.scoreView.setText(score+"");
                            childHolder.scoreView.setBackgroundResource(R.mipmap.icon_score_buhege);
                            childHolder.scoreView.setTextColor(activity.getResources().getColor(R.color.score_very_red));
                        }
                    }else{
                        childHolder.scoreView.setVisibility(View.GONE);
                    }
                }else{
                    childHolder.scoreView.setText("");
                    childHolder.scoreView.setVisibility(View.GONE);
                }
            }else{
                // With no "textword" record the text is set to "Video", but the view is hidden
                // anyway.
                childHolder.scoreView.setText("Video");
                childHolder.scoreView.setVisibility(View.GONE);
            }
        }else {
            childHolder.title.setText("Video");
            childHolder.scoreView.setVisibility(View.GONE);
        }
        // The click is handled by the row's own listener, because isChildSelectable returns false.
        childHolder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CheckUtil.isEmpty(listener)){
                    listener.onChildClick(groupPosition, childPosition);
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
     * Queries the records for the logged-in user, unitId, course id and the "textword" type. It
     * returns the length of the first record, or -1 when none exist.
     */
    private int getWordLength(int unitId,int id){
        userMessages = UserMessageModel.getAllList(PreferencesUtil.getPreferences("USER_ID_LOGIN",""),unitId,id,"textword");
        return !CheckUtil.isEmpty(userMessages)&&userMessages.size() > 0 ? userMessages.get(0).length : -1;
    }

    /**
     * Scans every entry deserialized from TEXT_READ_COUNT. Each entry matching the user, id and
     * unitId overwrites count, so the last match wins; matches with counts 2 and then 5 return 5.
     * The user id defaults to "NOID". The method returns -1 when the preference is empty, when
     * nothing matches, or when deserializing throws.
     */
    private int getTextReadCount(int id,int unitId){
        int count = -1;
        String pInfoCountStr = PreferencesUtil.getPreferences("TEXT_READ_COUNT","");
        String userId = PreferencesUtil.getPreferences("USER_ID_LOGIN","NOID");
        if(!CheckUtil.isEmpty(pInfoCountStr)){
            try {
                List<ScoreEntity> scores = com.nordaza.code.activity.report.ScoreReport.ScoreSerializer.deserialize(pInfoCountStr);
                if(!CheckUtil.isEmpty(scores)) {
                    for (int i = 0; i < scores.size(); i++) {
                        count = scores.get(i).userid.compareTo(userId) == 0 && scores.get(i).id == id && scores.get(i).unitid == unitId  ? scores.get(i).count : count;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return count;
    }
    /**
     * Caches a group row's views for reuse. position is the group the row was first built for.
     */
    public static class TextReadGroupHolder{
        public ImageView icon;
        public ImageView payIcon;
        public TextView title, scoreView;
        public LinearLayout layout;
        public int position;
        public RelativeLayout relativeLayout;

        public TextReadGroupHolder() {
            super();
            this.icon = null;
            this.title = null;
            this.scoreView = null;
            this.layout = null;
            this.position = 0;
            this.payIcon = null;
            this.relativeLayout = null;
        }
    }
    /**
     * Caches a child row's views, along with the positions it was first built for.
     */
    public static class TextReadChildHolder{
        public TextView title, scoreView;
        public LinearLayout row;
        public int groupPosition, childPosition;

        public TextReadChildHolder() {
            super();
            this.title = null;
            this.scoreView = null;
            this.row = null;
            this.groupPosition = 0;
            this.childPosition = 0;
        }
    }
}
