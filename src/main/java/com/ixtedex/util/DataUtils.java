/*
 * Converts objects to and from JSON with Gson and loads typed objects from JSON asset files,
 * creating a new Gson for each call.
 */
package com.ixtedex.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;

public class DataUtils {
	public static String toJson(Serializable obj) {
		Gson gson = new Gson();
		return gson.toJson(obj);
	}

	public final static <V> V fromJson(String json, Class<V> classOfT) {
		Gson gson = new Gson();
		return gson.fromJson(json, classOfT);
	}

	/**
	 * Synchronized on the class, so asset reads run one at a time. Open or read failures and
	 * ClassCastException are logged and give null, while Gson parse errors are not caught and
	 * propagate; the reader is closed in finally even when parsing throws.
	 */
	public final static synchronized <V> V readJsonFromAssets(Context context, String filePath, Class<V> outputClass) {
		Logger.d("DataUtils", "readJsonFromAssets ::" + filePath);
		V response = null;
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(filePath), "UTF-8"));

			try {
				response = new Gson().fromJson(br, outputClass);
			} finally {
				br.close();
			}
		} catch (IOException e) {
			Log.e("DataUtils", "could not load file!!");
			e.printStackTrace();
		}
		catch (ClassCastException e)
		{
			Logger.e("DataUtils", "could not convert to given type");
		}
		return response;
	}
}
