/*
 * Keeps screen-wide layout values and picks resource ids by screen class. configureScreen sets
 * highDensity, largeScreen, layoutScale and every scaled size from the display's density, height
 * and width. The getters then return a high-density resource (some with a large-screen variant) or
 * a medium one, based on those two flags. Until configureScreen runs, both flags are false, so the
 * getters return the medium set. All state is static, so a later configureScreen call replaces
 * every derived value. Two helpers pack count and flag arrays into bit masks, and isValidName
 * checks a name's length.
 */
package com.qualevo.android.galataxi;

import android.graphics.PointF;

import com.qualevo.android.library2.util.MathUtils;

public final class ScreenResources {
	public static boolean largeScreen = false;
	public static float layoutScale;
	public static boolean highDensity = false;
	
	public static float baseTextSize = 40f;
	/**
	 * Computed once from baseTextSize's starting value of 40, giving 80; later changes to
	 * baseTextSize do not update it.
	 */
	public static float baseLargeSize = baseTextSize * 2;
	
	/**
	 * Drawn once when the class is initialized and fixed afterwards; randomMin is always 6 below
	 * it.
	 */
	public static final float randomBase = MathUtils.randomBetween(8f, 24f);
	public static final float randomMin = randomBase - 6f;
	
	/**
	 * Set by configureScreen to baseTextSize, 8 and 24, each times density, e.g. 60, 12 and 36 at
	 * density 1.5.
	 */
	public static float scaledBaseSize;
	public static float scaledMargin;
	public static float scaledPadding;
	
	/**
	 * configureScreen sets this to round(sqrt(8² + 24²)) = round(25.3) = 25, the same on every
	 * screen.
	 */
	public static int cornerRadius = 0;
	
	/**
	 * 1024 by 600 on large screens, otherwise 320 by 240, 800 by 480 or 480 by 320 according to
	 * density.
	 */
	public static float designWidth;
	
	public static float designHeight;
	
	/**
	 * Height divided by width as passed to configureScreen, e.g. 1280 / 800 = 1.6.
	 */
	public static float aspectRatio;
	
	/**
	 * This and the int sizes below are rounded products of a fixed number and layoutScale, all set
	 * in configureScreen.
	 */
	public static int headerHeight;
	
	public static int footerHeight;
	
	public static int panelHeight;
	
	public static int spacingSmall;
	
	public static int bannerWidth;
	
	public static int iconSize;
	
	public static int smallIconSize;
	
	public static int gaugeWidth;	
	
	public static int fullWidth;
	
	public static int panelWidth;
	
	public static int buttonWidth;
	
	public static int innerWidth;
	
	public static int altFullWidth;
	
	public static int altPanelWidth;

	/**
	 * layoutScale as a rounded percentage, e.g. 1.6667 gives 167.
	 */
	public static int scalePercent;	
	
	/**
	 * A single instance shared by every user of this class, so its coordinates are whatever the
	 * last writer left.
	 */
	public static PointF scratchPoint = new PointF();
	
	/**
	 * configureScreen resets this to 0.
	 */
	public static int frameCounter = 0;		
	
