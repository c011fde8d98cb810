package graphics.render;

import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.utils.ObjectIntMap;

/**
 * Maps vertex attribute aliases to their offsets, counted in floats.
 */
public class VertexLayout {

	public final ObjectIntMap<String> cache;
	public final int[] indices;
	
	public final int colorOffset;
	public final int texCoordOffset;

	public VertexLayout(VertexAttributes interleaved) {
		cache = new ObjectIntMap<String>(interleaved.size(), 0.8f);
		indices = new int[interleaved.size()];
		
		int color = 0;
		int texCoord = 0;
		int colorCount = 0;
		int texCoordCount = 0;
		int otherCount = 0;
		
		for (int i = 0; i < indices.length; i++) {
			VertexAttribute elem = interleaved.get(i);
			// Offsets arrive in bytes and dividing by 4 turns them into float counts, so a byte
			// offset of 12 becomes 3.
			int pointer = elem.offset / 4;
			
			cache.put(elem.alias, pointer);
			indices[i] = pointer;

			// only the first attribute of each kind is remembered
			int usage = elem.usage;
			// Unpacked and packed colours share the colour slot. If no matching attribute occurs,
			// colorOffset and texCoordOffset stay 0.
			switch (usage) {
			case VertexAttributes.Usage.ColorUnpacked:
			case VertexAttributes.Usage.ColorPacked:
				if (colorCount++ == 0) {
					color = pointer;
				}
				break;
			case VertexAttributes.Usage.TextureCoordinates:
				if (texCoordCount++ == 0) {
					texCoord = pointer;
				}
				break;
			case VertexAttributes.Usage.Generic:
				otherCount++;
				break;
			}
		}

		colorOffset = color;
		texCoordOffset = texCoord;
	}

}
