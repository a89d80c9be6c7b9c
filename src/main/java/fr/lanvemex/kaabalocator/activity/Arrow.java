package fr.lanvemex.kaabalocator.activity;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Flat arrow in the z=0 plane: a 1.6 x 4 shaft with a triangular head whose tip is at y=3.5,
 * rotated about z by GLRenderer.
 */
public class Arrow {
	static final int COORDS_PER_VERTEX = 3;
	static float triangleCoords[] = {
	-0.8f, 2.0f, 0.0f, // top left
			0.8f, 2.0f, 0.0f, // top right
			0.8f, -2.0f, 0.0f, // bottom right
			-0.8f, -2.0f, 0.0f, // bottom left
			0.0f, 3.5f, 0.0f, // top
			-2.0f, 2.0f, 0.0f,// top left out
			2.0f, 2.0f, 0.0f // top right out
	};

	// Set color with red, green, blue and alpha (opacity) values
	float color[] = { 0.63671875f, 0.76953125f, 0.22265625f, 1.0f };
	// Initialize vertex byte buffer for shape coordinates
	private FloatBuffer vertexBuffer;
	private ByteBuffer indiceBuffer;

	/**
	 * Fan order: starts at the tip (4) and sweeps left out, shaft corners, right out, so each
	 * consecutive pair with the tip forms one triangle.
	 */
	private byte[] indice = { 4, 5, 0, 3, 2, 1, 6 };

	public Arrow() {

		// Four bytes per float in a direct buffer in native order, as GL reads the array outside
		// the Java heap.
		ByteBuffer bb = ByteBuffer.allocateDirect(triangleCoords.length * 4);
		bb.order(ByteOrder.nativeOrder());
		vertexBuffer = bb.asFloatBuffer();
		vertexBuffer.put(triangleCoords);
		((Buffer) vertexBuffer).position(0);

		// One byte per index, matching GL_UNSIGNED_BYTE in draw.
		indiceBuffer = ByteBuffer.allocateDirect(indice.length);

		indiceBuffer.put(indice);
		((Buffer) indiceBuffer).position(0);

	}

	public void draw(GL10 gl) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// Stride 0 means the three floats of each vertex are tightly packed.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		// the arrow is drawn as a single triangle fan starting at the tip
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, indice.length,
				GL10.GL_UNSIGNED_BYTE, indiceBuffer);

	}
}
