/*
 * Shows driver comment labels as rows and highlights those whose positions are in a selection list
 * supplied by the caller. The selection holds list indices rather than label objects, so it no
 * longer matches if the label list is reordered or changed. Each bind resets the row to its plain
 * background and text colour, then applies the highlight if its index is selected.
 */
package com.garnetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.model.DriverCommentLabelModel;

import java.util.ArrayList;
import java.util.List;

public class DriverCommentLabelAdapter extends BaseAdapter {

    Context mContext;
    List<DriverCommentLabelModel.CommentLabelInfo> commentLabelInfoList;

    /**
     * Starts empty, so no label is highlighted until setSelectPosition is called.
     */
    List<Integer> selectPositons = new ArrayList<>();
    int selectPosition = 0;


    public DriverCommentLabelAdapter(Context mContext, List<DriverCommentLabelModel.CommentLabelInfo> commentLabelInfoList) {

        this.mContext = mContext;
        this.commentLabelInfoList = commentLabelInfoList;
    }

    @Override
    public int getCount() {
        return commentLabelInfoList.size();
    }

    @Override
    public Object getItem(int i) {
        return commentLabelInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later additions or removals in that
     * list show on the next redraw.
     */
    public void setSelectPosition(List<Integer> selectPosition) {
        this.selectPositons = selectPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHoder viewHoder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_drivercommentlabela_item, null);
            viewHoder = new ViewHoder();
            viewHoder.lyItem = convertView.findViewById(R.id.lyItem);
            viewHoder.tvContent = convertView.findViewById(R.id.tvContent);
            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) convertView.getTag();
        }
        viewHoder.lyItem.setBackground(mContext.getResources().getDrawable(R.drawable.bg_00000000_linecdcfd0_radius0));
        viewHoder.tvContent.setTextColor(mContext.getResources().getColor(R.color.color_6c7072));
        // contains compares the boxed Integers by value, so a selection list of [0, 2] highlights
        // the first and third labels.
        if (selectPositons.contains(position)) {
            viewHoder.lyItem.setBackground(mContext.getResources().getDrawable(R.drawable.bg_edf6ff_line1488ff));
            viewHoder.tvContent.setTextColor(mContext.getResources().getColor(R.color.color_1488ff));
        } else {
            viewHoder.lyItem.setBackground(mContext.getResources().getDrawable(R.drawable.bg_00000000_linecdcfd0_radius0));
            viewHoder.tvContent.setTextColor(mContext.getResources().getColor(R.color.color_6c7072));
        }
        viewHoder.tvContent.setText(commentLabelInfoList.get(position).getContent());
        return convertView;
    }

    class ViewHoder {
        LinearLayout lyItem;
        TextView tvContent;
    }
}
