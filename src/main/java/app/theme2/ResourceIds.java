package app.theme2;

import com.tordevan.audioglow.R;

public final class ResourceIds {
    /**
     * Five drawables at indices 0 to 4. Any other index throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] backgroundResourceIds = new int[]{R.drawable.background_0, R.drawable.background_1, R.drawable.background_2, R.drawable.background_3, R.drawable.background_4};
}
