package com.qualevo.android.galataxi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.qualevo.android.library2.b.DigitBuffer;
import com.qualevo.android.library2.b.Easing;
import com.qualevo.android.library2.display.IntTween;
import com.qualevo.android.library2.b.NumberSymbols;
import com.qualevo.android.library2.game.GlSceneRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Heads-up display: score, fare, tip, time, mission time and fuel counters
 * drawn over the game scene.
 */
public final class HudRenderer extends GlSceneRenderer {

    private DigitBuffer missionTimeDisplay;
    private DigitBuffer timeDisplay;
    private DigitBuffer scoreDisplay;
    private DigitBuffer tipDisplay;
    private DigitBuffer fareDisplay;
    private DigitBuffer fuelDisplay;

    private NumberSymbols rowTextA;
    private NumberSymbols rowTextB;
    private NumberSymbols fareText;
    /** Shared by the fare and tip displays. */
    private NumberSymbols tipText;
    /** Used by the fuel display at 30 and above. */
    private NumberSymbols fuelText;
    /** Used by the fuel display below 30. */
    private NumberSymbols lowFuelText;
    /** Whichever fuel text is currently being used (to swap them out). */
    private NumberSymbols activeFuelText;

    /**
     * The frame timer is not stopped before the first frame.
     */
    private boolean firstFrame = true;

    /**
     * Step of the score, fare and tip animation sequence run by {@link #advanceState(GL10)}.
     */
    private int phase = 0;

    /**
     * How the time display is driven:
     * 0 counts down to the time limit, 1 shows the seconds left,
     * 2 rolls the seconds left down to zero.
     */
    private int timePhase = 0;

    /**
     * 'missionTimePhase' describes the missionTimeDisplay.
     * <p/>
     * during 0: not visible
     * during 1: visible, showing the remaining time
     */
    private int missionTimePhase = 0;

    /**
     * Null until attachGame(); advanceState() dereferences it, and so does reset() once the time
     * display exists.
     */
    private TaxiLevel gameState;

    private Paint standard_b;
    private Paint standard_y;
    private Paint standard_r;
    private Paint redshadow;

    // counting members
    private long phaseDeadline;
    /**
     * The value the score settles on once rollAnim finishes; resolveValue() reads it.
     */
    private int pendingValue;

    // layout
    private final float originX;
    private final float originY;
    private final float lineSpacing;
    private final float timerX;
    private final float missionTimeX;
    private final float rowY;
    private final float fuelX;
    private final float fuelY;

    private final float slideOffset;
    private final float slideRange;

    // animations
    private Easing slideInAnim;
    private Easing slideOutAnim;
    private Easing fadeAnim;

    private IntTween rollAnim;


    public HudRenderer(final Context ctx, final float originX, final float originY,
                       final float lineSpacing, final float timerX, final float rowY,
                       final float missionTimeX, final float fuelX, final float fuelY) {

        super(ctx, Bitmap.Config.ARGB_8888);

        final Typeface chunk = Typeface.createFromAsset(ctx.getAssets(), "chunk.otf");

        standard_b = new Paint();
        standard_b.setTypeface(chunk);
        standard_b.setTextSize(ScreenResources.getHudTextSize());
        standard_b.setAntiAlias(true);
        standard_b.setColor(0xF0FFFFFF);

        standard_y = new Paint();
        standard_y.setTypeface(chunk);
        standard_y.setTextSize(ScreenResources.getHudTextSize());
        standard_y.setAntiAlias(true);
        standard_y.setColor(0xCCCCCCEE);

        standard_r = new Paint();
        standard_r.setTypeface(chunk);
        standard_r.setTextSize(ScreenResources.getHudTextSize());
        standard_r.setAntiAlias(true);
        standard_r.setColor(0xCCDDDDFF);

        redshadow = new Paint();
        redshadow.setTypeface(chunk);
        redshadow.setTextSize(ScreenResources.getHudTextSize());
        redshadow.setAntiAlias(true);
        redshadow.setColor(0xCCFF0000);

        this.originX = originX;
        this.originY = originY;

        this.lineSpacing = lineSpacing;
        this.timerX = timerX;
        this.rowY = rowY;
        this.missionTimeX = missionTimeX;
        this.fuelX = fuelX;
        this.fuelY = fuelY;

        // get these animations ready
        slideOffset = -20.0f;
        // Distance from the start position to originX, e.g. originX 100 gives 120.
        slideRange = this.originX - this.slideOffset;
        slideInAnim = new Easing();
        slideOutAnim = new Easing();
        fadeAnim = new Easing();
        rollAnim = new IntTween();

    }

