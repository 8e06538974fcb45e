/*
 * Reads the bundled asset "songs/op" as UTF-8 text and turns its top-level JSON array into a list
 * of Song objects, one per element. parse calls loadJSONFromAsset, then copies seven fields from
 * each element into a new Song; the Activity given to the constructor supplies the asset manager.
 */
package com.calmelix.ost.nsp.utils;

import android.app.Activity;

import com.calmelix.ost.nsp.entity.Song;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class jsonParser {

    private Activity mContext;

    public jsonParser(Activity mContext) {
        this.mContext = mContext;
    }

    public ArrayList<Song> parse() {
        ArrayList<Song> dtList = new ArrayList<>();
        String jsonString = loadJSONFromAsset();
        JSONArray array;
        try {
            // If an element lacks one of the seven keys or has a non-integer "type", the
            // JSONException ends the loop and the songs built before it are returned.
            array = new JSONArray(jsonString);
            for (int i = 0; i < array.length(); i++) {
                Song song = new Song();
                song.setTitle(array.getJSONObject(i).getString("title"));
                song.setAuthor(array.getJSONObject(i).getString("author"));
                song.setDescription(array.getJSONObject(i).getString("description"));
                song.setBackground(array.getJSONObject(i).getString("background"));
                song.setType(array.getJSONObject(i).getInt("type"));
                song.setLyric(array.getJSONObject(i).getString("lyric"));
                song.setName(array.getJSONObject(i).getString("name"));
                dtList.add(song);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dtList;
    }

    public String loadJSONFromAsset() {
        String json = null;
        try {

            // The path is relative to the app's assets directory.
            InputStream is = mContext.getAssets().open("songs/op");

            // The buffer is sized by available() and filled with a single read.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            // Callers get null rather than an exception when opening or reading the asset fails.
            return null;
        }
        return json;
    }
}