	/**
	 * Five level XML resource ids; an index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] levelFileIds = new int[] { R.xml.levels_a, R.xml.levels_b, R.xml.levels_c, R.xml.levels_d, R.xml.levels_z };
	
	// packs entries 3 to 6 that are above zero into a bit mask
	public static final int encodeGeneratorState(int[] counts) {
		// counts needs at least 7 entries, and entries 0 to 2 are ignored. Example: counts[4] = 3
		// and counts[6] = 1, others 0, give 2 + 8 = 10; the result is always 0 to 15.
		int index = 0;
		
		if (counts[3] > 0) {
			index++;
		}
		
		if (counts[4] > 0) {
			index += 2;
		}
		
		if (counts[5] > 0) {
			index += 4;
		}
		
		if (counts[6] > 0) {
			index += 8;
		}
		
		return index;
	}
	
	// packs flags 0, 1, 3, 4 and 5 into a bit mask
	public static final int encodeLevelState(boolean[] active) {
		// active needs at least 6 entries, and active[2] is never read. Example: active[0],
		// active[3] and active[5] true give 1 + 4 + 16 = 21; the result ranges from 0 to 31.
		int index = 0;
		
		if (active[0]) {
			index++;
		}
		
		if (active[1]) {
			index += 2;
		}

		if (active[3]) {
			index += 4;
		}
		
		if (active[4]) {
			index += 8;
		}
		
		if (active[5]) {
			index += 16;
		}
		
		return index;
	}
	
	/**
	 * Must run before the sizes and getters give screen-specific values; width and height are
	 * compared against the 480 by 320 reference below.
	 */
	public static final void configureScreen(float density, float height, float width) {
		// A density of exactly 1.0 counts as medium.
		highDensity = (density > 1);
		aspectRatio = height / width;
		
		// Widths up to 480 keep layoutScale at 1; wider ones scale by width / 1.5 / 320, which is
		// width / 480, so a width of 800 gives 1.6667.
		int h = 480;
		int w = 320;
		
		layoutScale = 1f;
		
		if (width > h) {
			layoutScale = width / 1.5f / w;
		}
		
		// Uses baseTextSize's current value, so changing it before this call changes the result.
		scaledBaseSize = baseTextSize * density;
		scaledMargin = 8f * density;
		scaledPadding = 24f * density;
		cornerRadius = (int)Math.round(Math.sqrt(Math.pow(8.0, 2) + Math.pow(24.0, 2)));
		
		// Large needs a width over 480 and a height at least 1.7 times the width. Width 600 with
		// height 1024 (ratio 1.707) qualifies; width 800 with height 1280 (1.6) does not.
		if (width > h && (height / width) >= 1.7) { 
			designWidth = 1024;
			designHeight = 600;
			largeScreen = true;
		} else {
			largeScreen = false;
			
			// Truncated, so density 1.5 gives 150 and 0.75 gives 75; any other value, such as 2.0
			// giving 200, takes the 480 by 320 default.
			int densityPercent = (int)(density * 100);
			
			switch (densityPercent) {
				case 75:
					// 320 x 240
					designWidth = 320;
					designHeight = 240;
					break;
				case 150:
					// 800 x 480
					designWidth = 800;
					designHeight = 480;
					break;
				case 100:
				default:
					designWidth = 480;
					designHeight = 320;
					break;
			}
		}
		
		scalePercent = Math.round(layoutScale * 100);
		
		// Large screens use 285 for all three heights and others use 284; at layoutScale 1.6667
		// that is 475 versus 473.
		if (largeScreen) {
			headerHeight = Math.round(285f * layoutScale);
			footerHeight = Math.round(285f * layoutScale);
			panelHeight = Math.round(285f * layoutScale);
		} else {
			headerHeight = Math.round(284f * layoutScale);
			footerHeight = Math.round(284f * layoutScale);
			panelHeight = Math.round(284f * layoutScale);
		}
		
		spacingSmall = Math.round(26f * layoutScale);
		
		bannerWidth = Math.round(204f * layoutScale);
		iconSize = Math.round(56f * layoutScale);
		gaugeWidth = Math.round(423f * layoutScale);
		fullWidth = Math.round(407f * layoutScale);
		panelWidth = Math.round(299f * layoutScale);
		
		// The alternate widths start equal to fullWidth and panelWidth; nothing here sets them
		// apart.
		altFullWidth = fullWidth;
		altPanelWidth = panelWidth;
		
		// The int constants are widened to float by the multiplication, so rounding matches the
		// float-literal lines.
		buttonWidth = Math.round(188 * layoutScale);
		innerWidth = Math.round(299 * layoutScale);
		smallIconSize = Math.round(56f * layoutScale);		
		
		frameCounter = 0;
	}
	
	/**
	 * Null is rejected; otherwise 3 to 13 chars inclusive pass, counted as UTF-16 units, so "ab"
	 * and a 14-char name fail while "abc" passes.
	 */
	public static boolean isValidName(String name) {
		if (name == null) {
			return false;
		}
		
		return (name.length() >= 3 && name.length() <= 13);
	}
	
	/**
	 * Every array getter builds a new array on each call, so a caller changing the result does not
	 * affect later calls.
	 */
	public static final int[] getShipDrawables() {
		return (highDensity) ?
				new int[] { R.drawable.h_ship, R.drawable.h_ship_thrust1, R.drawable.h_ship_thrust2, R.drawable.h_ship_thrust3 } :
				new int[] { R.drawable.m_ship, R.drawable.m_ship_thrust1, R.drawable.m_ship_thrust2, R.drawable.m_ship_thrust3 };
	}
	
