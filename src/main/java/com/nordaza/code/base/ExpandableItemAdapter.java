/*
 * Base for expandable-list adapters that splits row handling into create and bind steps.
 * getGroupView and getChildView are final. They build a new row only when no recycled convertView
 * is offered and scale it once with Library.scale. They then call the matching bind method on
 * every request. A recycled view goes to bind without being scaled again, and subclasses supply
 * the four abstract methods.
 */
package com.nordaza.code.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.nordaza.code.util.RelayoutViewTool;

public abstract class ExpandableItemAdapter extends BaseExpandableListAdapter{

    @Override
    public final View getGroupView(int gropupPosition,boolean isExpanded,View convertView,ViewGroup parent){
        if (convertView == null)
        {
            convertView=createGroupView();
            RelayoutViewTool.relayoutViewWithScale(convertView,Library.scale);
        }
        bindGroupView(gropupPosition,isExpanded,convertView,parent);
        return convertView;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent){
        View result=null;
        if (convertView == null)
        {
            result=createChildView();
            RelayoutViewTool.relayoutViewWithScale(result,Library.scale);
        } else
        {
            result=convertView;
        }
        bindChildView(groupPosition,childPosition,isLastChild,result,parent);
        return result;
    }

    public abstract View createGroupView();

    public abstract void  bindGroupView(int gropupPosition,boolean isExpanded,View convertView,ViewGroup parent);

    public abstract View createChildView();

    public abstract void bindChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);
}