    /**
     * Returns the current value of the main scoreDisplay, which may
     * be counting up or down between values.
     */
    private int resolveValue(final long now) {
        // Once the roll is done, the target in pendingValue is shown rather than the tween's last
        // value.
        return (rollAnim.isDone(now))
                   ? pendingValue
                   : rollAnim.getValue(now);
    }


    /**
     * Returns true while the sliding animation is active.
     */
    private boolean updateGauge(final long now, final Easing anim, final DigitBuffer gauge) {

        // Leaves the gauge where it is once the slide has ended; phase 9 uses the false result to
        // finish.
        if (anim.isDone(now)) return false;

        final float ease = anim.getProgress(now);

        // Slides outward: ease 0 puts the gauge at originX and ease 1 at slideOffset, e.g. originX
        // 100 with ease 0.5 gives 40.
        gauge.x = Math.round(originX - (ease * slideRange));

        return true;

    }

    /**
     * Advances the display animations by one frame and draws the counters.
     */
    private synchronized void advanceState(GL10 gl) {

        final boolean playing = gameState.isPlaying();

        // Every animation here runs on the level's frame time, not the wall clock.
        final long now = gameState.lastFrameTime;

        // -1 leaves the score display unchanged this frame, so a real score of -1 can never be
        // shown.
        int changeScore = -1;

        switch (phase) {

            case 0: /// normal operation.
                changeScore = gameState.score;

                // Non-live levels skip the fare sequence and use phases 15 and 16.
                if (gameState.isLiveMode()) {
                    phase = 1;
                } else {
                    phase = 15;
                }

                break;
            case 1:

                if (gameState.taxi.hasPassenger()) {

                    phase = 2;
                    // The score at pickup is kept as the start value for the later roll.
                    pendingValue = gameState.score;

                } else {
                    changeScore = gameState.score;
                }

                break;
            case 2: /// start sliding in the fare display.

                slideInAnim.start(now, now + 320L);

                fareDisplay.changed = true;
                // Starts at slideOffset and eases in to originX over 320 ms.
                fareDisplay.x = slideOffset;

                fareDisplay.setInt(gameState.fare);

                phase = 3;
                break;
            case 3: /// sliding in the fare display.

                if (slideInAnim.isDone(now)) {

                    fareDisplay.x = originX;
                    // Stays in this phase while the fare is aboard; the tip step starts only after
                    // drop-off.
                    phase = (gameState.taxi.hasPassenger()) ? 3 : 4;

                    if (phase == 4) slideInAnim.reset();

                } else {

                    final float ease = slideInAnim.getProgress(now);

                    // Inward slide, the reverse of updateGauge(): originX 100 with ease 0.5 gives
                    // -20 + 60 = 40.
                    fareDisplay.x = Math.round(slideOffset + (slideRange * ease));

                }

                break;
            case 4: /// start sliding in the tip display.

                // While the level plays, timings are doubled: a 1000 ms hold and 320 ms slide
                // instead of 500 and 160.
                phaseDeadline = now + (playing ? 1000 : 500);
                slideOutAnim.start(now, now + (playing ? 320L : 160L));

                tipDisplay.changed = true;

                tipDisplay.setPositiveInt(gameState.tip);

                tipDisplay.x = slideOffset;

                phase = 5;

                // Not playing, the time display freezes at secondsLeft; playing, it keeps counting.
                if (!playing)
                    timePhase = 1;

                break;
            case 5: /// moving the tip into position.

                if (slideOutAnim.isDone(now)) {

                    slideOutAnim.reset();
                    tipDisplay.x = originX;
                    // After its slide the tip holds at originX until phaseDeadline passes.
                    phase = now > phaseDeadline ?
                                6 : 5;

                } else {

                    final float ease = slideOutAnim.getProgress(now);

                    tipDisplay.x = Math.round(slideOffset + (slideRange * ease));

                }

                break;
            case 6: /// start rolling the score to the score less the time bonus

                // slideOutAnim is reused here to slide the tip back out through updateGauge().
                final long duration = playing ? 320L : 160L;

                slideOutAnim.start(now, now + duration);
                final int target = gameState.score - gameState.timeBonus;
                // Rolls from the score at pickup to score minus timeBonus.
                rollAnim.start(now, now + duration, pendingValue, target);
                // Set at once so resolveValue() lands on the target when the roll ends.
                pendingValue = target;

                phase = 7;

                break;
            case 7:

                // The fare starts leaving once the tip is halfway out.
                if (slideOutAnim.getProgress(now) > 0.5f) {

                    phase = 8;

                } else {
                    updateGauge(now, slideOutAnim, tipDisplay);
                    changeScore = resolveValue(now);
                }

                break;
            case 8: /// restart the slide of the fare display

                // No break, so phase 9 runs in this same frame; slideInAnim now drives the fare
                // outward through updateGauge().
                slideInAnim.start(now, now + (playing ? 320L : 160L));
                phase = 9;

            case 9:

                changeScore = resolveValue(now);

                updateGauge(now, slideOutAnim, tipDisplay);

                if (!updateGauge(now, slideInAnim, fareDisplay)) {
                    changeScore = pendingValue;
                    // Playing, the whole sequence restarts at phase 0; otherwise a short delay
                    // follows.
                    phase = playing ? 0 : 10;
                }

                break;
            case 10: /// delay

                // Falls through to 11, so the deadline is checked in this same frame.
                phaseDeadline = now + (playing ? 325L : 162L);

                phase = 11;

            case 11: /// delay

                if (now > phaseDeadline) {
                    phase = 12;
                    changeScore = -1;
                }

                break;
            case 12: /// rolling the score to the full score

                // Rolls from the pre-bonus score to the current score, while fadeAnim rolls
                // the time display to zero over the same 160 ms.
                rollAnim.start(now, now + 160L, pendingValue, gameState.score);
                fadeAnim.start(now, now + 160L);

                phase = 13;

                timePhase = 2;

                changeScore = -1;

                break;
            case 13: /// rolling the score to the full score

                if (fadeAnim.isDone(now)) {
                    changeScore = gameState.score;
                    // Phase 14 has no case, so the score and sequence stay put until reset() sets
                    // phase 0.
                    phase = 14;
                } else {
                    changeScore = resolveValue(now);
                }

                break;


            case 15:
                changeScore = gameState.score;

                // Non-live mode tracks the score while the level plays, then waits until it stops.
                if (playing) phase = 16;

                break;
            case 16:
                changeScore = gameState.score;

                if (!playing) {
                    // -1 matches no timePhase case, so the time display stops updating.
                    timePhase = -1;
                    phase = 14;
                }

                break;

        }

        if (changeScore != -1) {
            scoreDisplay.setInt(changeScore);
        }

        int changeTime = -1;
        float liveSeconds = 0;

        switch (timePhase) {

            case 0:

                // Seconds until timeLimit, e.g. 12400 ms gives 12.4, shown as 12; the unrounded
                // value also feeds the mission time display.
                liveSeconds = (float) (gameState.timeLimit - now) / 1000f;

                changeTime = Math.round(liveSeconds);

                break;

            case 1:

                changeTime = gameState.secondsLeft;
                liveSeconds = 0.0f;

                break;

            case 2:

                // Truncates, e.g. 30 seconds at progress 0.25 gives 22.
                final int rolledSeconds = (int) (gameState.secondsLeft * (1.0f - fadeAnim.getProgress(now)));

                // Clamped so a negative value never reaches the display.
                if (rolledSeconds < 0) {
                    changeTime = 0;
                } else {
                    changeTime = rolledSeconds;
                }

                liveSeconds = 0.0f;

                break;
        }

        if (changeTime != -1) {
            timeDisplay.setInt(changeTime);
        }

        switch (missionTimePhase) {
            case 0:
                // Hidden until a fare is aboard.
                if (!gameState.taxi.hasPassenger()) break;
                missionTimeDisplay.changed = true;
                missionTimePhase = 1;
                // fall through to show the gauge in this frame already
            case 1:
                // Shows only while playing with a fare aboard; otherwise it hides and waits again
                // in phase 0.
                if (playing && gameState.taxi.hasPassenger()) {

                    final float timeLeft = gameState.getTimeRemaining();

                    // Shows the smaller of liveSeconds and the catch time; outside timePhase 0,
                    // liveSeconds is 0.
                    if (liveSeconds < timeLeft) {
                        missionTimeDisplay.setFloat(liveSeconds);
                    } else missionTimeDisplay.setFloat(timeLeft);

                } else {
                    missionTimePhase = 0;
                    missionTimeDisplay.changed = false;
                }
                break;
        }

        final int fuel = gameState.taxi.getFuelPercent();

        fuelDisplay.setInt(fuel);

        NumberSymbols symbols = fuelText;

        if (fuel < 30) symbols = lowFuelText;

        // activeFuelText starts null, so the first frame always assigns a symbol set. showHudGlow()
        // runs once when fuel drops below 30, and refreshHudGlow() runs on every later frame below
        // 30.
        if(symbols != activeFuelText) {

            fuelDisplay.setSymbols(symbols);
            if (symbols == lowFuelText) {
                gameState.showHudGlow();
            }

            activeFuelText = symbols;

        } else if(activeFuelText == lowFuelText) {
            gameState.refreshHudGlow();
        }

        // Only the active fuel set is drawn, although fuelDisplay is registered with both.
        symbols.draw(gl);
        rowTextB.draw(gl);
        rowTextA.draw(gl);
        fareText.draw(gl);
        // The fare and tip share tipText, so both stay hidden while waiting for a fare.
        if (phase != 1) tipText.draw(gl);
    }

