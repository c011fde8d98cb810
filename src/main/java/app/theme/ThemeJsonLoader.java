package app.theme;

import app.visualizer.common.util.JsonLoader;

public class ThemeJsonLoader extends JsonLoader
{
    /**
     * Uses the serializer that reads "#"-prefixed hex strings as integers when loading theme JSON.
     */
    public ThemeJsonLoader() {
        super(new HexIntJsonSerializer());
    }
}
