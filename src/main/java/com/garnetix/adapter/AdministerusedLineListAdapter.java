/*
 * Shows a user's saved routes as list rows, each with the route name, edit and delete buttons, and
 * a nested list of its addresses. Every call reads from the UserRouteModel's result list, and edit
 * or delete presses go to the supplied AdministerusedLineAdapterClick with the row position, which
 * the receiver must resolve against that same list.
 */
package com.garnetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.callback.AdministerusedLineAdapterClick;
import com.garnetix.model.UserRouteModel;
import com.garnetix.view.NoScrollListView;

public class AdministerusedLineListAdapter extends BaseAdapter {

    UserRouteModel userRouteModel;
    Context mContext;


    AdministerusedLineAdapterClick administerusedLineAdapterClick;

    public AdministerusedLineListAdapter(Context mContext, UserRouteModel userRouteModel, AdministerusedLineAdapterClick administerusedLineAdapterClick) {
        this.mContext = mContext;
        this.userRouteModel = userRouteModel;
        this.administerusedLineAdapterClick = administerusedLineAdapterClick;
    }

    @Override
    public int getCount() {
        // The model's result list must not be null; an empty list gives zero rows.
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHoder viewHoder = null;
        // Rows are recycled: the holder stored in the tag on first inflation saves the
        // findViewById lookups when the list hands back a used view.
        if (convertView == null) {
            viewHoder = new ViewHoder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_administerusedlinelist_item, null);
            viewHoder.tvName = convertView.findViewById(R.id.tvName);
            viewHoder.tvDelete = convertView.findViewById(R.id.tvDelete);
            viewHoder.tvEdit = convertView.findViewById(R.id.tvEdit);
            viewHoder.lvList = convertView.findViewById(R.id.lvList);
            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) convertView.getTag();
        }
        viewHoder.tvName.setText(userRouteModel.getResult().get(position).getUrName());
        // The nested list is made inert so it does not react to presses or take focus inside the
        // outer row.
        viewHoder.lvList.setEnabled(false);
        viewHoder.lvList.setPressed(false);
        viewHoder.lvList.setFocusable(false);
        viewHoder.lvList.setClickable(false);
        // A new address adapter is built on each bind, so a recycled row never keeps the addresses
        // of the route it showed before.
        viewHoder.lvList.setAdapter(new UserRouteLineAdapter(mContext, userRouteModel.getResult().get(position).getAddresses()));
        // Listeners are replaced on every bind so a recycled row reports its current position, not
        // the one it was first created for.
        viewHoder.tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                administerusedLineAdapterClick.onEdit(position);
            }
        });
        viewHoder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                administerusedLineAdapterClick.onDelete(position);
            }
        });
        return convertView;
    }

    class ViewHoder {
        TextView tvName, tvDelete, tvEdit;

        NoScrollListView lvList;

    }

}
