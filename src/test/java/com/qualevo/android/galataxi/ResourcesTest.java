package com.qualevo.android.galataxi;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

/** The layouts as the code inflates them, and the level files as the game reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-hdpi")
public class ResourcesTest {

	/** The latest dialog, once it shows the views its code binds. */
	private static Dialog dialog(Class<?> type, int... ids) {
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(type.isInstance(dialog) && dialog.isShowing());
		for (int id : ids) {
			assertNotNull(dialog.findViewById(id));
		}
		return dialog;
	}

	@Test
	public void everyLayoutInflatesInEachScreenVariant() {
		// m_ (mdpi), h_ (hdpi 800x480 dp), h_l_ (xhdpi, long side at least 1.7 times a short side over 480 px)
		final String[] screens = { "w800dp-h480dp-land-mdpi", "w800dp-h480dp-land-hdpi", "w960dp-h540dp-land-xhdpi" };
		final int[] roots = { R.layout.m_root_layout, R.layout.h_root_layout, R.layout.h_l_root_layout };
		for (int i = 0; i < screens.length; i++) {
			RuntimeEnvironment.setQualifiers(screens[i]);
			// splash, loading (licence dialog), root, the four menu screens, GameView with its status,
			// level select, level detail with its leaderboard and rows
			final GameDriver d = new GameDriver();
			assertEquals(roots[i], ScreenResources.getRootLayout());
			assertNotNull(d.activity.gameView.findViewById(R.id.statusTitle));
			assertNotNull(d.activity.gameView.findViewById(R.id.tapToStart));
			assertEquals(11, ((ViewGroup) d.activity.levelDetailView.findViewById(R.id.leaderboardTable)).getChildCount());
			d.click(R.id.menuInfo);
			assertNotNull(d.view(R.id.infoText));
			d.back();
			d.click(R.id.menuHelp);
			assertNotNull(d.view(R.id.helpText));
			d.back();
			d.click(R.id.menuOptions);
			d.click(R.id.optName);
			dialog(NameDialog.class, R.id.nameEditText, R.id.okButton, R.id.cancelButton, R.id.msg).dismiss();
			d.back();
			d.click(R.id.menuPlay);
			assertNotNull(d.view(R.id.levelSelectTitle));
			d.back();
			d.back();
			dialog(PromptDialog.class, R.id.okButton, R.id.cancelButton).dismiss();
			// nothing in the game shows the update dialog yet; its own code inflates it
			new OkCancelDialog(d.activity, code -> {
			}, null, null).show();
			dialog(OkCancelDialog.class, R.id.okButton, R.id.cancelButton, R.id.title).dismiss();
		}
	}

	@Test(expected = NumberFormatException.class)
	public void aMalformedCustomerNumberStopsTheLevelFile() throws Exception {
		final XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new StringReader("<psgr><type>1</type><fare>1x</fare></psgr>"));
		parser.next();
		LevelXmlParser.parsePassenger(parser, new VehicleBuilder(), new MissionBuilder());
	}

	private static Object field(WHGameActivity activity, String name) throws Exception {
		final Field f = WHGameActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(activity);
	}

	@Test
	public void everyLevelFileLoadsAndEveryLevelClears() throws Exception {
		final GameDriver d = new GameDriver();
		// initGame read the five files at the start
		final LevelLayout[] layouts = (LevelLayout[]) field(d.activity, "levelLayouts");
		final String[][] names = (String[][]) field(d.activity, "levelNames");
		assertEquals(5, layouts.length);
		d.click(R.id.menuPlay);
		for (int c = 0; c < layouts.length; c++) {
			assertFalse(layouts[c].isInvalid() || layouts[c].hasDefaultSymbol());
			assertEquals(names[c].length, layouts[c].size());
			final ViewGroup grid = (ViewGroup) d.view(R.id.levelSelectGrid);
			assertEquals(layouts[c].size(), grid.getChildCount());
			grid.getChildAt(0).performClick();
			d.idle(1000);
			for (int i = 0; i < layouts[c].size(); i++) {
				assertFalse(names[c][i].isEmpty());
				final TaxiLevel l = ModelFlightTest.load(d, i == 0 ? R.id.playLevel : R.id.nextLevel);
				d.tap(400, 240);
				ModelFlightTest.fly(d, ModelFlightTest.CLEAR, x -> false);
				// the last chapter is the tour: its recorded demo plays it through
				assertEquals("chapter " + c + " level " + i, c == 4 ? 4 : 0, l.getStopReason());
				for (Vehicle customer : l.getTrack().passengers) {
					assertFalse(customer.active);
				}
				d.idle(1000);
				// NEXT only where the chapter has a next level
				final View next = d.view(R.id.nextLevel);
				assertEquals(i + 1 < layouts[c].size(), next.getVisibility() == View.VISIBLE && next.isClickable());
			}
			if (c < 4) {
				d.click(R.id.backToMenu);
				d.click(R.id.backToLevelSelect);
				d.click(R.id.chapterForward);
			}
		}
	}
}
