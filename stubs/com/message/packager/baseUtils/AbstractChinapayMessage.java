// Stand-in for the unpublished ISO 8583 packager library (com.message.packager): base of the
// annotated message beans. pack() sends every non-null @ISOField member of the class and its
// superclasses; the subclasses' unpack() parses into msg and reads the fields back with getValue.
package com.message.packager.baseUtils;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public abstract class AbstractChinapayMessage {
    /** The parsed message: MTI under key 0, each field under its number. */
    protected final Map<Integer, Object> msg = new TreeMap<Integer, Object>();
    private final String mti;

    public AbstractChinapayMessage(String mti) {
        this.mti = mti;
    }

    protected abstract ISOResponse newResp();

    public abstract void unpack(byte[] data);

    public byte[] pack() {
        Map<Integer, Object> fields = new TreeMap<Integer, Object>();
        fields.put(0, mti);
        for (Class<?> c = getClass(); c != AbstractChinapayMessage.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ISOField isoField = field.getAnnotation(ISOField.class);
                if (isoField != null) {
                    field.setAccessible(true);
                    try {
                        Object value = field.get(this);
                        if (value != null) {
                            fields.put(isoField.fieldNum(), value);
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return ISOChinaUmsPackager.INSTANCE.pack(fields);
    }

    /** The unpacked field in the member's type: a b field asked for as String gives its hex. */
    protected Object getValue(int fieldNum, Class<?> type) {
        Object value = msg.get(fieldNum);
        if (value == null) {
            return null;
        }
        if (type == byte[].class) {
            return value instanceof byte[] ? value : ((String) value).getBytes(StandardCharsets.ISO_8859_1);
        }
        return value instanceof byte[] ? ISOChinaUmsPackager.hexString((byte[]) value) : value;
    }
}
