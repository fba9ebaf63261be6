/*
 * Models one consume-trade message whose numbered data fields map onto String or byte[] members,
 * each tagged by @ISOField with a field number and, optionally, a direction. Two nested subclasses
 * fix the message code: the request entity passes "0200" to the inherited constructor and the
 * response entity passes "0210", while newResp hands back a fresh response entity. Decoding runs
 * through unpack. The shared packager first fills the inherited msg from the raw bytes. Reflection
 * then walks the members declared here and copies each BOTH- or RESPONSE-tagged value in by name.
 * Members tagged REQUEST are never written by unpack and keep whatever a setter put there.
 */
package ir.dorrora.android.IsoMesssagePackager;

import com.message.packager.baseUtils.AbstractChinapayMessage;
import com.message.packager.baseUtils.BeanUtils;
import com.message.packager.baseUtils.ISOChinaUmsPackager;
import com.message.packager.baseUtils.ISOField;
import com.message.packager.baseUtils.ISOFieldType;
import com.message.packager.baseUtils.ISORequest;
import com.message.packager.baseUtils.ISOResponse;

import java.lang.reflect.Field;

/**
 * Holds one member per carried field, and the field number comes from the annotation rather than
 * from member order. Members whose annotation omits fieldType take the annotation's default
 * direction, and that default decides whether unpack fills them.
 */
public class ConsumeTradeEntityResponse extends AbstractChinapayMessage {
    // 域2
    @ISOField(fieldNum = 2)
    private String cardNo;

    // 域3
    @ISOField(fieldNum = 3)
    private String processCode;

    // 域4
    @ISOField(fieldNum = 4)
    private String transAmt;

    // 域5
    @ISOField(fieldNum = 5)
    private String chargeAmt;

    // 域6
    @ISOField(fieldNum = 6)
    private String transAmtAffetive;

    // 域11
    @ISOField(fieldNum = 11)
    private String trmnlFlowNo;

    // 域12
    @ISOField(fieldNum = 12)
    private String transTime;

    // 域13
    @ISOField(fieldNum = 13)
    private String transDate;

    /**
     * Declared without a direction, so this member is read back on unpack only if the annotation's
     * default fieldType is BOTH or RESPONSE.
     */
    @ISOField(fieldNum = 14)
    private String expiredDate;

    /**
     * Tagged RESPONSE, so unpack always overwrites it with whatever getValue returns for field 15,
     * replacing any value set earlier through setSettlementDate.
     */
    @ISOField(fieldNum = 15, fieldType = ISOFieldType.RESPONSE)
    private String settlementDate;

    // 域22
    @ISOField(fieldNum = 22, fieldType = ISOFieldType.REQUEST)
    private String posEntryMode;

    // 域23
    @ISOField(fieldNum = 23)
    private String cardSeqNum;

    // 域24
    @ISOField(fieldNum = 24)
    private String selfDefined24;

    // 域25
    @ISOField(fieldNum = 25)
    private String serviceCode;

    // 域26
    @ISOField(fieldNum = 26, fieldType = ISOFieldType.REQUEST)
    private String pinCaptureCode;

    // 域32
    @ISOField(fieldNum = 32)
    private String acquiringCode;

    // 域35
    @ISOField(fieldNum = 35, fieldType = ISOFieldType.REQUEST)
    private String secondtrack;

    // 域36
    @ISOField(fieldNum = 36, fieldType = ISOFieldType.REQUEST)
    private String thirdTrack;

    // 域37
    @ISOField(fieldNum = 37, fieldType = ISOFieldType.RESPONSE)
    private String trmnlRefferNo;

    // 域38
    @ISOField(fieldNum = 38, fieldType = ISOFieldType.RESPONSE)
    private String authCode;

    // 域39
    @ISOField(fieldNum = 39, fieldType = ISOFieldType.RESPONSE)
    private String respCode;

    // 域41
    @ISOField(fieldNum = 41)
    private String trmnlNo;

