package app.theme;

import a.c.a.s.p;
import a.c.a.s.r;
import a.c.a.s.s;

public class HexIntJsonSerializer extends p {
    public HexIntJsonSerializer() {
    }

    public HexIntJsonSerializer(s.b typeFormat) {
        super(typeFormat);
    }

    @Override
    public <T> T a(Class<T> type, Class elementType, r jsonData) {
        // Integers written as "#" followed by hex digits are parsed as hex.
        if ((type == int.class || type == Integer.class) && jsonData != null && jsonData.l() && jsonData.h().startsWith("#"))
        {
            // Parsed as a long so eight hex digits above Integer.MAX_VALUE still parse, then
            // narrowed to int, e.g. "#FFFFFFFF" yields -1.
            return (T) (Integer) (int) Long.parseLong(jsonData.h().substring(1), 16);
        }

        return super.a(type, elementType, jsonData);
    }
}
