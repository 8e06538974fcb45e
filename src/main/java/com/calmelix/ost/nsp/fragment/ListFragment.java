/*
 * Shows MainActivity.songs in a ListView; tapping a row selects that song, switches the pager to
 * page 1 and starts playback one second later. The adapter wraps the activity's static list, and
 * MainActivity calls setAdapter after its fetch so the rows are redrawn.
 */
package com.calmelix.ost.nsp.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calmelix.ost.nsp.MainActivity;
import com.calmelix.ost.nsp.R;
import com.calmelix.ost.nsp.adapter.SongListAdapter;
import com.calmelix.ost.nsp.entity.Song;

import java.util.ArrayList;

public class ListFragment extends Fragment {

	private ListView lv;
	private SongListAdapter adapter;
	private ViewGroup viewroot;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept across calls. On reuse it is detached from its old parent, if it still has
		// one, since a view can have only one parent.
		if (viewroot == null) {
			viewroot = (ViewGroup) inflater.inflate(R.layout.fragment_list,
					container, false);

			lv = (ListView) viewroot.findViewById(R.id.listView1);
			adapter = new SongListAdapter(getActivity(),
					MainActivity.songs);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						final int position, long id) {
					MainActivity.selectedSong = (Song) adapter
							.getItem(position);
					final MainActivity main = (MainActivity) getActivity();
					main.mPager.setCurrentItem(1);

					// Tapping a different row always starts it. Tapping the current row starts it
					// again only if nothing is playing, so tapping the song that is already
					// playing just opens the player page.
					if (position != main.currentPosition) {
						main.currentPosition = position;

						// playSong runs 1000 ms after the tap, once the pager has moved to page 1.
						Handler h = new Handler();
						h.postDelayed(new Runnable() {
							@Override
							public void run() {
								main.playSong(MainActivity.selectedSong
										.getName());
							}
						}, 1000);
					} else {
						if (!MainActivity.isPlaying) {

							main.currentPosition = position;

							Handler h = new Handler();
							h.postDelayed(new Runnable() {
								@Override
								public void run() {
									main.playSong(MainActivity.selectedSong
											.getName());
								}
							}, 1000);

						}
					}

				}
			});
		} else if (viewroot.getParent() != null) {
			((ViewGroup) viewroot.getParent()).removeView(viewroot);
		}

		return viewroot;
	}

	public void setAdapter(ArrayList<Song> data) {
		// Before onCreateView has run there is no adapter, so the call is ignored; the adapter
		// built later reads the current songs list itself.
		if (adapter != null) {
			adapter.set(data);
		}
	}

}
