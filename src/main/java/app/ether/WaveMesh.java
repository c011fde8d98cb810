package app.ether;

import app.beat.FloatRingBuffer;
import app.beat.NoiseTable;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Disposable;

// A mesh that can be modulated with wave values.
public final class WaveMesh
implements Disposable {

	public WaveMesh(int segments, float width, int layers, float amplitude, float twist) {
		this.layers = layers;
		this.width = width;
		this.segments = segments;
		this.amplitude = amplitude;
		this.twist = twist;

		this.attributes = new VertexAttributes(
new VertexAttribute(VertexAttributes.Usage.Position, 1, "a_position", 0)
				,new VertexAttribute(VertexAttributes.Usage.Generic, 1, "a_amplitude", 0)
				,new VertexAttribute(VertexAttributes.Usage.Generic, 1, "a_twist", 0)
				, VertexAttribute.TexCoords(0)
		);
		// The vertex loop writes five floats per vertex, so stride must be at least 5 or vertices
		// overflows.
		this.stride = this.attributes.vertexSize / 4;
		int n = this.segments + 1;
		int[][] res = new int[n][];
		for (int i = 0; i < n; i++) {
			res[i] = new int[2];
		}
		this.amplitudeSlots = res;
		n = this.segments + 1;
		res = new int[n][];
		for (int i = 0; i < n; i++) {
			res[i] = new int[2];
		}
		this.twistSlots = res;

		this.noise = new NoiseTable(this.layers, kotlin.random.Random.Default.nextLong());

		this.vertexCount = 2 * (this.segments + 1);
		// Example: 4 segments give 10 vertices in two rows and 24 indices, six per quad.
		this.indexCount = this.segments * 1 * 6;
		this.mesh = new Mesh(Mesh.VertexDataType.VertexArray,false,  vertexCount, indexCount, attributes);

		// Two triangles per segment between the top and the bottom row.
		short[] indices = new short[indexCount];
		int i = 0;
		for(int curve = 0; curve < segments; curve++ ) {
			// side only takes 0, so a single strip of quads is built.
			for(int side = 0; side < 1; side++ ) {
				short iTopLeft = (short)(side * (segments + 1) + curve);
				short iTopRight  = (short)(iTopLeft + 1);
				short iBottomLeft = (short)(iTopLeft + segments + 1);
				short iBottomRight = (short)(iBottomLeft + 1);
				// Both triangles share the diagonal from top left to bottom right.
				indices[i++] = iTopLeft;
				indices[i++] = iBottomRight;
				indices[i++] = iBottomLeft;
				indices[i++] = iTopLeft;
				indices[i++] = iTopRight;
				indices[i++] = iBottomRight;
			}
		}

		// Per vertex: position, amplitude slot, twist slot, relative curve position, side.
		vertices = new float[vertexCount * stride];
		int iV = 0;
		for (int side = 0; side <= 1; side++) {
			for (int curve = 0; curve <= segments; curve++) {
				// Position runs from 0 to 16 along the row; with 4 segments, curve 1 sits at 4.
				vertices[iV++] = 16.0F * ((float)curve / this.segments);
				// Records where the amplitude slot lies in vertices; setVertex writes there later.
				amplitudeSlots[curve][side] = iV++;
				twistSlots[curve][side] = iV++;
				vertices[iV++] = (float)curve / this.segments;
				vertices[iV++] = (float)side / 1;
			}
		}
		mesh.setIndices(indices, 0, indices.length);

		this.valuesTransfer = new float[segments + 1];
	}

	public final int layers;
	public final int segments;
	public final float width;
	public final float twist;
	public final float amplitude;
	public final float[] valuesTransfer;
	public final int indexCount;
	public final float[] vertices;
	public final int vertexCount;
	public final VertexAttributes attributes;
	public final int stride;
	public final int[][] twistSlots;
	public final int[][] amplitudeSlots;
	public final Mesh mesh;
	public final NoiseTable noise;
	public float phase;


	// Updates the amplitudes of one side from the buffered values.
	public final void applyAmplitudes (
	FloatRingBuffer amplitudes,
	int side
)
	{

		// Progress within the whole span of the buffer, used to shift the sampled values.
		float offset = amplitudes.remainder / (amplitudes.interval * amplitudes.capacity);

		for (int curve = 0; curve <= segments; curve++)
		{
			// Sample position in [0..1], scaled to the value indices and linearly interpolated.
			float indexScaledDown = MathUtils.clamp((curve/ (float) this.segments + offset), 0f, 1f);
			// Example: capacity 10 and a sample position of 0.5 give 4.5, so floor 4 with weight
			// 0.5.
			int floor = (int) (indexScaledDown * (amplitudes.capacity - 1));

			// The upper index stays at the last value.
			int ceil = floor < amplitudes.capacity - 1 ? floor + 1 : floor;
			// The fractional part is the blend weight between the floor and ceil values.
			float vertexVolume = ((indexScaledDown * (amplitudes.capacity - 1)) % 1f);
			float amplitude = Interpolation.smooth.apply(amplitudes.get(floor), amplitudes.get(ceil), vertexVolume);
			setVertex(curve, side, amplitude);
		}
	}

	public final void setVertex (int segment, int side, float amplitude)
	{
		// Writes the amplitude slot recorded for this column and side in the constructor.
		vertices[amplitudeSlots[segment][side]] = amplitude;
	}

	@Override
 	public void dispose() {
		mesh.dispose();
	}

	public final float[] getValuesTransfer() {
		return this.valuesTransfer;
	}

}
