/*
 * Describes one ISO 8583 trade message as a Java bean in which each @ISOField annotation binds a
 * field to a message field number and, where given, says whether it belongs to the request, the
 * response or both. Callers build a ConsumeTradeRequestEntity (type 0200), fill it through the
 * setters and pack it with the inherited machinery, as ConsumeProcess does. Replies are read into
 * a ConsumeTradeResponseEntity (type 0210), which newResp creates. unpack first decodes raw bytes
 * into the inherited msg with ISOChinaUmsPackager, then copies decoded values back into the
 * annotated fields by reflection. Fields 52, 55, 64 and 128 are byte arrays, and every other field
 * is a String.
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

public class ConsumeTradeEntity extends AbstractChinapayMessage {

    /**
     * Field 3. The padding = 1 setting is handed to the packager as written, and ConsumeProcess
     * fills this field with 200000 before packing.
     */
    @ISOField(fieldNum = 3, padding = 1)
    private String processCode;

    @ISOField(fieldNum = 4)
    private String transAmt;

    /**
     * Field 11. ConsumeProcess sets the fixed value 000038 here.
     */
    @ISOField(fieldNum = 11)
    private String trmnlFlowNo;

    @ISOField(fieldNum = 12)
    private String transTime;

    @ISOField(fieldNum = 13)
    private String transDate;


    /**
     * RESPONSE type: unpack overwrites this field from the reply, so a value set beforehand does
     * not survive unpacking into the same object.
     */
    @ISOField(fieldNum = 15, fieldType = ISOFieldType.RESPONSE)
    private String settlementDate;

    @ISOField(fieldNum = 14)
    private String expiredDate;

    /**
     * REQUEST type: unpack skips it. Like the other REQUEST fields (26, 35, 36, 49, 52, 53, 56 and
     * 57), it keeps whatever was set for sending.
     */
    @ISOField(fieldNum = 22, fieldType = ISOFieldType.REQUEST)
    private String posEntryMode;

    @ISOField(fieldNum = 23)
    private String cardSeqNum;

    @ISOField(fieldNum = 25)
    private String serviceCode;

    @ISOField(fieldNum = 26, fieldType = ISOFieldType.REQUEST)
    private String pinCaptureCode;

    @ISOField(fieldNum = 24)
    private String selfDefined24;

    /**
     * BOTH type: unpack replaces it with the reply's field 48 value, as it does for the RESPONSE
     * fields 15, 38, 39, 44 and 54.
     */
    @ISOField(fieldNum = 48, fieldType = ISOFieldType.BOTH)
    private String additinalData;

    public byte[] getMacCode128() {
        return macCode128;
    }

    public void setMacCode128(byte[] macCode128) {
        this.macCode128 = macCode128;
    }

    public String getSelfDefined90() {
        return selfDefined90;
    }

    public void setSelfDefined90(String selfDefined90) {
        this.selfDefined90 = selfDefined90;
    }

    @ISOField(fieldNum = 90)
    private String selfDefined90;

    public String getAdditinalData() {
        return additinalData;
    }

    public void setAdditinalData(String additinalData) {
        this.additinalData = additinalData;
    }

    public String getSelfDefined24() {
        return selfDefined24;
    }

    public void setSelfDefined24(String selfDefined24) {
        this.selfDefined24 = selfDefined24;
    }

    @ISOField(fieldNum = 128)
    private byte[] macCode128;

    //收单机构代码
    @ISOField(fieldNum = 32)
    private String acquiringCode;

    //二磁道数据
    @ISOField(fieldNum = 35, fieldType = ISOFieldType.REQUEST)
    private String secondtrack;

    //三磁道数据
    @ISOField(fieldNum = 36, fieldType = ISOFieldType.REQUEST)
    private String thirdTrack;

    @ISOField(fieldNum = 2)
    private String cardNo;

    //参考号
    @ISOField(fieldNum = 37)
    private String trmnlRefferNo;

    //授权码
    @ISOField(fieldNum = 38, fieldType = ISOFieldType.RESPONSE)
    private String authCode;

    //返回码
    @ISOField(fieldNum = 39, fieldType = ISOFieldType.RESPONSE)
    private String respCode;

    @ISOField(fieldNum = 41)
    private String trmnlNo;

    @ISOField(fieldNum = 42)
    private String trmnlMrchNo;

    @ISOField(fieldNum = 44, fieldType = ISOFieldType.RESPONSE)
    private String selfDefined44;


    @ISOField(fieldNum = 46)
    private String selfDefined46;

    @ISOField(fieldNum = 47)
    private String selfDefined47;

    //货币代码
    @ISOField(fieldNum = 49, fieldType = ISOFieldType.REQUEST)
    private String currency;

    //密文PIN
    @ISOField(fieldNum = 52, fieldType = ISOFieldType.REQUEST)
    private byte[] cardPwd;

    //安全控制信息
    @ISOField(fieldNum = 53, fieldType = ISOFieldType.REQUEST)
    private String securityInfo;

    @ISOField(fieldNum = 54, fieldType = ISOFieldType.RESPONSE)
    private String attachedAmt;

    @ISOField(fieldNum = 55)
    private byte[] icData;

    @ISOField(fieldNum = 56, fieldType = ISOFieldType.REQUEST)
    private String deviceSerial;
    
    @ISOField(fieldNum = 57, fieldType = ISOFieldType.REQUEST)
    private String partNumber;


    //自定义域
    @ISOField(fieldNum = 60)
    private String selfDefined60;

    @ISOField(fieldNum = 61)
    private String selfDefined61;

    @ISOField(fieldNum = 62)
    private String selfDefined62;

    @ISOField(fieldNum = 63)
    private String selfDefined63;

    @ISOField(fieldNum = 64)
    private byte[] macCode;

    @ISOField(fieldNum = 121)
    private String selfDefined121;

    public String getSelfDefined121() {
        return selfDefined121;
    }

    public void setSelfDefined121(String selfDefined121) {
        this.selfDefined121 = selfDefined121;
    }

    public String getSelfDefined61() {
        return selfDefined61;
    }

    public void setSelfDefined61(String selfDefined61) {
        this.selfDefined61 = selfDefined61;
    }

    public String getSelfDefined46() {
        return selfDefined46;
    }

    public void setSelfDefined46(String selfDefined46) {
        this.selfDefined46 = selfDefined46;
    }

    public String getSelfDefined47() {
        return selfDefined47;
    }

    public void setSelfDefined47(String selfDefined47) {
        this.selfDefined47 = selfDefined47;
    }


    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    /**
     * 有效期
     */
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

    public byte[] getIcData() {
        return icData;
    }

    public void setIcData(byte[] icData) {
        this.icData = icData;
    }

    public byte[] getMacCode() {
        return macCode;
    }

    public void setMacCode(byte[] macCode) {
        this.macCode = macCode;
    }


    public String getSelfDefined63() {
        return selfDefined63;
    }

    public void setSelfDefined63(String selfDefined63) {
        this.selfDefined63 = selfDefined63;
    }

    public String getSelfDefined62() {
        return selfDefined62;
    }

    public void setSelfDefined62(String selfDefined62) {
        this.selfDefined62 = selfDefined62;
    }

    public String getSelfDefined60() {
        return selfDefined60;
    }

    public void setSelfDefined60(String selfDefined60) {
        this.selfDefined60 = selfDefined60;
    }


    public String getAttachedAmt() {
        return attachedAmt;
    }

    public void setAttachedAmt(String attachedAmt) {
        this.attachedAmt = attachedAmt;
    }

    public String getSecurityInfo() {
        return securityInfo;
    }

    public void setSecurityInfo(String securityInfo) {
        this.securityInfo = securityInfo;
    }

    public byte[] getCardPwd() {
        return cardPwd;
    }

    /**
     * Keeps the caller's array itself rather than a copy, so later changes to that array are
     * visible through getCardPwd.
     */
    public void setCardPwd(byte[] cardPwd) {
        this.cardPwd = cardPwd;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getSelfDefined44() {
        return selfDefined44;
    }

    public void setSelfDefined44(String selfDefined44) {
        this.selfDefined44 = selfDefined44;
    }

    public String getTrmnlMrchNo() {
        return trmnlMrchNo;
    }

    public void setTrmnlMrchNo(String trmnlMrchNo) {
        this.trmnlMrchNo = trmnlMrchNo;
    }

    public String getTrmnlNo() {
        return trmnlNo;
    }

    public void setTrmnlNo(String trmnlNo) {
        this.trmnlNo = trmnlNo;
    }

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getTrmnlRefferNo() {
        return trmnlRefferNo;
    }

    public void setTrmnlRefferNo(String trmnlRefferNo) {
        this.trmnlRefferNo = trmnlRefferNo;
    }

    public String getThirdTrack() {
        return thirdTrack;
    }

    public void setThirdTrack(String thirdTrack) {
        this.thirdTrack = thirdTrack;
    }

    public String getSecondtrack() {
        return secondtrack;
    }

    public void setSecondtrack(String secondtrack) {
        this.secondtrack = secondtrack;
    }

    public String getAcquiringCode() {
        return acquiringCode;
    }

    public void setAcquiringCode(String acquiringCode) {
        this.acquiringCode = acquiringCode;
    }

    public String getPinCaptureCode() {
        return pinCaptureCode;
    }

    public void setPinCaptureCode(String pinCaptureCode) {
        this.pinCaptureCode = pinCaptureCode;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getCardSeqNum() {
        return cardSeqNum;
    }

    public void setCardSeqNum(String cardSeqNum) {
        this.cardSeqNum = cardSeqNum;
    }

    public String getPosEntryMode() {
        return posEntryMode;
    }

    public void setPosEntryMode(String posEntryMode) {
        this.posEntryMode = posEntryMode;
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

    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public String getTrmnlFlowNo() {
        return trmnlFlowNo;
    }

    public void setTrmnlFlowNo(String trmnlFlowNo) {
        this.trmnlFlowNo = trmnlFlowNo;
    }

    public String getTransAmt() {
        return transAmt;
    }

    public void setTransAmt(String transAmt) {
        this.transAmt = transAmt;
    }

    public String getCardNo() {
        return cardNo;
    }


    /**
     * msgType goes to AbstractChinapayMessage. The nested request and response classes pass 0200
     * and 0210, the ISO 8583 financial request and response types, unless a caller picks another
     * type.
     */
    public ConsumeTradeEntity(String msgType) {
        super(msgType);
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

    /**
     * Overrides the base-class hook for creating a reply. It returns a new
     * ConsumeTradeResponseEntity, whose no-argument constructor sets type 0210.
     */
    @Override
    protected ISOResponse newResp() {
        return new ConsumeTradeResponseEntity();
    }

    /**
     * Decodes response bytes into this object in two passes. First the packager parses them into
     * the inherited msg; then each annotated field of the scanned class whose type is RESPONSE or
     * BOTH is set from msg.
     */
    @Override
    public void unpack(byte[] response) {
        // Holds the name of the field currently being set, so the exception message can point to
        // it. It stays null if the packager fails first, giving the message 'failed to unpack
        // !null'.
        String curFieldName = null;
        try {
            // Parses the whole array starting at offset 0. A null array throws here when
            // response.length is evaluated, and the catch below wraps that failure.
            ISOChinaUmsPackager.INSTANCE.unpack(this.msg, response, 0, response.length);
            // Fields are taken from the runtime class's superclass. For ConsumeTradeRequestEntity
            // or ConsumeTradeResponseEntity that superclass is ConsumeTradeEntity, so the fields
            // declared above are scanned; for a plain ConsumeTradeEntity it is
            // AbstractChinapayMessage. getDeclaredFields does not guarantee any order.
            for (Field field : this.getClass().getSuperclass().getDeclaredFields()) {
                ISOField isoField = field.getAnnotation(ISOField.class);
                if (isoField != null) {
                    int fieldNum = isoField.fieldNum();
                    // Fields marked only REQUEST are skipped. For example, field 52 cardPwd keeps
                    // the value set for sending, while field 39 respCode is taken from the reply.
                    if (isoField.fieldType() == ISOFieldType.BOTH
                            || isoField.fieldType() == ISOFieldType.RESPONSE) {
                        curFieldName = field.getName();
                        // getValue receives both the field number and the declared Java type, so a
                        // byte[] field reaching this point asks for a byte array. Changing a field
                        // between String and byte[] changes what getValue is asked to return.
                        Object o = getValue(fieldNum, field.getType());
                        // The value is written under the name taken from the Field object itself,
                        // so a renamed field is still found as long as its annotation stays.
                        BeanUtils.forceSetProperty(this, field.getName(), o);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, checked or unchecked, leaves as a RuntimeException whose message ends
            // with the last field name tried, for example 'failed to unpack !respCode'. Fields set
            // before the failure keep their new values.
            throw new RuntimeException("failed to unpack !" + curFieldName, e);
        }
    }

    /**
     * Request side: marks the entity as an ISORequest, and the no-argument constructor fixes type
     * 0200. ConsumeProcess builds its message this way.
     */
    public static class ConsumeTradeRequestEntity extends ConsumeTradeEntity implements ISORequest {
        public ConsumeTradeRequestEntity() {
            super("0200");
        }

        public ConsumeTradeRequestEntity(String msgType) {
            super(msgType);
        }
    }

    /**
     * Response side: the ISOResponse counterpart, created by newResp, with type 0210 by default.
     */
    public static class ConsumeTradeResponseEntity extends ConsumeTradeEntity implements ISOResponse {

        public ConsumeTradeResponseEntity() {
            super("0210");
        }

        public ConsumeTradeResponseEntity(String msgType) {
            super(msgType);
        }
    }

}
