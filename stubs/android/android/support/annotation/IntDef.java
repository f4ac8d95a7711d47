/*
 * Stand-in for the support library's IntDef annotation, written from this project's callers: it
 * marks an annotation whose int values are limited to the listed constants (a source-only check).
 */
package android.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.ANNOTATION_TYPE)
public @interface IntDef {

    int[] value();
}
