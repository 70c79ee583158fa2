package com.qualevo.android.library2.game;

import javax.microedition.khronos.opengles.GL10;

/**
 * A sprite drawn with GL ES 1.x: one texture per frame, on a quadWidth x quadHeight pixel quad
 * turned about its pivot.
 */
public class SpriteSnapshot extends Sprite {
    /**
     * Screen scale from drawing units to touch pixels.
     */
    public static float scale = 1.0f;
    /**
     * World units to drawing units, before zoom.
     */
    public static float positionScale = 1.0f;
    /**
     * World distances to anchor offsets.
     */
    public static float pixelScale = 1.0f;
    public static float zoom = 1.0f;
    /**
     * 1 for the base texture set.
     */
    public static float textureScale = 1.0f;
    private static float overlayAlpha = 1.0f;

    public float targetAngle = -1.0f;
    private final int[] resourceIds;
    private int[] textureNames;
    private final GridMesh mesh;

    public SpriteSnapshot(AnimationBuilder builder, int[] resourceIds) {
        super(builder);
        this.resourceIds = resourceIds;
        this.mesh = new GridMesh();
        // Bitmap rows are uploaded top first, so the top of the quad takes texture row 0.
        this.mesh.setVertex(0, 0, 0.0f, 0.0f, 0.0f, 1.0f);
        this.mesh.setVertex(1, 0, this.quadWidth, 0.0f, 1.0f, 1.0f);
        this.mesh.setVertex(0, 1, 0.0f, this.quadHeight, 0.0f, 0.0f);
        this.mesh.setVertex(1, 1, this.quadWidth, this.quadHeight, 1.0f, 0.0f);
    }

    /**
     * Shares the source's resource ids and mesh; texture names are set per snapshot by the
     * renderer.
     */
    public SpriteSnapshot(SpriteSnapshot src) {
        super(src);
        this.resourceIds = src.resourceIds;
        this.mesh = src.mesh;
        this.textureNames = src.textureNames;
        this.targetAngle = src.targetAngle;
    }

    public static float getZoom() {
        return zoom;
    }

    public static float getTextureScale() {
        return textureScale;
    }

    /**
     * Alpha for overlay sprites: those given an alpha of 0 or more, which is multiplied by it.
     */
    public static void setOverlayAlpha(float alpha) {
        overlayAlpha = alpha;
    }

    public final int[] getResourceIds() {
        return this.resourceIds;
    }

    public final int[] getTextureNames() {
        return this.textureNames;
    }

    public final void setTextureNames(int[] names) {
        this.textureNames = names;
    }

    public final GridMesh mesh() {
        return this.mesh;
    }

    /**
     * Draws frame frameIndex with its pivot on the anchor, turned by rotation degrees and scaled by
     * drawScale. A negative alpha draws opaque.
     */
    public void draw(GL10 gl) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureNames[this.frameIndex]);
        final boolean faded = this.alpha >= 0.0f;
        if (faded) {
            gl.glColor4f(1.0f, 1.0f, 1.0f, this.alpha * overlayAlpha);
        }
        gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glTranslatef(this.anchorX, this.anchorY, 0.0f);
        gl.glRotatef(this.rotation, 0.0f, 0.0f, 1.0f);
        gl.glScalef(this.drawScale, this.drawScale, 1.0f);
        gl.glTranslatef(-this.pivotX, -this.pivotY, 0.0f);
        this.mesh.draw(gl);
        gl.glPopMatrix();
        if (faded) {
            gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }
}
