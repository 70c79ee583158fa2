package com.qualevo.android.library2.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public abstract class GlSceneRenderer implements Renderer {
    /**
     * Shared by every instance; each constructor overwrites its preferred config, so the last one
     * constructed applies to all decodes.
     */
    private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * Chooses the pixel packing in uploadBitmap() so texture bytes land in R, G, B, A order.
     */
    private static final boolean littleEndian = (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN);
    public boolean ready;
    protected Context context;
    protected boolean surfaceChanged;
    protected GameThread gameThread;
    protected SpriteGroup scene;
    /**
     * Maps a resource id to its GL texture name, so a resource used by several sprites is uploaded
     * once per GL context.
     */
    private HashMap textureCache;
    /**
     * One-slot array reused for glGenTextures().
     */
    private int[] textureNames;
    private int[] cropRect;

    public static void onPause() {
    }

    public static void onResume() {
    }

    public GlSceneRenderer(Context c, Bitmap.Config conf) {
        this.textureNames = new int[1];
        this.cropRect = new int[4];
        decodeOptions.inPreferredConfig = conf;
        this.context = c;
        this.surfaceChanged = true;
        this.ready = false;
        this.textureCache = new HashMap<>(200);
    }

    /**
     * Returns the cached texture for resourceId, or generates, configures and uploads a new one;
     * returns -1 when no context or GL is given. A cached texture keeps the crop rectangle from
     * its first load.
     */
    private int loadTexture(Context c, GL10 gl, int resourceId, int cropHeight, int cropWidth) {
        int newTexture = -1;
        Integer index = new Integer(resourceId);
        Integer cachedIndex = (Integer) this.textureCache.get(index);
        if (cachedIndex != null) {
            newTexture = cachedIndex.intValue();
        } else if (!(c == null || gl == null)) {
            gl.glGenTextures(1, this.textureNames, 0);
            newTexture = this.textureNames[0];
            gl.glBindTexture(GL10.GL_TEXTURE_2D, newTexture);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
            InputStream is = c.getResources().openRawResource(resourceId);
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(is, null, decodeOptions);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            uploadBitmap(gl, bitmap);
            // Crop rectangle for the draw-texture extension: starting at row cropHeight with
            // height -cropHeight reads the image bottom-up, so the bitmap's top row shows at the
            // top under GL's bottom-left origin.
            this.cropRect[0] = 0;
            this.cropRect[1] = cropHeight;
            this.cropRect[2] = cropWidth;
            this.cropRect[3] = -cropHeight;
            // glTexImage2D has already copied the pixels into GL, so the bitmap's memory can be
            // freed now.
            bitmap.recycle();
            ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, this.cropRect, 0);
            // Reads, and so clears, any error flag left by the setup above without acting on it.
            gl.glGetError();
            this.textureCache.put(index, new Integer(newTexture));
        }
        return newTexture;
    }

    private static void uploadBitmap(GL10 g, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pixels[] = new int[(height * width)];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Repacks each ARGB int in place so that its bytes in native order read R, G, B, A.
        // 0x80FF4020 becomes 0x802040FF on little-endian and 0xFF402080 on big-endian, both laid
        // out in memory as FF 40 20 80.
        for (int i = pixels.length - 1; i >= 0; i--) {
            int pixel = pixels[i];
            int red = (pixel >> 16) & 255;
            int green = (pixel >> 8) & 255;
            int blue = pixel & 255;
            int alpha = pixel >>> 24;
            if (littleEndian) {
                pixels[i] = (blue << 16) | (alpha << 24) | (green << 8) | red;
            } else {
                pixels[i] = alpha | ((red << 24) | (green << 16) | (blue << 8));
            }
        }
        g.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, IntBuffer.wrap(pixels));
    }

    public final void setScene(SpriteGroup scene) {
        this.scene = scene;
    }

    public final void setGameThread(GameThread gameThread) {
        this.gameThread = gameThread;
    }

    @Override
    public void onDrawFrame(GL10 g) {
        // Only the first frame after a surface change calls markReady(), so the game thread's
        // onInit() waits for a drawable surface.
        if (this.surfaceChanged) {
            this.gameThread.markReady();
            this.surfaceChanged = false;
        }
        g.glMatrixMode(GL10.GL_MODELVIEW);
        g.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        g.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        g.glEnable(GL10.GL_TEXTURE_2D);
        int c = 0;
        // A NullPointerException while drawing ends the sprite pass early but still lets the
        // overlay draw; an out-of-range index is rethrown.
        try {
            while (c < this.scene.count) {
                // Only shown snapshots are drawn.
                if (this.scene.snapshots[c] != null && this.scene.snapshots[c].shown) {
                    this.scene.snapshots[c].draw(g);
                }
                c++;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw e;
        } catch (NullPointerException e) {
        }
        drawOverlay(g);
        g.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    @Override
    public final void onSurfaceChanged(GL10 g, int width, int height) {
        g.glViewport(0, 0, width, height);
        this.surfaceChanged = true;
        // The projection maps one unit to one pixel, with the origin at the bottom-left.
        g.glMatrixMode(GL10.GL_PROJECTION);
        g.glLoadIdentity();
        g.glOrthof(0.0f, width, 0.0f, height, 0.0f, 1.0f);
        g.glShadeModel(GL10.GL_FLAT);
        g.glEnable(GL10.GL_BLEND);
        g.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // 65536 is 1.0 in GL fixed point, so the colour is opaque white and GL_MODULATE leaves
        // texture colours unchanged.
        g.glColor4x(65536, 65536, 65536, 65536);
        g.glEnable(GL10.GL_TEXTURE_2D);
    }

    @Override
    public void onSurfaceCreated(GL10 g, EGLConfig config) {
        // A new context holds none of the old texture names, so cached ones are dropped before
        // reloading.
        this.textureCache.clear();
        g.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        g.glClearColor(0.5f, 0.5f, 0.5f, 1.0f);
        g.glShadeModel(GL10.GL_FLAT);
        g.glDisable(GL10.GL_DEPTH_TEST);
        g.glEnable(GL10.GL_TEXTURE_2D);
        g.glDisable(GL10.GL_DITHER);
        g.glDisable(GL10.GL_LIGHTING);
        g.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        g.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        int count = this.scene.count;
        // Every mesh's buffers are reset first, since their old ids belong to the lost context;
        // the next loop uploads each one again unless it is already buffered.
        for (int c = 0; c < count; c++) {
            if (this.scene.snapshots[c] != null) {
                GridMesh mesh = this.scene.snapshots[c].mesh();
                if (mesh != null) {
                    mesh.resetBuffers();
                }
            }
        }
        for (int c = 0; c < count; c++) {
            SpriteSnapshot sprite = this.scene.snapshots[c];
            if (sprite != null) {
                // One texture name per resource id, in the same order, is handed to the sprite.
                int[] ids = sprite.getResourceIds();
                int[] textures = new int[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    textures[i] = loadTexture(this.context, g, ids[i], sprite.quadWidth, sprite.quadHeight);
                }
                sprite.setTextureNames(textures);
                if (g != null) {
                    GridMesh mesh = sprite.mesh();
                    if (mesh != null && !mesh.isBuffered()) {
                        mesh.uploadBuffers(g);
                    }
                }
            }
        }
    }

    protected abstract void drawOverlay(GL10 gl10);

    @Override
    public void onSurfaceDestroyed(GL10 g) {
        // Frees each sprite's textures and mesh buffers and clears its texture names, so the next
        // surface starts fresh.
        int count = this.scene.count;
        for (int c = 0; c < count; c++) {
            SpriteSnapshot sprite = this.scene.snapshots[c];
            if (sprite != null) {
                int[] names = sprite.getTextureNames();
                if (names != null) {
                    g.glDeleteTextures(names.length, names, 0);
                    sprite.setTextureNames(null);
                }
                GridMesh mesh = sprite.mesh();
                if (mesh != null) {
                    mesh.deleteBuffers(g);
                }
            }
        }
    }
}
