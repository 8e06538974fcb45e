package com.calmelix.ost.nsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.calmelix.ost.nsp.adapter.SongListAdapter;
import com.calmelix.ost.nsp.entity.Song;
import com.calmelix.ost.nsp.utils.DepthPageTransformer;
import com.calmelix.ost.nsp.utils.Shared;
import com.calmelix.ost.nsp.utils.jsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Path relative to the working directory. The tests below expect its three songs: "Morning
	 * Tide" first, "Northbound" by "Mia Lund" third.
	 */
	private static final String SONGS = "stubs/server/data/songs.json";
	/**
	 * One complete song. Files built with it get their background and name prefixed with the
	 * server's URL by SongServer.
	 */
	private static final String GOOD = "{\"title\":\"One\",\"author\":\"A\",\"description\":\"D\","
			+ "\"background\":\"bg1.png\",\"type\":1,\"lyric\":\"L\",\"name\":\"song1.wav\"}";

	private HttpServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ListView list;

	/**
	 * server stays null after start(null) or when start never ran.
	 */
	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	// Resets the app's static state, starts it against a server with this data (none: no server)
	// and waits for the load.
	private void start(String data) throws Exception {
		// Building a new activity does not reset these statics. Without this, a songs list,
		// selection or play flag would carry into the next start, even within one test.
		MainActivity.songs.clear();
		MainActivity.selectedSong = null;
		MainActivity.isPlaying = false;
		// Glide's singleton would keep jobs of an earlier test, whose main looper is gone.
		ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
		if (server != null) {
			server.stop(0);
			server = null;
		}
		if (data != null) {
			server = AppHost.startServer(data);
		}
		// Keeps the wait below, and later toast assertions, from seeing an earlier start's toast.
		ShadowToast.reset();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.listView1);
		// Ends on either outcome: rows for a load, a toast for a failure. waitFor gives up
		// silently after 600 rounds of 25 ms, so a stuck load surfaces in the assertions that
		// follow.
		AppHost.waitFor(() -> ShadowToast.getLatestToast() != null || list.getChildCount() > 0);
	}

	private String dataFile(String json) throws Exception {
		// SongServer serves the songs' files from this file's folder, the temp directory, so
		// GOOD's file names there answer 404.
		File file = File.createTempFile("songs", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), json.getBytes("UTF-8"));
		return file.getPath();
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private MediaPlayer player() {
		// Null until a song is first played, and again after the player is released.
		return ReflectionHelpers.getField(activity, "mp");
	}

	private void idle(long ms) {
		// Advances the main looper's clock by ms and runs every task due within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private void tapRow(int position) {
		// Item id 0 is passed, so only the row and position matter to the list's click listener.
		list.performItemClick(list.getChildAt(position), position, 0);
	}

	private int icon(int id) {
		// Tells the play and pause icons apart by the resource the drawable came from.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startShowsTheServersSongs() throws Exception {
		start(SONGS);
		assertEquals(0, activity.mPager.getCurrentItem());
		assertEquals(3, list.getChildCount());
		assertEquals("Morning Tide", text(list.getChildAt(0), R.id.textView1));
		assertEquals("Mia Lund", text(list.getChildAt(2), R.id.textView2));
		// Loading alone selects the first song.
		assertSame(MainActivity.songs.get(0), MainActivity.selectedSong);
		assertEquals(View.GONE, activity.actionWrapper.getVisibility());
		assertFalse(activity.btnPrev.isEnabled());
		assertNull(ShadowToast.getLatestToast());

		// Recreated, as on rotation, the activity fetches the songs again.
		MainActivity.selectedSong = null;
		// selectedSong was cleared just above, so this wait ends only once the recreated activity
		// has set it again.
		controller.recreate();
		AppHost.waitFor(() -> MainActivity.selectedSong != null);
		assertEquals(3, MainActivity.songs.size());
	}

	@Test
	public void loadFailuresShowTheirMessage() throws Exception {
		// An empty array makes the server answer its message string in result, which the app shows
		// as a toast.
		start(dataFile("[]"));
		assertEquals("No songs yet", ShadowToast.getTextOfLatestToast());

		// The server passes the incomplete second song through unchanged. The app keeps the song
		// before it and reports this message.
		start(dataFile("[" + GOOD + ",{\"title\":\"Two\"}]"));
		assertEquals("Internal Server Error", ShadowToast.getTextOfLatestToast());
		assertEquals(1, MainActivity.songs.size());
		assertEquals("One", MainActivity.songs.get(0).getTitle());

		// No server at all, so the request to server_url cannot connect.
		start(null);
		assertEquals("Connection Error", ShadowToast.getTextOfLatestToast());
		assertTrue(MainActivity.songs.isEmpty());
	}

	@Test
	public void tappingARowPlaysItOneSecondLater() throws Exception {
		start(SONGS);
		tapRow(1);
		assertEquals(1, activity.mPager.getCurrentItem());
		assertSame(MainActivity.songs.get(1), MainActivity.selectedSong);
		// The song starts one second after the tap: nothing at 900 ms, playing at 1000 ms.
		idle(900);
		assertNull(player());
		idle(100);
		assertTrue(player().isPlaying());
		assertEquals(View.VISIBLE, activity.actionWrapper.getVisibility());

		// Tapping the song that is already playing keeps the same player.
		MediaPlayer playing = player();
		activity.onBackPressed();
		tapRow(1);
		idle(1000);
		assertSame(playing, player());

		// btnPlay stops the playing song; tapping the row afterwards plays it again.
		click(R.id.btnPlay);
		activity.onBackPressed();
		tapRow(1);
		idle(1000);
		assertTrue(player().isPlaying());
	}

	@Test
	public void playerPageShowsTheSongAndItsBackground() throws Exception {
		start(SONGS);
		Song song = MainActivity.songs.get(2);
		tapRow(2);
		idle(1000);
		View page = (View) activity.findViewById(R.id.imageView1).getParent();
		assertEquals("Northbound", text(page, R.id.textView1));
		assertEquals("Mia Lund", text(page, R.id.textView2));
		assertEquals(song.getLyric(), text(page, R.id.textView3));
		assertSame(Shared.OpenSansBold, ((TextView) page.findViewById(R.id.textView1)).getTypeface());
		assertSame(Shared.openSansLight, ((TextView) page.findViewById(R.id.textView3)).getTypeface());
		ImageView background = (ImageView) page.findViewById(R.id.imageView1);
		// Glide stores its Request in the view's tag once a load begins. Tasks run one at a time
		// so the placeholder can be checked before the load ends.
		while (background.getTag() == null) {
			shadowOf(Looper.getMainLooper()).runToNextTask();
		}
		assertEquals(R.mipmap.bg2, shadowOf(background.getDrawable()).getCreatedFromResId());
		AppHost.waitFor(() -> ((Request) background.getTag()).isComplete());
		// Glide cross-fades from the placeholder to the loaded image.
		assertTrue(background.getDrawable() instanceof TransitionDrawable);

		// The third song's background names bg3, so this points the page at a file the server
		// answers 404 for.
		song.setBackground(song.getBackground().replace("bg3", "missing"));
		activity.playSong(song.getName());
		idle(3000);
		// After playSong and 3 s, the page's request for the missing file has failed and bg2 is
		// still shown.
		AppHost.waitFor(() -> ((Request) background.getTag()).isFailed());
		assertEquals(R.mipmap.bg2, shadowOf(background.getDrawable()).getCreatedFromResId());

		// The pager may detach a page and attach it again later.
		FragmentManager fragments = activity.getSupportFragmentManager();
		for (Fragment fragment : fragments.getFragments()) {
			// Only fragments whose container is the pager, that is, the two pages.
			if (fragment.getId() != R.id.pager) {
				continue;
			}
			fragments.beginTransaction().detach(fragment).commit();
			fragments.executePendingTransactions();
			fragments.beginTransaction().attach(fragment).commit();
			fragments.executePendingTransactions();
			// After reattaching, the page's view must sit in the pager again.
			assertSame(activity.mPager, fragment.getView().getParent());
		}

		// Opened on the player page, the page is marked visible before its view exists.
		server.stop(0);
		// The server is stopped, so this activity cannot load songs, but the statics still hold
		// the third song as selected. create alone lets page 1 be chosen before start and resume.
		ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).create();
		other.get().mPager.setCurrentItem(1);
		other.start().resume().visible();
		page = (View) other.get().findViewById(R.id.imageView1).getParent();
		assertEquals("Northbound", text(page, R.id.textView1));
	}

	@Test
	public void playButtonStopsAndRestartsTheSelectedSong() throws Exception {
		start(SONGS);
		activity.mPager.setCurrentItem(1);
		// A stream that takes two seconds to prepare leaves the main thread free meanwhile.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 2000));
		// MediaInfo(1500, 2000) is a 1500 ms song that takes 2000 ms to prepare. The unchanged
		// clock after the click shows that preparing does not block.
		long clicked = SystemClock.uptimeMillis();
		click(R.id.btnPlay);
		assertEquals(clicked, SystemClock.uptimeMillis());
		MediaPlayer first = player();
		assertEquals(R.drawable.btn_pause, icon(R.id.btnPlay));
		idle(2000);
		assertTrue(first.isPlaying());
		// Playback reaches 500 ms of the 1500 ms song.
		idle(500);

		click(R.id.btnPlay);
		assertFalse(MainActivity.isPlaying);
		// Stopping releases the player, leaving it in END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals(R.drawable.btn_play, icon(R.id.btnPlay));

		click(R.id.btnPlay);
		idle(2000);
		assertTrue(player().isPlaying());
		// A restart begins again from the song's start, not from the 500 ms reached before.
		assertTrue(player().getCurrentPosition() < 500);
	}

	@Test
	public void nextAndPrevStepThroughTheListAndTracksFollowOn() throws Exception {
		start(SONGS);
		activity.mPager.setCurrentItem(1);
		click(R.id.btnPlay);
		// The first song has nothing before it; the third has nothing after it.
		assertFalse(activity.btnPrev.isEnabled());
		assertTrue(activity.btnNext.isEnabled());
		click(R.id.btnNext);
		click(R.id.btnNext);
		assertEquals(2, activity.currentPosition);
		assertSame(MainActivity.songs.get(2), MainActivity.selectedSong);
		assertTrue(activity.btnPrev.isEnabled());
		assertFalse(activity.btnNext.isEnabled());
		click(R.id.btnPrev);
		assertEquals(1, activity.currentPosition);
		assertTrue(activity.btnNext.isEnabled());

		// startServer's songs last 1500 ms, so by 1600 ms song 1 has ended and song 2 follows on.
		idle(1600);
		assertEquals(2, activity.currentPosition);
		MediaPlayer last = player();
		assertTrue(last.isPlaying());
		// Song 2 is the last, so when it ends nothing follows: the player is gone and the play
		// icon returns.
		idle(1600);
		assertNull(player());
		assertFalse(MainActivity.isPlaying);
		assertEquals(R.drawable.btn_play, icon(R.id.btnPlay));
	}

	@Test
	public void controlsShowOnThePlayerPageAndWhilePlaying() throws Exception {
		start(SONGS);
		activity.mPager.setCurrentItem(1);
		// The controls show on the player page. On the list page they show only while a song
		// plays.
		assertEquals(View.VISIBLE, activity.actionWrapper.getVisibility());
		activity.onBackPressed();
		assertEquals(0, activity.mPager.getCurrentItem());
		assertEquals(View.GONE, activity.actionWrapper.getVisibility());

		activity.mPager.setCurrentItem(1);
		click(R.id.btnPlay);
		activity.onBackPressed();
		assertEquals(View.VISIBLE, activity.actionWrapper.getVisibility());
		click(R.id.btnPlay);
		assertEquals(View.GONE, activity.actionWrapper.getVisibility());

		activity.onBackPressed();
		// Back on the list page with nothing playing leaves the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lifecyclePausesResumesAndReleasesThePlayer() throws Exception {
		start(SONGS);
		click(R.id.btnPlay);
		MediaPlayer player = player();
		// Paused before the song is prepared, the player starts on resume.
		controller.pause();
		// idle(0) runs the tasks already due, including the zero-delay prepare posted by
		// startServer's MediaInfo.
		idle(0);
		assertFalse(player.isPlaying());
		controller.resume();
		assertTrue(player.isPlaying());
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
		controller.resume();
		assertTrue(player.isPlaying());
		// Destroying releases the player and clears the field.
		controller.pause().stop().destroy();
		assertNull(player());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void interstitialShowsOnLoadAndBannerFollowsTheActivity() throws Exception {
		start(SONGS);
		assertTrue(logged("InterstitialAd", "shown"));
		controller.pause().resume().pause().stop().destroy();
		assertTrue(logged("AdView", "pause") && logged("AdView", "resume") && logged("AdView", "destroy"));
	}

	private boolean logged(String tag, String start) {
		// Matches by prefix, since InterstitialAd appends its unit id to "shown".
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(start));
	}

	@Test
	public void jsonParserReadsTheAssetAndStopsAtABadElement() throws Exception {
		start(SONGS);
		List<Song> songs = new jsonParser(activity).parse();
		assertEquals(3, songs.size());
		assertEquals("Morning Tide", songs.get(0).getTitle());

		songs = new jsonParser(activity) {
			@Override
			public String loadJSONFromAsset() {
				// "x" is not a number for type. Parsing stops at that element, dropping it and the
				// GOOD after it, and leaves one song.
				return "[" + GOOD + ",{\"title\":\"Two\",\"type\":\"x\"}," + GOOD + "]";
			}
		}.parse();
		assertEquals(1, songs.size());
	}

	@Test
	public void listAdapterChangesTheListItWasHanded() throws Exception {
		start(SONGS);
		SongListAdapter adapter = (SongListAdapter) list.getAdapter();
		Song added = new Song();
		added.setTitle("Added");
		// Trace from [s0,s1,s2]: add gives [s0,s1,s2,A], insert gives [A,s0,s1,s2,A], and removing
		// s1 gives [A,s0,s2,A]. That is four songs, with A at 0 and 3, all in MainActivity.songs
		// itself.
		adapter.add(added);
		adapter.insert(added, 0);
		adapter.remove(MainActivity.songs.get(1));
		assertEquals(4, MainActivity.songs.size());
		assertSame(added, MainActivity.songs.get(0));
		assertSame(added, MainActivity.songs.get(3));
		// Lets the list lay out its changed rows.
		idle(100);
		assertEquals("Added", text(list.getChildAt(0), R.id.textView1));
		assertEquals(4, list.getChildCount());

		ArrayList<Song> other = new ArrayList<Song>();
		other.add(added);
		// After set, the adapter shows the new list, so one row remains.
		adapter.set(other);
		idle(100);
		assertEquals(1, list.getChildCount());
	}

	@Test
	public void pageComingInFadesAndGrowsInPlace() {
		View page = new View(RuntimeEnvironment.getApplication());
		// The layout gives the page a width of 100, which the translation is computed from.
		page.layout(0, 0, 100, 100);
		DepthPageTransformer transformer = new DepthPageTransformer();
		// At 0.5: alpha is 1 - 0.5 = 0.5, translation is 100 × -0.5 = -50, and scale is 0.75 +
		// 0.25 × 0.5 = 0.875.
		transformer.transformPage(page, 0.5f);
		assertEquals(0.5f, page.getAlpha(), 0.001f);
		assertEquals(-50f, page.getTranslationX(), 0.001f);
		assertEquals(0.875f, page.getScaleY(), 0.001f);
		// A page leaving to the left gets its alpha, translation and scale reset.
		transformer.transformPage(page, -0.5f);
		assertEquals(1f, page.getAlpha(), 0.001f);
		assertEquals(0f, page.getTranslationX(), 0.001f);
		assertEquals(1f, page.getScaleX(), 0.001f);
		// Beyond -1 the page is hidden.
		transformer.transformPage(page, -1.5f);
		assertEquals(0f, page.getAlpha(), 0.001f);
	}
}
