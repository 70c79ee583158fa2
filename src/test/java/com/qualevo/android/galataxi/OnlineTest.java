/*
 * Exercises the game's online features through the running activity as a player would: uploads,
 * leaderboards, replays, news, daily stats and the name dialog. Tests first seed a local result
 * through ScoreStore, a name through GamePrefs or the network state through the
 * ConnectivityManager shadow. They then build a GameDriver, click the internet button on a level's
 * detail screen and call settle, so that request threads and the UI work their answers post are
 * finished before the asserts. A single ScoreServer kept in GameDriver.server serves every test
 * that needs one.
 */
package com.qualevo.android.galataxi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import scoreserver.ScoreServer;

/** The online jobs against the score-server stand-in, driven through the activity as a player would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-hdpi")
public class OnlineTest {
	/**
	 * Set per test instance; prefs is where tests write a name or a check date before building a
	 * driver, and where they read back what the activity stored.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = GamePrefs.getPreferences(app);

	/**
	 * Starts the server only on the first call and keeps it in GameDriver.server. Later calls
	 * reuse it, so counts the server keeps carry over between tests, which is why the stats test
	 * compares against a before value.
	 */
	static ScoreServer server() throws IOException {
		if (GameDriver.server == null) {
			GameDriver.server = new ScoreServer(0);
			GameDriver.server.start();
		}
		return GameDriver.server;
	}

	/** A short recorded flight (time, position) with its result. */
	static ScoreTable flight(int money) {
		final ScoreTable t = new ScoreTable();
		t.scoreMoney = money;
		t.scoreStars = 1;
		t.achievedAt = "2024-01-01";
		// Eight snapshots 250 ms apart, each 10 units further in x (the last is at time 1750, x
		// 670). Each is written into an existing entry while count advances, so the entries array
		// must already hold snapshot objects.
		for (int i = 0; i < 8; i++) {
			final StateSnapshot s = t.entries[t.count++];
			s.time = i * 250;
			s.posX = (short) (600 + i * 10);
			s.posY = 600;
			s.angle = 90;
		}
		return t;
	}

	/**
	 * Saves flight(money) as the chapter's local result through a freshly opened store and closes
	 * it. The detail screen then has a result that has not yet been uploaded.
	 */
	void storeResult(int chapter, int money) {
		final ScoreStore store = new ScoreStore(app).open();
		store.saveResult(flight(money), (short) chapter);
		store.close();
	}

	/**
	 * Reads back the chapter's level-0 result, so a test can check its uploaded flag after the
	 * online job.
	 */
	ScoreTable stored(int chapter) {
		final ScoreStore store = new ScoreStore(app).open();
		final ScoreTable t = store.loadResult((short) chapter, (short) 0);
		store.close();
		return t;
	}

	/** Waits for every request thread, and for what their answers start, to finish. */
	static void settle(GameDriver d) throws InterruptedException {
		// Runs up to 20 rounds. Each round joins every live RequestThread for up to 10 s, then
		// idles the main looper 200 ms so the callbacks those answers posted can run. A round that
		// finds no request thread ends the loop, and the round limit bounds the wait if answers
		// keep starting new requests.
		boolean any = true;
		for (int i = 0; any && i < 20; i++) {
			any = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t instanceof RequestThread) {
					t.join(10000);
					any = true;
				}
			}
			d.idle(200);
		}
	}

	static LeaderboardView board(GameDriver d) {
		return d.activity.levelDetailView.getLeaderboard();
	}

	/**
	 * Returns the latest dialog only when it is a NameDialog that is still showing, so a dismissed
	 * dialog or some other dialog counts as no name prompt.
	 */
	static Dialog nameDialog() {
		final Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof NameDialog && dialog.isShowing() ? dialog : null;
	}

	/**
	 * Replaces the active network in the ConnectivityManager shadow with a Wi-Fi network that is
	 * either connected or disconnected; the activity's online flag follows it in these tests.
	 */
	static void setNetwork(boolean connected) {
		final ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/**
	 * Gives the date in the yyyyMMdd form that the tests expect in the stored check-date
	 * preferences.
	 */
	static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	@Test
	public void offlineTheInternetButtonStopsAsking() throws Exception {
		storeResult(0, 2000);
		setNetwork(false);
		final GameDriver d = new GameDriver();
		assertFalse(d.activity.online);
		d.openLevel(0, 0);
		final View internet = d.view(R.id.internet);
		assertNotNull("a result not uploaded pulses", internet.getAnimation());
		// Offline, the click must leave the activity offline, stop the pulse, show the plain
		// drawable from ScreenResources and open no name dialog. Once connected, the first click
		// only turns it online and a second click asks for a name.
		d.click(R.id.internet);
		settle(d);
		assertFalse(d.activity.online);
		assertNull(internet.getAnimation());
		assertEquals(ScreenResources.getInternetButtonDrawable(),
				shadowOf(((android.widget.ImageView) internet).getDrawable()).getCreatedFromResId());
		assertNull(nameDialog());
		setNetwork(true);
		d.click(R.id.internet);
		assertTrue(d.activity.online);
		d.click(R.id.internet);
		assertNotNull("online it asks for the name to upload", nameDialog());
	}

	@Test
	public void viewsAndClosesALevelsLeaderboard() throws Exception {
		final GameDriver d = new GameDriver();
		// Uploads a rival record for chapter 1 straight through WebServiceClient and expects
		// status 0. The board opened from the detail screen then shows that row with its replay
		// button, and the second row is expected to be invisible.
		assertEquals(0, WebServiceClient.uploadRecord((short) 1, (short) 1, "dev-lb", "RIVAL", 2500, (short) 1, (short) 0,
				flight(2500).serialize(), null, null));
		d.openLevel(1, 0);
		d.view(R.id.internet).performClick();
		assertEquals(View.VISIBLE, d.view(R.id.progress).getVisibility());
		settle(d);
		final LeaderboardView board = board(d);
		assertEquals(View.VISIBLE, board.getVisibility());
		assertEquals(View.GONE, d.view(R.id.progress).getVisibility());
		assertEquals(d.activity.levelTitle, d.text(R.id.leaderboardTitle));
		assertEquals("RIVAL", board.getName(0));
		assertEquals(View.VISIBLE, board.findViewWithTag("1").findViewById(R.id.replay).getVisibility());
		assertEquals(View.INVISIBLE, board.findViewWithTag("2").getVisibility());
		d.click(R.id.closeLeaderboard);
		assertEquals(View.GONE, board.getVisibility());
		// Closing the board must restore the detail screen's views as the activity's menu items.
		assertArrayEquals(d.activity.levelDetailView.getViews(), d.activity.menuItems);
	}

	@Test
	public void uploadsTheBestResultAndShowsItOnTheBoard() throws Exception {
		// With a stored result and a stored name, the click uploads without asking for a name.
		// Afterwards the local result is marked uploaded, boolean preference 6 under the
		// lowercased model name is set, and a fetch made as another device finds the ACE row with
		// 2750.
		storeResult(2, 2750);
		GamePrefs.setStringPref(prefs, 0, "ACE");
		final GameDriver d = new GameDriver();
		d.openLevel(2, 0);
		d.click(R.id.internet);
		settle(d);
		assertTrue(stored(2).uploaded);
		assertTrue("ackedterms", GamePrefs.loadBooleanPrefs(prefs, Build.MODEL.toLowerCase())[6]);
		assertEquals(View.VISIBLE, board(d).getVisibility());
		assertEquals("ACE", board(d).getName(0));
		assertTrue(WebServiceClient.fetchLeaderboard((short) 2, (short) 0, "dev-other", (short) 1, (short) 1).content
				.contains("\nACE\n2750\n"));
	}

	@Test
	public void uploadErrorsOpenTheNameDialogOrShowANotice() throws Exception {
		storeResult(0, 2000);
		GamePrefs.setStringPref(prefs, 0, "ACE");
		// a device id longer than the upload's short length field: the stand-in reads a malformed body (EC 1)
		final char[] id = new char[40000];
		Arrays.fill(id, 'a');
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, new String(id));
		final GameDriver d = new GameDriver();
		d.openLevel(0, 0);
		d.click(R.id.internet);
		settle(d);
		final Dialog dialog = nameDialog();
		assertNotNull("status 101 opens dialog 3", dialog);
		assertEquals("and hides the spinner", View.GONE, d.view(R.id.progress).getVisibility());
		dialog.dismiss();
		// Starting a server and then stopping it leaves its port with nothing listening. Pointing
		// the galataxi.server property at that port makes the next upload fail; the activity
		// reports this in a toast, hides the spinner and leaves the result not uploaded.
		final ScoreServer dead = new ScoreServer(0);
		dead.start();
		dead.stop();
		System.setProperty("galataxi.server", "http://127.0.0.1:" + dead.getPort());
		d.click(R.id.internet);
		settle(d);
		assertEquals("upload error 708", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, d.view(R.id.progress).getVisibility());
		assertFalse(stored(0).uploaded);
	}

	@Test
	public void theNameDialogStoresAValidNameAndRefusesAnInvalidOne() throws Exception {
		final GameDriver d = new GameDriver();
		d.click(R.id.menuOptions);
		d.click(R.id.optName);
		// A two-letter name is refused: the toast shows name_invalid, the dialog stays open and
		// the stored name stays empty. A longer name containing a space is accepted and closes the
		// dialog.
		enterName(d, "AB");
		assertEquals(d.activity.getString(R.string.name_invalid), ShadowToast.getTextOfLatestToast());
		assertNotNull("asked again", nameDialog());
		assertEquals("", GamePrefs.loadStringPrefs(prefs)[0]);
		enterName(d, "STAR PILOT");
		assertNull(nameDialog());
		assertEquals("STAR PILOT", GamePrefs.loadStringPrefs(prefs)[0]);
	}

	/**
	 * Types the name into the showing name dialog, presses OK and idles 500 ms so the check and
	 * any toast can run. It throws a NullPointerException when no name dialog is showing.
	 */
	static void enterName(GameDriver d, String name) {
		final Dialog dialog = nameDialog();
		((EditText) dialog.findViewById(R.id.nameEditText)).setText(name);
		dialog.findViewById(R.id.okButton).performClick();
		d.idle(500);
	}

	@Test
	public void watchesAnotherPlayersReplay() throws Exception {
		final GameDriver d = new GameDriver();
		// The bytes uploaded for chapter 3 must come back unchanged. Clicking the board's first
		// row downloads the record into the local store under its record id and loads it as a
		// replaying level. After the tap and two frames, its HUD shows the uploader's name.
		final byte[] replay = flight(3100).serialize();
		assertEquals(0, WebServiceClient.uploadRecord((short) 1, (short) 1, "dev-replay", "RIVAL", 3100, (short) 3, (short) 0,
				replay, null, null));
		d.openLevel(3, 0);
		d.click(R.id.internet);
		settle(d);
		final long id = board(d).getRecordId(0);
		assertTrue(id > 0);
		board(d).findViewWithTag("1").performClick();
		settle(d);
		d.waitForLevel();
		final ScoreStore store = new ScoreStore(app).open();
		assertArrayEquals(replay, store.loadRecording(id));
		store.close();
		assertTrue(d.activity.gameLevel.replaying);
		d.tap(400, 240);
		d.frame();
		d.frame();
		d.idle(100);
		assertEquals(View.VISIBLE, d.view(R.id.replayHUD).getVisibility());
		assertEquals("RIVAL", d.text(R.id.replayHUD));
	}

	@Test
	public void newsIsShownOnceAndKept() throws Exception {
		// News version 7 is appended once to the menu message and stored, with its version in int
		// preference 8 and its text in string preference 2. A later start with an older check date
		// in string preference 3 asks again and updates the date to today, but shows nothing
		// because the stored version is current.
		server().addNews(7, "Fresh fares on the moon");
		GameDriver d = new GameDriver();
		settle(d);
		final String news = "\n\nFresh fares on the moon\n";
		assertTrue(d.text(R.id.menuMessage).endsWith(news));
		assertEquals(d.text(R.id.menuMessage).indexOf(news), d.text(R.id.menuMessage).lastIndexOf(news));
		assertEquals(7, GamePrefs.loadIntPrefs(prefs)[8]);
		assertEquals("Fresh fares on the moon\n", GamePrefs.loadStringPrefs(prefs)[2]);
		// next day: asked again, but the stored version is current
		GamePrefs.setStringPref(prefs, 3, "20000101");
		d = new GameDriver();
		settle(d);
		assertEquals(today(), GamePrefs.loadStringPrefs(prefs)[3]);
		assertFalse(d.text(R.id.menuMessage).contains("Fresh fares"));
	}

	@Test
	public void statsAreReportedOnceADay() throws Exception {
		// The count is read first because the shared server keeps counting across tests. One start
		// adds one report and records today in string preference 1; a second start on the same day
		// adds none.
		final int before = server().getStatsCount(Build.MODEL);
		GameDriver d = new GameDriver();
		settle(d);
		assertEquals(before + 1, server().getStatsCount(Build.MODEL));
		assertEquals(today(), GamePrefs.loadStringPrefs(prefs)[1]);
		d = new GameDriver();
		settle(d);
		assertEquals(before + 1, server().getStatsCount(Build.MODEL));
	}
}
