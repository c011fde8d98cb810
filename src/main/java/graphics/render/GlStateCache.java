/*
 * Caches GL render state so that only changes reach the driver. Callers edit the desired snapshot,
 * and apply() compares it field by field with the applied snapshot and issues Gdx.gl calls for the
 * fields that differ. The applied snapshot is never reset, so it starts at Java defaults (false,
 * zero, empty bindings). The first apply() therefore sends every desired value that differs from
 * those, such as the depth mask.
 */
package graphics.render;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.utils.IntMap;

import java.util.Iterator;

public class GlStateCache {
	
    /**
     * Shared snapshot that the static block fills with the reset defaults when the class loads.
     */
    public static final StateSnapshot DEFAULT = new StateSnapshot();
    
	static {
		DEFAULT.reset();
	}

	/**
	 * Mirror of what was last sent to GL; apply() changes a field here only after issuing the
	 * matching call.
	 */
	public final StateSnapshot applied = new StateSnapshot();
	
	/**
	 * Target state; it is not final, so another snapshot can be assigned, and apply() diffs
	 * whichever one is current.
	 */
	public StateSnapshot desired = new StateSnapshot();
	public GlStateCache() {
		desired.reset();
	}
	
    public static final class StateSnapshot {
    	public boolean blendEnabled;
        public int blendSrcRGB, blendDstRGB, blendSrcAlpha, blendDstAlpha;    	
    	public final IntMap<GLTexture> bindings = new IntMap<GLTexture>(32, 0.8f);
    	public float depthRangeNear, depthRangeFar;
    	public int depthFunc, blendEquationRGB, blendEquationAlpha;
    	public boolean depthTest, depthMask;
    	
    	/**
    	 * These values match OpenGL's initial state: depth test and blending off, depth mask on,
    	 * range 0 to 1, GL_LESS, ONE/ZERO and FUNC_ADD.
    	 */
    	public void reset() {
    		// default values
        	depthTest = false;
        	blendEnabled = false;
        	depthMask = true;
        	depthRangeNear = 0f;
        	depthRangeFar = 1f;

            blendSrcRGB = GL20.GL_ONE;
            blendDstRGB = GL20.GL_ZERO;
            blendSrcAlpha = GL20.GL_ONE;
            blendDstAlpha = GL20.GL_ZERO;
        	
            depthFunc = GL20.GL_LESS;
            blendEquationRGB = GL20.GL_FUNC_ADD;
            blendEquationAlpha = GL20.GL_FUNC_ADD;
            bindings.clear();
    	}
    }
    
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

    	// Depth function and depth range are sent only while depth testing is desired, so
    	// changes made with it off wait until it is on again.
    	if (d.depthTest) {
    		if (d.depthFunc != current.depthFunc) {
    			Gdx.gl.glDepthFunc(d.depthFunc);
    			current.depthFunc = d.depthFunc;
    		}

    		// Example: the applied snapshot starts with near 0 and far 0, so the first apply()
    		// with depth testing desired sends glDepthRangef(0, 1).
    		if (d.depthRangeNear != current.depthRangeNear || d.depthRangeFar != current.depthRangeFar) {
    			Gdx.gl.glDepthRangef(d.depthRangeNear, d.depthRangeFar);

    			current.depthRangeNear = d.depthRangeNear;
    			current.depthRangeFar = d.depthRangeFar;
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
        
        // The blend function and equation are likewise sent only while blending is desired.
        if (d.blendEnabled) {
            if (d.blendSrcRGB != current.blendSrcRGB || d.blendDstRGB != current.blendDstRGB || d.blendSrcAlpha != current.blendSrcAlpha || d.blendDstAlpha != current.blendDstAlpha) {
                // When the alpha factors equal the RGB ones, the two-argument call is used instead
                // of the four-argument one.
                if (d.blendSrcRGB == d.blendSrcAlpha && d.blendDstRGB == d.blendDstAlpha) {
                    Gdx.gl.glBlendFunc(d.blendSrcRGB, d.blendDstRGB);
                } else {
                    Gdx.gl.glBlendFuncSeparate(d.blendSrcRGB, d.blendDstRGB, d.blendSrcAlpha, d.blendDstAlpha);
                }

                current.blendSrcRGB = d.blendSrcRGB;
                current.blendDstRGB = d.blendDstRGB;
                current.blendSrcAlpha = d.blendSrcAlpha;
                current.blendDstAlpha = d.blendDstAlpha;
            }
            
            if (d.blendEquationRGB != current.blendEquationRGB || d.blendEquationAlpha != current.blendEquationAlpha) {
            	if (d.blendEquationRGB == d.blendEquationAlpha) {
                	Gdx.gl.glBlendEquation(d.blendEquationRGB);
            	} else {
            		Gdx.gl.glBlendEquationSeparate(d.blendEquationRGB, d.blendEquationAlpha);
            	}
            }
        }
        
        // Only units present in desired are visited, and textures are compared by reference. A
        // unit dropped from desired stays bound and stays in appliedBindings. Example: desired {0:
        // A, 1: B} and applied {0: A} bind only B, on unit 1.
        IntMap<GLTexture> appliedBindings = current.bindings;

        Iterator<IntMap.Entry<GLTexture>> entries = d.bindings.entries();
        while (entries.hasNext()) {
        	IntMap.Entry<GLTexture> binding = entries.next();
        	if (appliedBindings.get(binding.key) != binding.value) {
        		binding.value.bind(binding.key);
        		appliedBindings.put(binding.key, binding.value);
        	}
        }
    }

	/**
	 * Returns true only if the values changed while blending is desired, because apply() sends the
	 * blend function only then.
	 */
	public boolean setBlendFunction(int src, int dst) {
		// The alpha factors are compared too, so if a separate alpha pair was set directly,
		// passing the RGB pair again still counts as a change.
		boolean blendFunctionChanged = desired.blendSrcRGB != src || desired.blendDstRGB != dst || desired.blendSrcAlpha != src || desired.blendDstAlpha != dst;

		if (blendFunctionChanged) {
			desired.blendSrcRGB = src;
			desired.blendDstRGB = dst;
			desired.blendSrcAlpha = src;
			desired.blendDstAlpha = dst;			
			// A change made while blending is off is stored but reported as false; it reaches GL
			// only once setBlend(true) and apply() run.
			blendFunctionChanged = desired.blendEnabled;
		}
		
		return blendFunctionChanged;
	}
	
	/**
	 * Returns true only when the flag flips; apply() then sends glEnable or glDisable for
	 * GL_BLEND, followed by any pending blend function.
	 */
	public boolean setBlend(boolean blend) {
		if (desired.blendEnabled != blend) {
			desired.blendEnabled = blend;
			return true;
		}
		
		return false;
	}
}