    /**
     * Untagged like field 41 above, so both terminal identifiers are copied back by unpack only
     * under a BOTH or RESPONSE default.
     */
    @ISOField(fieldNum = 42)
    private String trmnlMrchNo;
    /**
     * 域44
     */
    @ISOField(fieldNum = 44, fieldType = ISOFieldType.RESPONSE)
    private String selfDefined44;
    /**
     * 域46
     */
    @ISOField(fieldNum = 46)
    private String selfDefined46;
    /**
     * 域47
     */
    @ISOField(fieldNum = 47)
    private String selfDefined47;
    /**
     * 域48
     */
    @ISOField(fieldNum = 48, fieldType = ISOFieldType.BOTH)
    private String additinalData;
    /**
     * 域49
     */
    @ISOField(fieldNum = 49, fieldType = ISOFieldType.REQUEST)
    private String currency;
    /**
     * 域52
     */
    @ISOField(fieldNum = 52, fieldType = ISOFieldType.REQUEST)
    private byte[] cardPwd;
    /**
     * 域53
     */
    @ISOField(fieldNum = 53, fieldType = ISOFieldType.REQUEST)
    private String securityInfo;
    /**
     * 域54
     */
    @ISOField(fieldNum = 54, fieldType = ISOFieldType.RESPONSE)
    private String attachedAmt;
    /**
     * 域55 ic卡数据
     */
    @ISOField(fieldNum = 55)
    private String icData;

    /**
     * 域56
     */
    @ISOField(fieldNum = 56, fieldType = ISOFieldType.REQUEST)
    private String deviceSerial;
    /**
     * 域57
     */
    @ISOField(fieldNum = 57, fieldType = ISOFieldType.REQUEST)
    private String partNumber;

    /**
     * 域60
     */
    @ISOField(fieldNum = 60)
    private String selfDefined60;

    /**
     * 域61
     */
    @ISOField(fieldNum = 61)
    private String selfDefined61;

    /**
     * 域62
     */
    @ISOField(fieldNum = 62)
    private String selfDefined62;
    /**
     * 域63
     */
    @ISOField(fieldNum = 63, fieldType = ISOFieldType.RESPONSE)
    private String selfDefined63;
    /**
     * 域64
     */
    @ISOField(fieldNum = 64)
    private byte[] macCode;

    /**
     * 域90
     */
    @ISOField(fieldNum = 90)
    private String selfDefined90;
    /**
     * 域121
     */
    @ISOField(fieldNum = 121)
    private String selfDefined121;
    /**
     * 域128
     */
    @ISOField(fieldNum = 128)
    private byte[] macCode128;

    /**
     * Field 48 is the only member explicitly tagged BOTH, so unpack fills it and callers may also
     * set it before sending.
     */
    public String getAdditinalData() {
        return additinalData;
    }

    public void setAdditinalData(String additinalData) {
        this.additinalData = additinalData;
    }

