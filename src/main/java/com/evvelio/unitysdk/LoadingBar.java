/*
 * Draws one textured square of an animated loading indicator with OpenGL ES 2.0. onCreate, run on
 * the thread owning the GL context, links the shader program, loads the first frame texture and
 * caches attribute and uniform locations. Draw needs those; it picks one of four square positions
 * and one of eight frame textures from the progress value and renders the square as a triangle
 * strip. The texture name is kept in a field across calls, and a replaced one is deleted.
 */
package com.evvelio.unitysdk;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class LoadingBar {

	private FloatBuffer buttonVertices;
	private FloatBuffer buttonTextureVertices;
	private int buttonProgram;
	private int buttonVerticeParam;
	private int buttonTextureVerticeParam;
	private int buttonTextureLocation;
	private int buttonMVPParam;
	private int buttonColorParam;
	private int buttonTexture;
	
	private final String vertexShaderCode =
			  "uniform mat4 buttonMVPMatrix;"+
			  "attribute vec2 a_TextureCoordinates;"+
			  "varying vec2 v_TextureCoordinates;"+	  
			  "attribute vec4 vButtonPosition;"+
			  "uniform vec4 button_color;"+
			  "varying vec4 v_color;"+
					  
	"void main() {"+
	"v_TextureCoordinates = a_TextureCoordinates;"+
	"  gl_Position = buttonMVPMatrix * vButtonPosition;"+	
	"  v_color = button_color;"+
	"}";

	private final String fragmentShaderCode =
		"precision mediump float;"+
		"uniform sampler2D u_TextureUnit;"+
		"varying vec2 v_TextureCoordinates;"+
		"varying vec4 v_color;"+							
		"void main() {"+
		"  gl_FragColor = texture2D(u_TextureUnit, v_TextureCoordinates); "+
		"}";
	
	/**
	 * Each array holds four x,y,z corners in triangle-strip order, all at y = -7 and 2.76 units on
	 * a side; for example ZoomOut spans x -5.19 to -2.43 and z 0.38 to -2.38.
	 */
	private float[] verticesZoomOut= {-5.19f,-7.00f,+0.38f,-2.4299998f,-7.00f,+0.38f,
							-5.19f,-7.00f,-2.38f,-2.4299998f,-7.00f,-2.38f};
	private float[] verticesBack={-3.1799998f,-7.00f,-2.52f,-0.41999996f,-7.00f,-2.52f,
			-3.1799998f,-7.00f,-5.28f,-0.41999996f,-7.00f,-5.28f};
	private float[] verticesClose={0.14999998f,-7.00f,-2.3200002f,2.9099998f,-7.00f,-2.3200002f,
			0.14999998f,-7.00f,-5.08f,2.9099998f,-7.00f,-5.08f};
	private float[] verticesZoomIn={2.1399999f,-7.00f,+0.38f,4.90f,-7.00f,+0.38f,
			2.1399999f,-7.00f,-2.38f,4.90f,-7.00f,-2.38f};
	float textureVertices[] = {
			  0.0f, 1.0f,
			  1.0f, 1.0f,
			  0.0f, 0.0f,
			  1.0f, 0.0f
			};
	
	public LoadingBar (){
		
		// 4 vertices × 3 floats × 4 bytes = 48 bytes for positions, and 4 × 2 × 4 = 32 bytes for
		// texture coordinates below; native byte order lets GL read the floats as stored.
		buttonVertices = ByteBuffer.allocateDirect(4 * 3 * 4)
				.order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		buttonTextureVertices = ByteBuffer.allocateDirect(4 * 2 * 4)
				.order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		// Rewinding to 0 matters because glVertexAttribPointer reads from the buffer's current
		// position.
		buttonTextureVertices.put(textureVertices).position(0);
	}
	public void onCreate(Context context){
		buttonProgram = GLES20.glCreateProgram();  // Create empty OpenGL ES Program
		int vertexShader = OpenGLHelper.loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
		int fragmentShader = OpenGLHelper.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
		GLES20.glAttachShader(buttonProgram, vertexShader);   // add the vertex shader to program
		GLES20.glAttachShader(buttonProgram, fragmentShader); // add the fragment shader to program
		GLES20.glLinkProgram(buttonProgram); // creates OpenGL ES program executable
		
		GLES20.glUseProgram(buttonProgram);
		
		GLES20.glEnable(GLES20.GL_BLEND);
		// GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends as premultiplied alpha; the enable is
		// context-wide, so it also affects later drawing by other code.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		buttonTexture = OpenGLHelper.loadTexture(context, context.getResources().getIdentifier("loadingbar1", "raw", context.getPackageName()));
		
		buttonVerticeParam = GLES20.glGetAttribLocation(buttonProgram, "vButtonPosition");
		buttonTextureVerticeParam = GLES20.glGetAttribLocation(buttonProgram, "a_TextureCoordinates");
		buttonTextureLocation      = GLES20.glGetUniformLocation(buttonProgram, "u_TextureUnit");
		buttonMVPParam = GLES20.glGetUniformLocation(buttonProgram, "buttonMVPMatrix");
		buttonColorParam= GLES20.glGetUniformLocation(buttonProgram, "button_color");
	}
	/**
	 * The square is chosen by testing divisibility by 2, then 3, 5 and 7: progress 6 uses ZoomOut,
	 * 15 Back, 35 Close and 49 ZoomIn. Progress 0, or a value with none of these factors such as
	 * 11, leaves the buffer as it was, which before any write is all zeros, so nothing visible is
	 * drawn.
	 */
	public void Draw(float[] translationMatrix, Context context, int progress){
		if(progress!=0)
		{
			if(progress%2==0)
			{
				buttonVertices.put(verticesZoomOut).position(0);
			}
			else
			{
				if(progress%3==0)
				{
					buttonVertices.put(verticesBack).position(0);
					
				}
				else
				{
					if(progress%5==0)
					{
						buttonVertices.put(verticesClose).position(0);
					}
					else
					{
						if(progress%7==0)
						{
							buttonVertices.put(verticesZoomIn).position(0);
						}
					}
				}
				
			}
			
		}
		// The texture frame follows the highest power of 2, 3, 5 or 7 dividing the progress value
		int previousTexture = buttonTexture;
		// Exponents are tested from 8 down to 1, so the largest wins: progress 24 fails every test
		// until %8 and gets loadingbar3, 18 matches %9 and gets loadingbar2, and 0 divides
		// everything and gets loadingbar8. A value like 11 matches no branch and keeps the current
		// texture.
		if(progress%256==0||progress%6561==0||progress%390625==0||
				progress%5764801==0)
		{
			// A texture is loaded again on every call that matches a frame, not cached across
			// calls; the one it replaces is deleted below.
			buttonTexture = OpenGLHelper.loadTexture(context, context.getResources().getIdentifier("loadingbar8", "raw", context.getPackageName()));
			
		}
		else
		{
			if(progress%128==0||progress%2187==0||progress%78125==0||
					progress%823543==0)
			{
				buttonTexture = OpenGLHelper.loadTexture(context, context.getResources().getIdentifier("loadingbar7", "raw", context.getPackageName()));
				
			}
			else
			{
				if(progress%64==0||progress%729==0||progress%15625==0||
						progress%117649==0)
				{
					buttonTexture = OpenGLHelper.loadTexture(context, context.getResources().getIdentifier("loadingbar6", "raw", context.getPackageName()));
					
				}
				else
				{
					if(progress%32==0||progress%243==0||progress%3125==0||
							progress%16807==0)
					{
						buttonTexture = OpenGLHelper.loadTexture(context, context.getResources().getIdentifier("loadingbar5", "raw", context.getPackageName()));
						
					}
					else
					{
						if(progress%16==0||progress%81==0||progress%625==0||
								progress%2401==0)
						{
							buttonTexture = OpenGLHelper.loadTexture(context, context.getResources().getIdentifier("loadingbar4", "raw", context.getPackageName()));
							
						}
						else
						{
							if(progress%8==0||progress%27==0||progress%125==0||
									progress%343==0)
							{
								buttonTexture = OpenGLHelper.loadTexture(context, context.getResources().getIdentifier("loadingbar3", "raw", context.getPackageName()));
								
							}
							else
							{
								if(progress%4==0||progress%9==0||progress%25==0||
										progress%49==0)
								{
									buttonTexture = OpenGLHelper.loadTexture(context, context.getResources().getIdentifier("loadingbar2", "raw", context.getPackageName()));
									
								}
								else
								{
									if(progress%2==0||progress%3==0||progress%5==0||
											progress%7==0)
									{
										buttonTexture = OpenGLHelper.loadTexture(context, context.getResources().getIdentifier("loadingbar1", "raw", context.getPackageName()));
										
									}
									
									
								}
							}
						}
					}
				}
			}
		
		}
		// Only a newly loaded texture causes the old name to be deleted, so an unmatched progress
		// value keeps drawing the same texture.
		if (buttonTexture != previousTexture) {
			GLES20.glDeleteTextures(1, new int[] {previousTexture}, 0);
		}
		// Binding the program again on each call keeps the draw correct when other code has
		// switched programs since onCreate.
		GLES20.glUseProgram(buttonProgram);
		
		GLES20.glEnableVertexAttribArray(buttonVerticeParam);
		GLES20.glEnableVertexAttribArray(buttonTextureVerticeParam);
		
		GLES20.glVertexAttribPointer(buttonVerticeParam, 3, GLES20.GL_FLOAT, false,
	             0, buttonVertices);
		
		
		GLES20.glVertexAttribPointer(buttonTextureVerticeParam, 2, GLES20.GL_FLOAT, false, 
				0, buttonTextureVertices);
		
		// translationMatrix must hold 16 floats in column-major order starting at index 0;
		// transpose has to be false in ES 2.0.
		GLES20.glUniformMatrix4fv(buttonMVPParam, 1, false, translationMatrix, 0);
		
		// The sampler uniform is set to 0 to match texture unit 0, which is made active here.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, buttonTexture);
		GLES20.glUniform1i(buttonTextureLocation, 0);
		GLES20.glUniform4f(buttonColorParam, 1,0,0,0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            
        // Disabling the arrays afterwards stops later draws from reading these client buffers.
        GLES20.glDisableVertexAttribArray(buttonVerticeParam);
        GLES20.glDisableVertexAttribArray(buttonTextureVerticeParam);
	}
}
