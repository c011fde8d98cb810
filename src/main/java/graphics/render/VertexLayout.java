package graphics.render;

import a.c.a.o.r;
import a.c.a.o.s;
import a.c.a.s.u;

/**
 * Maps vertex attribute aliases to their offsets, counted in floats.
 */
public class VertexLayout {

	public final u<String> cache;
	public final int[] indices;
	
	public final int primaryIndex;
	public final int secondaryIndex;

	public VertexLayout(s interleaved) {
		cache = new u<String>(interleaved.e.length, 0.8f);
		indices = new int[interleaved.e.length];
		
		int primary = 0;
		int secondary = 0;
		int primaryCount = 0;
		int secondaryCount = 0;
		int otherCount = 0;
		
		for (int i = 0; i < indices.length; i++) {
			r elem = interleaved.e[i];
			// Offsets arrive in bytes and dividing by 4 turns them into float counts, so a byte
			// offset of 12 becomes 3.
			int pointer = elem.e / 4;
			
			cache.b(elem.f, pointer);
			indices[i] = pointer;

			// only the first attribute of each kind is remembered
			int usage = elem.a_4;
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

		interleaved.a(1);
		primaryIndex = primary;
		secondaryIndex = secondary;
		
		interleaved.a(8);
		interleaved.a(128);
		interleaved.a(256);
	}

}
