// Stand-in for the unpublished ISO 8583 packager library (com.message.packager): binds a member to a field number.
package com.message.packager.baseUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ISOField {
    int fieldNum();

    /** Declared by the callers only; the field table decides how a value is padded. */
    int padding() default 0;

    /** pack sends every non-null field; unpack fills BOTH and RESPONSE members. */
    ISOFieldType fieldType() default ISOFieldType.BOTH;
}
