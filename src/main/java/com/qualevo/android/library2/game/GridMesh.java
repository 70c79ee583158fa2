/*
 * Holds a textured 2 by 2 vertex grid and draws it with OpenGL ES 1.x as two triangles per cell.
 * setVertex fills positions and texture coordinates into direct native-order buffers, and the
 * constructor builds the indices once. draw reads straight from client memory until uploadBuffers
 * copies all three buffers into GL11 buffer objects, and binds those objects from then on.
 * deleteBuffers or resetBuffers drops the ids, which sends drawing back to client memory.
 */
package com.qualevo.android.library2.game;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class GridMesh
{
   private int columns = 2;
   private int rows    = 2;

   /**
    * Sized for 4 vertices: 12 floats for x, y, z and 8 for u, v.
    */
   private FloatBuffer vertexBuffer   = ByteBuffer.allocateDirect(4 * 12).order(ByteOrder.nativeOrder()).asFloatBuffer();
   private FloatBuffer texCoordBuffer = ByteBuffer.allocateDirect(4 *  8).order(ByteOrder.nativeOrder()).asFloatBuffer();
   private CharBuffer    indexBuffer;
   /**
    * A non-zero vertexBufferId marks uploaded buffers; the other two ids are set and cleared
    * together with it.
    */
   private int indexCount;

   private int vertexBufferId;
   private int indexBufferId;
   private int texCoordBufferId;

   public GridMesh()
   {
      final int xResolution = columns - 1;
      final int yResolution = rows    - 1;

      // With 2 columns and 2 rows there is one cell, so 6 indices.
      indexCount = 6 * xResolution * yResolution;

      indexBuffer = ByteBuffer.allocateDirect(2 * indexCount).order(ByteOrder.nativeOrder()).asCharBuffer();

      // two triangles per grid cell
      for (int i = 0, k = 0; k < yResolution; k++)
      {
         for (int j = 0; j < xResolution; j++)
         {
            // Vertices are numbered row by row; for the single cell a, b, c, d are 0, 1, 2, 3,
            // which gives the triangles 0,1,2 and 1,2,3.
            final char a = (char) (k * columns + j);
            final char b = (char) (k * columns + j + 1);
            final char c = (char) ((k + 1) * columns + j);
            final char d = (char) ((k + 1) * columns + j + 1);

            // Absolute puts leave the buffer position at 0, so glDrawElements and glBufferData see
            // every index; char values are unsigned 16-bit, matching GL_UNSIGNED_SHORT.
            indexBuffer.put(i++, a);
            indexBuffer.put(i++, b);
            indexBuffer.put(i++, c);
            indexBuffer.put(i++, b);
            indexBuffer.put(i++, c);
            indexBuffer.put(i++, d);
         }
      }

      vertexBufferId = 0;
   }

   public final void draw(final GL10 gl)
   {
      if (vertexBufferId == 0)
      {
         gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
         gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
         gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, indexBuffer);
      }
      else
      {
         final GL11 gl11 = (GL11) gl;

         gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId);
         gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);

         gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texCoordBufferId);
         gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);

         gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
         gl11.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, 0);

         // Unbinding matters because a buffer left bound would make later client-memory pointer
         // calls be read as offsets into it.
         gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
         gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
      }
   }

   public final boolean isBuffered()
   {
      return vertexBufferId != 0;
   }

   public final void resetBuffers()
   {
      // Forgets the ids without deleting any GL objects, so the next uploadBuffers generates new
      // ones.
      indexBufferId = vertexBufferId = texCoordBufferId = 0;
   }

   public final void deleteBuffers(final GL10 gl)
   {
      if (vertexBufferId != 0)
      {
         if (gl instanceof GL11)
         {
            final GL11 gl11 = (GL11) gl;
            int[] buffers = new int[1];

            {
               buffers[0] = vertexBufferId;
               gl11.glDeleteBuffers(buffers.length, buffers, 0);

               buffers[0] = texCoordBufferId;
               gl11.glDeleteBuffers(buffers.length, buffers, 0);

               buffers[0] = indexBufferId;
               gl11.glDeleteBuffers(buffers.length, buffers, 0);
            }
         }

         // The ids are cleared even when gl is not a GL11 and nothing was deleted.
         resetBuffers();
      }
   }

   public final void uploadBuffers(GL10 gl)
   {
      if (vertexBufferId == 0)
      {
         if (gl instanceof GL11)
         {
            GL11 gl11 = (GL11) gl;
            int[] buffer = new int[1];

            {
               gl11.glGenBuffers(1, buffer, 0);
               vertexBufferId = buffer[0];

               gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId);
               // Sizes are in bytes: 4 per float and 2 per char index.
               gl11.glBufferData(GL11.GL_ARRAY_BUFFER, 4 * vertexBuffer.capacity(), vertexBuffer, GL11.GL_STATIC_DRAW);

               gl11.glGenBuffers(1, buffer, 0);
               texCoordBufferId = buffer[0];

               gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texCoordBufferId);
               gl11.glBufferData(GL11.GL_ARRAY_BUFFER, 4 * texCoordBuffer.capacity(), texCoordBuffer, GL11.GL_STATIC_DRAW);
               gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

               gl11.glGenBuffers(1, buffer, 0);
               indexBufferId = buffer[0];

               gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
               gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, 2 * indexBuffer.capacity(), indexBuffer, GL11.GL_STATIC_DRAW);
               gl11.glBindBuffer( GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
            }
         }
      }
   }

   /**
    * i is the column and j the row. For i=1, j=1 the vertex number is 3, which writes floats 9 to
    * 11 and texture entries 6 and 7, with z fixed at 0. Changes made after uploadBuffers stay in
    * client memory and are not seen by the buffer-object path until the buffers are deleted and
    * uploaded again.
    */
   public final void setVertex(final int i,
                               final int j,
                               final float x,
                               final float y,
                               final float u,
                               final float v)
   {
      if (i < 0 || i >= columns) throw new IllegalArgumentException("i");
      if (j < 0 || j >= rows)    throw new IllegalArgumentException("j");

      final int index = j * columns + i;

      vertexBuffer.put(3 * index    , x);
      vertexBuffer.put(3 * index + 1, y);
      vertexBuffer.put(3 * index + 2, 0.0F);

      texCoordBuffer.put(2 * index,     u);
      texCoordBuffer.put(2 * index + 1, v);
   }
}
