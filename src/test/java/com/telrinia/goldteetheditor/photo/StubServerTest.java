/*
 * Base class for Robolectric tests that call the app's HTTP endpoints: one FileServer per test
 * class serves a temp folder. Each test starts with only ad.png there and writes the JSON files it
 * needs. The wait helpers pump the main looper so background network tasks can finish.
 */
package com.telrinia.goldteetheditor.photo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.FileServer;

/** Runs the app's servers' stand-in on a folder that each test fills for itself. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {
	/**
	 * Two promo rows; the tests expect the dialog to show the second, last one.
	 */
	static final String FEED = "[{\"title\":\"Sale 1\",\"description\":\"First\",\"link\":\"https://promo.example/1\"},"
			+ "{\"title\":\"Sale 2\",\"description\":\"Second\",\"link\":\"https://promo.example/2\"}]";
	static Path folder;
	static FileServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		folder = Files.createTempDirectory("www");
		server = new FileServer(folder);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void serveNothing() throws Exception {
		// Empties the folder so nothing from an earlier test is served, then restores the image
		// every serveAds row points to.
		for (Path file : Files.newDirectoryStream(folder)) {
			Files.delete(file);
		}
		Files.copy(Paths.get("stubs/server/sample/ad.png"), folder.resolve("ad.png"));
	}

	static void serve(String name, String body) throws Exception {
		Files.write(folder.resolve(name), body.getBytes("UTF-8"));
	}

	/** One ad row for each position, titled "App 1", "App 2"... in array order. */
	static void serveAds(int... positions) throws Exception {
		// Ids and titles count from 1 by array index, and only the position comes from the
		// argument: serveAds(1, 2, 4) makes "App 3" ask for position 4.
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < positions.length; i++) {
			rows.append(i == 0 ? "" : ",").append("{\"id\":\"").append(i + 1)
					.append("\",\"image_title\":\"App ").append(i + 1)
					.append("\",\"url\":\"details?id=app.").append(i + 1)
					.append("\",\"image_path\":\"http://www.ads-host.example/ad.png\",\"position\":")
					.append(positions[i]).append("}");
		}
		serve("ads.json", "[" + rows + "]");
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		// Up to 500 rounds, each running 20 ms of looper time and sleeping 20 ms of real time so
		// background threads move on; a last check fails with "timed out".
		for (int round = 0; round < 500; round++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Waits until the AsyncTasks started so far have finished and delivered their results. */
	static void waitForAsyncTasks() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// Queued behind every task already on the serial executor, so the latch opens only after
		// they have run; idling then delivers their onPostExecute results.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