    /**
     * Reset measurements to begin game.
     */
    public final synchronized void reset() {

        // main animation
        phase = 0;
        timePhase = 0;
        missionTimePhase = 0;

        // for the rollup
        pendingValue = 0;

        // The displays exist only after onSurfaceCreated(), and reset() may run before that.
        if (fareDisplay != null) {
            fareDisplay.setInt(0);
            fareDisplay.changed = false;
        }
        if (tipDisplay != null) {
            tipDisplay.setInt(0);
            tipDisplay.changed = false;
        }

        // The easings are built in the constructor, so they always exist.
        slideOutAnim.reset();
        slideInAnim.reset();
        fadeAnim.reset();

        if (timeDisplay != null) {
            // Needs gameState attached; integer division truncates, e.g. 90500 gives 90.
            timeDisplay.setInt((int) (gameState.timeLimit / 1000));
            timeDisplay.changed = true;
        }

        if (missionTimeDisplay != null) {
            missionTimeDisplay.setInt(0);
            missionTimeDisplay.changed = false;
        }

    }

    /**
     * Connects this display to the given level and registers it there.
     */
    public final void attachGame(TaxiLevel level) {
        gameState = level;
        level.setHudListener(this);
    }

    @Override
    public final void onDrawFrame(final GL10 gl) {

        // stop() pairs with the start() at the end of the previous frame, so the first frame has
        // nothing to stop.
        if (firstFrame) firstFrame = false;
        else com.qualevo.android.library2.perf.PerfCounters.instance.stop(0);

        synchronized (scene) {
            super.onDrawFrame(gl);
        }

        com.qualevo.android.library2.perf.PerfCounters.instance.start(0);

    }

