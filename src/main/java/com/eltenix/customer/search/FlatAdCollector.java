/*
 * Loads the ads of a single fixed search one page at a time and keeps every ad loaded so far in
 * one process-wide instance. loadNextPage requests the search_url resource with ?page=n and parses
 * the body's flatAds array into FlatAd objects. It then records the server's hasMore flag,
 * advances the page counter and appends the page to the shared list. Calls are serialized, so
 * concurrent callers receive consecutive pages. Once hasMore is false, every further call returns
 * an empty list without touching the network.
 */
package com.eltenix.customer.search;

import android.util.Log;

import com.eltenix.customer.EltenixApplication;
import com.eltenix.customer.R;
import com.eltenix.customer.domain.FlatAd;
import com.eltenix.customer.domain.Image;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pages through the one search of the app on the search server and holds every ad loaded so far.
 */
public class FlatAdCollector {

    private static FlatAdCollector instance;

    /**
     * Read on the UI thread while a loading task appends to it.
     */
    private final List<FlatAd> flatAds = new CopyOnWriteArrayList<>();
    /**
     * Zero-based index of the next page to request. It advances only after a page has parsed, so a
     * failed request is retried for the same page.
     */
    private int nextPage = 0;
    /**
     * Volatile because moreDataAvailable() reads it without the lock; it stays true after a
     * failure, so callers may try again.
     */
    private volatile boolean moreDataAvailable = true;

    public static synchronized FlatAdCollector getInstance() {
        if (instance == null) {
            instance = new FlatAdCollector();
        }
        return instance;
    }

    public List<FlatAd> getFlatAds() {
        return flatAds;
    }

    public boolean moreDataAvailable() {
        return moreDataAvailable;
    }

    /**
     * The search's parameters are fixed in the search URL, so the URL is their code.
     */
    public String getSearchParameterCode() {
        return EltenixApplication.get().getString(R.string.search_url);
    }

    /**
     * The list's and the map's tasks may call this at once; each page is fetched once.
     */
    public synchronized List<FlatAd> loadNextPage() throws IOException {
        List<FlatAd> page = new ArrayList<>();
        if (!moreDataAvailable) {
            return page;
        }
        URL url = new URL(getSearchParameterCode() + "?page=" + nextPage);
        Log.d("FlatAdCollector", "Loading " + url);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Search server answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            // The \A delimiter makes Scanner return the entire response body as one token.
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            JSONArray array = json.getJSONArray("flatAds");
            for (int i = 0; i < array.length(); i++) {
                page.add(parseFlatAd(array.getJSONObject(i)));
            }
            moreDataAvailable = json.getBoolean("hasMore");
        } catch (JSONException e) {
            // JSON errors surface as IOException, so callers treat a malformed page like a network
            // failure; nextPage and the list are left unchanged.
            throw new IOException(e);
        } finally {
            connection.disconnect();
        }
        // Reached only on success: any exception above skips both the page advance and the append.
        nextPage++;
        flatAds.addAll(page);
        return page;
    }

    private FlatAd parseFlatAd(JSONObject json) throws JSONException {
        List<Image> images = new ArrayList<>();
        JSONArray array = json.optJSONArray("images");
        // images is optional, and when it is absent the ad gets an empty list; each present entry
        // must carry both URLs or a JSONException is thrown.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject image = array.getJSONObject(i);
            images.add(new Image(image.getString("thumbnailUrl"), image.getString("imageUrl")));
        }
        // city, address, room, price, agent, phone and date are required and throw JSONException
        // when missing; description is optional; lat and lon become null unless present.
        return new FlatAd(json.getString("city"), json.getString("address"), json.getString("room"),
                json.getInt("price"), json.getBoolean("agent"), json.getString("phone"),
                json.optString("description"), new Date(json.getLong("date")),
                json.has("lat") ? Double.valueOf(json.getDouble("lat")) : null,
                json.has("lon") ? Double.valueOf(json.getDouble("lon")) : null, images);
    }
}
