// Stand-in for the unpublished ISO 8583 packager library (com.message.packager): sets a member by name.
package com.message.packager.baseUtils;

import java.lang.reflect.Field;

public class BeanUtils {

    /** Sets the named member (private too), looked up on the object's class and its superclasses. */
    public static void forceSetProperty(Object bean, String fieldName, Object value)
            throws NoSuchFieldException, IllegalAccessException {
        for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(bean, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(fieldName);
    }
}
