/*
 * Lists a user's saved routes, each row showing the route name above a nested, non-scrolling list
 * of its stops drawn by UserRouteLineAdapter. The row at selectPosition is marked with a visible
 * hint and the selected background. A tap on a row's layout passes its index to the
 * ListItemClickInterFace callback. The adapter never changes the selection itself; the caller
 * applies it with setSelectPosition and the rows update when they are next bound.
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
import com.garnetix.callback.ListItemClickInterFace;
import com.garnetix.model.UserRouteModel;
import com.garnetix.view.NoScrollListView;

public class UserRouteAdapter extends BaseAdapter {
    Context mContext;
    UserRouteModel userRouteModel;
    ListItemClickInterFace listItemClickInterFace;

    /**
     * -1 matches no row index, so no route is marked selected until setSelectPosition is called.
     */
    int selectPosition = -1;

    public UserRouteAdapter(Context mContext, UserRouteModel userRouteModel,ListItemClickInterFace listItemClickInterFace) {
        this.mContext = mContext;
        this.userRouteModel = userRouteModel;
        this.listItemClickInterFace=listItemClickInterFace;
    }

    @Override
    public int getCount() {
        return userRouteModel.getResult().size();
    }

    @Override
    public Object getItem(int position) {
        return userRouteModel.getResult().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHoder viewHoder;
        if (convertView == null) {
            viewHoder = new ViewHoder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_userroute_item, null);
            viewHoder.tvLineName = convertView.findViewById(R.id.tvLineName);
            viewHoder.tvSelectHint = convertView.findViewById(R.id.tvSelectHint);
            viewHoder.lvList = convertView.findViewById(R.id.lvList);
            viewHoder.lyItem = convertView.findViewById(R.id.lyItem);
            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) convertView.getTag();
        }
        viewHoder.tvLineName.setText(userRouteModel.getResult().get(position).getUrName());
        // Both branches set the hint and the background, so a recycled row does not carry over the
        // selection state of its previous route.
        if (position == selectPosition) {
            viewHoder.tvSelectHint.setVisibility(View.VISIBLE);
            viewHoder.lyItem.setBackground(mContext.getResources().getDrawable(R.drawable.bg_edf6ff_radius4));
        } else {
            viewHoder.tvSelectHint.setVisibility(View.GONE);
            viewHoder.lyItem.setBackground(mContext.getResources().getDrawable(R.drawable.bg_ffffff_radius4));
        }
        // The nested list is made disabled, unfocusable and unclickable so it serves only as a
        // display, while taps for the route are handled on lyItem.
        viewHoder.lvList.setEnabled(false);
        viewHoder.lvList.setPressed(false);
        viewHoder.lvList.setFocusable(false);
        viewHoder.lvList.setClickable(false);
        // A new inner adapter is built on every bind, so a recycled row always shows the stops of
        // the route it currently holds.
        viewHoder.lvList.setAdapter(new UserRouteLineAdapter(mContext, userRouteModel.getResult().get(position).getAddresses()));

        // The listener is set again on each bind so it captures the current position rather than
        // the one from when the view was created.
        viewHoder.lyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listItemClickInterFace.itemClick(position);
            }
        });
        return convertView;
    }

    class ViewHoder {
        TextView tvLineName, tvSelectHint;
        NoScrollListView lvList;
        LinearLayout lyItem;
    }
}
