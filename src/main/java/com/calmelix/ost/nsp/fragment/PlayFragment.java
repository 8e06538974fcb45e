package com.calmelix.ost.nsp.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calmelix.ost.nsp.MainActivity;
import com.calmelix.ost.nsp.R;
import com.calmelix.ost.nsp.utils.Shared;

/**
 * Page 1 shows the selected song's title, author, lyric and background image.
 */
public class PlayFragment extends Fragment {

	private ViewGroup viewroot;
	private TextView title;
	private TextView author;
	private TextView lyric;
	private ImageView bgImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept across calls and detached from its old parent, if it still has one, when
		// reused.
		if (viewroot == null) {
			viewroot = (ViewGroup) inflater.inflate(R.layout.fragment_play,
					container, false);

			title = (TextView) viewroot.findViewById(R.id.textView1);
			author = (TextView) viewroot.findViewById(R.id.textView2);
			lyric = (TextView) viewroot.findViewById(R.id.textView3);

			title.setTypeface(Shared.OpenSansBold);
			author.setTypeface(Shared.OpenSansRegular);

			lyric.setTypeface(Shared.openSansLight);

			bgImage = (ImageView) viewroot.findViewById(R.id.imageView1);

			// The page may have been marked visible before its view existed.
			if (isMenuVisible()) {
				updateContent();
			}

		} else if (viewroot.getParent() != null) {
			((ViewGroup) viewroot.getParent()).removeView(viewroot);
		}

		return viewroot;

	}

	/**
	 * Content is refreshed each time this fragment is marked visible, which pager adapters do for
	 * the current page.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (menuVisible) {
			updateContent();
		}

	}

	public void updateContent() {
		// A null title means the view is not created yet; onCreateView fills the content in if the
		// page is visible by then.
		if (MainActivity.selectedSong != null && title != null) {
			title.setText(MainActivity.selectedSong.getTitle());
			author.setText(MainActivity.selectedSong.getAuthor());
			lyric.setText(MainActivity.selectedSong.getLyric());
			if (getActivity() != null) {
				Handler h = new Handler();
				// selectedSong is read when the 3-second delay ends, so after a quick change the
				// newest song's image is loaded. bg2 shows while loading and on error.
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The fragment may have been detached during the delay
						if (getActivity() == null) {
							return;
						}
						Glide.with(getActivity())
								.load(MainActivity.selectedSong.getBackground())
								.placeholder(R.mipmap.bg2)
								.error(R.mipmap.bg2).into(bgImage);
					}
				}, 3000);
			}
		}
	}

}
