/*
 * Draws one route's stops as a compact timeline, used as the nested list inside each
 * UserRouteAdapter row. The stops are shown in list order: the first gets the start marker with a
 * connector only below, the last gets the end marker with a connector only above, and the rest get
 * the middle marker with connectors on both sides. Each row shows only the stop's address.
 */
package com.garnetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.model.MainLineListModel;

import java.util.List;

public class UserRouteLineAdapter extends BaseAdapter {
    Context mContext;
    List<MainLineListModel.MainLine> lineList;
    public UserRouteLineAdapter(Context mContext,List<MainLineListModel.MainLine> lineList) {
        this.mContext = mContext;
        this.lineList=lineList;
    }

    @Override
    public int getCount() {
        return lineList.size();
    }

    @Override
    public Object getItem(int position) {
        return lineList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHoder viewHoder;
        if (convertView == null) {
            viewHoder = new ViewHoder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_usedlinetemadapter_item, null);
            viewHoder.topLine = convertView.findViewById(R.id.topLine);
            viewHoder.botmLine = convertView.findViewById(R.id.botmLine);
            viewHoder.ivHint = convertView.findViewById(R.id.ivHint);
            viewHoder.tvAddress = convertView.findViewById(R.id.tvAddress);
            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) convertView.getTag();
        }
        // Each branch below sets both connectors again, so this reset never survives into the
        // drawn row.
        viewHoder.topLine.setVisibility(View.GONE);
        viewHoder.botmLine.setVisibility(View.GONE);
        // With a single stop, index 0 is also the last index, but this branch is tested first, so
        // that lone stop is drawn as the start.
        if (position == 0) {
            // INVISIBLE, not GONE, keeps the connector's space in the layout, so the marker on the
            // first row lines up with the markers on rows that show both lines.
            viewHoder.topLine.setVisibility(View.INVISIBLE);
            viewHoder.botmLine.setVisibility(View.VISIBLE);
            viewHoder.ivHint.setBackgroundResource(R.drawable.point_1488ff_hint);
        } else if (position == lineList.size() - 1) {
            viewHoder.topLine.setVisibility(View.VISIBLE);
            viewHoder.botmLine.setVisibility(View.INVISIBLE);
            viewHoder.ivHint.setBackgroundResource(R.drawable.point_f95236_hint);
        } else {
            viewHoder.topLine.setVisibility(View.VISIBLE);
            viewHoder.botmLine.setVisibility(View.VISIBLE);
            viewHoder.ivHint.setBackgroundResource(R.drawable.point_cdcfd0_hint);
        }
        // The address is set as it is, with no fallback text, so an empty address leaves the row's
        // text blank.
        viewHoder.tvAddress.setText(lineList.get(position).getAddress());
        return convertView;
    }

    class ViewHoder {
        View topLine, botmLine;
        ImageView ivHint;
        TextView tvAddress;
    }
}
