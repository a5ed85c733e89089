/*
 * Holds the process-wide list of metro stations, with lookups by id and by normalized name. All
 * instances share this data through static fields guarded by one lock. The first constructor call
 * loads the stations from a JSON file saved in the files directory, falls back to a bundled raw
 * resource, and builds both indices. A refresh through onResult saves the JSON for the next load
 * and swaps the in-memory list and indices. Name lookups fall back to fuzzy matching and cache
 * each alias they match.
 */
package com.dalbelia.metrovalencia.card;

import android.content.Context;
import android.util.SparseArray;

import com.dalbelia.metrovalencia.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.brivedex.StringSimilarity;
import org.brivedex.builders.Similarities;
import org.brivedex.filter.WordFilter;
import org.brivedex.similarities.ListSimilarity;
import org.json.JSONArray;
import org.json.JSONException;

public final class StationRepository implements StationsCallback {
    /**
     * Static so every instance shares one load. These fields are assigned only while holding lock.
     */
    private static ArrayList<Station2> stations;
    private static HashMap<String, Station2> stationsByName;
    private static SparseArray<Station2> stationsById;
    private static Calendar lastUpdate;
    private static final Object lock = new Object();
    private static final Object fileLock = new Object();
    public Context context;

    /**
     * Stations are loaded only while the static list is still null. Later instances just capture
     * the application context.
     */
    public StationRepository(Context context) throws TransitException {
        InputStream openRawResource;
        synchronized (lock) {
            this.context = context.getApplicationContext();
            if (stations == null) {
                try {
                    String readStream = TimeParser.readStream(new FileInputStream(new File(context.getFilesDir(), "new_stations.json")));
                    ArrayList<Station2> parseStations = MetroApi.parseStations(new JSONArray(readStream));
                    stations = parseStations;
                    // A saved list with fewer than 100 stations is treated as unusable, and it
                    // triggers the same fallback as a missing or unparsable file.
                    if (parseStations.size() < 100) {
                        throw new TransitException("Not enough stations");
                    }
                } catch (IOException | JSONException | TransitException e) {
                    // Fall back to the stations bundled with the app
                    openRawResource = context.getResources().openRawResource(R.raw.stations_original);
                    try {
                        String originalStream = TimeParser.readStream(openRawResource);
                        stations = MetroApi.parseStations(new JSONArray(originalStream));
                    } catch (IOException | JSONException e2) {
                        // Construction throws only when the bundled data also fails to read or
                        // parse.
                        throw new TransitException(e2.getMessage());
                    }
                }

            }
            // The indices are keyed by normalizedName and by id. When two stations share a key,
            // the later one in the list wins.
            if (stationsByName == null) {
                int size = stations.size();
                stationsByName = new HashMap<>(size);
                stationsById = new SparseArray<>(size);
                for (int i = 0; i < size; i++) {
                    Station2 station = stations.get(i);
                    stationsByName.put(station.normalizedName, station);
                    stationsById.put(station.id, station);
                }
            }
        }
    }

    public static Calendar getLastUpdate() {
        return lastUpdate;
    }

    public static void refreshLastUpdate() {
        lastUpdate = Calendar.getInstance();
    }

    /**
     * Builds new maps instead of clearing the old ones, which also drops any aliases cached by
     * getStationByName.
     */
    private static void replaceStations(ArrayList<Station2> loadStationsFromApi) {
        synchronized (lock) {
            stations = loadStationsFromApi;
            int size = loadStationsFromApi.size();
            stationsByName = new HashMap<>(size);
            stationsById = new SparseArray<>(size);
            for (int i = 0; i < size; i++) {
                Station2 station = stations.get(i);
                stationsByName.put(station.normalizedName, station);
                stationsById.put(station.id, station);
            }
        }
    }

    public static ArrayList<Station2> getStations() {
        synchronized (lock) {
            // Returns a copy of the list so callers cannot change the shared one. The Station2
            // objects themselves are shared.
            return new ArrayList<>(stations);
        }
    }

    public static Station2 getStationById(int i) throws TransitException {
        Station2 station;
        synchronized (lock) {
            // stationsById stays null until a constructor or replaceStations has run, so one of
            // them must come first.
            station = stationsById.get(i);
            if (station == null) {
                throw new TransitException(new StringBuilder("Error obtaining station with id: ").append(i).toString());
            }
        }
        return station;
    }

    public static Station2 getStationByName(String str) throws TransitException {
        Station2 station;
        String fixAccents = TimeParser.fixAccents(str);
        synchronized (lock) {
            station = stationsByName.get(fixAccents);
            if (station == null) {
                // With no exact match, every station name is scored against the input. Only a
                // strictly higher score replaces the best, so on ties the earlier station in list
                // order is kept.
                ListSimilarity<String> baseMetric = new ListSimilarity<>();
                StringSimilarity metric = new Similarities.ListBuilder(baseMetric).withFilter(new WordFilter()).build();
                float bestScore = 0.0f;
                String bestName = "";
                int size = stations.size();
                for (int i = 0; i < size; i++) {
                    String candidate = stations.get(i).normalizedName;
                    float score = metric.score(fixAccents, candidate);
                    if (score > bestScore) {
                        bestScore = score;
                        bestName = candidate;
                    }
                }
                station = stationsByName.get(bestName);
                if (station == null) {
                    throw new TransitException("Error obtaining station with name: " + fixAccents);
                } else {
                    // Caches the input under the matched station, so the same text later hits the
                    // exact lookup and skips the scan.
                    stationsByName.put(fixAccents, station);
                }
            }
        }
        return station;
    }

    @Override
    public final void onResult(JSONArray stationsJson, ArrayList<Station2> newStations) {
        synchronized (lock) {
            try {
                Context context = this.context;
                // The raw JSON is saved so a constructor in a new process loads it instead of the
                // bundled data. Any write failure is ignored, and the in-memory swap below still
                // happens.
                String json = stationsJson.toString();
                String str = context.getFilesDir() + File.separator + "new_stations.json";
                try (FileOutputStream fileOutputStream = new FileOutputStream(str)) {
                    fileOutputStream.write(json.getBytes());
                }
            } catch (Exception e) {
            }
        }
        // Called after the first synchronized block ends, because replaceStations takes the same
        // lock itself.
        replaceStations(newStations);
    }
}
