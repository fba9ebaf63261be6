/*
 * Builds and reads ISO 8583 messages for a payment terminal and signs outgoing ones with a MAC
 * computed by the device's PIN module. Pack copies a list of numbered IsoMessageField entries into
 * a request entity, adds fixed header values, computes the MAC over the packed bytes with an
 * 8-byte placeholder standing in for the MAC, swaps the real MAC in, repacks, and prepends a TPDU
 * header. UnPack strips a 7-byte prefix, unpacks a response entity and turns its annotated fields
 * back into IsoMessageField entries through reflection. The constructor connects to the terminal
 * hardware; MAC calculation goes through a separately held PIN input instance.
 */
package ir.dorrora.android.IsoMesssagePackager;

import android.os.Handler;
import android.util.Log;

import com.message.packager.baseUtils.ISOField;
import com.message.packager.baseUtils.ISORequest;
import com.message.packager.baseUtils.TPDUHeader;
import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.util.Dump;
import com.newland.mtypex.nseries3.NS3ConnParams;

import ir.dorrora.android.Framework.Convertor.BCD.Bcd;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.SDK.NewLand.NewlandDevices;
import ir.dorrora.android.SDK.NewLand.keys.WriteKey;
import ir.dorrora.android.smartpos.MyApplication;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class IsoMessageHelper implements IBussines.IIsoMessage {

    /**
     * Working-key index used for MACs of every message type except 700; caculateMacMaster uses it
     * too.
     */
    public static final int MACKEY_INDEX = 3;
    /**
     * Working-key index used when Pack handles message type 700.
     */
    public static final int MACKEY_INDEX_2 = 6;


    private final String K21_DRIVER_NAME = "com.newland.me.K21Driver";
    private Device device;

    public IsoMessageHelper() throws InterruptedException {
        // Device connection happens eagerly here, so building the helper blocks on hardware setup.
        device = initDevice();

    }


    /**
     * Initialises the device manager with the driver class name and a listener that only logs
     * connection events, then connects. A failed connect is only logged, so getDevice is still
     * called and its result returned, whatever state the connection is in.
     */
    public Device initDevice() {
        DeviceManager manager = ConnUtils.getDeviceManager();

        manager.init(MyApplication.getInstance().context, K21_DRIVER_NAME, new NS3ConnParams(), new DeviceEventListener<ConnectionCloseEvent>() {
            @Override
            public void onEvent(ConnectionCloseEvent paramConnectionCloseEvent,
                                Handler paramHandler) {
                if (paramConnectionCloseEvent.isSuccess())
                    Log.e("Device", "Connect");
                if (paramConnectionCloseEvent.isFailed())
                    Log.e("Device", "disConnect");
            }

            @Override
            public android.os.Handler getUIHandler() {
                return null;
            }
        });
        try {
            manager.connect();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Device", "disConnect");
        }
        manager.getDevice().setBundle(new NS3ConnParams());
        return manager.getDevice();

    }


    /**
     * Field "m" selects the message type: the loop takes the first one and then forces its own
     * exit by setting i to the list size. Without an "m" entry the type stays "200", and a "0" is
     * prefixed to form the four-digit type, so "200" becomes "0200".
     */
    @Override
    public byte[] Pack(List<IsoMessageField> fields, boolean calculateMacForMackeyMaster) {
        String iso = "200";
        for (int i = 0; i < fields.size(); i++) {
            if ("m".equals(fields.get(i).getField())) {
                iso = fields.get(i).getValue();
                i = fields.size();
                // For type 700 the MAC master key in key management is reset to a default before
                // signing.
                if ("700".equals(iso)) {
                    MyApplication.getInstance().SDK.getKeysManagment().setMackeyMaster(WriteKey.getInstance().MacDefaultForGetMaster);
                }
            }
        }
        ConsumeTradeEntity.ConsumeTradeRequestEntity entity = new ConsumeTradeEntity.ConsumeTradeRequestEntity("0" + iso);
        // Field 48 defaults to "0" and is overwritten only if a "48" entry is present.
        entity.setAdditinalData("0");
        for (IsoMessageField field :
                fields) {
            // Field numbers not listed below are ignored; when a number appears twice, the later
            // entry wins because each case just calls a setter.
            switch (field.getField()) {
                case "3":
                    entity.setProcessCode(field.getValue());
                    break;
                case "2":
                    entity.setCardNo(field.getValue());
                    break;
                case "4":
                    entity.setTransAmt(field.getValue());
                    break;
                case "39":
                    entity.setRespCode(field.getValue());
                    break;
                case "48":
                    entity.setAdditinalData(field.getValue());
                    break;
                case "49":
                    entity.setCurrency(field.getValue());
                    break;
                case "52":
                    try {
                        // Field 52 arrives as a hex string and is stored as raw bytes; a
                        // conversion failure is printed and the field stays unset.
                        entity.setCardPwd(com.newland.mtype.util.ISOUtils.hex2byte(field.getValue()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "11":
                    entity.setTrmnlFlowNo(field.getValue());
                    break;
                case "12":
                    entity.setTransTime(field.getValue());
                    break;
                case "13":
                    entity.setTransDate(field.getValue());
                    break;
                case "22":
                    entity.setPosEntryMode(field.getValue());
                    break;
                case "23":
                    entity.setCardSeqNum(field.getValue());
                    break;
                case "24":
                    entity.setSelfDefined24(field.getValue());
                    break;
                case "55":
                    try {
                        // Field 55 is stored as the UTF-8 bytes of the given string, not decoded
                        // from hex.
                        entity.setIcData(field.getValue().getBytes(StandardCharsets.UTF_8));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "35":
                    entity.setSecondtrack(field.getValue());
                    break;
                case "37":
                    entity.setTrmnlRefferNo(field.getValue());
                    break;
                case "41":
                    entity.setTrmnlNo(field.getValue());
                    break;
                case "47":
                    entity.setSelfDefined47(field.getValue());
                    break;
                case "56":
                    entity.setDeviceSerial(field.getValue());
                    break;
                case "57":
                    entity.setPartNumber(field.getValue());
                    break;
                case "60":
                    entity.setSelfDefined60(field.getValue());
                    break;
                case "61":
                    entity.setSelfDefined61(field.getValue());
                    break;
                case "63":
                    entity.setSelfDefined63(field.getValue());
                    break;
                case "90":
                    entity.setSelfDefined90(field.getValue());
                    break;
                case "121": {
                    // Field 121 is sent only when the active switch type is Sep1, and silently
                    // dropped otherwise.
                    if (MyApplication.getInstance().switchType == IBussines.SwitchType.Sep1) {
                        entity.setSelfDefined121(field.getValue());
                    }
                    break;
                }
            }

        }

        entity.setServiceCode("14");
        if (MyApplication.getInstance().isTestVersion) {
            entity.setAcquiringCode("501005209");
        } else if (MyApplication.getInstance().switchType == IBussines.SwitchType.Sep1)
            entity.setAcquiringCode("581672041");
        else
            entity.setAcquiringCode("581672042");
        // Set after the loop, so the configured terminal id always replaces any "41" entry in the
        // input.
        entity.setTrmnlNo(MyApplication.getInstance().posConfig.getTerminalId());
        try {
            // An 8-byte placeholder (16 hex digits) fills the MAC field chosen by
            // calculateMacForMackeyMaster, so the packed message already ends with the 8 bytes
            // that productMAC cuts off before computing the MAC.
            if (calculateMacForMackeyMaster)
                entity.setMacCode128(com.newland.mtype.util.ISOUtils.hex2byte("1111111111111111"));
            else
                entity.setMacCode(com.newland.mtype.util.ISOUtils.hex2byte("1111111111111111"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] mac;
        // The key index follows the message type, not the flag: type 700 signs with MACKEY_INDEX_2
        // (6), every other type with MACKEY_INDEX (3), while the flag only selects which MAC field
        // holds the result.
        if ("700".equals(iso)) {
            mac = productMAC(entity, true);
        } else {
            mac = productMAC(entity, false);
        }
        String my8583Msg = Bcd.BCDtoString(entity.pack());
        String macContent = my8583Msg.substring(0, my8583Msg.length() - 16);
        if (calculateMacForMackeyMaster) {
            // The computed MAC replaces the placeholder in the same field, so the second pack
            // differs from the first only in its last 8 bytes.
            entity.setMacCode128(mac);
        } else {
            entity.setMacCode(mac);
        }
        byte[] mmsg = entity.pack();
        Dump.getHexDump(mmsg);
        // The TPDU header bytes go first and the ISO message follows directly, with no length
        // prefix added here.
        byte[] tpdu = getTpduHeader("600000000000").pack();
        Dump.getHexDump(tpdu);
        byte[] msgFull = new byte[tpdu.length + mmsg.length];
        Dump.getHexDump(msgFull);
        System.arraycopy(tpdu, 0, msgFull, 0, tpdu.length);
        System.arraycopy(mmsg, 0, msgFull, 0 + tpdu.length, mmsg.length);
        String dumpHex = Dump.getHexDump(msgFull);

        System.out.println("Packaged message: " + msgFull.length);
        Log.e("ReversalController", iso + " : " + msgFull.length);
        return msgFull;
    }

    /**
     * Overload that ignores all its arguments and returns an empty array.
     */
    public byte[] Pack(List<IsoMessageField> fields, boolean calculateMacForMackeyMaster, boolean appendHeader) {
        return new byte[0];
    }

    @Override
    public List<IsoMessageField> UnPack(byte[] message) {
        // A message shorter than 7 bytes gives a negative array size and throws before anything is
        // unpacked.
        List<IsoMessageField> result = new ArrayList<>();
        // Skip the 7 leading header bytes before unpacking
        byte[] mmsg = new byte[message.length - 7];
        System.arraycopy(message, 0 + 7, mmsg, 0, mmsg.length);
        ConsumeTradeEntityResponse.ConsumeTradeResponseEntity entityResponse = new ConsumeTradeEntityResponse.ConsumeTradeResponseEntity("0710");
        System.out.println("-----mac:----" + Dump.getHexDump(mmsg).replace(" ", ""));
        entityResponse.unpack(mmsg);
        // The first entry is always "m" with "0710", whatever message type the bytes actually
        // carry.
        IsoMessageField field = new IsoMessageField();
        field.setField("m");
        field.setDescription("0710");
        field.setValue("0710");
        result.add(field);
        // Candidate fields come from the declared fields of ConsumeTradeEntityResponse and its
        // superclasses; each non-null one is read from entityResponse and mapped by its ISOField
        // number.
        List<Field> allFields = getAllFields(new LinkedList<Field>(), ConsumeTradeEntityResponse.class);
        for (Field f : allFields) {
            f.setAccessible(true);
            try {
                System.out.println("Field Name : " + f.getName());
                if (f.get(entityResponse) != null) {
                    ISOField annotation = f.getAnnotation(ISOField.class);
                    try {
                        IsoMessageField field1 = new IsoMessageField();
                        field1.setField(String.valueOf(annotation.fieldNum()));
                        if (annotation.fieldNum() == 60 || annotation.fieldNum() == 55) {
                            if (annotation.fieldNum() == 55) {
                                // Field 55 is treated as a hex string, decoded to bytes and read
                                // as Windows-1256; unlike field 60 it gets no description.
                                field1.setValue(ConvertUtfToWindows1256_forField55(ISOUtils.hexStringToByteArray(f.get(entityResponse).toString())));
                            } else {
                                field1.setValue(ConvertUtfToWindows1256(f.get(entityResponse).toString().getBytes()));
                                field1.setDescription(ConvertUtfToWindows1256(f.get(entityResponse).toString().getBytes()));
                            }
                        } else {
                            // Other fields are cast to String, so a non-String value throws into
                            // the inner catch, as does a field with no ISOField annotation, and
                            // that field is logged and left out while the rest continue.
                            field1.setDescription((String) f.get(entityResponse));
                            field1.setValue((String) f.get(entityResponse));
                        }
                        result.add(field1);
                    } catch (Exception e) {
                        Log.e("IsoMessage", "UnPack dropped field " + f.getName(), e);
                    }
                }
                Log.e("sdd", "Sasa");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    @Override
    public List<Field> getAllFields(List<Field> fields, Class<?> type) {
        fields.addAll(Arrays.asList(type.getDeclaredFields()));
        if (type.getSuperclass() != null) {
            fields = getAllFields(fields, type.getSuperclass());
        }
        return fields;
    }

    private String ConvertUtfToWindows1256(byte[] text) throws UnsupportedEncodingException {
        String s = new String(text);

        // Decode as UTF-8, re-encode as ISO-8859-1 bytes and decode those as Windows-1256
        String iConv1256 = new String(text, StandardCharsets.UTF_8);
        // Characters above U+00FF cannot be encoded as ISO-8859-1 and become '?'. For example
        // UTF-8 bytes C3 A1 decode to U+00E1, which becomes the single byte E1 that Windows-1256
        // then decodes.
        iConv1256 = new String(iConv1256.getBytes("ISO8859-1"), "Windows-1256");

        // Decode the raw bytes as Windows-1256
        String win1256 = new String(text, "Windows-1256");

        // Only the UTF-8 → ISO-8859-1 → Windows-1256 result is returned.
        return iConv1256;
    }

    private String ConvertUtfToWindows1256_forField55(byte[] text) throws UnsupportedEncodingException {
        // Decode the raw bytes as Windows-1256
        return new String(text, "Windows-1256");
    }


    /**
     * Packs the message, hex-dumps it, removes the spaces so hex2byte sees plain digit pairs, and
     * drops the last 16 hex digits, which are the 8 MAC bytes. A 100-byte message gives 200
     * digits, 184 after the cut, and 92 bytes of MAC input.
     */
    public byte[] productMAC(ISORequest iMessage, boolean calculateMacForMackeyMaster) {
        byte[] macContent = iMessage.pack();
        System.out.println("-----mac:----" + macContent.length);
        String dumpHex = Dump.getHexDump(macContent);
        dumpHex = dumpHex.replace(" ", "");
        macContent = com.newland.mtype.util.ISOUtils.hex2byte(dumpHex.substring(0, dumpHex.length() - 16));
        byte[] mac = calcMac(macContent, calculateMacForMackeyMaster);
        System.out.println("-----mac:----" + Dump.getHexDump(mac));
        return mac;
    }

    /**
     * Logs the input length and passes the bytes on to caculateMac unchanged.
     */
    private byte[] calcMac(byte[] macContent, boolean calculateMacForMackeyMaster) {
        System.out.println("Packaged message - macContent：" + macContent.length);
        Dump.getHexDump(macContent).replace(" ", "");
        System.out.println("Packaged message - macContent：" + macContent.length);
        return caculateMac(macContent, calculateMacForMackeyMaster);
    }


    /**
     * Computes a CBC MAC with the MKSK scheme, always with working key MACKEY_INDEX; on any
     * exception the MAC stays null.
     */
    public byte[] caculateMacMaster(byte[] sourceData) {

        byte[] mac = null;
        try {
            mac = this.getPinInput().calcMac(MacAlgorithm.MAC_CBC, KeyManageType.MKSK, new WorkingKey(MACKEY_INDEX), sourceData).getMac();
        } catch (Exception e) {

            e.getStackTrace();
        }
        return mac;
    }

    /**
     * Picks working key 6 when the flag is true and 3 otherwise, then computes a CBC MAC under
     * MKSK. Any exception is logged and the method returns null, which Pack then stores as the
     * MAC.
     */
    public byte[] caculateMac(byte[] sourceData, boolean calculateMacForMackeyMaster) {
        int index;
        if (calculateMacForMackeyMaster) {
            index = MACKEY_INDEX_2;
        } else {
            index = MACKEY_INDEX;
        }
        try {
            return this.getPinInput().calcMac(MacAlgorithm.MAC_CBC, KeyManageType.MKSK, new WorkingKey(index), sourceData).getMac();
        } catch (Exception e) {
            Log.e("keyError", e.getMessage());
            return null;
        }
    }

    private PinInput getPinInput() {
        // MACs use the PIN input held by the NewlandDevices singleton, not the device connected in
        // this class's constructor.
        return NewlandDevices.getInstance().pinInput;
    }

    /**
     * Reads the PIN input module from this instance's own device.
     */
    public PinInput getPinInputPublic() {
        return (PinInput) device
                .getStandardModule(ModuleType.COMMON_PININPUT);
    }

    /**
     * Reads the string as digit positions: the first two digits become the one-byte TPDU id
     * through BCD, digits 2–5 the destination and digits 6–9 the source. With a 12-digit string
     * the last two digits are unused, and a string shorter than 10 throws on substring.
     */
    public static TPDUHeader getTpduHeader(String tpdu) {
        TPDUHeader header = new TPDUHeader();
        header.setTpduId(com.newland.mtype.util.ISOUtils.str2bcd(tpdu, true)[0]);
        header.setDestination(tpdu.substring(2, 2 + 4));
        header.setSource(tpdu.substring(2 + 4, 2 + 4 + 4));
        return header;

    }

}