    /**
     * Stores the field-55 string as given, with no length or format check made here.
     */
    public void setIcData(String icData) {
        this.icData = icData;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that edits it changes this
     * message's field 128 value.
     */
    public byte[] getMacCode128() {
        return macCode128;
    }

    public String getSelfDefined90() {
        return selfDefined90;
    }

    public void setSelfDefined90(String selfDefined90) {
        this.selfDefined90 = selfDefined90;
    }

    /**
     * Keeps the caller's array reference, so later edits to that array show up in the message.
     */
    public void setMacCode128(byte[] macCode128) {
        this.macCode128 = macCode128;
    }

    /**
     * srvText goes unchanged to the superclass, and the nested entities call this with "0200" or
     * "0210".
     */
    public ConsumeTradeEntityResponse(String srvText) {
        super(srvText);
    }

    /**
     * Each call returns a new, empty response entity made through its no-arg constructor. Its
     * RESPONSE-tagged members stay null until unpack runs on it.
     */
    @Override
    protected ISOResponse newResp() {
        return new ConsumeTradeResponseEntity();
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getProcessCode() {
        return processCode;
    }

    public void setProcessCode(String processCode) {
        this.processCode = processCode;
    }

    public String getTransAmt() {
        return transAmt;
    }

    public void setTransAmt(String transAmt) {
        this.transAmt = transAmt;
    }

    public String getChargeAmt() {
        return chargeAmt;
    }

    public void setChargeAmt(String chargeAmt) {
        this.chargeAmt = chargeAmt;
    }

    public String getTransAmtAffetive() {
        return transAmtAffetive;
    }

    public void setTransAmtAffetive(String transAmtAffetive) {
        this.transAmtAffetive = transAmtAffetive;
    }

    public String getTrmnlFlowNo() {
        return trmnlFlowNo;
    }

    public void setTrmnlFlowNo(String trmnlFlowNo) {
        this.trmnlFlowNo = trmnlFlowNo;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getSettlementDate() {
        return settlementDate;
    }

    public void setSettlementDate(String settlementDate) {
        this.settlementDate = settlementDate;
    }

    /**
     * Field 22 is tagged REQUEST, so on a decoded response unpack leaves it alone and this returns
     * null unless it was set explicitly.
     */
    public String getPosEntryMode() {
        return posEntryMode;
    }

    public void setPosEntryMode(String posEntryMode) {
        this.posEntryMode = posEntryMode;
    }

    public String getCardSeqNum() {
        return cardSeqNum;
    }

    public void setCardSeqNum(String cardSeqNum) {
        this.cardSeqNum = cardSeqNum;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getPinCaptureCode() {
        return pinCaptureCode;
    }

    public void setPinCaptureCode(String pinCaptureCode) {
        this.pinCaptureCode = pinCaptureCode;
    }

    public String getAcquiringCode() {
        return acquiringCode;
    }

    public void setAcquiringCode(String acquiringCode) {
        this.acquiringCode = acquiringCode;
    }

    public String getSecondtrack() {
        return secondtrack;
    }

    public void setSecondtrack(String secondtrack) {
        this.secondtrack = secondtrack;
    }

    public String getThirdTrack() {
        return thirdTrack;
    }

    public void setThirdTrack(String thirdTrack) {
        this.thirdTrack = thirdTrack;
    }

    /**
     * Field 37 is tagged RESPONSE, so this is null on a fresh response entity until unpack has
     * run.
     */
    public String getTrmnlRefferNo() {
        return trmnlRefferNo;
    }

    public void setTrmnlRefferNo(String trmnlRefferNo) {
        this.trmnlRefferNo = trmnlRefferNo;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    /**
     * Filled from field 39 by unpack, because the member is tagged RESPONSE.
     */
    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    /**
     * Response side of the pair. It implements ISOResponse and reuses every annotated member of
     * the outer class, adding no fields of its own.
     */
    public static class ConsumeTradeResponseEntity extends
            ConsumeTradeEntityResponse implements ISOResponse {

        public ConsumeTradeResponseEntity(String srvText) {
            super(srvText);
        }

        /**
         * No-arg form used by newResp, which fixes the message code to "0210".
         */
        public ConsumeTradeResponseEntity() {
            super("0210");
        }

    }

    /**
     * Request side of the pair, implementing ISORequest. It inherits unpack as well, which even on
     * this type copies only BOTH and RESPONSE members.
     */
    public static class ConsumeTradeRequestEntity extends
            ConsumeTradeEntityResponse implements ISORequest {
        public ConsumeTradeRequestEntity(String srvText) {
            super(srvText);
        }

        /**
         * Fixes the message code to "0200". REQUEST-tagged members such as posEntryMode or cardPwd
         * are filled only through their setters.
         */
        public ConsumeTradeRequestEntity() {
            super("0200");
        }

    }

    public String getTrmnlNo() {
        return trmnlNo;
    }

    public void setTrmnlNo(String trmnlNo) {
        this.trmnlNo = trmnlNo;
    }

    public String getTrmnlMrchNo() {
        return trmnlMrchNo;
    }

    public void setTrmnlMrchNo(String trmnlMrchNo) {
        this.trmnlMrchNo = trmnlMrchNo;
    }

    public String getSelfDefined44() {
        return selfDefined44;
    }

    public void setSelfDefined44(String selfDefined44) {
        this.selfDefined44 = selfDefined44;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Field 52 is held as raw bytes rather than a String, and the array is returned by reference.
     */
    public byte[] getCardPwd() {
        return cardPwd;
    }

    public void setCardPwd(byte[] cardPwd) {
        this.cardPwd = cardPwd;
    }

    public String getSecurityInfo() {
        return securityInfo;
    }

    public void setSecurityInfo(String securityInfo) {
        this.securityInfo = securityInfo;
    }

    public String getAttachedAmt() {
        return attachedAmt;
    }

    public void setAttachedAmt(String attachedAmt) {
        this.attachedAmt = attachedAmt;
    }

    public String getSelfDefined60() {
        return selfDefined60;
    }

    public void setSelfDefined60(String selfDefined60) {
        this.selfDefined60 = selfDefined60;
    }

    public String getSelfDefined62() {
        return selfDefined62;
    }

    public void setSelfDefined62(String selfDefined62) {
        this.selfDefined62 = selfDefined62;
    }

    public String getSelfDefined63() {
        return selfDefined63;
    }

    public void setSelfDefined63(String selfDefined63) {
        this.selfDefined63 = selfDefined63;
    }

    /**
     * Field 64 as raw bytes, returned by reference. Field 128 has its own separate array in
     * macCode128.
     */
    public byte[] getMacCode() {
        return macCode;
    }

    public void setMacCode(byte[] macCode) {
        this.macCode = macCode;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getSelfDefined47() {
        return selfDefined47;
    }

    public void setSelfDefined47(String selfDefined47) {
        this.selfDefined47 = selfDefined47;
    }

    public String getSelfDefined46() {
        return selfDefined46;
    }

    public void setSelfDefined46(String selfDefined46) {
        this.selfDefined46 = selfDefined46;
    }

    public String getSelfDefined61() {
        return selfDefined61;
    }

    public void setSelfDefined61(String selfDefined61) {
        this.selfDefined61 = selfDefined61;
    }

    /**
     * Field 55 is untagged, so whether unpack fills it depends on the annotation's default
     * direction.
     */
    public String getIcData() {
        return icData;
    }

    public String getSelfDefined24() {
        return selfDefined24;
    }

    public void setSelfDefined24(String selfDefined24) {
        this.selfDefined24 = selfDefined24;
    }

    public String getSelfDefined121() {
        return selfDefined121;
    }

    public void setSelfDefined121(String selfDefined121) {
        this.selfDefined121 = selfDefined121;
    }

    /**
     * Precondition: call this on a direct subclass, such as either nested entity, because the
     * member scan reads the superclass of the runtime class. On a plain
     * ConsumeTradeEntityResponse, that scan would see AbstractChinapayMessage's declared members
     * instead of these. msgBytes must be non-null.
     */
    @Override
    public void unpack(byte[] msgBytes) {
        // Holds the name of the member being copied so the wrapped exception can say where
        // decoding stopped. It stays null if the packager call itself throws, which gives the
        // message "failed to unpack !null".
        String field = null;

        try {
            // Decodes the whole byte range into the inherited msg first, and every later getValue
            // call reads from that decoded state, so this must come before the loop. A null
            // msgBytes fails here with a NullPointerException, which the catch wraps.
            ISOChinaUmsPackager.INSTANCE.unpack(msg, msgBytes, 0, msgBytes.length);
            // the annotated fields are declared on this class, so subclasses read them from their superclass
            Field[] fields = this.getClass().getSuperclass().getDeclaredFields();
            // getDeclaredFields returns members in no guaranteed order. So which field is copied
            // first, and which one is named after a failure, can vary between runs or platforms.
            for (Field fi : fields) {
                ISOField fieldAnnotation = fi.getAnnotation(ISOField.class);
                // Declared members without @ISOField are skipped here.
                if (fieldAnnotation != null) {
                    int fi_num = fieldAnnotation.fieldNum();
                    // REQUEST-only members are skipped, so values set on them beforehand survive
                    // unpack. For example, settlementDate (RESPONSE) is overwritten while
                    // posEntryMode (REQUEST) is left alone.
                    if (fieldAnnotation.fieldType() == ISOFieldType.BOTH || fieldAnnotation.fieldType() == ISOFieldType.RESPONSE) {
                        // Recorded before the lookup so that a failure in getValue or
                        // forceSetProperty reports this member. For example, a failure on field 39
                        // yields "failed to unpack !respCode".
                        field = fi.getName();
                        // getValue receives the field number from the annotation and the member's
                        // declared type. That type is String for most members and byte[] for
                        // cardPwd, macCode and macCode128.
                        Object v = getValue(fi_num, fi.getType());
                        // Writes by member name rather than through the public setters. Renaming a
                        // member keeps unpack working but changes the name shown in failure
                        // messages.
                        BeanUtils.forceSetProperty(this, fi.getName(), v);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the block is rethrown unchecked, with the original kept as cause.
            // The last recorded member name is appended directly after the "!".
            throw new RuntimeException("failed to unpack !" + field, e);
        }
    }
}
