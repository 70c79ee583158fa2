/*
 * Runs the whole game on one activity. onCreate shows the splash, builds every view, starts two
 * loader threads (chapter files, then preferences and the score database) and shows the licence
 * dialog; setGameState(0) opens the main menu only after the splash and both loaders have
 * reported. Menu screens change through showScreen, a fade-out and updateActivityView, and the
 * level select and detail are swapped by flipLevelView. Playing a level fades the menu out, then
 * drawLevel reads the chapter file again to build that one level and buildEngine wires it to the
 * loop thread. The loop thread, the web client and the loaders reach the UI only by posting to the
 * handlers created in onCreate.
 */
package com.qualevo.android.galataxi;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.licensing.g;
import com.qualevo.android.library2.game.AnimationBuilder;
import com.qualevo.android.library2.game.GameActivity;
import com.qualevo.android.library2.game.GameCallbacks;
import com.qualevo.android.library2.game.RotaryKnob;
import com.qualevo.android.library2.game.Sound;
import com.qualevo.android.library2.game.SoundBuilder;
import com.qualevo.android.library2.game.Sprite;
import com.qualevo.android.library2.game.SpriteGroup;
import com.qualevo.android.library2.game.SpriteSnapshot;
import com.qualevo.android.library2.game.SpriteSource;
import com.qualevo.android.library2.game.ToggleButton;
import com.qualevo.android.library2.gui.ToastHelper;

/**
 * The game's activity: splash, licence check, menus, level select and detail, the game view and
 * the online jobs. Worker threads and the game loop reach the UI through the handlers.
 */
