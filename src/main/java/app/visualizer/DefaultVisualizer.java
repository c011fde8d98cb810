package app.visualizer;

import android.content.Context;

/**
 * An AudioVisualizer backed by a VisualizerController.
 */

public final class DefaultVisualizer extends AudioVisualizer
{

	public DefaultVisualizer(Context context) {

		super(context, new VisualizerController(context));
	}
}
