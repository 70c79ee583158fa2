package com.qualevo.android.galataxi;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import scoreserver.ScoreServer;

/**
 * The start: runs the game under Robolectric as its Android host, beside the score-server stand-in,
 * and writes a picture of the screen. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-hdpi")
public class GameLauncher {
	@Test
	public void start() throws Exception {
		ScoreServer server = new ScoreServer(0);
		server.start();
		System.setProperty("galataxi.server", "http://127.0.0.1:" + server.getPort());
		try {
			WHGameActivity activity = Robolectric.buildActivity(WHGameActivity.class).setup().get();
			// The splash, the loader threads and the licence check run on.
			for (int i = 0; i < 50; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			}
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File out = new File("target/galataxi-start.png").getAbsoluteFile();
			try (FileOutputStream stream = new FileOutputStream(out)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			}
			System.out.println("Game screen written to " + out);
		} finally {
			server.stop();
		}
	}
}
