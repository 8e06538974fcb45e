// Stand-in for the song server, which can't be had here. Listening on loopback only, it answers
// GET /nrs with {"result": [...]} built from the songs of a JSON data file, or {"result": "<message>"}
// when the file holds none, and serves the files that the songs name from the data file's folder.
package songserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongServer {

	public static HttpServer start(int port, Path data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			int status = 200;
			byte[] body;
			try {
				if (path.equals("/nrs")) {
					String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
					body = songs(data, base).getBytes(StandardCharsets.UTF_8);
				} else {
					body = Files.readAllBytes(data.resolveSibling(new File(path).getName()));
				}
			} catch (NoSuchFileException e) {
				status = 404;
				body = "Not Found".getBytes(StandardCharsets.UTF_8);
			}
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	// The songs' background and name are file names beside the data file, given out as URLs here.
	private static String songs(Path data, String base) throws IOException {
		try {
			JSONArray songs = new JSONArray(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
			if (songs.length() == 0) {
				return new JSONObject().put("result", "No songs yet").toString();
			}
			for (int i = 0; i < songs.length(); i++) {
				JSONObject song = songs.getJSONObject(i);
				for (String key : new String[] {"background", "name"}) {
					if (song.has(key)) {
						song.put(key, base + song.getString(key));
					}
				}
			}
			return new JSONObject().put("result", songs).toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
