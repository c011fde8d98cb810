package app.beat;

import app.theme.HexIntJsonSerializer;
import com.tordevan.audioglow.core.Theme;

public final class ThemeList {
    public static final ThemeListLoader LOADER = new ThemeListLoader(null);
    public final a.c.a.s.a_2<Theme> themes = new a.c.a.s.a_2<>(true, 10, Theme.class);

    public static final class ThemeListLoader {
        public final ThemeList fromJson(String jsonString) {
            // A null or empty string yields an empty list without parsing.
            if (jsonString != null && !jsonString.equals(""))
            {
                Object parsed = (new HexIntJsonSerializer()).a(ThemeList.class, (Class) null, (new a.c.a.s.q()).a(jsonString));
                return (ThemeList)parsed;
            }
            else
            {
                return new ThemeList();
            }
        }

        public ThemeListLoader(e.o.c.f_2 defaultMarker) {
        }
    }

    public final String toJson() {
        // Uses minimal output. fromJson reads back with the same serializer class.
        String json = (new HexIntJsonSerializer(a.c.a.s.s.b.minimal)).a(this, ThemeList.class, (Class) null);
        return json;
    }
}
