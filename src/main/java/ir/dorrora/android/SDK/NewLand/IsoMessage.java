/*
 * Converts between lists of IsoMessageField and ISO 8583 bytes. Pack hands the list to
 * IsoMessageHelper. UnPack strips the switch-dependent header, parses the body as a 0710 response
 * entity, and turns each non-null annotated field into an IsoMessageField by reflection. On the
 * way out, fields 48, 55 and 60 are decoded as Windows-1256 text.
 */
package ir.dorrora.android.SDK.NewLand;

import android.util.Log;

import com.basewin.packet8583.factory.Iso8583Manager;
import com.message.packager.baseUtils.ISOField;

import ir.dorrora.android.Framework.Convertor.ConvertImpl;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.IsoMesssagePackager.ConsumeTradeEntityResponse;
import ir.dorrora.android.IsoMesssagePackager.ISOUtils;
import ir.dorrora.android.IsoMesssagePackager.IsoMessageField;
import ir.dorrora.android.IsoMesssagePackager.IsoMessageHelper;
import ir.dorrora.android.smartpos.MyApplication;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class IsoMessage implements IBussines.IIsoMessage {
    Iso8583Manager miso8583Manager = null;
    @Override
    public byte[] Pack(List<IsoMessageField> data, boolean isNewLand) {
        // Any exception during packing is printed and an empty array is returned, so a zero-length
        // result is how callers see a failure.
        try {
             return new IsoMessageHelper().Pack(data,isNewLand);

        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return new byte[0];
    }


    /*TODO this function must be generic */
    @Override
    public List<IsoMessageField> UnPack(byte[] bytes) {
                List<IsoMessageField> listIsoMessageFields = new ArrayList<>();

        // Sep1 messages carry a 7-byte header and other switches a 9-byte one. For example, a
        // 50-byte Sep2 message leaves a 41-byte body copied from index 9. Input shorter than the
        // header gives a negative array size and throws.
        int headerLenght = (MyApplication.getInstance().switchType==IBussines.SwitchType.Sep1)?7:9;
        byte[] mytby = new byte[bytes.length - headerLenght];

        System.arraycopy(bytes, headerLenght, mytby, 0, mytby.length);

        ConvertImpl.getInstance().bcdToStr(bytes);
        // The message type is fixed at 0710, both here and in the first list entry, whatever the
        // input bytes hold.
        ConsumeTradeEntityResponse response = new ConsumeTradeEntityResponse.ConsumeTradeResponseEntity("0710");
        response.unpack(mytby);


        IsoMessageField isoMessageField0 = new IsoMessageField();
        isoMessageField0.setField("m");

        isoMessageField0.setDescription("0710");
        isoMessageField0.setValue("0710");
        listIsoMessageFields.add(isoMessageField0);

        List<Field> theFields = new LinkedList<Field>();
        // Walks the declared fields of ConsumeTradeEntityResponse and its superclasses, so fields
        // declared only on the nested entity class are not listed. getDeclaredFields has no
        // guaranteed order, so the output order follows the JVM.
        theFields = getAllFields(theFields, ConsumeTradeEntityResponse.class);

        for (Field field : theFields) {

            field.setAccessible(true);
            try {
                System.out.println("Field Name : " + field.getName());
                if (field.get(response) != null) {
                    // A non-null field without an ISOField annotation gives a null f, and a
                    // non-String value in the default branch fails the cast. Both land in the
                    // inner catch, and the field is dropped with a log line.
                    ISOField f = field.getAnnotation(ISOField.class);
                    IsoMessageField isoMessageField = null;
                    try {
                        isoMessageField = new IsoMessageField();
                        isoMessageField.setField(String.valueOf(f.fieldNum()));

                        if (f.fieldNum() == 60 || f.fieldNum() == 55 || f.fieldNum() == 48) {
                            if (f.fieldNum() == 55) {
                                // Field 55 holds a hex string, so it is turned back into bytes
                                // before being read as Windows-1256; only its value is set, not
                                // its description.
                                isoMessageField.setValue(ConvertUtfToWindows1256_forField55(ISOUtils.hexStringToByteArray(field.get(response).toString())));

                            } else {
                                isoMessageField.setValue(ConvertUtfToWindows1256((field.get(response).toString().getBytes())));
                                isoMessageField.setDescription(ConvertUtfToWindows1256((field.get(response).toString().getBytes())));

                            }
                        } else {
                            isoMessageField.setDescription(((String) field.get(response)));
                            isoMessageField.setValue(String.valueOf((String) field.get(response)));
                        }
                        listIsoMessageFields.add(isoMessageField);
                    } catch (Exception ex) {
                        Log.e("IsoMessage", "UnPack dropped field " + field.getName(), ex);
                    }
                }

                Log.e("sdd", "Sasa");
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();

            }

        }

        return listIsoMessageFields;


    }

    @Override
    public List<Field> getAllFields(List<Field> fields, Class<?> type) {
        fields.addAll(Arrays.asList(type.getDeclaredFields()));
        if (type.getSuperclass() != null) {
            getAllFields(fields, type.getSuperclass());
        }
        return fields;
    }

    /**
     * Reads the bytes as UTF-8 and re-encodes them as ISO-8859-1, so each char below 256 becomes
     * one byte and any other char becomes '?'. Those bytes are then read as Windows-1256; ASCII
     * such as "AB" comes out unchanged.
     */
    private String ConvertUtfToWindows1256(byte[] data) throws UnsupportedEncodingException {
        String result = new String(data);
        result = new String(data, StandardCharsets.UTF_8);
        String trns1 = new String(result.getBytes("ISO8859-1"),
                "Windows-1256");
        result = new String(data, "Windows-1256");

        return trns1;
    }

    private String ConvertUtfToWindows1256_forField55(byte[] data) throws UnsupportedEncodingException {

        String  result = new String(data, "Windows-1256");
        return result;
    }

    private Iso8583Manager get8583(List<IsoMessageField> data) {
        return null;
    }

    private String get8583Config() {
        return "ISO8583Config";
    }

    private Iso8583Manager set8583config(Iso8583Manager m8583Ma, String resourceName) {
        m8583Ma.Load8583XMLconfigByTag(resourceName);
        return m8583Ma;
    }

    /**
     * Sets the header and fields 3, 25, 32, 41 and 48 first, then applies each given field after
     * them.
     */
    private Iso8583Manager setTest8583value(List<IsoMessageField> isoMessageField, Iso8583Manager miso8583Manager) throws Exception {


        miso8583Manager.setBit("h", "6000000000");// 报文头


        miso8583Manager.setBit(3, "000000"); // process code

        miso8583Manager.setBit(25, "14");  // service condition code

        miso8583Manager.setBit(32, "501005209");

        miso8583Manager.setBit(41, "00033935");

        miso8583Manager.setBit(48, "0");
        for (IsoMessageField isoMessageField1 : isoMessageField){
            try {
                // Entries whose key's class name contains String are set by name, others by
                // parsing the key as an int. A failure on one entry is ignored, and the loop goes
                // on.
                if(isoMessageField1.getField().getClass().getSimpleName().contains("String"))
                miso8583Manager.setBit(isoMessageField1.getField(), isoMessageField1.getValue());
               else
                    miso8583Manager.setBit(Integer.parseInt(String.valueOf( isoMessageField1.getField())), isoMessageField1.getValue());

            }catch (Exception ex){

            }



        }

        return miso8583Manager;

    }


}
