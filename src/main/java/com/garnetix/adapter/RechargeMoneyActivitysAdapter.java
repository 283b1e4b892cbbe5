/*
 * Binds each entry of the model's result list into a row showing its title and content, reusing
 * row views through a holder kept in the view's tag. One row, the one whose index equals the
 * stored position, is drawn with the highlight background and text colour, and every other row
 * gets the plain background and grey colour. setPosition only stores the index; rows pick it up
 * the next time getView runs for them.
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
import com.garnetix.model.RechargeActivitiesModel;

public class RechargeMoneyActivitysAdapter extends BaseAdapter {
    Context mContext;
    RechargeActivitiesModel rechargeActivitiesModel;
    /**
     * Index of the highlighted row. As an int field it starts at 0, so the first row is
     * highlighted until setPosition is called.
     */
    int position;

    public RechargeMoneyActivitysAdapter(Context mContext, RechargeActivitiesModel rechargeActivitiesModel) {
        this.mContext = mContext;
        this.rechargeActivitiesModel = rechargeActivitiesModel;

    }

    @Override
    public int getCount() {
        // getCount, getItem and getView all index into the same result list, so the model must
        // hold a non-null result with a non-null list before the adapter is attached.
        return rechargeActivitiesModel.getResult().getList().size();
    }

    @Override
    public Object getItem(int position) {
        return rechargeActivitiesModel.getResult().getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHoder viewHoder;
        if (convertView == null) {
            viewHoder = new ViewHoder();
            // The holder is built only when a view is first inflated; recycled views carry it in
            // their tag, so the findViewById lookups run once per view.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_rechargemoneyactivityslist_item, null);
            viewHoder.lyItem = convertView.findViewById(R.id.lyItem);
            viewHoder.tvTitle = convertView.findViewById(R.id.tvTitle);
            viewHoder.tvContent = convertView.findViewById(R.id.tvContent);
            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) convertView.getTag();
        }
        viewHoder.tvTitle.setText(rechargeActivitiesModel.getResult().getList().get(position).getTitle());
        viewHoder.tvContent.setText(rechargeActivitiesModel.getResult().getList().get(position).getContent());

        // Both branches set the background and both text colours, so a recycled row never keeps
        // the highlight from the position it last showed.
        if (this.position==position){
            viewHoder.lyItem.setBackground(mContext.getResources().getDrawable(R.drawable.bg_edf6ff_line1488ff));
            viewHoder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_1488ff));
            viewHoder.tvContent.setTextColor(mContext.getResources().getColor(R.color.color_1488ff));
        }else {
            viewHoder.lyItem.setBackground(mContext.getResources().getDrawable(R.drawable.bg_ffffff_lineeeeeee));
            viewHoder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_6c7072));
            viewHoder.tvContent.setTextColor(mContext.getResources().getColor(R.color.color_6c7072));
        }
        return convertView;
    }

    class ViewHoder {
        LinearLayout lyItem;
        TextView tvTitle, tvContent;

    }
}
