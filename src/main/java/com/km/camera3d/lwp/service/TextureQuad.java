/*
 * Draws one textured rectangle with OpenGL ES 1.x. loadTexture uploads the weakly held bitmap, and
 * draw renders it and then deletes the texture, so every frame needs loadTexture before draw.
 */
package com.km.camera3d.lwp.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class TextureQuad {
	private float[] vertices;
	private float[] texCoords;
	private int[] textureIds;
	private FloatBuffer vertexBuffer;
	private FloatBuffer texCoordBuffer;
	private WeakReference<Bitmap> bitmapRef;

	
	public TextureQuad(WeakReference<Bitmap> bitmapRef)
	{
		// Four corners in triangle-strip order, forming a rectangle 1.4 wide and 2.4 tall centred
		// on the origin at z 0.
		this.vertices=new float[]{
				-0.7f,-1.2f,0.0f,
				-0.7f,1.2f,0.0f,
				0.7f,-1.2f,0.0f,
				0.7f,1.2f,0.0f};
		// Each vertex is paired by index. The top corners get t 0, so the bitmap's first row
		// appears at the top.
		this.texCoords=new float[]{
				0.0f,1.0f,
				0.0f,0.0f,
				1.0f,1.0f,
				1.0f,0.0f};
		this.textureIds=new int[1];
		// Each float takes 4 bytes, native byte order is what GL reads, and the position reset
		// makes GL start at the first value.
		ByteBuffer vByteBuf=ByteBuffer.allocateDirect(vertices.length*4);
		vByteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer=vByteBuf.asFloatBuffer();
		vertexBuffer.put(vertices);
		((Buffer) vertexBuffer).position(0);
		
		ByteBuffer tByteBuf=ByteBuffer.allocateDirect(texCoords.length*4);
		tByteBuf.order(ByteOrder.nativeOrder());
		texCoordBuffer=tByteBuf.asFloatBuffer();
		texCoordBuffer.put(texCoords);
		((Buffer) texCoordBuffer).position(0);	
		this.bitmapRef = bitmapRef;
	}
	public void draw(GL10 gl)
	{
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		//front faces are wound clockwise
		gl.glFrontFace(GL10.GL_CW);
		gl.glVertexPointer(3,GL10.GL_FLOAT,0,vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		// 12 floats divided by 3 gives 4 vertices, which the strip turns into two triangles.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0,vertices.length/3);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		// The texture is freed after every draw, and the next loadTexture generates a new id.
		gl.glDeleteTextures(1,textureIds, 0);

	}
	public void setBitmapRef(WeakReference<Bitmap> bitmapRef)
	{
		this.bitmapRef = bitmapRef;
	}
	
	public void loadTexture(GL10 gl, Context context)
	{
		gl.glGenTextures(1,textureIds,0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D,textureIds[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		
		// If the bitmap has been collected, a texture id is still generated but no image is
		// uploaded.
		if (bitmapRef.get() != null) 
			 GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmapRef.get(), 0);
    }
}
