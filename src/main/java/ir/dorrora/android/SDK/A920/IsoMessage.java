/*
 * Builds and parses ISO 8583 frames for the PAX terminal. Pack copies a list of field/value pairs
 * into a ConsumeTradeRequestEntity and packs it once with fixed MAC bytes. It strips those bytes,
 * has the internal PED compute the real MAC over the rest, packs again and prefixes a BCD header
 * chosen by connection mode. UnPack skips a header whose length depends on switch type and
 * connection mode, unpacks the rest as a response entity and reads its non-null fields back into
 * IsoMessageField entries by reflection. Both read global settings from MyApplication and call
 * CheckNetworkConnection.isConnectionAvailable, which also updates MyApplication.isActiveNetwork.
 */
package ir.dorrora.android.SDK.A920;

import android.util.Log;

import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.codec.DecoderException;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.codec.binary.Hex;
import com.message.packager.baseUtils.ISOField;
import com.pax.dal.entity.EPedType;

import ir.dorrora.android.Framework.AndroidHelper.SharedPreferenceHelper;
import ir.dorrora.android.Framework.Convertor.ConvertImpl;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.IsoMesssagePackager.ConsumeTradeEntity;
import ir.dorrora.android.IsoMesssagePackager.ConsumeTradeEntityResponse;
import ir.dorrora.android.IsoMesssagePackager.ISOUtils;
import ir.dorrora.android.IsoMesssagePackager.IsoMessageField;
import ir.dorrora.android.Network.CheckNetworkConnection;
import ir.dorrora.android.SDK.A920.Helper.PedTester;
import ir.dorrora.android.smartpos.MyApplication;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class IsoMessage implements IBussines.IIsoMessage {
    @Override
    public byte[] Pack(List<IsoMessageField> isoFields, boolean is128MAC) {
        // The MTI defaults to "200" when no field named "m" is present; it is later prefixed with
        // "0", giving "0200".
        String MTI = "200";
        boolean isMacMasterKey = false;
        for (int i = 0; i < isoFields.size(); i++) {
            if ("m".equals(isoFields.get(i).getField())) {
                MTI = isoFields.get(i).getValue();
                // Setting i to the list size ends the loop, so only the first "m" entry counts.
                i = isoFields.size();
                // MTI "700" makes the MAC be computed with getMacByMasterKey instead of getMac.
                if ("700".equals(MTI)) {
                    isMacMasterKey = true;
                }
            }
        }


        ConsumeTradeEntity.ConsumeTradeRequestEntity CTRe = new ConsumeTradeEntity.ConsumeTradeRequestEntity("0" + MTI);
        // Field 48 defaults to "0" and is replaced only if the list carries a "48" entry.
        CTRe.setAdditinalData("0");
        for (IsoMessageField msgField : isoFields
        ) {
            // Field names not handled below, including "m", are ignored; when a field appears
            // twice, the later entry wins because each setter overwrites.
            switch (msgField.getField()) {
                case "2":
                    CTRe.setCardNo(msgField.getValue());
                    break;
                case "3":
                    CTRe.setProcessCode(msgField.getValue());
                    break;
                case "4":
                    CTRe.setTransAmt(msgField.getValue());
                    break;
                case "11":
                    CTRe.setTrmnlFlowNo(msgField.getValue());
                    break;
                case "12":
                    CTRe.setTransTime(msgField.getValue());
                    break;
                case "13":
                    CTRe.setTransDate(msgField.getValue());
                    break;
                case "22":
                    CTRe.setPosEntryMode(msgField.getValue());
                    break;
                case "23":
                    CTRe.setCardSeqNum(msgField.getValue());
                    break;
                case "24":
                    CTRe.setSelfDefined24(msgField.getValue());
                    break;
                case "35":
                    CTRe.setSecondtrack(msgField.getValue());
                    break;
                case "37":
                    CTRe.setTrmnlRefferNo(msgField.getValue());
                    break;
                case "39":
                    CTRe.setRespCode(msgField.getValue());
                    break;
                case "41":
                    CTRe.setTrmnlNo(msgField.getValue());
                    break;
                case "52":
                    try {
                        // The PIN block arrives as a hex string and is stored as raw bytes, e.g.
                        // "0A1B" becomes two bytes; invalid hex is printed and leaves the field
                        // unset.
                        CTRe.setCardPwd(Hex.decodeHex(msgField.getValue().toCharArray()));
                    } catch (DecoderException e) {
                        e.printStackTrace();
                    }
                    break;
                case "47":
                    CTRe.setSelfDefined47(msgField.getValue());
                    break;
                case "48":
                    CTRe.setAdditinalData(msgField.getValue());
                    break;
                case "49":
                    CTRe.setCurrency(msgField.getValue());
                    break;
                case "55":
                    try {
                        // Field 55 is stored as the UTF-8 bytes of its text, not hex-decoded,
                        // unlike field 52 here and field 55 in UnPack.
                        CTRe.setIcData(msgField.getValue().getBytes(StandardCharsets.UTF_8));
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    break;
                case "56":
                    CTRe.setDeviceSerial(msgField.getValue());
                    break;
                case "57":
                    CTRe.setPartNumber(msgField.getValue());
                    break;
                case "61":
                    CTRe.setSelfDefined61(msgField.getValue());
                    break;
                case "63":
                    CTRe.setSelfDefined63(msgField.getValue());
                    break;
                case "90":
                    CTRe.setSelfDefined90(msgField.getValue());
                    break;
                case "121":
                    // Field 121 is sent only when the switch type is Sep1.
                    if (MyApplication.getInstance().switchType == IBussines.SwitchType.Sep1) {
                        CTRe.setSelfDefined121(msgField.getValue());
                    }
                    break;


            }
        }
        // The service code is fixed; the acquiring code is chosen by test mode first, then by
        // switch type.
        CTRe.setServiceCode("14");
        if (MyApplication.getInstance().isTestVersion) {
            CTRe.setAcquiringCode("501005209");
        } else {
            if (MyApplication.getInstance().switchType == IBussines.SwitchType.Sep1) {
                CTRe.setAcquiringCode("581672041");
            } else {
                CTRe.setAcquiringCode("581672042");

            }

        }
        // The terminal id always comes from posConfig, overriding any "41" entry in the list.
        CTRe.setTrmnlNo(MyApplication.getInstance().posConfig.getTerminalId());

        // Fills either the 128 MAC field or the plain MAC field with fixed bytes, so the first
        // pack yields a complete frame; those MAC bytes are removed again below.
        if (is128MAC) {
            try {
                CTRe.setMacCode128(Hex.decodeHex("1111111111111111".toCharArray()));
            } catch (DecoderException e) {
                e.printStackTrace();
            }
        } else {
            try {
                CTRe.setMacCode(Hex.decodeHex("1111111111111111".toCharArray()));

            } catch (DecoderException e) {
                e.printStackTrace();
            }

        }

        byte[] res = CTRe.pack();
        String sr = ConvertImpl.getInstance().bcdToStr(res);
        // Dropping the last 16 hex digits removes the 8 MAC bytes filled in above, so the MAC is
        // computed over the message without its own MAC field.
        sr = sr.substring(0, sr.length() - 16);
        byte[] secondRes;


        if (isMacMasterKey) {
            secondRes = PedTester.getInstance(EPedType.INTERNAL).getMacByMasterKey(ConvertImpl.getInstance().strToBcd(sr, ConvertImpl.EPaddingPosition.PADDING_RIGHT));
        } else {
            secondRes = PedTester.getInstance(EPedType.INTERNAL).getMac(ConvertImpl.getInstance().strToBcd(sr, ConvertImpl.EPaddingPosition.PADDING_RIGHT));

        }


        if (is128MAC) {
            CTRe.setMacCode128(secondRes);

        } else {
            CTRe.setMacCode(secondRes);

        }
        // The second pack, with the computed MAC set, produces the body that is returned.
        byte[] finalRes = CTRe.pack();
        String t1;
        // The fixed 10-digit header (5 BCD bytes) is used when a network is active or dial-up is
        // off; only dial-up without an active network uses "6000" + the NII from shared
        // preferences + "0000".
        if (CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context) || !MyApplication.getInstance().isDialUp) {
            t1 = "6000000000";


        } else {
            //dial up
            t1 = "6000";
            String nii = SharedPreferenceHelper.getInstance(MyApplication.getInstance().context).get().getNii();
            nii += "0000";
            t1 += nii;

        }
        // The header digits are converted to BCD with right padding, then header and body are
        // joined; e.g. a 5-byte header and a 100-byte body give a 105-byte frame.
        byte[] iso_header = ConvertImpl.getInstance().strToBcd(t1, ConvertImpl.EPaddingPosition.PADDING_RIGHT);
        byte[] iso_message = new byte[iso_header.length + finalRes.length];


        System.arraycopy(iso_header, 0, iso_message, 0, iso_header.length);
        System.arraycopy(finalRes, 0, iso_message, 0 + iso_header.length, finalRes.length);


        String data = ConvertImpl.getInstance().bcdToStr(iso_message);
        Log.e("ReversalController", MTI + " : " + data.length());

        return iso_message;
    }

    @Override
    public List<Field> getAllFields(List<Field> fields, Class<?> type) {
        fields.addAll(Arrays.asList(type.getDeclaredFields()));

        if (type.getSuperclass() != null) {
            getAllFields(fields, type.getSuperclass());
        }

        return fields;
    }

    @Override
    public List<IsoMessageField> UnPack(byte[] isoData) {

        List<IsoMessageField> isoMessageFieldList = new ArrayList<IsoMessageField>();
        // Number of leading bytes dropped before unpacking: 9 by default, 7 for Sep1, and 5 for
        // dial-up without an active network, which overrides the switch-type choice.
        int startDataIdage = 9;
        if (MyApplication.getInstance().switchType == IBussines.SwitchType.Sep1) {
            startDataIdage = 7;
        }

        if (CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context) || !MyApplication.getInstance().isDialUp) {

        } else {
            startDataIdage = 5;

        }
        // An isoData shorter than the offset makes the size negative and throws
        // NegativeArraySizeException.
        byte[] dest2 = new byte[isoData.length - startDataIdage];
        System.arraycopy(isoData, startDataIdage, dest2, 0, dest2.length);
        // The response is always parsed with MTI "0710", and that value, not one read from the
        // data, becomes the first list entry "m".
        String mti = "0710";
        String data = ConvertImpl.getInstance().bcdToStr(isoData);

        ConsumeTradeEntityResponse.ConsumeTradeResponseEntity CTRR = new ConsumeTradeEntityResponse.ConsumeTradeResponseEntity(mti);
        CTRR.unpack(dest2);
        IsoMessageField mti_iso = new IsoMessageField();
        mti_iso.setField("m");
        mti_iso.setDescription(mti);
        mti_iso.setValue(mti);
        isoMessageFieldList.add(mti_iso);
        List<Field> listFieldsResult = new LinkedList<Field>();
        listFieldsResult = getAllFields(listFieldsResult, ConsumeTradeEntityResponse.class);

        for (Field field : listFieldsResult) {

            field.setAccessible(true);
            try {
                System.out.println("Field Name : " + field.getName());
                // Only fields with a non-null value produce an entry; the ISOField annotation
                // supplies the field number used as the entry name.
                if (field.get(CTRR) != null) {
                    ISOField type = field.getAnnotation(ISOField.class);
                    try {
                        IsoMessageField new_iso = new IsoMessageField();
                        new_iso.setField(String.valueOf(type.fieldNum()));
                        // Fields 55 and 60 go through Windows-1256 decoding; every other value is
                        // cast to String and used as both value and description.
                        if (type.fieldNum() == 60 || type.fieldNum() == 55) {
                            if (type.fieldNum() == 55) {
                                // Field 55 is held as a hex string, turned into bytes and decoded
                                // as Windows-1256; it gets no description.
                                byte[] byteArray = ISOUtils.hexStringToByteArray(field.get(CTRR).toString());
                                new_iso.setValue(ConvertUtfToWindows1256_forField55(byteArray));

                            } else {
                                // Field 60 is converted from its platform-default bytes through
                                // ConvertUtfToWindows1256.
                                String value = ConvertUtfToWindows1256(field.get(CTRR).toString().getBytes());
                                new_iso.setValue(value.toString());
                                new_iso.setDescription(value.toString());
                            }
                        } else {
                            new_iso.setDescription((String) field.get(CTRR));
                            new_iso.setValue((String) field.get(CTRR));
                        }
                        isoMessageFieldList.add(new_iso);
                    } catch (Exception ex) {
                        // A failure on one field, such as a missing annotation or a non-String
                        // value, is logged and drops only that field; the loop continues.
                        Log.e("IsoMessage", "UnPack dropped field " + field.getName(), ex);
                    }
                }

                Log.e("sdd", "Sasa");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return isoMessageFieldList;

    }

    /**
     * Decodes the bytes as UTF-8, re-encodes that text as ISO-8859-1 and decodes those bytes as
     * Windows-1256. Each character below 256 is thus reread as one Windows-1256 byte, and any
     * character above that becomes '?'.
     */
    private String ConvertUtfToWindows1256(byte[] data) throws UnsupportedEncodingException {
        //convert byte array to utf-8 string :

        String utf8String = new String(data);
        utf8String = new String(data, StandardCharsets.UTF_8);


        //re-read the ISO-8859-1 bytes of the string as Windows-1256 :
        utf8String = new String(utf8String.getBytes("ISO8859-1"), "Windows-1256");

        //decode the raw byte array as Windows-1256 :
        String windows1256String = new String(data, "Windows-1256");

        return utf8String;

    }

    /**
     * Decodes the bytes directly as Windows-1256, one byte per character.
     */
    private String ConvertUtfToWindows1256_forField55(byte[] data) throws UnsupportedEncodingException {
        //decode the byte array as Windows-1256 :
        String windows1256String =  new String(data, "Windows-1256");

        return windows1256String;

    }

}
