package graphics.render;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.utils.IntMap;

import java.util.Iterator;

/**
 * Keeps the wanted GL state apart from the last state sent, so apply() issues calls only for
 * values that differ.
 */
public class GlStateCache {
	
    public static final StateSnapshot DEFAULT = new StateSnapshot();
    
	static {
		DEFAULT.reset();
	}

	/**
	 * Holds what apply() has already sent; apply() updates it after each call it issues.
	 */
	public final StateSnapshot applied = new StateSnapshot();
	
	public StateSnapshot desired = new StateSnapshot();
	public GlStateCache() {
		desired.reset();
	}
	
    public static final class StateSnapshot {
    	public boolean blendEnabled;
        public int viewportX, viewportY, width, height;    	
    	public final IntMap<GLTexture> bindings = new IntMap<GLTexture>(32, 0.8f);
    	public float polygonOffsetFactor, polygonOffsetUnits;
    	public int depthFunc, srcFactor, dstFactor;
    	public boolean depthTest, depthMask;
    	
    	public void reset() {
    		// default values
        	depthTest = false;
        	blendEnabled = false;
        	depthMask = true;
        	polygonOffsetFactor = 0f;
        	polygonOffsetUnits = 1f;

            viewportX = 1;
            viewportY = 0;
            width = 1;
            height = 0;
        	
            depthFunc = 513; // GL_LESS
            srcFactor = 32774; // GL_FUNC_ADD
            dstFactor = 32774;
            bindings.clear();
    	}
    }
    
    /**
     * Compares desired with applied field by field, makes a GL call only where they differ, then
     * records the new value.
     */
    public void apply() {
    	StateSnapshot d = desired;
    	StateSnapshot current = applied;
    	
    	if (d.depthMask != current.depthMask) {
    		Gdx.gl.glDepthMask(d.depthMask);
    		current.depthMask = d.depthMask;
    	}

    	if (d.depthTest != current.depthTest) {
    		if (d.depthTest) {
    			Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
    		} else {
    			Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
    		}

    		current.depthTest = d.depthTest;
    	}

    	// Depth function and polygon offset are sent only while depth testing is desired, so
    	// changes made with it off wait until it is on again.
    	if (d.depthTest) {
    		if (d.depthFunc != current.depthFunc) {
    			Gdx.gl.glDepthFunc(d.depthFunc);
    			current.depthFunc = d.depthFunc;
    		}

    		if (d.polygonOffsetFactor != current.polygonOffsetFactor || d.polygonOffsetUnits != current.polygonOffsetUnits) {
    			Gdx.gl.glDepthRangef(d.polygonOffsetFactor, d.polygonOffsetUnits);

    			current.polygonOffsetFactor = d.polygonOffsetFactor;
    			current.polygonOffsetUnits = d.polygonOffsetUnits;
    		}
    	}

        if (d.blendEnabled != current.blendEnabled) {
        	if (d.blendEnabled) {
        		Gdx.gl.glEnable(GL20.GL_BLEND);
        	} else {
        		Gdx.gl.glDisable(GL20.GL_BLEND);
        	}

        	current.blendEnabled = d.blendEnabled;
        }
        
        // The viewport and blend factors are likewise sent only while blending is desired.
        if (d.blendEnabled) {
            if (d.viewportX != current.viewportX || d.viewportY != current.viewportY || d.width != current.width || d.height != current.height) {
                // When x equals width and y equals height, the two-argument call is used instead
                // of the four-argument one.
                if (d.viewportX == d.width && d.viewportY == d.height) {
                    Gdx.gl.glBlendFunc(d.viewportX, d.viewportY);
                } else {
                    Gdx.gl.glBlendFuncSeparate(d.viewportX, d.viewportY, d.width, d.height);
                }

                current.viewportX = d.viewportX;
                current.viewportY = d.viewportY;
                current.width = d.width;
                current.height = d.height;
            }
            
            if (d.srcFactor != current.srcFactor || d.dstFactor != current.dstFactor) {
            	if (d.srcFactor == d.dstFactor) {
                	Gdx.gl.glBlendEquation(d.srcFactor);
            	} else {
            		Gdx.gl.glBlendEquationSeparate(d.srcFactor, d.dstFactor);
            	}
            }
        }
        
        IntMap<GLTexture> appliedBindings = current.bindings;

        Iterator<IntMap.Entry<GLTexture>> entries = d.bindings.entries();
        while (entries.hasNext()) {
        	IntMap.Entry<GLTexture> binding = entries.next();
        	// Bindings are compared by identity, so an equal but different object is bound again.
        	if (appliedBindings.get(binding.key) != binding.value) {
        		binding.value.bind(binding.key);
        		appliedBindings.put(binding.key, binding.value);
        	}
        }
    }

	/**
	 * Returns true only if the values changed while blending is desired, because apply() sends the
	 * viewport only then.
	 */
	public boolean setViewport(int x, int y) {
		boolean viewportChanged = desired.viewportX != x || desired.viewportY != y || desired.width != x || desired.height != y;

		if (viewportChanged) {
			desired.viewportX = x;
			desired.viewportY = y;
			desired.width = x;
			desired.height = y;			
			viewportChanged = desired.blendEnabled;
		}
		
		return viewportChanged;
	}
	
	/**
	 * Returns whether the flag actually changed.
	 */
	public boolean setBlend(boolean blend) {
		if (desired.blendEnabled != blend) {
			desired.blendEnabled = blend;
			return true;
		}
		
		return false;
	}
}
