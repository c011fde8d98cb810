/*
 * Extends libGDX Json so int and Integer values may be given as strings of "#" plus hex digits.
 * Every other value is read as usual.
 */
package app.theme;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

public class HexIntJsonSerializer extends Json {
    public HexIntJsonSerializer() {
    }

    public HexIntJsonSerializer(JsonWriter.OutputType typeFormat) {
        super(typeFormat);
    }

    @Override
    public <T> T readValue(Class<T> type, Class elementType, JsonValue jsonData) {
        // Integers written as "#" followed by hex digits are parsed as hex.
        if ((type == int.class || type == Integer.class) && jsonData != null && jsonData.isString() && jsonData.asString().startsWith("#"))
        {
            // Parsing as a long and then casting keeps the low 32 bits, so eight hex digits above
            // Integer.MAX_VALUE wrap negative; for example "#80000000" gives -2147483648. Any
            // other characters throw NumberFormatException.
            return (T) (Integer) (int) Long.parseLong(jsonData.asString().substring(1), 16);
        }

        return super.readValue(type, elementType, jsonData);
    }
}