	/**
	 * Only kind 1 picks the first passenger set; every other value picks the second.
	 */
	public static final int[] getPassengerDrawables(int kind) {
		return (highDensity) ? 
				(kind == 1) ?
						new int[] { R.drawable.h_passenger1_1, R.drawable.h_passenger1_2 } :
						new int[] { R.drawable.h_passenger2_1, R.drawable.h_passenger2_2 } :
				(kind == 1) ?
						new int[] { R.drawable.m_passenger1_1, R.drawable.m_passenger1_2 } :
						new int[] { R.drawable.m_passenger2_1, R.drawable.m_passenger2_2 };
	}
	
	/**
	 * Unknown values, e.g. 2 or -1, fall through to the low-fuel prompt.
	 */
	public static final int getPromptString(int promptType) {
		switch (promptType) {
			case 1:
				return R.string.prompt_tour;
			case 0:
				return R.string.prompt_360;
			default:
				return R.string.prompt_low_fuel;
		}
	}
	
	public static final int[] getShipGlowRefuelDrawables() {
		return (highDensity) ? 
				new int[] { R.drawable.h_ship_glow_refuel } :
				new int[] { R.drawable.m_ship_glow_refuel };
	}
	
	public static final int[] getShipTrailDrawables() {
		return (highDensity) ? 
				new int[] { R.drawable.h_ship_trail1, R.drawable.h_ship_trail2, R.drawable.h_ship_trail3, R.drawable.h_ship_trail4, R.drawable.h_ship_trail5, R.drawable.h_ship_trail6, R.drawable.h_ship_trail7, R.drawable.h_ship_trail8, R.drawable.h_ship_trail9 } :
				new int[] { R.drawable.m_ship_trail1, R.drawable.m_ship_trail2, R.drawable.m_ship_trail3, R.drawable.m_ship_trail4, R.drawable.m_ship_trail5, R.drawable.m_ship_trail6, R.drawable.m_ship_trail7, R.drawable.m_ship_trail8, R.drawable.m_ship_trail9 };
	}
	
	public static final int[] getHudGlowDrawables() {
		return (highDensity) ? 
				new int[] { R.drawable.h_hud_glow_refuel, R.drawable.h_hud_glow_lowfuel } :
				new int[] { R.drawable.m_hud_glow_refuel, R.drawable.m_hud_glow_lowfuel };
	}
	
	public static final int[] getControllerBackDrawables() {
		return (highDensity) ? 
				new int[] { R.drawable.h_controller_back } :
				new int[] { R.drawable.m_controller_back };
	}
	
	public static final int[] getStickCentreDrawables() {
		return (highDensity) ? 
				new int[] { R.drawable.h_stick_centre } :
				new int[] { R.drawable.m_stick_centre };
	}
	
	public static final int[] getStickTiltedDrawables() {
		return (highDensity) ? 
				new int[] { R.drawable.h_stick_tilted } :
				new int[] { R.drawable.m_stick_tilted };
	}	
	
	public static final int[] getButtonDrawables() {
		return (highDensity) ? 
				new int[] { R.drawable.h_button_off, R.drawable.h_button_on } :
				new int[] { R.drawable.m_button_off, R.drawable.m_button_on };
	}

	public static final int[] getMapBackDrawables() {
		return (highDensity) ? 
				new int[] { R.drawable.h_map_back } :
				new int[] { R.drawable.m_map_back };
	}
	
	/**
	 * The array length depends on density: 12 frames for high density but 6 for medium, which
	 * skips the even-numbered rings, so callers must not assume a fixed count.
	 */
	public static final int[] getPlanetRingDrawables() {
		return (highDensity) ? 
				new int[] { R.drawable.h_planet_ring01, R.drawable.h_planet_ring02, R.drawable.h_planet_ring03, R.drawable.h_planet_ring04, R.drawable.h_planet_ring05, R.drawable.h_planet_ring06, R.drawable.h_planet_ring07, R.drawable.h_planet_ring08, R.drawable.h_planet_ring09, R.drawable.h_planet_ring10, R.drawable.h_planet_ring11, R.drawable.h_planet_ring12 } :
				new int[] { R.drawable.m_planet_ring01, R.drawable.m_planet_ring03, R.drawable.m_planet_ring05, R.drawable.m_planet_ring07, R.drawable.m_planet_ring09, R.drawable.m_planet_ring11 };
	}
	
	public static final int[] getViewBoundaryDrawables() {
		return (highDensity) ? 
				new int[] { R.drawable.h_view_boundary, R.drawable.h_view_boundary_active } :
				new int[] { R.drawable.m_view_boundary, R.drawable.m_view_boundary_active };
	}
	