    @Override
    public final void onSurfaceCreated(final GL10 gl, final EGLConfig config) {

        // The base surface setup runs before any glyphs are loaded with this gl.
        super.onSurfaceCreated(gl, config);

        // Only this set has '$', so only the score can show it.
        fareText = new NumberSymbols("0123456789.,-/+$");
        fareText.loadGlyphs(gl, standard_b);

        scoreDisplay = new DigitBuffer(7, true, fareText);

        scoreDisplay.changed = true;
        scoreDisplay.x = originX;
        scoreDisplay.y = originY + 0;

        fareText.addBuffer(scoreDisplay);


        tipText = new NumberSymbols("0123456789.,-/+");
        tipText.loadGlyphs(gl, standard_y);

        fareDisplay = new DigitBuffer(7, true, tipText);

        fareDisplay.changed = false;
        fareDisplay.x = originX;
        fareDisplay.y = originY - lineSpacing;

        tipDisplay = new DigitBuffer(7, true, tipText);

        tipDisplay.changed = false;
        tipDisplay.x = originX;
        tipDisplay.y = originY - (lineSpacing * 2);

        tipText.addBuffer(fareDisplay);
        tipText.addBuffer(tipDisplay);


        rowTextA = new NumberSymbols("0123456789.,-/+");
        rowTextA.loadGlyphs(gl, standard_r);

        rowTextB = new NumberSymbols("0123456789.,-/+");
        rowTextB.loadGlyphs(gl, standard_b);

        missionTimeDisplay = new DigitBuffer(6, rowTextA);
        missionTimeDisplay.changed = false;
        // The mission time display sits on the time row at missionTimeX plus timerX.
        missionTimeDisplay.x = missionTimeX + timerX;
        missionTimeDisplay.y = rowY;

        rowTextA.addBuffer(missionTimeDisplay);

        timeDisplay = new DigitBuffer(4, rowTextB);
        timeDisplay.changed = true;
        timeDisplay.x = timerX;
        timeDisplay.y = rowY;

        rowTextB.addBuffer(timeDisplay);

        fuelText = new NumberSymbols("0123456789.,-/+");
        fuelText.loadGlyphs(gl, standard_r);
        lowFuelText = new NumberSymbols("0123456789.,-/+");
        lowFuelText.loadGlyphs(gl, redshadow);

        fuelDisplay = new DigitBuffer(3, fuelText);
        fuelDisplay.changed = true;
        fuelDisplay.x = fuelX;
        fuelDisplay.y = fuelY;
        // Starts at 100 on fuelText.
        fuelDisplay.setInt(100);

        fuelText.addBuffer(fuelDisplay);
        // Registered with both sets, so the fuel changes colour by swapping symbols without
        // rebuilding the buffer.
        lowFuelText.addBuffer(fuelDisplay);
    }

    @Override
    protected final void drawOverlay(GL10 gl) {
        advanceState(gl);
    }

    @Override
    public final void onSurfaceDestroyed(GL10 gl) {
        // gl is null when no surface was ever created: there is nothing to release
        if (gl == null) {
            return;
        }
        // release the glyphs of all symbol sets
        fareText.unloadGlyphs(gl);
        tipText.unloadGlyphs(gl);
        rowTextA.unloadGlyphs(gl);
        rowTextB.unloadGlyphs(gl);
        fuelText.unloadGlyphs(gl);
        lowFuelText.unloadGlyphs(gl);

        super.onSurfaceDestroyed(gl);

    }

    @Override
    protected final void finalize() throws Throwable {

        super.finalize();

    }
}
