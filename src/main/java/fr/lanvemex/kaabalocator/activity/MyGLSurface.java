/*
 * GLSurfaceView subclass with no added behaviour; its AttributeSet constructor lets a layout
 * inflate it.
 */
package fr.lanvemex.kaabalocator.activity;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class MyGLSurface extends GLSurfaceView {

	public MyGLSurface(Context context) {
		super(context);
	}

	public MyGLSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
