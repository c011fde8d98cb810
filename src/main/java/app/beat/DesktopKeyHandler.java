/*
 * Translates key codes into actions on a VisualizerScreen, but only while d.b.p.l.r.a() returns
 * the Desktop value of a.c.a.a_2.a_3. The key codes follow libGDX's Input.Keys numbering. Each
 * listed key returns true after its action, and any other code returns false.
 */
package app.beat;

import app.theme.DebugLog;

public final class DesktopKeyHandler extends a.c.a.g_2 {

  public final VisualizerScreen input;

  public DesktopKeyHandler(VisualizerScreen input) {
    super();
    this.input = input;
  }

  @Override
  public boolean b(int key) {
    // For any other value, every key returns true and no action runs.
    if (d.b.p.l.r.a() != a.c.a.a_2.a_3.Desktop) return true;

    switch (key) {
      case 31: // C
        VisualizerScreen.logThemeLater(input);
        break;
      case 62: // SPACE
        input.changeMode();
        break;
      case 48: // T
        input.startPaletteTransition();
        break;
      case 44: // P
        input.paused ^= true;
        break;
      case 46: // R
        VisualizerScreen.loadSettingsLater(input);
        break;
      case 47: // S, cycles through the window resolutions
        DebugLog.resolutionIndex += 1;
        e.e_2<Integer, Integer>[] resolutions = DebugLog.resolutions;
        // The index wraps to zero after the last entry; with three entries, index 2 becomes 3 % 3
        // = 0.
        DebugLog.resolutionIndex = DebugLog.resolutionIndex % resolutions.length;
        e.e_2 resolution = resolutions[DebugLog.resolutionIndex];
        ((a.c.a.m.a.j) d.b.p.l.s_2).a(((Number) resolution.e_4).intValue(), ((Number) resolution.f).intValue());
        break;
      default:
        return false;
    }

    return true;
  }
}
