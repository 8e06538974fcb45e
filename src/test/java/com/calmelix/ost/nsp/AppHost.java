package com.calmelix.ost.nsp;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import songserver.SongServer;

/**
 * The host's part, for the launcher and the tests: the song server stand-in on the port of the
 * address setting, a media info for every data source, and waiting on the main looper while
 * background threads answer.
 */
public class AppHost {

	public static HttpServer startServer(String data) throws IOException {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
		return SongServer.start(Uri.parse(url).getPort(), Paths.get(data));
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}
}