	/**
	 * The third entry is the view boundary drawable, the same one getViewBoundaryDrawables returns
	 * first.
	 */
	public static final int[] getView360DialDrawables() {
		return (highDensity) ? 
				new int[] { R.drawable.h_view_360_dial_cw, R.drawable.h_view_360_dial_acw, R.drawable.h_view_boundary } :
				new int[] { R.drawable.m_view_360_dial_cw, R.drawable.m_view_360_dial_acw, R.drawable.m_view_boundary };
	}
	
	public static final int[] getView360StartDrawables() {
		return (highDensity) ? 
				new int[] { R.drawable.h_view_360_start } :
				new int[] { R.drawable.m_view_360_start };
	}
	
	public static final int[] getView360CurrentDrawables() {
		return (highDensity) ? 
				new int[] { R.drawable.h_view_360_current1, R.drawable.h_view_360_current2, R.drawable.h_view_360_current3 } :
				new int[] { R.drawable.m_view_360_current1, R.drawable.m_view_360_current2, R.drawable.m_view_360_current3 };
	}
	
	public static final int[] getTargetPointerDrawables() {
		return (highDensity) ? 
				new int[] { R.drawable.h_target_pointer } :
				new int[] { R.drawable.m_target_pointer };
	}
	
	public static final int[] getMapPlayerIconDrawables() {
		return (highDensity) ? 
				new int[] { R.drawable.h_map_icon_player } :
				new int[] { R.drawable.m_map_icon_player };
	}
	
	public static final int[] getFuelIconDrawables() {
		return (highDensity) ? 
				new int[] { R.drawable.h_fuel_icon } :
				new int[] { R.drawable.m_fuel_icon };
	}

	public static final int[] getViewClockDrawables() {
		return (highDensity) ? 
				new int[] { R.drawable.h_view_clock_0, R.drawable.h_view_clock_1, R.drawable.h_view_clock_2, R.drawable.h_view_clock_3, R.drawable.h_view_clock_4, R.drawable.h_view_clock_5, R.drawable.h_view_clock_6, R.drawable.h_view_clock_7 } :
				new int[] { R.drawable.m_view_clock_0, R.drawable.m_view_clock_1, R.drawable.m_view_clock_2, R.drawable.m_view_clock_3, R.drawable.m_view_clock_4, R.drawable.m_view_clock_5, R.drawable.m_view_clock_6, R.drawable.m_view_clock_7 };
	}	
	
	public static final int[] getTimeIconDrawables() {
		return (highDensity) ? 
				new int[] { R.drawable.h_time_icon } :
				new int[] { R.drawable.m_time_icon };
	}	
	
	/**
	 * 42 for high-density large screens, 36 for other high-density screens, and 24 for medium
	 * whatever largeScreen is.
	 */
	public static final float getHudTextSize() {
		return (highDensity) ? 
				(largeScreen) ?
					42f :
					36f :
				24f;
	}
	
	/**
	 * Three-way choice: the large variant exists only under high density, and medium screens get
	 * one image regardless of largeScreen.
	 */
	public static final int[] getStarsBackDrawables() {
		return (highDensity) ? 
				(largeScreen) ?
					new int[] { R.drawable.h_l_stars_back } :
					new int[] { R.drawable.h_stars_back } :
				new int[] { R.drawable.m_stars_back };
	}	
	
	/**
	 * Single-id getters like this return a plain int instead of an array; only highDensity decides
	 * between the two ids.
	 */
	public static final int getPromptArrowDrawable() {
		return (highDensity) ? 
				R.drawable.h_prompt_arrow :
				R.drawable.m_prompt_arrow;
	}	
	
	public static final int getStatusLayout() {
		return (highDensity) ?
				R.layout.h_status :
				R.layout.m_status;
	}
	
	public static final int getNameDialogLayout() {
		return (highDensity) ?
				R.layout.h_name_dialog :
				R.layout.m_name_dialog;
	}	
	
	public static final int getUpdateDialogLayout() {
		return (highDensity) ?
				R.layout.h_update_dialog :
				R.layout.m_update_dialog;
	}
	
	public static final int getConfirmQuitDialogLayout() {
		return (highDensity) ?
				R.layout.h_confirm_quit_dialog :
				R.layout.m_confirm_quit_dialog;
	}	
	
	/**
	 * As in every three-way getter, largeScreen matters only when highDensity is true.
	 */
	public static final int getLevelSelectLayout() {
		return (highDensity) ?
				(largeScreen) ?
					R.layout.h_l_level_select :
					R.layout.h_level_select :
				R.layout.m_level_select;
	}
	
