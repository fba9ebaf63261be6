/*
 * Field annotation kept at runtime that carries one label string, read by reflection in the enums'
 * getDescription methods; it defaults to empty.
 */
package ir.dorrora.android.Model.Interface;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Description {
    String name() default "";
}
