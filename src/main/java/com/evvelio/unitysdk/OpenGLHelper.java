package com.evvelio.unitysdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Shader and texture loading for the GL drawing code. Must run on the thread holding the GL
 * context.
 */
public class OpenGLHelper {

	/**
	 * Creates a shader of the given type, compiles the code into it and returns its handle.
	 */
	public static int loadShader(int type, String shaderCode) {
		// glCreateShader returns 0 when no shader could be created.
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, shaderCode);
		GLES20.glCompileShader(shader);
		return shader;
	}

	/**
	 * Decodes the image resource unscaled and uploads it as a 2D texture; returns the texture's
	 * handle.
	 */
	public static int loadTexture(Context context, int resourceId) {
		int[] textureHandle = new int[1];
		GLES20.glGenTextures(1, textureHandle, 0);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Without this the bitmap is scaled to the screen density, and the texture's pixel size
		// would differ from the image file.
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);

		// The filter settings and the upload below act on whichever texture is bound, so binding
		// comes first.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		// texImage2D has copied the pixels into GL, so the bitmap is no longer needed.
		bitmap.recycle();

		return textureHandle[0];
	}
}
