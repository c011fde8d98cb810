/*
 * Maps each Style's ordinal to a fixed case number, from 1 for EqBars to 6 for Ether, filled once
 * when the class loads. The array follows the enum's declaration order, while the numbers follow
 * the order listed here.
 */
package app.beat;

public final class StyleSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[VisualRenderer.Style.values().length];

    static {
        $EnumSwitchMapping$0[VisualRenderer.Style.EqBars.ordinal()] = 1;
        $EnumSwitchMapping$0[VisualRenderer.Style.RetroGeo.ordinal()] = 2;
        $EnumSwitchMapping$0[VisualRenderer.Style.Aurora.ordinal()] = 3;
        $EnumSwitchMapping$0[VisualRenderer.Style.Strings.ordinal()] = 4;
        $EnumSwitchMapping$0[VisualRenderer.Style.Phosphor.ordinal()] = 5;
        $EnumSwitchMapping$0[VisualRenderer.Style.Ether.ordinal()] = 6;
    }
}
