/*
 * Fetches a song list from the server, shows it in a paged view with shared play, next and
 * previous controls, and plays songs through one MediaPlayer at a time. onCreate loads the ads and
 * starts the asynchronous fetch, which fills the static songs list and selects its first song,
 * then wires the pager and buttons. playSong, nextSong and stopSong share mp, currentPosition and
 * the static isPlaying and selectedSong, which the fragments also read and write. The prepared and
 * resumed flags decide whether a player starts as soon as preparation finishes or waits for
 * onResume.
 */
package com.calmelix.ost.nsp;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmelix.ost.nsp.adapter.SlidePagerAdapter;
import com.calmelix.ost.nsp.entity.Song;
import com.calmelix.ost.nsp.fragment.ListFragment;
import com.calmelix.ost.nsp.fragment.PlayFragment;
import com.calmelix.ost.nsp.utils.DepthPageTransformer;
import com.calmelix.ost.nsp.utils.Shared;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * Public so ListFragment can switch to page 1 after a row is tapped.
	 */
	public ViewPager mPager;
	private SlidePagerAdapter mPagerAdapter;
	private MediaPlayer mp;
	/**
	 * True only once the current player has finished its asynchronous prepare; onPause and
	 * onResume touch the player only then.
	 */
	private boolean prepared;
	/**
	 * Set true in onResume and false in onPause; onPrepared starts playback only while this is
	 * true.
	 */
	private boolean resumed;
	private ProgressDialog loader;
	public LinearLayout actionWrapper;
	private ImageButton btnPlay;
	public ImageButton btnNext;
	public ImageButton btnPrev;
	/**
	 * Index into songs of the current track; nextSong keeps it within 0..songs.size()-1, and
	 * ListFragment sets it before asking for playback.
	 */
	public int currentPosition = 0;
	/**
	 * ListFragment's adapter wraps this same list object, so the clear and add calls in parseData
	 * change what the list shows.
	 */
	public static ArrayList<Song> songs = new ArrayList<Song>();
	public static Song selectedSong;
	/**
	 * Set true as soon as playSong creates a player, before preparation ends; ListFragment reads
	 * it to decide whether tapping the current row restarts it.
	 */
	public static boolean isPlaying = false;
	private AdView mAdView;
	private InterstitialAd interstitial;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Shared.initialize(getBaseContext());
		setContentView(R.layout.activity_main);
		
		mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The one AdRequest serves both the banner and the interstitial.
        interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
		interstitial.loadAd(adRequest);
		// The interstitial is shown as soon as it finishes loading, with no user action.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}
		});
        
		parseData();
		
		loader = new ProgressDialog(this);
	    mPager = (ViewPager) findViewById(R.id.pager);
	    mPagerAdapter = new SlidePagerAdapter(getSupportFragmentManager());
	    mPager.setAdapter(mPagerAdapter);
	    mPager.setPageTransformer(true, new DepthPageTransformer());
	    
	    actionWrapper = (LinearLayout)findViewById(R.id.actionWrapper);
	    btnPlay = (ImageButton)findViewById(R.id.btnPlay);
	    btnNext = (ImageButton)findViewById(R.id.btnNext);
	    btnPrev = (ImageButton)findViewById(R.id.btnPrev);
	    
	    // Starts disabled because currentPosition starts at 0; playSong updates both arrow buttons
	    // from then on.
	    btnPrev.setEnabled(false);
	    
	    btnPlay.setOnClickListener(this);
	    btnNext.setOnClickListener(this);
	    btnPrev.setOnClickListener(this);
	    
	    mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Controls stay visible while playing or on the play page
				if(isPlaying){
					actionWrapper.setVisibility(View.VISIBLE);
				}else{
					if(position==1)actionWrapper.setVisibility(View.VISIBLE);
					else actionWrapper.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	  }
	
	public void displayInterstitial(){
    	if (interstitial.isLoaded()) {
	        interstitial.show();
	    }
    }
	@Override
	public void onBackPressed() {
		// On page 0 back leaves the activity; on any later page it steps one page back instead.
		if(mPager.getCurrentItem()==0){
			super.onBackPressed();
		}else{
			mPager.setCurrentItem(mPager.getCurrentItem()-1);
		}
	}
	private void parseData() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Shared.SERVER_URL+"nrs", new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				loader.show();
			}

			@Override
			public void onRetry(int retryNo) {
				loader.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {

				loader.dismiss();

				// Any success status other than 200 is reported the same way as a network failure.
				if (statusCode == 200) {
					try {
						String res = new String(response);
						JSONObject obj = new JSONObject(res);
						// The result value is inspected before parsing: {"result":[{...},...]}
						// builds the song list, while {"result":"some text"} shows that text as a
						// toast.
						Object json = new JSONTokener(obj.getString("result")).nextValue();

						if (json instanceof JSONArray) {

							JSONArray array = new JSONArray(
									obj.getString("result"));
							// A new fetch, as when the activity is recreated, replaces the songs.
							songs.clear();
							
							// Every song object must have all seven keys, with type an int; a
							// missing key throws and jumps to the error toast, leaving songs with
							// only the entries added so far and selectedSong unchanged.
							for (int i = 0; i < array.length(); i++) {
								Song dt = new Song();
								dt.setTitle(array.getJSONObject(i).getString("title"));
								dt.setAuthor(array.getJSONObject(i).getString("author"));
								dt.setDescription(array.getJSONObject(i).getString("description"));
								dt.setBackground(array.getJSONObject(i).getString("background"));
								dt.setType(array.getJSONObject(i).getInt("type"));
								dt.setLyric(array.getJSONObject(i).getString("lyric"));
								dt.setName(array.getJSONObject(i).getString("name"));

								songs.add(dt);
							}
							
							// Selecting the first song lets the play button work before any row is
							// tapped. Before the pager's first layout the manager holds no fragments,
							// and the ListFragment shows these songs once it is created.
							if(songs.size()!=0){
								selectedSong = songs.get(0);
								// getFragments can return null, so it is checked before iterating.
								if(getSupportFragmentManager().getFragments()!=null){
									for(Fragment page : getSupportFragmentManager().getFragments()){
										if(page instanceof ListFragment)((ListFragment)page).setAdapter(songs);
									}
								}
							}
								
						}else{
							Toast.makeText(MainActivity.this,
									obj.getString("result"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(MainActivity.this,
								"Internal Server Error", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(MainActivity.this, "Connection Error",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {

				Toast.makeText(MainActivity.this, "Connection Error",
						Toast.LENGTH_SHORT).show();
				loader.dismiss();
				
			}

		});
    }

	/**
	 * Releases any current player first; type 2 leaves the controls visible. src is prepared in the
	 * background, and the player starts once it is ready, or on resume if the activity is paused by
	 * then.
	 */
	public void playSong(String src){
		try {
			// Type 2 releases any earlier player without hiding the controls.
			stopSong(2);
			prepared = false;
            mp = new MediaPlayer();
            mp.setDataSource(src);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					prepared = true;
					if(resumed)mp.start();
				}
			});
            // prepareAsync returns at once; the onPrepared listener above runs later and starts
            // playback.
            mp.prepareAsync();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// When a track ends, play moves on to the next one. After the last song,
					// playback stops.
					if(currentPosition<songs.size()-1)nextSong(1);
					else stopSong(1);
				}
			});
            
            isPlaying = true;
            // The button shows pause right away, even while the track is still preparing.
            btnPlay.setImageResource(R.drawable.btn_pause);
            
            // With three songs and currentPosition 2, prev is enabled and next disabled; with one
            // song both are disabled.
            if (currentPosition==0) {
            	btnPrev.setEnabled(false);
            } else {
            	btnPrev.setEnabled(true);
            }
            if (currentPosition==(songs.size()-1)) {
            	btnNext.setEnabled(false);
            } else {
            	btnNext.setEnabled(true);
            }
            
            // Each PlayFragment is refreshed so it shows the newly selected song.
            for(int i=0; i<getSupportFragmentManager().getFragments().size();i++){
            	if(getSupportFragmentManager().getFragments().get(i).getClass()==PlayFragment.class){
            		((PlayFragment)getSupportFragmentManager().getFragments().get(i)).updateContent();
	            }
            }
            
        } catch (IOException e) {
        	Log.v(getString(R.string.app_name), e.getMessage());
        	// If setDataSource fails, the flag and button go back to the stopped state.
        	isPlaying = false;
        	btnPlay.setImageResource(R.drawable.btn_play);
        }
	}
	
	// direction 1 moves to the next song, anything else to the previous one
	private void nextSong(int direction){
		// At either end of the list the call does nothing: with three songs, next from position 2
		// leaves it at 2.
		if(direction==1){
			if(currentPosition<songs.size()-1){
				currentPosition++;
				selectedSong = songs.get(currentPosition);
				playSong(songs.get(currentPosition).getName());
			}
		}else{
			if(currentPosition>0){
				currentPosition--;
				selectedSong = songs.get(currentPosition);
				playSong(songs.get(currentPosition).getName());
			}
		}
	}
	
	// type 1 also hides the controls when the list page is shown
	private void stopSong(int type){
		try{
			if (mp != null){
				// reset, unlike stop, is allowed in every state, such as preparing or error.
				mp.reset();
				mp.release();
				mp = null;
				isPlaying = false;
				btnPlay.setImageResource(R.drawable.btn_play);
				
				// Type 1 hides the controls only on page 0; on the play page they stay visible.
				if(mPager.getCurrentItem()==0&&type==1){
					actionWrapper.setVisibility(View.GONE);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		if (mAdView != null) {
	      mAdView.destroy();
	    }
	    super.onDestroy();
	    // The player is released once the activity is destroyed.
	    stopSong(1);
		
	}

	@Override
	protected void onPause() {
		if (mAdView != null) {
	      mAdView.pause();
	    }
	    super.onPause();
	    resumed = false;
	    // A player that is still preparing is not paused, since MediaPlayer does not allow pause
	    // in that state.
	    if(mp!=null&&prepared)mp.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAdView != null) {
	      mAdView.resume();
		}
		resumed = true;
		// Playback continues from the position where onPause stopped it.
		if(isPlaying&&mp!=null&&prepared){
			mp.seekTo(mp.getCurrentPosition());
            mp.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnPrev:
				nextSong(2);
				break;
			case R.id.btnNext:
				nextSong(1);
				break;
			case R.id.btnPlay:
				// The button toggles: while playing it stops and releases the player; otherwise it
				// starts selectedSong again from the beginning with a new player.
				if(isPlaying){
					stopSong(1);
				}else if(selectedSong!=null){
					playSong(selectedSong.getName());
				}
				break;
		}
	}
}
