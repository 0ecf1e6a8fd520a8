/*
 * Turns a list of Session objects into grid rows, in the list's order or reversed, and draws each
 * row in one of two modes. In download mode a row shows the size, a progress bar with percentage,
 * a check mark for selected sessions and an icon for the download status. Otherwise it shows only
 * the name, the free mark and a button background coloured by whether progress has reached 100.
 * getItem and getView share one position-to-index mapping, and setDownloadPageMode switches modes
 * on the same adapter.
 */
package com.dalretra.book.c000000553203.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalretra.book.c000000553203.R;
import com.dalretra.book.c000000553203.model.Session;
import com.dalretra.book.c000000553203.util.ConstantValue;
import com.dalretra.book.c000000553203.util.Tool;
import com.dalretra.book.c000000553203.util.download.DownloadStatus;

import java.util.List;

public class CatalogueAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Held by reference and not copied here, so changes the caller makes to this list show up once
	 * the list view redraws.
	 */
	private List<Session> sessions;
	/**
	 * When false, displayed position p maps to index size-1-p, so the last session is shown first.
	 */
	private boolean isAscending = true;
	private boolean isDownloadPage = false;
	public CatalogueAdapter(Context context,final List<Session> sessions, boolean isAscending, boolean isDownloadPage){
		this.context = context;
		this.sessions = sessions;
		layoutInflater=LayoutInflater.from(context);
		this.isAscending = isAscending;
		this.isDownloadPage = isDownloadPage;
	}
	
	@Override
	public int getCount() {
		return sessions.size();
	}

	@Override
	public Object getItem(int position) {
		// With 5 sessions and isAscending false, position 0 returns index 4 and position 4 returns
		// index 0.
		if(isAscending){
			return sessions.get(position);
		}else{
			return sessions.get(sessions.size()-1-position);
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is the displayed position, not the list index, so in reversed order it differs
		// from the session's place in the list.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final Session session;
		// Must match getItem's mapping, or the row drawn would not be the item returned for that
		// position.
		if (isAscending) {
			session = sessions.get(position);
		} else {
			session = sessions.get(sessions.size() - 1 - position);
		}
		
		// Views are looked up once per inflated row and cached in its tag. A recycled convertView
		// reuses that holder, so each mode below resets the visibility of the widgets it shows or
		// hides rather than relying on the layout's defaults.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.directory_grid_item, null);
			holder = new ViewHolder();
			holder.contentName = (TextView) convertView
					.findViewById(R.id.txt_content_name);
			holder.orderMark = (ImageView) convertView
					.findViewById(R.id.is_free);
			holder.selectImg = (ImageView) convertView
					.findViewById(R.id.is_check);
			holder.contentSize = (TextView) convertView
					.findViewById(R.id.txt_content_size_and_status);
			holder.downloadProgress = (ProgressBar) convertView
					.findViewById(R.id.progressbar);
			holder.clickBg = (ImageView) convertView
					.findViewById(R.id.download_item);
			holder.downloadStatus =  (ImageView) convertView
					.findViewById(R.id.download_status);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.contentName.setText(session.getContentName());
		// The mark is shown for sessions flagged free, and also for the session with indexId 1
		// whatever its free flag.
		if(ConstantValue.CONTENT_FREE.equals(session.getIsFree()) || 1 == session.getIndexId()){
			holder.orderMark.setVisibility(View.VISIBLE);
		}else{
			holder.orderMark.setVisibility(View.GONE);
		}
		if (isDownloadPage) {
			holder.contentSize.setText(session.getResourceSize());
			holder.contentSize.setVisibility(View.VISIBLE);
			holder.clickBg.setVisibility(View.INVISIBLE);
			if (session.isChecked()) {
				holder.selectImg.setVisibility(View.VISIBLE);
			} else {
				holder.selectImg.setVisibility(View.GONE);
			}
			holder.downloadProgress.setVisibility(View.VISIBLE);
			holder.downloadProgress.setMax(100);
			holder.downloadProgress.setProgress(session.getProgress());
			// For progress strictly between 0 and 100 the percentage is appended, e.g. size "12M"
			// with progress 45 becomes "12M/45%"; at 0 or 100 only the size is shown.
			if(session.getProgress()<100&&session.getProgress()>0){
				holder.contentSize.setText(session.getResourceSize()
						+ "/" + session.getProgress() + "%");
			}
			Tool.printLog("session:indexId"+ session.getIndexId()+ "status:"+session.getStatus()+ "progress:"+session.getProgress());
			// NO_DOWNLOAD, DOWNLOADING and FINISH hide the icon; a status matching no case leaves
			// the icon as the recycled view last had it.
			switch (session.getStatus()) {
			case DownloadStatus.NO_DOWNLOAD:
			case DownloadStatus.DOWNLOADING:
			case DownloadStatus.FINISH:
				holder.downloadStatus.setVisibility(View.GONE);
				break;
			case DownloadStatus.WAITING:
				holder.downloadStatus.setImageResource(R.drawable.queue_ico);
				holder.downloadStatus.setVisibility(View.VISIBLE);
				break;
			case DownloadStatus.PAUSE:
				Tool.printLog("pause session:indexId"+ session.getIndexId()+ "status:"+session.getStatus());
				holder.downloadStatus.setImageResource(R.drawable.pause_ico);
				holder.downloadStatus.setVisibility(View.VISIBLE);
				break;
			case DownloadStatus.ERROR:
				Tool.printLog("pause session:indexId"
						+ session.getIndexId() + "status:"
						+ session.getStatus());
				holder.downloadStatus
						.setImageResource(R.drawable.statu_error);
				holder.downloadStatus.setVisibility(View.VISIBLE);
				break;
			}
		}else{
			// Outside download mode every download widget is hidden; the progress bar is INVISIBLE
			// rather than GONE, so it keeps its space in the layout.
			holder.contentSize.setVisibility(View.GONE);
			holder.selectImg.setVisibility(View.GONE);
			holder.downloadStatus.setVisibility(View.GONE);
			holder.downloadProgress.setVisibility(View.INVISIBLE);
			holder.clickBg.setVisibility(View.VISIBLE);
			// Only a session at exactly 100 gets the yellow selector; every other progress value,
			// including 0, gets the blue one.
			if(100 == session.getProgress()){
				holder.clickBg.setBackgroundResource(R.drawable.directory_btn_yellow_selector);
			}else{
				holder.clickBg.setBackgroundResource(R.drawable.directory_btn_blue_selector);
			}
			
		}
		
		return convertView;
	}
	/**
	 * Changes only the flag; rows already on screen keep their old look until getView runs again,
	 * e.g. after notifyDataSetChanged.
	 */
	public void setDownloadPageMode(boolean isDownloadPage){
		this.isDownloadPage = isDownloadPage;
	}
	static class ViewHolder{
		TextView contentName;
		ImageView orderMark;
		ImageView selectImg; 
		TextView contentSize;
		ProgressBar downloadProgress;
		ImageView clickBg;
		ImageView downloadStatus;
	}
}
