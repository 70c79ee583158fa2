package com.qualevo.android.library2.b;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.qualevo.android.library2.game.GridMesh;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * A set of glyphs drawn with GL: each char of chars is rendered with a Paint into one texture, and
 * its index in chars is its code. Digits 0 to 9 must come first, so a digit's value is its code.
 * draw() shows the registered DigitBuffers whose changed flag is set.
 */
public final class NumberSymbols {
    public int minusSign;
    public int decimalSeparator;
    public int plusSign;
    /**
     * Put before currency buffers: "$" when the set has it, else empty.
     */
    String prefix;
    int prefixLength;

    private final String chars;
    private final ArrayList<DigitBuffer> buffers;
    private final float[] widths;
    private final GridMesh[] glyphs;
    private final int[] textureName;

    public NumberSymbols(String chars) {
        this.chars = chars;
        minusSign = chars.indexOf('-');
        decimalSeparator = chars.indexOf('.');
        plusSign = chars.indexOf('+');
        prefix = chars.indexOf('$') != -1 ? "$" : "";
        prefixLength = prefix.length();
        buffers = new ArrayList<DigitBuffer>();
        widths = new float[chars.length()];
        glyphs = new GridMesh[chars.length()];
        textureName = new int[1];
    }

    private static int powerOfTwo(int size) {
        int power = 1;
        while (power < size) {
            power <<= 1;
        }
        return power;
    }

    /**
     * Renders the glyphs side by side into one texture, 2 pixels apart, and builds a quad for each
     * one at its advance width and the line height of the paint.
     */
    public void loadGlyphs(GL10 gl, Paint paint) {
        final int count = chars.length();
        final Paint.FontMetrics metrics = paint.getFontMetrics();
        final int cellHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
        final int[] cellWidths = new int[count];
        int rowWidth = 0;
        for (int i = 0; i < count; i++) {
            widths[i] = paint.measureText(chars, i, i + 1);
            cellWidths[i] = Math.max(1, (int) Math.ceil(widths[i]));
            rowWidth += cellWidths[i] + 2;
        }
        final int textureWidth = powerOfTwo(rowWidth);
        final int textureHeight = powerOfTwo(cellHeight);
        final Bitmap bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        int x = 0;
        for (int i = 0; i < count; i++) {
            canvas.drawText(chars, i, i + 1, x, -metrics.ascent, paint);
            final float left = (float) x / textureWidth;
            final float right = (float) (x + cellWidths[i]) / textureWidth;
            final float bottom = (float) cellHeight / textureHeight;
            glyphs[i] = new GridMesh();
            glyphs[i].setVertex(0, 0, 0.0f, 0.0f, left, bottom);
            glyphs[i].setVertex(1, 0, cellWidths[i], 0.0f, right, bottom);
            glyphs[i].setVertex(0, 1, 0.0f, cellHeight, left, 0.0f);
            glyphs[i].setVertex(1, 1, cellWidths[i], cellHeight, right, 0.0f);
            x += cellWidths[i] + 2;
        }
        // getPixels gives unpremultiplied ARGB, stored here as R, G, B, A bytes.
        final int[] pixels = new int[textureWidth * textureHeight];
        bitmap.getPixels(pixels, 0, textureWidth, 0, 0, textureWidth, textureHeight);
        bitmap.recycle();
        final ByteBuffer data = ByteBuffer.allocateDirect(pixels.length * 4);
        for (int i = 0; i < pixels.length; i++) {
            data.put((byte) (pixels[i] >> 16));
            data.put((byte) (pixels[i] >> 8));
            data.put((byte) pixels[i]);
            data.put((byte) (pixels[i] >>> 24));
        }
        data.position(0);
        gl.glGenTextures(1, textureName, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, textureWidth, textureHeight, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, data);
    }

    public void unloadGlyphs(GL10 gl) {
        if (textureName[0] != 0) {
            gl.glDeleteTextures(1, textureName, 0);
            textureName[0] = 0;
        }
    }

    public void addBuffer(DigitBuffer buffer) {
        buffers.add(buffer);
    }

    /**
     * Each shown buffer is drawn left to right from its x, with the bottom of its line at its
     * y; a currency buffer starts with the prefix.
     */
    public void draw(GL10 gl) {
        if (textureName[0] == 0) {
            return;
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName[0]);
        for (int b = 0; b < buffers.size(); b++) {
            final DigitBuffer buffer = buffers.get(b);
            if (!buffer.changed) {
                continue;
            }
            float x = buffer.x;
            if (buffer.currency) {
                for (int i = 0; i < prefixLength; i++) {
                    x = drawGlyph(gl, chars.indexOf(prefix.charAt(i)), x, buffer.y);
                }
            }
            for (int i = 0; i < buffer.length; i++) {
                x = drawGlyph(gl, buffer.digits[i], x, buffer.y);
            }
        }
    }

    /**
     * Returns the x after the glyph; codes outside the set draw nothing.
     */
    private float drawGlyph(GL10 gl, int code, float x, float y) {
        if (code < 0 || code >= glyphs.length) {
            return x;
        }
        gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glTranslatef(x, y, 0.0f);
        glyphs[code].draw(gl);
        gl.glPopMatrix();
        return x + widths[code];
    }
}
