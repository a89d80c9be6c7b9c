/*
 * Draws the Arrow in the GL surface, rotated about the screen axis toward a target angle that
 * setAngle stores. onSurfaceCreated sets the clear and depth state, and onSurfaceChanged builds
 * the perspective projection. Each onDrawFrame moves angle_current one degree toward angle_target
 * and colours the arrow from MainActivity's accuracy.
 */
package fr.lanvemex.kaabalocator.activity;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import fr.lanvemex.kaabalocator.business.AngleTool;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {
	private Arrow arrow;
	private MainActivity mainActivity;
	private float angle_current = 0f;
	private float angle_target = 0f;

	public GLRenderer(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		arrow = new Arrow();
	}

	/**
	 * Gives one frame's step: 0 within 2 degrees of the target, otherwise the sign of the shorter
	 * way round; current 350 and target 10 give diff -340, which is neither in (-180, 0) nor above
	 * 180, so +1.
	 */
	private int directionTurn(float direction_current, float direction_expected) {
		if (Math.abs(direction_current - direction_expected) < 2)
			return 0;
		float diff = direction_expected - direction_current;
		if ((diff < 0f && diff > -180) || (diff > 180)) {
			return -1;
		} else {
			return 1;
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		angle_current = AngleTool.normalizeAngle360(angle_current);
		angle_target = AngleTool.normalizeAngle360(angle_target);
		// turn the arrow one degree per frame towards the target
		angle_current += directionTurn(angle_current, angle_target);
		angle_current = AngleTool.normalizeAngle360(angle_current);
		gl.glRotatef(angle_current, 0f, 0f, 1.0f);

		Float accuracy = mainActivity.getAccuracy().floatValue();
		// Accuracy 1.0 gives pure green, 0.5 equal red and green, and 0.1 mostly red; alpha stays
		// 0.7.
		gl.glColor4f(1f - accuracy, accuracy, 0.0f, 0.7f);
		arrow.draw(gl);

	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, 45.0f, (float) width / (float) height, 0.1f,
				100.0f);
		// The eye sits 15 units along the negative z axis, looking at the origin with y up.
		GLU.gluLookAt(gl, 0, 0, -15f, 0f, 0f, 0f, 0f, 1f, 0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		gl.glShadeModel(GL10.GL_SMOOTH);

		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);

		gl.glHint(GL10.GL_POLYGON_SMOOTH_HINT, GL10.GL_NICEST);

		gl.glDisable(GL10.GL_DITHER);
	}

	public void setAngle(float angle) {
		angle_target = angle;
	}
}
