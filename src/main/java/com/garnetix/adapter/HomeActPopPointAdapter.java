/*
 * Draws a row of indicator dots for the HomeActPopModel's pages, one per result entry, with one
 * dot in the highlighted style. selectPosition records which index that is; since it starts at 0,
 * the first dot is highlighted until a caller picks another and the dots are redrawn.
 */
package com.garnetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garnetix.R;
import com.garnetix.model.HomeActPopModel;

public class HomeActPopPointAdapter extends BaseAdapter {
	private Context mContext;
	private HomeActPopModel homeActPopModel;

	public HomeActPopPointAdapter(Context mContext, HomeActPopModel homeActPopModel) {
		this.mContext = mContext;
		this.homeActPopModel = homeActPopModel;
	}

	@Override
	public int getCount() {
		return homeActPopModel.getResult().size();
	}

	@Override
	public Object getItem(int position) {
		return homeActPopModel.getResult().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private int selectPosint = 0;

	public void selectPosition(int position) {
		selectPosint = position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder viewHoder = null;
		if (convertView == null) {
			viewHoder = new ViewHoder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_point, null);
			viewHoder.ivHint = convertView.findViewById(R.id.ivHint);
			convertView.setTag(viewHoder);
		} else {
			viewHoder = (ViewHoder) convertView.getTag();
		}
		// Both branches set the background because recycled dot views keep whatever drawable they
		// had before.
		if (selectPosint == position) {
			viewHoder.ivHint.setBackgroundResource(R.drawable.point_ffffff_hint);
		} else {
			viewHoder.ivHint.setBackgroundResource(R.drawable.point_cdcfd0_hint);
		}
		return convertView;
	}

	class ViewHoder {
		ImageView ivHint;
	}
}