public final class WHGameActivity extends GameActivity implements StatusListener, NameListener,
		ConfirmListener, ResultListener, MessageSink, GameCallbacks, View.OnClickListener,
		DialogInterface.OnCancelListener {

	// Recording capacity is 150 * recordingBlocks entries, one every second tick: 6000 entries cover
	// 400 s at 30 fps.
	public static final int recordingBlocks = 40;
	public static final Random random = new Random();

	/**
	 * Frame rate of the loop when the frame-rate option (booleanPrefs[1]) is off; with it on,
	 * buildEngine asks for 60.
	 */
	static final int FPS = 30;

	/**
	 * The first four values index screens and screenItems; SCREEN_LEVELS has no entry there
	 * because flipLevelView builds it, and SCREEN_GAME is only ever stored in menuScreen.
	 */
	static final int SCREEN_MAIN = 0;
	static final int SCREEN_OPTIONS = 1;
	static final int SCREEN_INFO = 2;
	static final int SCREEN_HELP = 3;
	static final int SCREEN_LEVELS = 4;
	static final int SCREEN_GAME = 5;

	/**
	 * Every mode but MODE_LIVE needs a recording; drawLevel falls back to MODE_LIVE when none can
	 * be loaded.
	 */
	static final int MODE_LIVE = 0;
	static final int MODE_REPLAY = 1;
	static final int MODE_DEMO = 2;
	static final int MODE_DOWNLOAD = 3;

	/**
	 * Ids for showDialog; onCreateDialog builds the matching dialog and returns null for any other
	 * id.
	 */
	static final int DIALOG_QUIT = 1;
	static final int DIALOG_NAME = 3;

	/** Holds what ResultsAnimationListener hands to restoreGame and drawLevel. */
	static final class GameSession {
		boolean restored;
		Bundle savedState;
	}

	GameView gameView;
	LevelDetailView levelDetailView;
	TaxiLevel gameLevel;
	GameSession gameSession = new GameSession();
	/**
	 * The bundle onCreate received; restorePending is true only when that bundle recorded a level
	 * in play, and setGameState(0) then re-enters the game in MODE_LIVE.
	 */
	Bundle savedState;
	boolean restorePending;

	/**
	 * The reason passed to onStateChange; updateSaveData refreshes the status items only when it
	 * is 0.
	 */
	int gameOutcome;
	/**
	 * starRating counts how many star thresholds the last score reached; lastScore is what the
	 * results show, and bestScore is the stored best for the current level.
	 */
	short starRating;
	int lastScore, bestScore;

	int failureCount, maxFailureCount = 10, failureThreshold = 3, thresholdHits, thresholdHitLimit = 3;

	boolean hintEnabled;
	View hintView;
	Animation hintAnimation;

	/**
	 * The views of the shown screen that animateMenu staggers in or clears; it starts empty so the
	 * first updateActivityView has nothing to clear.
	 */
	View[] menuItems = new View[0];
	View[] leaderboardItems;
	Animation[] menuAnimations;
	/**
	 * True while the level detail, not the level select grid, fills the menu frame; back, the name
	 * dialog and returning to the levels screen all depend on it.
	 */
	boolean levelFlipped;
	View levelPanel;
	Animation levelPanelAnimation;
	long lastAnimationEnd;

	View resultsView;
	Animation resultsAnimation;
	View splashView;
	View gameLayout;
	android.os.Handler startHandler, licenseHandler;
	/**
	 * Set when the ringer is not in normal mode at start; loadSaveData then turns music and sound
	 * off in the loaded preferences.
	 */
	boolean soundForcedOff;

	android.content.SharedPreferences prefs;
	/**
	 * Index 0 to 4 follow optionViews (1 picks 60 fps, 2 lets the select key thrust, 3 music, 4
	 * sound); 6 is set by upload; 8 to 10 mark the one-time prompts as seen; 11 records that the
	 * upload terms were declined.
	 */
	boolean[] booleanPrefs;
	/**
	 * Index 1 counts live starts, 2 replay and download starts, 7 demo starts; 8 is the number of
	 * the last news shown and 9 the chapter last opened.
	 */
	int[] intPrefs;
	/**
	 * Index 0 is the player name, 1 the day stats were last sent successfully, 2 the last news
	 * text and 3 the day news was last asked for, both days as yyyyMMdd.
	 */
	String[] stringPrefs;

	/**
	 * While false, the internet button only rechecks the network.
	 */
	boolean online;
	/**
	 * Starts as the not-licensed notice and is replaced by news text in onNews before menuHandler
	 * is signalled.
	 */
	String remoteMessage;
	String levelTitle, serverMessage;

	boolean licensed;
	Dialog licenseDialog;
	String playerNameA, playerNameB;

	private Typeface typeface;
	private ActivityMessageHandler gameHandler;
	private GameMessageHandler messageHandler;
	private ShowMenuHandler menuHandler;
	private AnimationFrameHandler frameHandler;
	private LeaderboardHandler leaderboardHandler;
	private OnlineStatusHandler onlineHandler;
	private PrimaryEffectHandler booleanPrefHandler;
	private SecondaryEffectHandler intPrefHandler;
	private TertiaryEffectHandler stringPrefHandler;

	private WebServiceClient webClient;
	private ScoreStore scoreStore;
	private LevelLayout[] levelLayouts;
	private String[][] levelNames;
	/**
	 * Each loader thread sets its flag last, after the fields it fills; since the flags are
	 * volatile, the UI thread that reads true also sees levelNames, levelLayouts, the preference
	 * arrays and scoreStore.
	 */
	private volatile boolean levelsLoaded, saveLoaded;

	private ViewGroup menuFrame;
	private View progressView;
	private TextView adView;
	private boolean adFree;
	private TextView messageView;
	private String shownMessage;
	/**
	 * Indexed by SCREEN_MAIN to SCREEN_HELP, which is why both arrays have four entries.
	 */
	private View[] screens = new View[4];
	private View[][] screenItems = new View[4][];
	private OptionView[] optionViews;
	private OptionView nameOption;
	private LevelSelectPage levelSelectPage;
	private ViewGroup levelGrid;
	private View chapterBack;
	private ImageView chapterForward;
	private LevelSelectItemView[] levelItems;
	/**
	 * Results of currentChapter only; null until first loaded, and findResult then finds nothing,
	 * so every level but the first counts as locked.
	 */
	private ScoreRecord[] chapterResults;
	private Animation menuFadeOut, flipAnimation, gameFadeOut;

	/**
	 * -1 until the main menu first opens; setGameState(0) uses it to open the menu only once, and
	 * canExit to let back leave at once.
	 */
	private int menuScreen = -1;
	/**
	 * showScreen stores the target here because the switch happens later, when the fade-out ends
	 * and updateActivityView reads it.
	 */
	private int pendingScreen;
	private int currentChapter, currentLevel;
	/**
	 * pendingMode is chosen before a fade-out and copied to gameMode by drawLevel once the fade
	 * ends.
	 */
	private int gameMode, pendingMode;
	/**
	 * A replay picked from the leaderboard: its table and player name, and the record id used to
	 * cache the download in scoreStore.
	 */
	private ScoreTable downloadedTable;
	private String downloadedName;
	private long downloadId;
	/**
	 * showMessage may be called from the loop thread, so the text waits here until messageHandler
	 * handles code 3 on the UI thread.
	 */
	private String pendingMessage;
	private String deviceId;
	private short appVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The long side is passed as the width and the short side as the height, so the layout is
		// landscape whatever the device's current orientation.
		ScreenResources.configureScreen(screenDensity, Math.max(screenWidth, screenHeight), Math.min(screenWidth, screenHeight));
		typeface = Typeface.createFromAsset(getAssets(), "chunk.otf");

		// All handlers exist before the loader threads start below, so their messages always find
		// a handler to go to.
		prefs = GamePrefs.getPreferences(this);
		startHandler = new GameStateHandler(this);
		licenseHandler = new ShowMenuHandler(this);
		menuHandler = new ShowMenuHandler(this);
		gameHandler = new ActivityMessageHandler(this);
		messageHandler = new GameMessageHandler(this);
		frameHandler = new AnimationFrameHandler(this);
		leaderboardHandler = new LeaderboardHandler(this);
		onlineHandler = new OnlineStatusHandler(this);
		booleanPrefHandler = new PrimaryEffectHandler(this);
		intPrefHandler = new SecondaryEffectHandler(this);
		stringPrefHandler = new TertiaryEffectHandler(this);
		webClient = new WebServiceClient(this);

		// Falls back to the model name when the system has no ANDROID_ID, so deviceId is not null
		// in the online requests.
		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (deviceId == null) {
			deviceId = Build.MODEL;
		}
		try {
			// Only the low 16 bits of versionCode survive the cast to short; a lookup failure
			// gives 1.
			appVersion = (short) getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			appVersion = 1;
		}
		soundForcedOff = ((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_NORMAL;

		// Kept so the game can be re-entered once the menu exists; the game itself cannot be built
		// before the loaders finish.
		savedState = savedInstanceState;
		restorePending = savedInstanceState != null && savedInstanceState.getBoolean("playing");

		// The content stays the splash for now; gameLayout is inflated by buildViews but not set
		// as content here.
		setContentView(ScreenResources.getSplashLayout());
		splashView = findViewById(R.id.splash);
		buildViews();

		// Both threads run in parallel and each ends by sending message 0 to startHandler, as the
		// splash's end does.
		new GameInitThread(this).start();
		new GameSaveThread(this).start();

		final Animation splash = AnimationUtils.loadAnimation(this, R.anim.splash);
		splash.setAnimationListener(new ContentSwitchAnimationListener(this));
		splashView.startAnimation(splash);

		// The licence is checked at every start; the answer comes back through licenseHandler.
		remoteMessage = getString(R.string.not_licensed);
		// Not cancelable, so it covers the splash and menu until the licence answer closes it.
		licenseDialog = new Dialog(this);
		licenseDialog.setContentView(ScreenResources.getLoadingLayout());
		licenseDialog.setCancelable(false);
		licenseDialog.show();
		new g(this).a(new LicenseCheckCallback(this));
	}

	private void buildViews() {
		// Inflated without a parent, so the root's own layout parameters are not applied.
		gameLayout = getLayoutInflater().inflate(ScreenResources.getRootLayout(), null);
		menuFrame = (ViewGroup) gameLayout.findViewById(R.id.menuFrame);
		progressView = gameLayout.findViewById(R.id.progress);
		adView = (TextView) gameLayout.findViewById(R.id.adBanner);
		hintView = gameLayout.findViewById(R.id.controlHint);
		hintAnimation = AnimationUtils.loadAnimation(this, R.anim.hint_fade);

		// Added at index 0, so the game view is drawn first, under the menu frame and the other
		// children.
		gameView = new GameView(this, typeface);
		gameView.setVisibility(View.GONE);
		((ViewGroup) gameLayout).addView(gameView, 0);
		glView = gameView.getSurfaceView();
		// The surface needs its renderer before it is attached or removed.
		final int w = Math.max(screenWidth, screenHeight);
		final int h = Math.min(screenWidth, screenHeight);
		final float size = ScreenResources.getHudTextSize();
		// Every HUD position and size derives from the text size: with a text size of 20 on an 800
		// by 480 screen the arguments are 680, 450, 24, 20, 450, 80, 60 and 10.
		renderer = new HudRenderer(this, w - size * 6, h - size * 1.5f, size * 1.2f, size, h - size * 1.5f, size * 4,
				size * 3, size * 0.5f);
		glView.setRenderer(renderer);
		resultsView = gameView;
		resultsAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_fade_in);

		menuAnimations = new Animation[] { AnimationUtils.loadAnimation(this, R.anim.menu_in_0),
				AnimationUtils.loadAnimation(this, R.anim.menu_in_1), AnimationUtils.loadAnimation(this, R.anim.menu_in_2) };
		// Three copies of the same fade-out each get their own listener, since an Animation holds
		// only one: the menu switch, the level select and detail flip, and entering the game.
		menuFadeOut = AnimationUtils.loadAnimation(this, R.anim.menu_fade_out);
		menuFadeOut.setAnimationListener(new TimestampAnimationListener(this));
		flipAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_fade_out);
		flipAnimation.setAnimationListener(new ToggleAnimationListener(this));
		gameFadeOut = AnimationUtils.loadAnimation(this, R.anim.menu_fade_out);
		gameFadeOut.setAnimationListener(new ResultsAnimationListener(this));
		levelPanel = menuFrame;
		levelPanelAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_fade_in);

		// Order must match SCREEN_MAIN to SCREEN_HELP, because screens is indexed by those
		// constants.
		final int[] layouts = { ScreenResources.getMainMenuLayout(), ScreenResources.getOptionsLayout(),
				ScreenResources.getInfoLayout(), ScreenResources.getHelpLayout() };
		for (int i = 0; i < layouts.length; i++) {
			screens[i] = getLayoutInflater().inflate(layouts[i], null);
		}
		final View main = screens[SCREEN_MAIN];
		screenItems[SCREEN_MAIN] = new View[] { main.findViewById(R.id.menuPlay), main.findViewById(R.id.menuOptions),
				main.findViewById(R.id.menuInfo), main.findViewById(R.id.menuHelp) };
		messageView = (TextView) main.findViewById(R.id.menuMessage);
		final View options = screens[SCREEN_OPTIONS];
		// The order of optionViews is the order of booleanPrefs 0 to 4; setupOptions and
		// onOptionClick use the same index for both.
		optionViews = new OptionView[] { (OptionView) options.findViewById(R.id.optCinematic),
				(OptionView) options.findViewById(R.id.optFrameRate), (OptionView) options.findViewById(R.id.optUseSelect),
				(OptionView) options.findViewById(R.id.optMusic), (OptionView) options.findViewById(R.id.optSound) };
		nameOption = (OptionView) options.findViewById(R.id.optName);
		screenItems[SCREEN_OPTIONS] = new View[] { optionViews[0], optionViews[1], optionViews[2], optionViews[3],
				optionViews[4], nameOption };
		screenItems[SCREEN_INFO] = new View[] { screens[SCREEN_INFO].findViewById(R.id.infoText) };
		screenItems[SCREEN_HELP] = new View[] { screens[SCREEN_HELP].findViewById(R.id.helpText) };
		// The cast needs every item of the four screens, OptionView included, to be a TextView.
		for (int i = 0; i < screenItems.length; i++) {
			for (View v : screenItems[i]) {
				((TextView) v).setTypeface(typeface);
				v.setOnClickListener(this);
			}
		}
		messageView.setTypeface(typeface);

		// The level select page and level detail live outside screens; flipLevelView puts one of
		// them into the menu frame.
		levelSelectPage = new LevelSelectPage(this, typeface);
		levelGrid = (ViewGroup) levelSelectPage.findViewById(R.id.levelSelectGrid);
		chapterBack = levelSelectPage.findViewById(R.id.chapterBack);
		chapterBack.setOnClickListener(this);
		chapterForward = (ImageView) levelSelectPage.findViewById(R.id.chapterForward);
		chapterForward.setOnClickListener(this);
		levelDetailView = new LevelDetailView(this, this, typeface, false);
		// Only the leaderboard is listed here; the detail's other views come from getViews when
		// the detail is shown.
		leaderboardItems = new View[] { levelDetailView.getLeaderboard() };
	}

	// ---- start ----

	/** Runs on GameInitThread: reads every chapter for the menus. */
	void initGame() {
		// One LevelLayout per chapter file; buildLevel -1 never equals a level index, so no
		// playable level is built here.
		final int count = ScreenResources.levelFileIds.length;
		final LevelLayout[] layouts = new LevelLayout[count];
		final String[][] names = new String[count][];
		for (int i = 0; i < count; i++) {
			layouts[i] = new LevelLayout();
			names[i] = readChapter(i, layouts[i], -1);
		}
		// Both arrays are filled before levelsLoaded is set, so the UI thread never sees a
		// half-built list.
		levelNames = names;
		levelLayouts = layouts;
		levelsLoaded = true;
		startHandler.sendEmptyMessage(0);
	}

	/** Runs on GameSaveThread: preferences and the score database. */
	void loadSaveData() {
		// The boolean defaults are given the lowercased device model.
		booleanPrefs = GamePrefs.loadBooleanPrefs(prefs, Build.MODEL.toLowerCase());
		intPrefs = GamePrefs.loadIntPrefs(prefs);
		stringPrefs = GamePrefs.loadStringPrefs(prefs);
		if (soundForcedOff) {
			booleanPrefs[3] = false;
			booleanPrefs[4] = false;
		}
		// The database is opened on this thread, before saveLoaded is set.
		scoreStore = new ScoreStore(this).open();
		saveLoaded = true;
		startHandler.sendEmptyMessage(0);
	}

	void setGameState(int state) {
		switch (state) {
			case 0:
				// Sent by the splash's end and by both loader threads; the menu opens after all three.
				if (menuScreen != -1 || !levelsLoaded || !saveLoaded || splashView.getVisibility() != View.GONE) {
					return;
				}
				// Clamps the stored chapter into range: a stored 7 with five chapters gives 4, and
				// -3 gives 0.
				currentChapter = Math.min(Math.max(intPrefs[9], 0), levelLayouts.length - 1);
				// setupOptions needs the loaded preferences, and the main menu must exist before a
				// restored game fades it out.
				setupOptions();
				showScreen(SCREEN_MAIN);
				checkNetwork();
				requestDaily();
				if (restorePending) {
					enterGame(MODE_LIVE);
				}
				break;
			// States other than 0, 2, 3 and 7 change nothing.
			case 7:
				running = true;
				break;
			case 2:
			case 3:
				running = false;
				break;
		}
	}

	void onEngineStateChange(int state) {
		setGameState(state);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A level in play is recorded only when the game screen is shown; restoreGame later reads
		// the chapter and level back.
		outState.putBoolean("playing", menuScreen == SCREEN_GAME);
		outState.putInt("chapter", currentChapter);
		outState.putInt("level", currentLevel);
	}

	void restoreGame() {
		currentChapter = gameSession.savedState.getInt("chapter");
		currentLevel = gameSession.savedState.getInt("level");
		restorePending = false;
	}

	@Override
	protected void onDestroy() {
		// The loop stops before the database closes; scoreStore is still null if the activity ends
		// before GameSaveThread opened it.
		shutdown();
		if (scoreStore != null) {
			scoreStore.close();
		}
		super.onDestroy();
	}

	/** With the ringer off, sound and music stay off for this run (loadSaveData cleared them). */
	void clearSound() {
		if (engine != null) {
			engine.setEnabled(false);
		}
	}

	/** The licence notice and news stay on the main menu, one under the other. */
	void showRemoteMessage(String message) {
		// The first message is shown alone; each later one is appended after a blank line.
		shownMessage = shownMessage == null ? message : shownMessage + "\n\n" + message;
		messageView.setText(shownMessage);
		messageView.setVisibility(View.VISIBLE);
	}

	// ---- menus ----

	private void showScreen(int screen) {
		pendingScreen = screen;
		// Before the first menu, or while the game hides the frame, there is nothing to fade, so
		// the new screen is installed at once.
		if (menuScreen == -1 || menuFrame.getVisibility() != View.VISIBLE) {
			updateActivityView();
		} else {
			menuFrame.startAnimation(menuFadeOut);
		}
	}

	/** Installs pendingScreen once the old one has faded out. */
	void updateActivityView() {
		final int screen = pendingScreen;
		// Clears the animations of the outgoing items before menuItems is replaced.
		animateMenu(false);
		gameView.setVisibility(View.GONE);
		adView.setVisibility(View.GONE);
		menuFrame.setVisibility(View.VISIBLE);
		menuFrame.removeAllViews();
		menuScreen = screen;
		// The levels screen is rebuilt through flipLevelView with the saved levelFlipped, so it
		// reopens on the detail if the detail was open; flipLevelView also sets menuItems.
		if (screen == SCREEN_LEVELS) {
			flipLevelView(levelFlipped);
		} else {
			menuFrame.addView(screens[screen]);
			menuItems = screenItems[screen];
		}
		animateMenu(true);
	}

	void animateMenu(boolean in) {
		// Drops item animations still queued from an earlier screen; item i is then sent after i
		// times 60 ms, so four items start at 0, 60, 120 and 180 ms.
		frameHandler.removeCallbacksAndMessages(null);
		if (in) {
			for (int i = 0; i < menuItems.length; i++) {
				frameHandler.sendEmptyMessageDelayed(i, i * 60);
			}
		} else {
			for (View v : menuItems) {
				v.clearAnimation();
			}
		}
	}

	void redrawMenu() {
		menuFrame.requestLayout();
		menuFrame.invalidate();
	}

	private void setupOptions() {
		final int[] buttons = ScreenResources.getButtonDrawables();
		// getButtonDrawables gives {off, on}; setTypeBool takes {on, off}.
		final int[] cues = { buttons[1], buttons[0] };
		for (int i = 0; i < optionViews.length; i++) {
			optionViews[i].setTypeBool(booleanPrefs[i], cues);
		}
		nameOption.setTypeString(getString(R.string.name_label), stringPrefs[0]);
	}

	private void onOptionClick(int index) {
		// The view steps to its next state and the preference takes the state read back from it;
		// booleanPrefHandler gets the index.
		optionViews[index].advance();
		booleanPrefs[index] = optionViews[index].isChecked();
		booleanPrefHandler.sendEmptyMessage(index);
		// Sound applies to a running engine at once; music only changes the volume chosen when
		// buildEngine next loads the sounds.
		if (engine != null && index == 4) {
			engine.setEnabled(booleanPrefs[4]);
		}
	}

	@Override
	public boolean canExit() {
		// Before the menu exists back leaves at once; afterwards it steps back one screen and
		// the main menu asks before quitting.
		if (menuScreen == -1) {
			return false;
		}
		if (menuScreen == SCREEN_GAME) {
			// The same as choosing action 1 in the pause menu: the game stops and the levels
			// screen returns.
			onSelected(1);
		} else if (menuScreen == SCREEN_LEVELS) {
			if (levelFlipped) {
				// Flipping back from the detail runs through flipAnimation and its listener
				// instead of leaving the levels screen.
				menuFrame.startAnimation(flipAnimation);
			} else {
				showScreen(SCREEN_MAIN);
			}
		} else if (menuScreen != SCREEN_MAIN) {
			showScreen(SCREEN_MAIN);
		} else {
			showDialog(DIALOG_QUIT);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back is answered by canExit.
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The select key starts the clock like a tap when the player chose it in the options.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && gameLevel != null && booleanPrefs[2] && gameLevel.loopPhase == 104) {
			gameLevel.loopPhase = 105;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResult(int code) {
		// Any other code is ignored.
		if (code == 1) {
			finishWithResult();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_QUIT:
				return new PromptDialog(this, this, this, typeface);
			case DIALOG_NAME:
				return new NameDialog(this, this, this, typeface, stringPrefs[0]);
		}
		return null;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Removing the dialog drops the cached instance, so the next showDialog builds a new one
		// with the current name.
		if (dialog instanceof NameDialog) {
			removeDialog(DIALOG_NAME);
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// Level buttons carry an Integer tag and leaderboard rows a String tag, so both are told
		// apart before any id is compared.
		if (v instanceof LevelSelectItemView) {
			final int level = (Integer) v.getTag();
			// Disabled (locked) buttons do nothing; the level is set before the flip so the detail
			// shows it.
			if (levelItems[level].isEnabled()) {
				currentLevel = level;
				menuFrame.startAnimation(flipAnimation);
			}
		} else if (v.getTag() instanceof String) {
			// Row tags count from 1: a tag of "3" opens row index 2.
			onLeaderboardRow(Integer.parseInt((String) v.getTag()) - 1);
		} else if (id == R.id.menuPlay) {
			showScreen(SCREEN_LEVELS);
		} else if (id == R.id.menuOptions) {
			showScreen(SCREEN_OPTIONS);
		} else if (id == R.id.menuInfo) {
			showScreen(SCREEN_INFO);
		} else if (id == R.id.menuHelp) {
			showScreen(SCREEN_HELP);
		} else if (id == R.id.infoText || id == R.id.helpText) {
			showScreen(SCREEN_MAIN);
		} else if (id == R.id.optName) {
			showDialog(DIALOG_NAME);
		} else if (v == chapterBack || v == chapterForward) {
			// From chapter 0 the back arrow gives -1, which the range check rejects; the forward
			// arrow on the last chapter is rejected the same way.
			final int chapter = currentChapter + (v == chapterBack ? -1 : 1);
			if (chapter >= 0 && chapter < levelLayouts.length) {
				currentChapter = chapter;
				// The chapter is stored so the next start opens on it.
				intPrefs[9] = chapter;
				intPrefHandler.sendEmptyMessage(9);
				// The grid is rebuilt for the new chapter before the select page is installed
				// again.
				loadLevelStars();
				flipLevelView(false);
			}
		} else if (id == R.id.levelNavBack || id == R.id.levelNavForward) {
			final int level = currentLevel + (id == R.id.levelNavBack ? -1 : 1);
			// The detail arrows stop at either end of the chapter and at a locked level.
			if (level >= 0 && level < levelLayouts[currentChapter].size() && !isLocked(level)) {
				currentLevel = level;
				showLevelDetail(true);
			}
		} else if (id == R.id.backToLevelSelect) {
			menuFrame.startAnimation(flipAnimation);
		} else if (id == R.id.playLevel) {
			enterGame(isDemoChapter() ? MODE_DEMO : MODE_LIVE);
		} else if (id == R.id.replayLevel) {
			enterGame(MODE_REPLAY);
		} else if (id == R.id.internet) {
			onInternet();
		} else if (id == R.id.closeLeaderboard) {
			// With the leaderboard hidden, the detail's own views become the animated items again.
			levelDetailView.getLeaderboard().setVisibility(View.GONE);
			animateMenu(false);
			menuItems = levelDetailView.getViews();
			animateMenu(true);
		} else {
			// Anything unmatched is tried against the option views; the name option is handled by
			// its id above.
			for (int i = 0; i < optionViews.length; i++) {
				if (v == optionViews[i]) {
					onOptionClick(i);
				}
			}
		}
	}

	// ---- level select and detail ----

	private boolean isDemoChapter() {
		// The last chapter file is the demo chapter, which plays a scripted tour instead of a live
		// game.
		return currentChapter == ScreenResources.levelFileIds.length - 1;
	}

	/**
	 * Linear search by level number; null when nothing is loaded or the level has no result.
	 */
	private ScoreRecord findResult(int level) {
		if (chapterResults != null) {
			for (ScoreRecord r : chapterResults) {
				if (r.level == level) {
					return r;
				}
			}
		}
		return null;
	}

	/** A level opens once the one before it has a result. */
	private boolean isLocked(int level) {
		// Level 0 is never locked; level 3, for example, opens once level 2 has a stored result.
		return level > 0 && findResult(level - 1) == null;
	}

	void loadLevelStars() {
		// Runs on the UI thread and reads the database each time the chapter changes.
		chapterResults = scoreStore.loadChapterResults((short) currentChapter);
		final LevelLayout layout = levelLayouts[currentChapter];
		levelSelectPage.setDetails(layout);
		levelGrid.removeAllViews();
		// INVISIBLE, not GONE, keeps the arrow's space so the grid does not shift on the first
		// chapter.
		chapterBack.setVisibility(currentChapter > 0 ? View.VISIBLE : View.INVISIBLE);
		levelItems = new LevelSelectItemView[layout.size()];
		for (int i = 0; i < levelItems.length; i++) {
			final LevelSelectItemView item = new LevelSelectItemView(this, typeface);
			item.setLevelNumber(i + 1);
			item.setTag(i);
			item.setOnClickListener(this);
			// Locked buttons are disabled and get no stars; open ones without a result show 0
			// stars.
			final boolean locked = isLocked(i);
			item.setLocked(locked);
			item.setEnabled(!locked);
			if (!locked) {
				final ScoreRecord r = findResult(i);
				item.setStars(r == null ? 0 : r.scoreStars);
			}
			levelGrid.addView(item);
			levelItems[i] = item;
		}
		// The forward arrow shows its disabled picture on the last chapter; the range check in
		// onClick stops the move.
		final boolean last = currentChapter + 1 == levelLayouts.length;
		chapterForward.setImageResource(ScreenResources.highDensity
				? (last ? R.drawable.h_btn_ls_chapter_forward_disabled : R.drawable.h_btn_ls_chapter_forward)
				: (last ? R.drawable.m_btn_ls_chapter_forward_disabled : R.drawable.m_btn_ls_chapter_forward));
	}

	/** Shows the level detail (true) or the chapter's level select (false) in the menu frame. */
	void flipLevelView(boolean detail) {
		// Set first so back and the name dialog see the new state.
		levelFlipped = detail;
		animateMenu(false);
		menuFrame.removeAllViews();
		if (detail) {
			menuFrame.addView(levelDetailView);
			levelDetailView.getLeaderboard().setVisibility(View.GONE);
			showLevelDetail(false);
			menuItems = levelDetailView.getViews();
		} else {
			// The grid is built on first use; later it is kept until a chapter change rebuilds it.
			if (levelItems == null) {
				loadLevelStars();
			}
			menuFrame.addView(levelSelectPage);
			menuItems = levelSelectPage.getViews();
		}
		animateMenu(true);
	}

	private void showLevelDetail(boolean transition) {
		// Without a result the detail shows 0 money and 0 stars; upload is offered only for a
		// result not yet uploaded.
		final ScoreRecord r = findResult(currentLevel);
		final LevelData data = levelLayouts[currentChapter].getItem(currentLevel);
		levelDetailView.setDetails(levelNames[currentChapter][currentLevel], data, r == null ? 0 : r.scoreMoney,
				r == null ? 0 : r.scoreStars, transition, r != null && !r.uploaded, booleanPrefs[11]);
	}

	// ---- the level file ----

	/**
	 * Reads one chapter file into layout and returns the level names. For level buildLevel it
	 * also builds the playable level into levelBuild.
	 */
	private String[] readChapter(int chapter, LevelLayout layout, int buildLevel) {
		// Pull-parses the chapter XML in one pass. Each level element adds a LevelData and an
		// empty name that its name tag fills later. A level is built for play only when
		// items.size(), the count of levels already closed, equals buildLevel: reading the third
		// level, items.size() is 2.
		final List<LevelData> items = new ArrayList<LevelData>();
		final List<String> names = new ArrayList<String>();
		final XmlResourceParser parser = getResources().getXml(ScreenResources.levelFileIds[chapter]);
		try {
			LevelData data = null;
			ValueSet planet = null;
			LevelBuild build = null;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					final String tag = parser.getName();
					// No action; its child elements are handled as they arrive.
					if (tag.equals("chapter")) {
						// holds the elements below
					} else if (tag.equals("level")) {
						data = new LevelData();
						data.valueSets = new ArrayList();
						names.add("");
						build = items.size() == buildLevel ? new LevelBuild() : null;
						if (build != null) {
							levelBuild = build;
						}
					} else if (tag.equals("planet")) {
						planet = new ValueSet();
						data.valueSets.add(planet);
					} else if (tag.equals("building") || tag.equals("psgr") || tag.equals("oo")) {
						if (planet != null && tag.equals("psgr")) {
							planet.passengerCount++;
						}
						if (build != null) {
							build.addObject(parser, planet);
						} else {
							skip(parser, tag);
						}
					} else if (tag.equals("message") || tag.equals("zone")) {
						readMessage(parser, build);
					} else if (parser.next() == XmlPullParser.TEXT) {
						final String text = parser.getText();
						// Before the first level, symbol and name describe the chapter.
						if (data == null) {
							if (tag.equals("symbol")) {
								layout.symbol = text.charAt(0);
							} else if (tag.equals("name")) {
								layout.name = text;
							}
						} else if (planet != null) {
							if (tag.equals("type")) {
								planet.type = Integer.parseInt(text);
							} else if (tag.equals("x")) {
								planet.x = Integer.parseInt(text);
							} else if (tag.equals("y")) {
								planet.y = Integer.parseInt(text);
							}
						} else if (tag.equals("name")) {
							names.set(names.size() - 1, text);
						} else if (tag.equals("width")) {
							data.mapWidth = Integer.parseInt(text);
						} else if (tag.equals("height")) {
							data.mapHeight = Integer.parseInt(text);
						} else if (tag.equals("taxix")) {
							data.playerX = Integer.parseInt(text);
						} else if (tag.equals("taxiy")) {
							data.playerY = Integer.parseInt(text);
						} else if (tag.equals("zoom")) {
							data.zoom = Integer.parseInt(text);
						} else if (build != null) {
							build.setValue(tag, text);
						}
					}
				} else if (event == XmlPullParser.END_TAG) {
					final String tag = parser.getName();
					// endPlanet makes the planet even when it has no objects, then counts it;
					// clearing planet keeps later level tags out of the planet branch.
					if (tag.equals("planet")) {
						if (build != null) {
							build.endPlanet(planet);
						}
						planet = null;
					} else if (tag.equals("level")) {
						// Size and taxi start are copied only at the level's end, when all its
						// tags have been read.
						if (build != null) {
							build.worldWidth = data.mapWidth;
							build.worldHeight = data.mapHeight;
							build.config.setTaxiStart(data.playerX, data.playerY);
						}
						items.add(data);
						// Back to null, so tags between levels are read as chapter tags.
						data = null;
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			// Any parse or number error becomes a RuntimeException naming the chapter index.
			throw new RuntimeException("level file " + chapter, e);
		} finally {
			parser.close();
		}
		layout.setItems(items);
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Starts on the start tag and stops on the first end tag of the same name; the main loop's
	 * next() then moves past it.
	 */
	private static void skip(XmlPullParser parser, String tag) throws Exception {
		while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equals(tag)) {
			parser.next();
		}
	}

	/** A timed message (LevelInfo) or a position hint (ZoneTrigger). */
	private static void readMessage(XmlPullParser parser, LevelBuild build) throws Exception {
		// Reads the element's children until its own end tag even when build is null, so the
		// parser stays in step. Missing children leave time 0 and empty text, and passenger is
		// true only for a value of 1.
		final String element = parser.getName();
		final ZoneTrigger zone = new ZoneTrigger();
		int time = 0;
		String text = "";
		parser.next();
		while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equals(element)) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				final String tag = parser.getName();
				if (parser.next() == XmlPullParser.TEXT) {
					if (tag.equals("time")) {
						time = Integer.parseInt(parser.getText());
					} else if (tag.equals("text")) {
						text = parser.getText();
					} else if (tag.equals("passenger")) {
						zone.withPassenger = Integer.parseInt(parser.getText()) == 1;
					} else if (tag.equals("node")) {
						zone.node = Integer.parseInt(parser.getText());
					} else if (tag.equals("distance")) {
						zone.maxDistance = Float.parseFloat(parser.getText());
					}
				}
			}
			parser.next();
		}
		if (build == null) {
			return;
		}
		if (element.equals("zone")) {
			zone.message = text;
			build.zones.add(zone);
		} else {
			build.messages.add(new LevelInfo(time, text));
		}
	}

	// ---- the game ----

	private LevelBuild levelBuild;

	/** One level read for play: its settings, planets and objects, built as the file is read. */
	final class LevelBuild {
		/**
		 * Filled while the level element is read; build() turns it into the LevelConfig used by
		 * buildEngine.
		 */
		final LevelConfigBuilder config = new LevelConfigBuilder();
		final List<PlanetType> planets = new ArrayList<PlanetType>();
		final List<MoonSprite> moons = new ArrayList<MoonSprite>();
		final List<Vehicle> customers = new ArrayList<Vehicle>();
		final List<BuildingObject> buildings = new ArrayList<BuildingObject>();
		final List<LevelInfo> messages = new ArrayList<LevelInfo>();
		final List<ZoneTrigger> zones = new ArrayList<ZoneTrigger>();
		final List<SpriteSnapshot> objectSprites = new ArrayList<SpriteSnapshot>();
		int worldWidth, worldHeight;
		/**
		 * The four builders are reused from object to object; each object is constructed from a
		 * builder's state at the moment it is read.
		 */
		final MoonBuilder moonBuilder = new MoonBuilder();
		final VehicleBuilder vehicleBuilder = new VehicleBuilder();
		final MissionBuilder missionBuilder = new MissionBuilder();
		final BuildingBuilder buildingBuilder = new BuildingBuilder();
		/**
		 * Number of planets already closed; while inside a planet whose object was read, planets
		 * holds one more than this.
		 */
		int planetCount;

		void setValue(String tag, String text) {
			if (tag.equals("taxiangle")) {
				config.setTaxiAngle(Float.parseFloat(text));
			} else if (tag.equals("timelimit")) {
				config.setTimeLimitSeconds(Integer.parseInt(text));
			} else if (tag.equals("fuel")) {
				config.setStartFuel(Float.parseFloat(text));
			} else if (tag.equals("stars")) {
				// Expects three comma-separated numbers such as "100, 200, 300"; fewer parts
				// throw, and readChapter reports the chapter.
				final String[] thresholds = text.split(",");
				config.setThresholdOverrides(Integer.parseInt(thresholds[0].trim()), Integer.parseInt(thresholds[1].trim()), Integer.parseInt(thresholds[2].trim()));
			}
		}

		/** The planet is made from its type and position once its first object or its end is read. */
		private PlanetType planet(ValueSet values) {
			// The current planet is made only when planets has no entry for it yet: with
			// planetCount 2 and two planets the third is made, and the next call returns it. Its
			// type, x and y must come before its first object.
			if (planets.size() == planetCount) {
				final PlanetType planet = new PlanetType(new PlanetBuilder().setType(values.type).setPosition(values.x, values.y));
				planet.scene = sprite(new AnimationBuilder(), new int[] { planet.imageResId });
				planet.scene.setPosition(planet.offsetX, planet.offsetY);
				planets.add(planet);
			}
			return planets.get(planetCount);
		}

		void endPlanet(ValueSet values) {
			planet(values);
			planetCount++;
		}

		void addObject(XmlPullParser parser, ValueSet values) throws Exception {
			final PlanetType planet = planet(values);
			final String tag = parser.getName();
			if (tag.equals("oo")) {
				LevelXmlParser.parseObject(parser, moonBuilder);
				moonBuilder.setPlanet(planetCount, planet);
				moonBuilder.setOrbitHeight(80f);
				moonBuilder.sprite = sprite(new AnimationBuilder(), new int[] { MoonSprite.drawableFor(moonBuilder.moonType) });
				objectSprites.add(moonBuilder.sprite);
				moons.add(new MoonSprite(moonBuilder));
			} else if (tag.equals("psgr")) {
				LevelXmlParser.parsePassenger(parser, vehicleBuilder, missionBuilder);
				vehicleBuilder.setPlanet(planetCount, planet);
				vehicleBuilder.setOrbitHeight(8f);
				// Hail sounds rotate by customer count: the first customer gets 5, the second 6,
				// the third 7 and the fourth 5 again.
				vehicleBuilder.setHailSound(5 + customers.size() % 3);
				vehicleBuilder.randomizeDelay();
				vehicleBuilder.sprite = sprite(new AnimationBuilder(), ScreenResources.getPassengerDrawables(vehicleBuilder.kind));
				final Vehicle customer = new Vehicle(vehicleBuilder);
				final SpriteSnapshot hail = sprite(new AnimationBuilder(), ScreenResources.getTargetPointerDrawables());
				customer.setHailSprite(hail);
				objectSprites.add(vehicleBuilder.sprite);
				objectSprites.add(hail);
				customers.add(customer);
			} else {
				LevelXmlParser.parseBuilding(parser, buildingBuilder);
				buildingBuilder.setPlanet(planetCount, planet);
				buildingBuilder.setOrbitHeight(16f);
				final int fuel = ScreenResources.getFuelIconDrawables()[0];
				// The building's six frames all use the first fuel icon.
				buildingBuilder.sprite = sprite(new AnimationBuilder(), new int[] { fuel, fuel, fuel, fuel, fuel, fuel });
				objectSprites.add(buildingBuilder.sprite);
				final BuildingObject building = new BuildingObject(buildingBuilder);
				building.reset();
				buildings.add(building);
			}
		}

		LevelConfig build() {
			return config.setWorldSize(worldWidth, worldHeight)
					.setPlanets(planets.toArray(new PlanetType[planets.size()]))
					.setBuildings(buildings.toArray(new BuildingObject[buildings.size()]))
					.setPassengers(customers.toArray(new Vehicle[customers.size()]))
					.setMoons(moons.toArray(new MoonSprite[moons.size()])).build();
		}
	}

	/** A sprite whose quad takes the size of its first picture. */
	SpriteSnapshot sprite(AnimationBuilder builder, int[] ids) {
		// Only the bounds of the first picture are decoded, unscaled by density, so the quad has
		// that picture's raw pixel size.
		final BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		bounds.inScaled = false;
		BitmapFactory.decodeResource(getResources(), ids[0], bounds);
		return new SpriteSnapshot(builder.setSize(bounds.outWidth, bounds.outHeight), ids);
	}

	/**
	 * Places the sprite at a fixed HUD point and adds it to the sprite list.
	 */
	private SpriteSnapshot hudSprite(AnimationBuilder builder, int[] ids, float x, float y, List<SpriteSnapshot> all) {
		final SpriteSnapshot s = sprite(builder, ids);
		s.setAnchor(x, y);
		all.add(s);
		return s;
	}

	/**
	 * Joins the level to the engine (camera, gravity, touch, sounds, HUD, loop) and to the
	 * surface, then starts the loop; it waits at "tap to start".
	 */
	private TaxiLevel buildEngine(LevelBuild build, int mode, ScoreTable recording) {
		final int w = Math.max(screenWidth, screenHeight);
		final int h = Math.min(screenWidth, screenHeight);
		// Scales everything to a 480-unit screen height: a 720-pixel height gives a unit of 1.5.
		// The scales are static, so they hold for every sprite.
		final float unit = h / 480f;
		SpriteSnapshot.positionScale = unit;
		SpriteSnapshot.pixelScale = unit;
		SpriteSnapshot.scale = 1f;

		final LevelConfig cfg = build.build();
		final TaxiLevel level = new TaxiLevel(booleanPrefs[1] ? 60 : FPS);
		level.screenWidth = w;
		level.screenHeight = h;
		level.touchHeight = h;
		// Half the view in world units: at 1280 by 720 with zoom 1 that is 640 / 1.5, about 426.7.
		level.halfViewWidth = w / 2f / (SpriteSnapshot.positionScale * SpriteSnapshot.getZoom());
		level.halfViewHeight = h / 2f / (SpriteSnapshot.positionScale * SpriteSnapshot.getZoom());

		// Every sprite the HUD renderer receives as one SpriteGroup, world sprites first and the
		// HUD after them.
		final List<SpriteSnapshot> all = new ArrayList<SpriteSnapshot>();
		final SpriteSnapshot starsBack = sprite(new AnimationBuilder(), ScreenResources.getStarsBackDrawables());
		all.add(starsBack);
		final Sprite[] planetScenes = new Sprite[cfg.planets.length];
		for (int i = 0; i < planetScenes.length; i++) {
			planetScenes[i] = cfg.planets[i].scene;
			all.add((SpriteSnapshot) planetScenes[i]);
		}
		all.addAll(build.objectSprites);
		// Twenty trail sprites are made once and shared through PulsePool.
		final SpriteSnapshot[] trails = new SpriteSnapshot[20];
		for (int i = 0; i < trails.length; i++) {
			trails[i] = sprite(new AnimationBuilder(), ScreenResources.getShipTrailDrawables());
			all.add(trails[i]);
		}
		final int[] rings = ScreenResources.getPlanetRingDrawables();
		final SpriteSnapshot planetRing = sprite(new AnimationBuilder().setFrames(rings.length), rings);
		final SpriteSnapshot viewBoundary = sprite(new AnimationBuilder(), ScreenResources.getViewBoundaryDrawables());
		final SpriteSnapshot view360Start = sprite(new AnimationBuilder(), ScreenResources.getView360StartDrawables());
		final SpriteSnapshot view360Current = sprite(new AnimationBuilder(), ScreenResources.getView360CurrentDrawables());
		final SpriteSnapshot view360Dial = sprite(new AnimationBuilder(), ScreenResources.getView360DialDrawables());
		final SpriteSnapshot refuelGlow = sprite(new AnimationBuilder().setCurve(0.8f, 1.2f), ScreenResources.getShipGlowRefuelDrawables());
		final SpriteSnapshot ship = sprite(new AnimationBuilder(), ScreenResources.getShipDrawables());
		final SpriteSnapshot pointer = sprite(new AnimationBuilder(), ScreenResources.getTargetPointerDrawables());
		all.add(planetRing);
		all.add(viewBoundary);
		all.add(view360Start);
		all.add(view360Current);
		all.add(view360Dial);
		all.add(refuelGlow);
		all.add(ship);
		all.add(pointer);

		final HeavyMoverBuilder shipBuilder = new HeavyMoverBuilder();
		shipBuilder.withFullTank().withEntity(ship).withRefuelGlow(refuelGlow).withDefaultTurnRate();
		level.taxi = new Passenger(shipBuilder);

		// HUD sprites, in screen pixels with the origin at the bottom left.
		final SpriteSnapshot mapBack = hudSprite(new AnimationBuilder(), ScreenResources.getMapBackDrawables(), 0, 0, all);
		final Sprite[] markers = new Sprite[cfg.planets.length];
		for (int i = 0; i < markers.length; i++) {
			markers[i] = hudSprite(new AnimationBuilder(), PlanetType.buildMapIcon(cfg.planets[i].type).drawableIds, 0, 0, all);
		}
		final SpriteSnapshot playerIcon = hudSprite(new AnimationBuilder(), ScreenResources.getMapPlayerIconDrawables(), 0, 0, all);
		final float size = ScreenResources.getHudTextSize();
		final SpriteSnapshot gauge = hudSprite(new AnimationBuilder(), ScreenResources.getViewClockDrawables(), w / 2f, h - size * 3, all);
		final SpriteSnapshot hudGlow = hudSprite(new AnimationBuilder().setCurve(0.8f, 1.2f), ScreenResources.getHudGlowDrawables(), size * 2, size, all);
		final SpriteSnapshot controllerBack = sprite(new AnimationBuilder(), ScreenResources.getControllerBackDrawables());
		// The knob sits one text size in from the bottom-left corner: a half width of 64 and a
		// text size of 20 give x 84.
		final float knobX = controllerBack.halfWidth + size;
		final float knobY = controllerBack.halfHeight + size;
		controllerBack.setAnchor(knobX, knobY);
		all.add(controllerBack);
		final SpriteSnapshot knobBase = hudSprite(new AnimationBuilder(), ScreenResources.getStickCentreDrawables(), knobX, knobY, all);
		final SpriteSnapshot knobTop = hudSprite(new AnimationBuilder(), ScreenResources.getStickTiltedDrawables(), knobX, knobY, all);
		final SpriteSnapshot button = sprite(new AnimationBuilder(), ScreenResources.getButtonDrawables());
		// The thrust button mirrors the knob at the bottom-right corner.
		button.setAnchor(w - button.halfWidth - size, button.halfHeight + size);
		all.add(button);
		// Half the screen width goes to the knob, the thrust button and, below, the touch
		// threshold alike.
		final RotaryKnob knob = new RotaryKnob(new SpriteSource(new SpriteSnapshot[] { knobBase, knobTop }), new PointF(knobX, knobY), size, size, w / 2f);
		final ToggleButton thrust = new ToggleButton(new SpriteSource(new SpriteSnapshot[] { button }), size, size, w / 2f, 1f);
		final SpriteGroup group = new SpriteGroup(all.toArray(new SpriteSnapshot[all.size()]));

		level.setLevel(cfg);
		level.setNodes(cfg.planets);
		level.setVehicles(cfg.moons);
		level.setPassengers(cfg.passengers);
		level.setPickups(cfg.buildings);
		level.setMarkerSprites(playerIcon, mapBack, markers);
		level.setActionSprites(planetRing, viewBoundary);
		level.setLapSprites(view360Start, view360Current, view360Dial);
		level.setAimIndicator(pointer);
		level.setGaugeSprite(gauge);
		level.setHudGlowSprite(hudGlow);
		level.setTrails(new PulsePool(trails, 540L));
		level.setControls(knob, controllerBack, thrust);
		level.setDialogs(this);
		level.setZones(build.zones.toArray(new ZoneTrigger[build.zones.size()]));
		level.setStageListener(group);

		// The camera gets the world size in screen units, scaled like every sprite position.
		final SpriteCamera camera = new SpriteCamera(w, h, starsBack, cfg.worldWidth * SpriteSnapshot.positionScale,
				cfg.worldHeight * SpriteSnapshot.positionScale);
		camera.setSprites(ship, planetScenes, null, build.objectSprites.toArray(new Sprite[build.objectSprites.size()]),
				planetRing, viewBoundary, view360Start, view360Current, view360Dial, pointer, refuelGlow, trails);
		level.setCamera(camera);
		// initBodies comes after the planets and the ship are set.
		final GravityController gravity = new GravityController(level);
		gravity.setPlanets(cfg.planets);
		gravity.setShip(level.taxi);
		gravity.initBodies();
		final TouchInputController touch = new TouchInputController();
		touch.setState(level);
		touch.setSteering(level.taxi);
		touch.setThrustButton(thrust);
		touch.setInputSource(knob);
		touch.setThreshold(w / 2);
		// With the select key chosen it thrusts instead of the on-screen button, so the surface takes the keys.
		touch.setKeyThrust(booleanPrefs[2]);
		glView.setFocusable(booleanPrefs[2]);
		// Touches put the window in touch mode: the surface keeps the focus there too.
		glView.setFocusableInTouchMode(booleanPrefs[2]);
		glView.requestFocus();

		// Music plays at 0.6 with the music option on and at 0 otherwise; the thirteen effects
		// play at full volume.
		final GameplayHandler sounds = new GameplayHandler(loadSounds(new int[] { R.raw.music }, true, booleanPrefs[3] ? 0.6f : 0f),
				loadSounds(new int[] { R.raw.sfx_00, R.raw.sfx_01, R.raw.sfx_02, R.raw.sfx_03, R.raw.sfx_04, R.raw.sfx_05, R.raw.sfx_06,
						R.raw.sfx_07, R.raw.sfx_08, R.raw.sfx_09, R.raw.sfx_10, R.raw.sfx_11, R.raw.sfx_12 }, false, 1f));
		sounds.setGameState(level);
		level.setSoundPlayer(sounds);
		// The engine starts enabled according to the sound option, the same preference
		// onOptionClick applies.
		initEngine(booleanPrefs[4], sounds, 8);

		final HudRenderer hud = (HudRenderer) renderer;
		hud.attachGame(level);
		hud.setScene(group);
		// The new scene's textures load with a new GL context: cycle rendering as onPause and onResume do.
		glView.pauseRendering();
		glView.resumeRendering();

		// The demo plays its recording with the level's messages; replays and downloads play
		// theirs; live play gets none.
		if (mode == MODE_DEMO) {
			level.playScripted(recording, build.messages.toArray(new LevelInfo[build.messages.size()]));
		} else if (mode != MODE_LIVE) {
			level.playRecording(recording);
		}
		final GameTimingState loop = new GameTimingState(touch, gravity, camera, level, sounds);
		loop.setCallbacks(this);
		hud.setGameThread(loop);
		glView.setGameState(level);
		glView.setInputHandler(touch);
		// gameState and loopThread are set before the loop starts, and the level is marked ready
		// and set to restart first.
		gameState = level;
		loopThread = loop;
		level.markReady();
		level.restart = true;
		loop.start();
		return level;
	}

	private Sound[] loadSounds(int[] ids, boolean music, float volume) {
		final Sound[] result = new Sound[ids.length];
		for (int i = 0; i < ids.length; i++) {
			final SoundBuilder b = new SoundBuilder(getResources().openRawResourceFd(ids[i]), volume);
			// Music and effects 1, 10 and 11 get high priority; only music loops.
			if (music || i == 1 || i == 10 || i == 11) {
				b.setHighPriority();
			}
			result[i] = (music ? b.enableLooping() : b).build();
		}
		return result;
	}

	/** Fades the menu out; ResultsAnimationListener then draws the level. */
	private void enterGame(int mode) {
		// The mode waits in pendingMode until the fade-out's listener calls drawLevel.
		pendingMode = mode;
		menuFrame.startAnimation(gameFadeOut);
	}

	/** Builds the chosen level with its engine and starts the loop behind "tap to start". */
	void drawLevel() {
		gameMode = pendingMode;
		animateMenu(false);
		// The menu is hidden and menuScreen set to the game first, so processGameMessage and back
		// act on the game from here.
		menuFrame.setVisibility(View.GONE);
		menuScreen = SCREEN_GAME;
		gameView.setVisibility(View.VISIBLE);
		gameView.resetStatusItems();
		gameView.setViewState(5);

		ScoreTable recording = null;
		// Each mode but live takes its recording from its own source; a missing one turns the run
		// into live play.
		if (gameMode == MODE_REPLAY) {
			recording = scoreStore.loadResult((short) currentChapter, (short) currentLevel);
		} else if (gameMode == MODE_DOWNLOAD) {
			recording = downloadedTable;
		} else if (gameMode == MODE_DEMO) {
			recording = loadTour();
		}
		if (gameMode != MODE_LIVE && recording == null) {
			gameMode = MODE_LIVE;
		}
		// The stored best is what the results show when a level ends without being cleared.
		final ScoreRecord best = findResult(currentLevel);
		bestScore = best == null ? 0 : best.scoreMoney;
		gameView.setHUDText(gameMode == MODE_DOWNLOAD ? downloadedName : null);

		// The chapter file is read again with currentLevel as buildLevel, which sets levelBuild;
		// the fresh LevelLayout is thrown away.
		levelBuild = null;
		readChapter(currentChapter, new LevelLayout(), currentLevel);
		gameLevel = buildEngine(levelBuild, gameMode, recording);
	}

	/**
	 * Any exception or a failed deserialize gives null, which drawLevel turns into live play.
	 */
	private ScoreTable loadTour() {
		try {
			final InputStream in = getResources().openRawResource(R.raw.tour_0);
			final byte[] data = new byte[in.available()];
			in.read(data);
			in.close();
			final ScoreTable table = new ScoreTable();
			return table.deserialize(data) ? table : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** Event 0: the loop has started with the level in place. */
	void startLevel() {
		// Live starts count in slot 1, demo starts in 7, replays and downloads in 2.
		final int slot = gameMode == MODE_LIVE ? 1 : gameMode == MODE_DEMO ? 7 : 2;
		intPrefs[slot]++;
		intPrefHandler.sendEmptyMessage(slot);
	}

	void releaseGameResources() {
		running = false;
		paused = false;
	}

	/** Retry, replay, play and next level fade the status out and land here. */
	void finishTransition() {
		// The running loop stops before drawLevel builds and starts a new one.
		shutdown();
		releaseGameResources();
		drawLevel();
		gameView.setViewState(1);
	}

	@Override
	protected void pauseGame() {
		super.pauseGame();
		gameView.showStatus(true, this);
	}

	@Override
	public void resumeGame() {
		super.resumeGame();
		gameView.setViewState(9);
	}

	@Override
	public void onSelected(int action) {
		// Action 4 means resume only while paused; otherwise it restarts the level like action 2.
		if (paused && action == 4) {
			resumeGame();
			return;
		}
		switch (action) {
			case 1:
				shutdown();
				releaseGameResources();
				gameView.setViewState(3);
				gameLevel = null;
				// The game frame is hidden, so showScreen installs the levels screen at once
				// without a fade.
				menuScreen = SCREEN_LEVELS;
				chapterResults = scoreStore.loadChapterResults((short) currentChapter);
				showScreen(SCREEN_LEVELS);
				break;
			case 2:
			case 4:
				pendingMode = isDemoChapter() ? MODE_DEMO : MODE_LIVE;
				gameView.playPauseFadeOut(new RestartAnimationListener(this));
				break;
			case 3:
				pendingMode = MODE_REPLAY;
				gameView.playPauseFadeOut(new ReloadAnimationListener(this));
				break;
			case 5:
				// On the last level of a chapter the index stays, so next replays the same level.
				if (currentLevel + 1 < levelLayouts[currentChapter].size()) {
					currentLevel++;
				}
				pendingMode = MODE_LIVE;
				gameView.playPauseFadeOut(new RestartAnimationListener(this));
				break;
		}
	}

	@Override
	public void onGameStart() {
		// Called from the loop thread; the UI work happens when gameHandler handles code 0.
		gameHandler.sendEmptyMessage(0);
	}

	@Override
	public void onInit() {
	}

	@Override
	public void onClockStart() {
		// The clock starts: hide "tap to start", or show the replay HUD.
		gameHandler.sendEmptyMessage(gameMode == MODE_LIVE ? 3 : gameMode == MODE_DEMO ? 10 : 8);
		if (gameMode == MODE_LIVE) {
			// startLevel has already counted this start, so intPrefs[1] of at most 1 marks the
			// first live start and picks the other code.
			gameHandler.sendEmptyMessage(intPrefs[1] <= 1 ? 7 : 6);
			for (Vehicle v : gameLevel.getTrack().passengers) {
				for (int i = 0; i < v.mission.stopCount; i++) {
					final int kind = v.mission.stops[i].kind;
					// One prompt a start: a second at once would replace the first, both marked read.
					if ((kind == 1 || kind == 2) && !booleanPrefs[kind == 2 ? 8 : 9]) {
						showPrompt(kind == 2 ? 0 : 1);
						return;
					}
				}
			}
		}
	}

	@Override
	public void onStateChange(int reason) {
		gameOutcome = reason;
		// Reason 1 sends code 5, reason 2 code 9, and any other reason code 4.
		gameHandler.sendEmptyMessage(reason == 1 ? 5 : reason == 2 ? 9 : 4);
	}

	@Override
	public void showMessage(String message) {
		pendingMessage = message;
		messageHandler.sendEmptyMessage(3);
	}

	@Override
	public void showPrompt(int type) {
		messageHandler.sendEmptyMessage(type);
	}

	/** 0-2: one-time prompts (360, tour, low fuel); 3: a level message; 4: the message timed out. */
	void processGameMessage(int code) {
		// Messages that arrive after leaving the game are dropped.
		if (menuScreen != SCREEN_GAME) {
			return;
		}
		if (code < 3) {
			// A prompt already marked in booleanPrefs 8 to 10 is not shown again; marking it
			// before showing keeps it to one showing.
			if (booleanPrefs[8 + code]) {
				return;
			}
			booleanPrefs[8 + code] = true;
			booleanPrefHandler.sendEmptyMessage(8 + code);
			gameView.showStatusMessage(getString(ScreenResources.getPromptString(code)), this);
		} else if (code == 3) {
			gameView.showStatusMessage(pendingMessage, this);
		} else {
			// The pause menu or the level's result may have taken the message's place: they stay.
			if (!paused && gameLevel.loopPhase < 107) {
				gameView.setViewState(9);
			}
			gameLevel.advanceTrigger();
			return;
		}
		// Each new message cancels the pending timeout and starts a fresh 4000 ms one, so the
		// newest message gets the full time.
		messageHandler.removeMessages(4);
		messageHandler.sendEmptyMessageDelayed(4, 4000);
	}

	/** Event 4: a level cleared, a replay or the demo ended. */
	void achieveLevelSuccess(int outcome) {
		running = false;
		lastScore = bestScore;
		starRating = 0;
		// Any outcome other than 0 keeps the stored best, gives 0 stars and saves nothing.
		if (outcome != 0) {
			return;
		}
		lastScore = gameLevel.score;
		// One star per threshold reached: thresholds 100, 200 and 300 with a score of 250 give 2
		// stars.
		for (int threshold : gameLevel.getTrack().starThresholds) {
			if (lastScore >= threshold) {
				starRating++;
			}
		}
		final ScoreTable timeline = gameLevel.getTimeline();
		timeline.level = (short) currentLevel;
		timeline.scoreMoney = lastScore;
		timeline.scoreStars = starRating;
		timeline.achievedAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// The recorded run is stored with its score, stars and time for the current chapter.
		scoreStore.saveResult(timeline, (short) currentChapter);
	}

	/** After the results show: the saved result opens retry, next and the new best's replay. */
	void updateSaveData() {
		// Reloads the chapter results so the new result unlocks the next level and opens its
		// replay.
		chapterResults = scoreStore.loadChapterResults((short) currentChapter);
		if (gameOutcome == 0) {
			gameView.resetStatusItems();
			// NEXT only where the chapter has a next level.
			final boolean hasNext = currentLevel + 1 < levelLayouts[currentChapter].size();
			((StatusView) gameView.findViewById(R.id.statusView)).setNextEnabled(hasNext);
		}
	}

	void showFailureMessage() {
		gameView.updateStatusItem(1, (short) 0, 0, false, this);
	}

	void showControlFailureMessage() {
		gameView.updateStatusItem(2, (short) 0, 0, false, this);
	}

	void removeControlHint() {
		hintView.clearAnimation();
		hintView.setVisibility(View.GONE);
	}

	void startControlHint() {
		hintView.setVisibility(hintEnabled ? View.VISIBLE : View.GONE);
	}

	// ---- ads: a placeholder banner only ----

	void loadAd() {
		adView.setText(R.string.advertisement);
	}

	void cycleAd() {
		adView.setText(getString(R.string.advertisement) + " " + thresholdHits);
	}

	/**
	 * With adFree false, showAdBanner always shows the banner.
	 */
	void checkAdFree() {
		adFree = false;
	}

	void showAdBanner() {
		if (!adFree) {
			adView.setVisibility(View.VISIBLE);
		}
	}

	// ---- online ----

	void checkNetwork() {
		hideProgress();
		// onlineHandler gets 1 with a connected network and 0 without one or with none active.
		final NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		onlineHandler.sendEmptyMessage(info != null && info.isConnected() ? 1 : 0);
	}

	void hideProgress() {
		progressView.setVisibility(View.GONE);
	}

	private void showProgress() {
		progressView.setVisibility(View.VISIBLE);
	}

	/** Stats and news are asked for once a day. */
	private void requestDaily() {
		// The stats day is stored only when the server answers with success, so a failed send is
		// tried again at the next start; the news day is stored before the request, so news is
		// asked for at most once a day.
		final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		if (!today.equals(stringPrefs[1])) {
			webClient.requestStats(deviceId, Build.MODEL, Build.VERSION.SDK_INT, intPrefs[1], intPrefs[2],
					appVersion, ScreenResources.encodeLevelState(booleanPrefs),
					ScreenResources.encodeGeneratorState(intPrefs), intPrefs[7]);
		}
		if (!today.equals(stringPrefs[3])) {
			stringPrefs[3] = today;
			stringPrefHandler.sendEmptyMessage(3);
			webClient.requestNews(intPrefs[8]);
		}
	}

	private void onInternet() {
		final ScoreRecord r = findResult(currentLevel);
		// Offline, the button only rechecks the network; with an unsent result and terms not
		// declined it uploads, asking for a valid name first; otherwise it opens the leaderboard.
		if (!online) {
			checkNetwork();
		} else if (r != null && !r.uploaded && !booleanPrefs[11]) {
			if (!ScreenResources.isValidName(stringPrefs[0])) {
				showDialog(DIALOG_NAME);
			} else {
				upload();
			}
		} else {
			requestLeaderboard();
		}
	}

	private void requestLeaderboard() {
		showProgress();
		levelTitle = levelNames[currentChapter][currentLevel];
		webClient.requestLeaderboard((short) currentChapter, (short) currentLevel, deviceId, appVersion);
	}

	private void upload() {
		// Nothing happens when the level has no stored recording.
		final ScoreTable best = scoreStore.loadResult((short) currentChapter, (short) currentLevel);
		if (best == null) {
			return;
		}
		showProgress();
		booleanPrefs[6] = true;
		booleanPrefHandler.sendEmptyMessage(6);
		webClient.requestUpload(appVersion, deviceId, stringPrefs[0], best.scoreMoney, (short) currentChapter,
				(short) currentLevel, best.serialize(), null, null);
	}

	private void onLeaderboardRow(int row) {
		final LeaderboardView board = levelDetailView.getLeaderboard();
		final long id = board.getRecordId(row);
		// Rows with no record id, 0 or less, do nothing.
		if (id <= 0) {
			return;
		}
		downloadId = id;
		downloadedName = board.getName(row);
		// A recording downloaded before plays at once from the database without a network request.
		final byte[] cached = scoreStore.loadRecording(id);
		final ScoreTable table = new ScoreTable();
		if (cached != null && table.deserialize(cached)) {
			downloadedTable = table;
			playDownloadedReplay();
		} else {
			showProgress();
			webClient.requestDownload(id, deviceId, appVersion, playerNameA, playerNameB);
		}
	}

	/** Plays the downloaded replay of another player. */
	void playDownloadedReplay() {
		hideProgress();
		enterGame(MODE_DOWNLOAD);
	}

	@Override
	public void onResult(int result, String name) {
		removeDialog(DIALOG_NAME);
		// Any result but 1 means the terms were declined: that is stored and the detail shows it.
		if (result != 1) {
			booleanPrefs[11] = true;
			booleanPrefHandler.sendEmptyMessage(11);
			levelDetailView.setTermsDeclined(true);
		} else if (!ScreenResources.isValidName(name)) {
			ToastHelper.showToast(getApplicationContext(), getString(R.string.name_invalid), Toast.LENGTH_SHORT);
			showDialog(DIALOG_NAME);
		} else {
			stringPrefs[0] = name;
			stringPrefHandler.sendEmptyMessage(0);
			nameOption.setValue(name);
			booleanPrefs[11] = false;
			booleanPrefHandler.sendEmptyMessage(11);
			// The upload runs right away only when the level detail is open.
			if (menuScreen == SCREEN_LEVELS && levelFlipped) {
				levelDetailView.setTermsDeclined(false);
				upload();
			}
		}
	}

	@Override
	public void onResult(int requestId, int requestType, int resultCode) {
		// Request type 2 is the stats send and type 4 the upload.
		if (requestType == 2) {
			if (resultCode == 0) {
				stringPrefs[1] = new SimpleDateFormat("yyyyMMdd").format(new Date());
				stringPrefHandler.sendEmptyMessage(1);
			}
		} else if (requestType == 4) {
			if (resultCode == 0) {
				// After a successful upload the result is marked uploaded, the chapter reloaded
				// and the leaderboard fetched.
				scoreStore.markUploaded((short) currentChapter, (short) currentLevel);
				chapterResults = scoreStore.loadChapterResults((short) currentChapter);
				requestLeaderboard();
			} else if (resultCode == 101) {
				leaderboardHandler.sendEmptyMessage(101);
			} else {
				// Other failures send the code inside a bundle under "error", followed by -1.
				final Message m = leaderboardHandler.obtainMessage(4);
				final Bundle b = new Bundle();
				b.putInt("error", resultCode);
				m.setData(b);
				leaderboardHandler.sendMessage(m);
				leaderboardHandler.sendEmptyMessage(-1);
			}
		}
	}

	@Override
	public void onLeaderboard(int requestId, LeaderboardResult result) {
		// Only a zero status with content is passed on; the text waits in serverMessage for
		// leaderboardHandler.
		if (result.status == 0 && result.content != null) {
			serverMessage = result.content;
			leaderboardHandler.sendEmptyMessage(1);
		} else {
			leaderboardHandler.sendEmptyMessage(-1);
		}
	}

	@Override
	public void onDownload(int requestId, DownloadResult result) {
		final ScoreTable table = new ScoreTable();
		// A download is cached under its record id only when it deserializes, so onLeaderboardRow
		// can replay it offline later.
		if (result.status == 0 && result.data != null && table.deserialize(result.data)) {
			scoreStore.saveRecording(downloadId, result.data);
			downloadedTable = table;
			leaderboardHandler.sendEmptyMessage(3);
		} else {
			leaderboardHandler.sendEmptyMessage(-1);
		}
	}

	@Override
	public void onNews(int requestId, String newsText) {
		final ParsedRecord news = TextRecordParser.parseRecord(newsText);
		// Only news with a higher number than the one last shown is taken: with 4 stored, news 5
		// shows and news 4 is ignored.
		if (news.text == null || news.number <= intPrefs[8]) {
			return;
		}
		intPrefs[8] = news.number;
		intPrefHandler.sendEmptyMessage(8);
		stringPrefs[2] = news.text;
		stringPrefHandler.sendEmptyMessage(2);
		remoteMessage = news.text;
		menuHandler.sendEmptyMessage(1);
	}
}
