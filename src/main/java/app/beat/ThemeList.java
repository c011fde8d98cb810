package app.beat;

import app.theme.HexIntJsonSerializer;
import com.tordevan.audioglow.core.Theme;

public final class ThemeList {
    public static final Companion Companion = new Companion();
    public final com.badlogic.gdx.utils.Array<Theme> themes = new com.badlogic.gdx.utils.Array<>(true, 10, Theme.class);

    public static final class Companion {
        public final ThemeList fromJson(String jsonString) {
            // A null or empty string yields an empty list without parsing.
            if (jsonString != null && !jsonString.equals(""))
            {
                Object parsed = (new HexIntJsonSerializer()).readValue(ThemeList.class, (Class) null, (new com.badlogic.gdx.utils.JsonReader()).parse(jsonString));
                return (ThemeList)parsed;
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
        // Uses minimal output. fromJson reads back with the same serializer class.
        String json = (new HexIntJsonSerializer(com.badlogic.gdx.utils.JsonWriter.OutputType.minimal)).toJson(this, ThemeList.class, (Class) null);
        return json;
    }
}
