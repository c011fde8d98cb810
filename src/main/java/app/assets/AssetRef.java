package app.assets;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that refers to an asset, either by path or by a parameter key.
 */
@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AssetRef {
    /** The path of the asset */
    String value();

    /** The parameter key of the asset */
    String parameter() default "";
}
