package com.calmelix.ost.nsp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host as Android would, against the song server stand-in; prints the rows of
 * the list page and saves a picture of the window as target/start.png. Started by name (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		HttpServer server = AppHost.startServer("stubs/server/data/songs.json");
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			ListView list = (ListView) activity.findViewById(R.id.listView1);
			AppHost.waitFor(() -> list.getChildCount() > 0);
			for (int i = 0; i < list.getChildCount(); i++) {
				ViewGroup row = (ViewGroup) list.getChildAt(i);
				System.out.println(((TextView) row.findViewById(R.id.textView1)).getText() + " - "
						+ ((TextView) row.findViewById(R.id.textView2)).getText());
			}
			View window = activity.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(picture));
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture of the window: target/start.png");
		} finally {
			server.stop(0);
		}
	}
}
