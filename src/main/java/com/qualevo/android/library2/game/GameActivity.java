/*
 * Full-screen, keep-screen-on activity base that ties a GL view, a game loop thread, a game timer
 * and a sound manager to the activity lifecycle and to the menu and back keys. While running is
 * true, onPause pauses the game and the GL rendering thread, but onResume resumes only rendering;
 * the loop waits until resumeGame. glView and loopThread must be set before running becomes true,
 * since onPause, onResume and resumeGame use them without null checks. shutdown stops the loop,
 * stops play and releases sound before finishWithResult closes the activity.
 */
package com.qualevo.android.library2.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * New Activity class with onSaveInstanceState() and other convenience methods.
 */
public abstract class GameActivity extends Activity {
    /**
     * Passed to setResult by finishWithResult; back sets it to RESULT_FIRST_USER when canExit is
     * false.
     */
    protected int resultCode;
    /**
     * Only when true do onKeyDown's menu and back handling and onPause and onResume touch the game
     * and glView.
     */
    public boolean running;
    public boolean paused;
    public int screenWidth;
    public int screenHeight;
    public float screenDensity;
    public BaseGLSurfaceView glView;
    public GlSceneRenderer renderer;
    public GameThread loopThread;
    public GameTimer gameState;
    public BaseSoundManager engine;
    protected AudioManager audioManager;
    protected SoundPool soundPool;
    private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * Zero means no back press is pending.
     */
    private long backPressTime;

    /**
     * audioEngine must be non-null; with sound off it still gets setEnabled(false), and init
     * receives null for both the audio manager and the pool.
     */
    public final void initEngine(boolean useSound, BaseSoundManager audioEngine, int soundChannels) {
        if (!useSound) {
            // Volume keys adjust the ring stream when sound is off and the music stream when it is
            // on.
            setVolumeControlStream(AudioManager.STREAM_RING);
        } else {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
        soundPool = null;
        audioManager = null;
        if (useSound) {
            soundPool = new SoundPool(soundChannels, AudioManager.STREAM_MUSIC, 0);
            audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        }
        engine = audioEngine;
        engine.setEnabled(useSound);
        engine.init(audioManager, soundPool);
        engine.load();
    }

    public abstract boolean canExit();

    protected void pauseGame() {
        paused = true;
        // The loop pauses only while running and with a game state, but GlSceneRenderer.onPause is
        // called every time.
        if (gameState != null && running) {
            loopThread.pauseLoop();
        }
        GlSceneRenderer.onPause();
    }

    public void resumeGame() {
        paused = false;
        // Resumes the loop only if a pause was actually requested.
        if (loopThread.pauseRequested) {
            loopThread.resumeLoop();
        }
        GlSceneRenderer.onResume();
    }

    public final void finishWithResult() {
        shutdown();
        Intent data = new Intent();
        setResult(resultCode, data);
        finish();
    }

    public final void shutdown() {
        if (loopThread != null) {
            loopThread.halt();
            // Wakes the loop thread if it is waiting so it can see the halt, then polls every 10
            // ms, ignoring interrupts, until it stops; the caller blocks until then.
            loopThread.wakeWaiting();
            while (loopThread.isRunning()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        }
        if (gameState != null) {
            gameState.setPlaying(false);
        }
        if (engine != null) {
            engine.release();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window win = getWindow();
        // The same flags serve as value and mask, so only these two bits change.
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Screen size in pixels and density are read once, at creation.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDensity = metrics.density;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (running) {
            // While running, menu and back never reach default handling; a paused game resumes,
            // else pauseGame runs only if gameState reports playing.
            if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
                if (paused) {
                    resumeGame();
                    backPressTime = 0;
                } else if (gameState != null && gameState.isPlaying()) {
                    pauseGame();
                }
                return true;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first back press on a game in play only records the time; backPressTime is reset
            // only on resume.
            if (gameState != null && gameState.isPlaying() && backPressTime == 0) {
                backPressTime = SystemClock.uptimeMillis();
                return true;
            }
            // With running false and a game in play, a first back press only records the time and
            // a second one reaches here; if canExit is true, the key goes to default handling.
            if (!canExit()) {
                resultCode = Activity.RESULT_FIRST_USER;
                finishWithResult();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (running) {
            pauseGame();
            // Requests a garbage collection before rendering is paused.
            Runtime.getRuntime().gc();
            // resumeRendering in onResume resumes the GL rendering thread.
            glView.pauseRendering();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (running) {
            Runtime.getRuntime().gc();
            glView.resumeRendering();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
