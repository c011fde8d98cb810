package app.visualizer;

import android.content.Context;

import e.o.c.h_2;

/**
 * An AudioVisualizer backed by a VisualizerController.
 */

public final class DefaultVisualizer extends AudioVisualizer
{

	public DefaultVisualizer(Context context) {

		// Java allows no statements before super, so the check runs inside its argument list.
		super(requireContext(context), new VisualizerController(context));
	}

	// checks the context before the controller is created
	private static Context requireContext(Context context) {
		if (context==null) {
			h_2.a("context");
			throw null;
		}
		return context;
	}
}
