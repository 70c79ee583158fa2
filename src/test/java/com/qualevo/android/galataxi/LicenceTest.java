package com.qualevo.android.galataxi;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.content.SharedPreferences;
import android.view.View;

/** The licence check refuses at every start, and the player is told so on the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-hdpi")
public class LicenceTest {
	@Test
	public void everyStartIsRefused() {
		GameDriver d = new GameDriver();
		assertRefused(d);
		d.idle(2000); // past the checker's 5 s timeout: no late answer grants
		d.click(R.id.menuOptions);
		d.back();
		assertRefused(d);

		// Whatever is stored, the next start is refused all the same.
		final SharedPreferences prefs = GamePrefs.getPreferences(d.activity);
		final boolean[] bools = new boolean[GamePrefs.BOOL_KEYS.length];
		Arrays.fill(bools, true);
		GamePrefs.saveBooleanPrefs(prefs, bools);
		for (int i = 0; i < GamePrefs.INT_KEYS.length; i++) {
			GamePrefs.setIntPref(prefs, i, 1);
		}
		for (int i = 0; i < GamePrefs.STRING_KEYS.length; i++) {
			GamePrefs.setStringPref(prefs, i, "licensed");
		}
		d.controller.pause().stop().destroy();
		d = new GameDriver();
		assertRefused(d);
	}

	private static void assertRefused(GameDriver d) {
		assertFalse(d.activity.licensed);
		assertNull(d.activity.playerNameA);
		assertFalse(d.activity.licenseDialog.isShowing());
		assertEquals(View.VISIBLE, d.view(R.id.menuMessage).getVisibility());
		assertTrue(d.text(R.id.menuMessage), d.text(R.id.menuMessage).startsWith("This copy of the game is not licensed."));
	}
}
