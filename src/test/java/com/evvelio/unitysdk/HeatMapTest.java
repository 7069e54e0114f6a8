/*
 * Tests heatmap recording and upload. insertHeatmapPoint stores rows in HeatMapData, and
 * senDataToServer posts the stored points as one JSON batch to heatmapUrl. Here heatmapUrl points
 * at a local AppDataServer that keeps each body in heatmapBodies. setUp clears the static heatmap
 * reference before the activity launches. tearDown restores LIMIT to 20 because one test lowers it
 * and the field is static.
 */
package com.evvelio.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import java.net.ServerSocket;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.AppDataServer;

@RunWith(RobolectricTestRunner.class)
public class HeatMapTest {

	private Activity activity;
	private AppDataServer server;

	@Before
	public void setUp() throws Exception {
		MainActivity.heatmap = null;
		activity = Robolectric.setupActivity(MainActivity.class);
		server = new AppDataServer();
		// Every upload in these tests goes to this local server instead of a remote one.
		MainActivity.heatmapUrl = server.url(AppDataServer.HEATMAP_PATH);
	}

	@After
	public void tearDown() {
		server.stop();
		MainActivity.LIMIT = 20;
	}

	/**
	 * open() returns the store itself, so a test can chain it straight after instance() before
	 * reading rows.
	 */
	private static HeatMapData openedStore() {
		return HeatMapData.instance().open();
	}

	@Test
	public void recordedPointsAreReadBack() {
		MainActivity.insertHeatmapPoint("Lobby", "1,2,3", "0.5", activity);
		MainActivity.insertHeatmapPoint("Lobby", "4,5,6", "1.5", activity);

		HeatMapData store = openedStore();
		assertEquals(2, store.numberOfRows());
		List<HeatmapPoint> points = store.getPoints(10);
		// Index 1 is the second insert, so getPoints returns rows in insertion order.
		assertEquals("Lobby", points.get(1).getScene());
		assertEquals("4,5,6", points.get(1).getPoint());
		assertEquals("1.5", points.get(1).getTime());
	}

	@Test
	public void batchGroupsRunsOfOneScene() throws Exception {
		MainActivity.insertHeatmapPoint("Lobby", "1,2,3", "0.5", activity);
		MainActivity.insertHeatmapPoint("Lobby", "4,5,6", "1.5", activity);
		// Each send posts one body. The first holds only the two Lobby points.
		MainActivity.senDataToServer("key-1", activity);
		MainActivity.insertHeatmapPoint("Table", "7,8,9", "2.5", activity);
		MainActivity.senDataToServer("key-1", activity);

		assertEquals(2, server.heatmapBodies.size());
		JSONObject oneScene = new JSONObject(server.heatmapBodies.get(0));
		assertEquals("key-1", oneScene.getString("Application"));
		JSONArray scenes = oneScene.getJSONArray("Scenes");
		assertEquals(1, scenes.length());
		assertEquals("Lobby", scenes.getJSONObject(0).getString("name"));
		JSONArray points = scenes.getJSONObject(0).getJSONArray("Points");
		assertEquals(2, points.length());
		assertEquals("4,5,6", points.getJSONObject(1).getString("point"));
		assertEquals("1.5", points.getJSONObject(1).getString("time"));

		// The points stay stored, so the second batch holds all three, grouped by scene.
		scenes = new JSONObject(server.heatmapBodies.get(1)).getJSONArray("Scenes");
		// Scenes appear in the order they were first recorded: Lobby with its 2 points, then Table
		// with 1, three points in all.
		assertEquals(2, scenes.length());
		assertEquals(2, scenes.getJSONObject(0).getJSONArray("Points").length());
		assertEquals("Table", scenes.getJSONObject(1).getString("name"));
		assertEquals("7,8,9", scenes.getJSONObject(1).getJSONArray("Points").getJSONObject(0).getString("point"));
	}

	@Test
	public void batchHoldsAtMostLimitPoints() throws Exception {
		// With LIMIT at 2 and three stored points, only 2 make it into the batch.
		MainActivity.LIMIT = 2;
		for (int i = 0; i < 3; i++) {
			MainActivity.insertHeatmapPoint("Lobby", "p" + i, "" + i, activity);
		}
		MainActivity.senDataToServer("key-1", activity);

		JSONObject batch = new JSONObject(server.heatmapBodies.get(0));
		assertEquals(2, batch.getJSONArray("Scenes").getJSONObject(0).getJSONArray("Points").length());
	}

	@Test
	public void noBatchIsSentWithoutPoints() throws Exception {
		MainActivity.senDataToServer("key-1", activity);

		// An empty store sends nothing at all, not even an empty batch.
		assertEquals(0, server.heatmapBodies.size());
	}

	@Test
	public void failedPostIsLoggedAndRecordingGoesOn() throws Exception {
		// Binding port 0 picks a free port, and closing the socket leaves a port nothing listens
		// on, so the POST is refused.
		ServerSocket closed = new ServerSocket(0);
		MainActivity.heatmapUrl = "http://127.0.0.1:" + closed.getLocalPort() + AppDataServer.HEATMAP_PATH;
		closed.close();
		MainActivity.insertHeatmapPoint("Lobby", "1,2,3", "0.5", activity);

		MainActivity.senDataToServer("key-1", activity);
		MainActivity.insertHeatmapPoint("Lobby", "4,5,6", "1.5", activity);

		// The failure is logged under the tag "error", and both points stay stored: the failed
		// send removed nothing, and recording continued after it.
		assertFalse(ShadowLog.getLogsForTag("error").isEmpty());
		assertEquals(2, openedStore().numberOfRows());
	}

	@Test
	public void deletePointsRemovesTheRowsJustRead() {
		for (int i = 0; i < 3; i++) {
			MainActivity.insertHeatmapPoint("Lobby", "p" + i, "" + i, activity);
		}
		HeatMapData store = openedStore();

		// Reading 2 and then deleting 2 removes the two oldest rows, p0 and p1, which leaves only
		// p2.
		store.getPoints(2);
		store.deletePoints(2);

		List<HeatmapPoint> left = store.getPoints(10);
		assertEquals(1, left.size());
		assertEquals("p2", left.get(0).getPoint());
	}

	@Test
	public void resetEmptiesTheStoreAndShowMessageToasts() {
		MainActivity.insertHeatmapPoint("Lobby", "1,2,3", "0.5", activity);
		HeatMapData store = openedStore();

		// Reset empties the table; showMessage shows a toast, read back through ShadowToast.
		store.Reset();
		store.showMessage("Heatmap cleared");

		assertEquals(0, store.numberOfRows());
		assertEquals("Heatmap cleared", ShadowToast.getTextOfLatestToast());
	}
}
