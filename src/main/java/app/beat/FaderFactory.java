/*
 * Supplies a new FullScreenFader built with arguments 0 and 1 each time it is invoked, as a
 * no-argument Kotlin function for LazyKt.lazy.
 */
package app.beat;

import com.tordevan.covetools.graphics.FullScreenFader;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FaderFactory extends Lambda<FullScreenFader> implements Function0<FullScreenFader> {
    public static final FaderFactory INSTANCE = new FaderFactory();

    @Override
    public FullScreenFader invoke() {
        return new FullScreenFader(0.0F, 1.0F);
    }

    public FaderFactory() {
        // Arity 0 matches the Function0 interface this lambda implements.
        super(0);
    }
}
