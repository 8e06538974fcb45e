/*
 * Turns a list of Song objects into list rows that show each song's title and author, reusing row
 * views through a ViewHolder. The adapter keeps the caller's list by reference, so add, remove and
 * insert change that list directly, and each of them calls notifyDataSetChanged to redraw.
 */
package com.calmelix.ost.nsp.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmelix.ost.nsp.R;
import com.calmelix.ost.nsp.entity.Song;
import com.calmelix.ost.nsp.utils.Shared;

import java.util.List;

public class SongListAdapter extends BaseAdapter {

	private FragmentActivity context;
	private List<Song> dtList;
	private LayoutInflater inflater;
	private String itemID;

	/**
	 * This constructor leaves dtList null, so set must be called before the list is shown, because
	 * getCount reads its size.
	 */
	public SongListAdapter(FragmentActivity context) {
		super();
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public SongListAdapter(FragmentActivity context, List<Song> data) {
		super();
		this.context = context;
		this.dtList = data;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return dtList.size();
	}

	public void set(List<Song> list) {
		dtList = list;
		notifyDataSetChanged();
	}

	public void remove(Song dt) {
		dtList.remove(dt);
		notifyDataSetChanged();
	}

	public void add(Song dt) {
		dtList.add(dt);
		notifyDataSetChanged();
	}

	public void insert(Song dt, int position) {
		dtList.add(position, dt);
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return dtList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
        ViewHolder holder; 
        // Only a new row is inflated and given fonts; a recycled row reuses the holder kept in its
        // tag and gets only its text replaced.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.song_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) vi.findViewById(R.id.textView1);
            holder.author = (TextView) vi.findViewById(R.id.textView2);
            
            holder.title.setTypeface(Shared.OpenSansRegular);
            holder.author.setTypeface(Shared.openSansLight);
            
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        Song song = (Song) getItem(position);
        holder.title.setText(song.getTitle());
        holder.author.setText(song.getAuthor());		
		return vi;
	}
	
	private class ViewHolder {
		TextView title;
		TextView author;
	}

}
