package com.calmelix.ost.nsp.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.calmelix.ost.nsp.R;

/**
 * App-wide typefaces and the song server's address, loaded once by initialize().
 */
public class Shared {

	public static Typeface OpenSansRegular;
	public static Typeface openSansLight;
	public static Typeface OpenSansBold;
	// Ends with "/", so paths such as "nrs" are appended directly.
	public static String SERVER_URL;

	public static void initialize(Context context) {
		OpenSansRegular = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
		openSansLight = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
		OpenSansBold = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
		SERVER_URL = context.getString(R.string.server_url);
	}
}
