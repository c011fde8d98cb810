package app.theme;

import com.tordevan.audioglow.R;

public final class ResourceIds {
    /** Preference keys of the theme editor's secondary colours, one per accent entry. */
    public static final int[] secondaryColorKeys = new int[]{R.string.key_tmp_theme_secondaryColor0, R.string.key_tmp_theme_secondaryColor1,
            R.string.key_tmp_theme_secondaryColor2, R.string.key_tmp_theme_secondaryColor3, R.string.key_tmp_theme_secondaryColor4};

    /**
     * Five drawables at indices 0 to 4. Any other index throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] backgroundResourceIds = new int[]{R.drawable.background_0, R.drawable.background_1, R.drawable.background_2, R.drawable.background_3, R.drawable.background_4};
}
