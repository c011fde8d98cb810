/*
 * Builds the ThemeLoader base with a HexIntJsonSerializer passed to its constructor.
 */
package app.theme;

import com.tordevan.covetools.utils.ThemeLoader;

public class ThemeJsonLoader extends ThemeLoader
{
    public ThemeJsonLoader() {
        super(new HexIntJsonSerializer());
    }
}
