/*
 * Wraps an ordered list of themes and converts it to and from JSON with HexIntJsonSerializer.
 * Parsing lives in the Companion instance, and the static fromJson delegates to it. toJson writes
 * minimal JSON output.
 */
package app.beat;

import app.theme.HexIntJsonSerializer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonWriter;
import com.tordevan.audioglow.core.Theme;

public final class ThemeList {
    public static final Companion Companion = new Companion();
    /**
     * Ordered, with a starting capacity of 10 and Theme as the backing array's component type.
     */
    public final Array<Theme> themes = new Array<>(true, 10, Theme.class);

    public static final class Companion {
        public final ThemeList fromJson(String jsonString) {
            // A null or empty string yields a new empty list instead of a parse.
            if (jsonString != null && !jsonString.equals(""))
            {
                return new HexIntJsonSerializer().readValue(ThemeList.class, (Class) null, new JsonReader().parse(jsonString));
            }
            else
            {
                return new ThemeList();
            }
        }

        public Companion() {
        }
    }

    public static ThemeList fromJson(String jsonString) {
        return Companion.fromJson(jsonString);
    }

    public final String toJson() {
        return new HexIntJsonSerializer(JsonWriter.OutputType.minimal).toJson(this, ThemeList.class, (Class) null);
    }
}
