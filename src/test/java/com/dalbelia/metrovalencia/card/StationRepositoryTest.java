/*
 * Exercises StationRepository's static station index: the bundled list, lookups by id and by
 * loosely typed name, and replacement by a downloaded list that is saved to new_stations.json and
 * reloaded on the next construction. Because the index lives in static fields, each test builds a
 * repository to load it, and @After wipes it through TestState. The last test checks the brivedex
 * list similarity scores on their own.
 */
package com.dalbelia.metrovalencia.card;

import static org.junit.Assert.*;

import android.content.Context;

import com.google.common.collect.ImmutableList;

import java.io.File;

import org.brivedex.StringSimilarity;
import org.brivedex.builders.Similarities;
import org.brivedex.filter.WordFilter;
import org.brivedex.similarities.ListSimilarity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StationRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The repository keeps its stations in static fields: the next test loads them again. */
    @After
    public void forgetStations() throws Exception {
        TestState.forgetStations();
    }

    public static JSONArray downloadedStations(int count) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = 0; i < count; i++) {
            array.put(new JSONObject("{\"id\":" + (500 + i) + ",\"des\":\"Estaci\u00c3\u00b3n " + i + "\",\"lineas\":[\"2\"],\"lat\":39.5,\"lon\":-0.4,\"zonas\":[\"A\",\"B\"]}"));
        }
        return array;
    }

    @Test
    public void bundledStationsByIdAndByMisspeltName() throws Exception {
        // Constructing the repository loads the bundled stations into the static index; the
        // instance itself is not needed.
        new StationRepository(context);
        Station2 xativa = StationRepository.getStationById(121);
        assertEquals("Xàtiva", xativa.normalizedName);
        assertEquals("A", xativa.joinZones());
        // The same object is returned, so both lookups read one index.
        assertSame(xativa, StationRepository.getStationByName("Xàtiva"));
        // Name lookup copes with case, missing accents and a missing hyphen.
        assertEquals("Bétera", StationRepository.getStationByName("BETERA").normalizedName);
        assertEquals("Àngel Guimerà", StationRepository.getStationByName("Angel Guimera").normalizedName);
        assertEquals("Marítim-Serrería", StationRepository.getStationByName("Maritim Serreria").normalizedName);
        try {
            // An unknown id throws rather than returning null.
            StationRepository.getStationById(1);
            fail();
        } catch (TransitException expected) {
        }
    }

    @Test
    public void downloadedListIsKeptAndUsedNextTime() throws Exception {
        StationRepository repository = new StationRepository(context);
        JSONArray json = downloadedStations(120);
        // onResult gets both the raw array, which ends up on disk, and the parsed stations.
        repository.onResult(json, MetroApi.parseStations(json));
        assertEquals("Estación 3", StationRepository.getStationById(503).normalizedName);
        assertEquals("AB", StationRepository.getStationById(503).joinZones());
        assertTrue(new File(context.getFilesDir(), "new_stations.json").exists());

        // Calling the @After method directly clears only memory; the saved file stays and is
        // picked up by the next constructor.
        forgetStations();
        new StationRepository(context);
        assertEquals(120, StationRepository.getStations().size());
    }

    @Test
    public void aShortDownloadFallsBackToTheBundledList() throws Exception {
        StationRepository repository = new StationRepository(context);
        // With 20 stations the saved list is not used on reload, while 120 are; the cutoff lies
        // somewhere between.
        JSONArray json = downloadedStations(20);
        repository.onResult(json, MetroApi.parseStations(json));
        forgetStations();
        new StationRepository(context);
        assertEquals("Xàtiva", StationRepository.getStationById(121).normalizedName);
    }

    @Test
    public void similarityRules() {
        StringSimilarity similarity = new Similarities.ListBuilder(new ListSimilarity<String>()).withFilter(new WordFilter()).build();
        // WordFilter drops case and punctuation, so these compare as equal word lists.
        assertEquals(1.0f, similarity.score("Av. del Cid", "av del cid"), 0.0f);
        assertEquals(0.0f, similarity.score("abc", "xyz"), 0.0f);
        // One letter missing out of nine gives 8/9, consistent with one edit over the longer
        // word's length.
        assertEquals(1.0f - 1.0f / 9, similarity.score("Benimamet", "Benimaet"), 1e-6f);
        // Two empty lists count as identical rather than dividing by zero.
        assertEquals(1.0f, new ListSimilarity<String>().score(ImmutableList.of(), ImmutableList.of()), 0.0f);
    }
}
