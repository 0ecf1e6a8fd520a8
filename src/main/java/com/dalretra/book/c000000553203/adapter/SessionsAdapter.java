/*
 * Draws each Session as a one-line row showing its content name. The name is yellow when the
 * session's indexId equals the id set through setPlayingIndexId and white otherwise, and a change
 * of that id shows only once the list redraws.
 */
package com.dalretra.book.c000000553203.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalretra.book.c000000553203.R;
import com.dalretra.book.c000000553203.model.Session;
import com.dalretra.book.c000000553203.util.Tool;

import java.util.List;

public class SessionsAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater layoutInflater;
	private List<Session> sessions;
	public SessionsAdapter(Context context,List<Session> sessions){
		this.context = context;
		this.sessions = sessions;
		layoutInflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return sessions.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions map straight to list indexes, with no reordering.
		return sessions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Session session = sessions.get(position);
		// convertView is ignored and a new row is inflated on every call, so no view state carries
		// over between rows.
		View view = layoutInflater.inflate(R.layout.list_row_view,null);
		ViewHolder holder=new ViewHolder();
		holder.textView=(TextView)view.findViewById(R.id.lrv_tv_title);
		view.setTag(holder);
		holder.textView.setText(session.getContentName());
		// playingIndexId is compared with the session's indexId, not with the list position; its
		// default 0 matches no row unless some session has indexId 0.
		if (playingIndexId == session.getIndexId()){
			holder.textView.setTextColor(context.getResources().getColor(R.color.yellow));
			Tool.printLog("yellow: playingIndexId"+playingIndexId+"indexId:"+session.getIndexId());
		}else{
			holder.textView.setTextColor(context.getResources().getColor(R.color.white));
			Tool.printLog("white: playingIndexId"+playingIndexId+"indexId:"+session.getIndexId());
		}
		return view;
	}
	private int playingIndexId = 0;
	
	/**
	 * Only stores the id; the list has to redraw before the highlight moves to the matching row.
	 */
	public void setPlayingIndexId(int playingIndexId){
		this.playingIndexId = playingIndexId;
	}

	static class ViewHolder{
		ImageView imageView;
		TextView textView;
	}
}