	public static final int getLevelDetailLayout() {
		return (highDensity) ?
				(largeScreen) ?
					R.layout.h_l_level_detail :
					R.layout.h_level_detail :
				R.layout.m_level_detail;
	}

	public static final int getStarOnDrawable() {
		return (highDensity) ?
				R.drawable.h_ld_star_on :
				R.drawable.m_ld_star_on;
	}
	
	public static final int getStarOffDrawable() {
		return (highDensity) ?
				R.drawable.h_ld_star_off :
				R.drawable.m_ld_star_off;
	}

	public static final int getListStarOnDrawable() {
		return (highDensity) ?
				(largeScreen) ?
						R.drawable.h_l_ls_star_on :
						R.drawable.h_ls_star_on :
				R.drawable.m_ls_star_on;
	}
	
	public static final int getListStarOffDrawable() {
		return (highDensity) ?
				(largeScreen) ?
						R.drawable.h_l_ls_star_off :
						R.drawable.h_ls_star_off :
				R.drawable.m_ls_star_off;
	}
	
	public static final int getListItemBackDrawable() {
		return (highDensity) ?
				(largeScreen) ?
						R.drawable.h_l_ls_item_back :
						R.drawable.h_ls_item_back :
				R.drawable.m_ls_item_back;
	}
	
	/**
	 * No large variant: high-density large screens get the same padlock as other high-density
	 * screens.
	 */
	public static final int getPadlockDrawable() {
		return (highDensity) ?
				R.drawable.h_ls_item_padlock : 
				R.drawable.m_ls_item_padlock;
	}
	
	public static final int getLoadingLayout() {
		return (highDensity) ?
				R.layout.h_loading :
				R.layout.m_loading;
	}	
	
	/**
	 * Returns 50, 40 or 30 for high-density large, high-density and medium screens respectively.
	 */
	public static final int getLevelItemCount() {
		return (highDensity) ?
				(largeScreen) ?
						50 :
						40 :
				30;
	}
	
	public static final int getMainMenuLayout() {
		return (highDensity) ?
				(largeScreen) ?
						R.layout.h_l_main_menu :
						R.layout.h_main_menu :
				R.layout.m_main_menu;
	}
	
	public static final int getOptionsLayout() {
		return (highDensity) ?
				(largeScreen) ?
						R.layout.h_l_options :
						R.layout.h_options :
				R.layout.m_options;
	}

	public static final int getInfoLayout() {
		return (highDensity) ?
				(largeScreen) ?
						R.layout.h_l_info :
						R.layout.h_info :
				R.layout.m_info;
	}
	
	public static final int getHelpLayout() {
		return (highDensity) ?
				(largeScreen) ?
						R.layout.h_l_help :
						R.layout.h_help :
				R.layout.m_help;
	}	
	
	public static final int getSplashLayout() {
		return (highDensity) ?
				R.layout.h_splash :
				R.layout.m_splash;
	}
	
	public static final int getLeaderboardUsersEntryLayout() {
		return (highDensity) ?
				(largeScreen) ?
						R.layout.h_l_leaderboard_users_entry :
						R.layout.h_leaderboard_users_entry :
				R.layout.m_leaderboard_users_entry;
	}	
	
	public static final int getInternetButtonDrawable() {
		return (highDensity) ?
				R.drawable.h_btn_ld_internet :
				R.drawable.m_btn_ld_internet;
	}

	public static final int getInternetSyncButtonDrawable() {
		return (highDensity) ?
				R.drawable.h_btn_ld_internet_sync :
				R.drawable.m_btn_ld_internet_sync;
	}
	
	public static final int getLeaderboardLayout() {
		return (highDensity) ?
				(largeScreen) ?
						R.layout.h_l_leaderboard :
						R.layout.h_leaderboard :
				R.layout.m_leaderboard;
	}
	
	public static final int getLeaderboardEntryLayout() {
		return (highDensity) ?
				(largeScreen) ?
						R.layout.h_l_leaderboard_entry :
						R.layout.h_leaderboard_entry :
				R.layout.m_leaderboard_entry;
	}
	
	/**
	 * The game layout has no large variant, unlike the root layout below.
	 */
	public static final int getGameLayout() {
		return (highDensity) ?
				R.layout.h_game_layout :
				R.layout.m_game_layout;
	}
	
	/**
	 * Three-way like the menus: high-density large, then high-density, then medium.
	 */
	public static final int getRootLayout() {
		return (highDensity) ?
				(largeScreen) ?
						R.layout.h_l_root_layout :
						R.layout.h_root_layout :
				R.layout.m_root_layout;
	}

}
