package app.assets;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Multiple {@link AssetRef AssetRefs} */
@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AssetRefs {

    /**
     * Asset paths for the annotated field. parameter and parameters default to empty and may be
     * omitted.
     */
    String[] value();

    /** A single parameter key */
    String parameter() default "";

    /** The array of parameter keys */
    String[] parameters() default {};
}
