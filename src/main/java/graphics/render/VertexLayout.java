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
	
	public final int primaryIndex;
	public final int secondaryIndex;

	public VertexLayout(VertexAttributes interleaved) {
		cache = new ObjectIntMap<String>(interleaved.size(), 0.8f);
		indices = new int[interleaved.size()];
		
		int primary = 0;
		int secondary = 0;
		int primaryCount = 0;
		int secondaryCount = 0;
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
			// Usages 2 and 4 share the primary slot. If no matching attribute occurs, primaryIndex
			// and secondaryIndex stay 0.
			switch (usage) {
			case 2:
			case 4:
				if (primaryCount++ == 0) {
					primary = pointer;
				}
				break;
			case 16:
				if (secondaryCount++ == 0) {
					secondary = pointer;
				}
				break;
			case 32:
				otherCount++;
				break;
			}
		}

		interleaved.getOffset(1);
		primaryIndex = primary;
		secondaryIndex = secondary;
		
		interleaved.getOffset(8);
		interleaved.getOffset(128);
		interleaved.getOffset(256);
	}

}
