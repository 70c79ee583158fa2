/*
 * Runs WebServiceClient's static calls against a local ScoreServer and checks the status codes
 * they return. 0 means success, an "EC 3" reply maps to 103, a no-content news reply gives 713,
 * and 708 or 710 come back when nothing is listening. The server address comes from the
 * galataxi.server system property, which each test sets before its calls. The second test also
 * sends a leaderboard request through a listener and waits for its RequestThread before reading
 * the result.
 */
package com.qualevo.android.galataxi;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import scoreserver.ScoreServer;

/** The client's error branches that the online jobs rest on, against the stand-in server. */
public class WebServiceClientTest {
	static ScoreServer server;

	@BeforeClass
	public static void start() throws Exception {
		// Started with port 0; the tests take the port actually used from getPort.
		server = new ScoreServer(0);
		server.start();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	static void pointAt(int port) {
		// A system property is global to the JVM, so this value stays set for later tests in the
		// run until another call replaces it.
		System.setProperty("galataxi.server", "http://127.0.0.1:" + port);
	}

	static byte[] replay() {
		// An empty table with count 4 still serializes to a full-size replay: 6 header bytes plus
		// four 25-byte entries.
		final ScoreTable t = new ScoreTable();
		t.count = 4;
		return t.serialize();
	}

	@Test
	public void errorCodeAndNoContentReplies() {
		pointAt(server.getPort());
		assertEquals("EC 3: unknown record", 103, WebServiceClient.downloadEntry(999, "dev-a", (short) 1, (short) 1, null, null).status);
		server.addNews(5, "Five");
		// News newer than id 4 exists, so fetchNews returns 0 and puts the id and the text, joined
		// by a newline, in newsText.
		assertEquals(0, WebServiceClient.fetchNews(4));
		assertEquals("5\nFive", WebServiceClient.newsText);
		assertEquals("204: nothing newer", 713, WebServiceClient.fetchNews(5));
		// only a reply that starts with "EC " is an error: a name holding it is a leaderboard row
		assertEquals(0, WebServiceClient.uploadRecord((short) 1, (short) 1, "dev-a", "ALEC SMITH", 900, (short) 0, (short) 3,
				replay(), null, null));
		final LeaderboardResult board = WebServiceClient.fetchLeaderboard((short) 0, (short) 3, "dev-a", (short) 1, (short) 1);
		assertEquals(0, board.status);
		assertTrue(board.content.startsWith("1\n1\nALEC SMITH\n900\n"));
	}

	@Test
	public void noServer() throws Exception {
		final int port;
		// The port is bound and released at once, so nothing listens there when the calls below
		// connect.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		pointAt(port);
		// With no server, an upload gives 708 and the other calls give 710.
		assertEquals(708, WebServiceClient.uploadRecord((short) 1, (short) 1, "dev-a", "ACE", 900, (short) 0, (short) 0,
				replay(), null, null));
		assertEquals(710, WebServiceClient.fetchLeaderboard((short) 0, (short) 0, "dev-a", (short) 1, (short) 1).status);
		assertEquals(710, WebServiceClient.downloadEntry(1, "dev-a", (short) 1, (short) 1, null, null).status);
		assertEquals(710, WebServiceClient.fetchNews(0));
		assertEquals(710, WebServiceClient.submitStats("dev-a", "m", 35, 1, 0, 1, 1, 0, 0, 0));
		// through the listener, as the activity gets it
		final LeaderboardResult[] got = new LeaderboardResult[1];
		new WebServiceClient(new ResultListener() {
			public void onResult(int requestId, int requestType, int resultCode) {
			}

			public void onLeaderboard(int requestId, LeaderboardResult result) {
				got[0] = result;
			}

			public void onDownload(int requestId, DownloadResult result) {
			}

			public void onNews(int requestId, String newsText) {
			}
		}).requestLeaderboard((short) 0, (short) 0, "dev-a", (short) 1);
		// requestLeaderboard runs on a RequestThread; joining each such thread, for up to 10 s,
		// makes the listener's result visible before the assertion.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof RequestThread) {
				t.join(10000);
			}
		}
		assertEquals(710, got[0].status);
	}
}
