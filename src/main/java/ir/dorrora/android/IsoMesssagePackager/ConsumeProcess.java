/*
 * packUpMSG builds a type-0200 ConsumeTradeRequestEntity with process code 200000 and flow number
 * 000038 fixed in the code. It packs the entity, logs the packed bytes as text through the shared
 * converter, and returns them.
 */
package ir.dorrora.android.IsoMesssagePackager;

import android.util.Log;

import com.message.packager.exception.ISOTransferFailedException;

import ir.dorrora.android.Framework.Convertor.ConvertImpl;
import ir.dorrora.android.Framework.Convertor.IConvert;

import java.util.List;

public class ConsumeProcess {


    private IConvert convert;
    private String amt = null;
    private byte[] pinBlock = null;
    private String ic55Data = null;


    public byte[] packUpMSG(List<IsoMessageField> isoMessageFieldList) throws ISOTransferFailedException {
        convert = ConvertImpl.getInstance();
        byte[] entireReq = null;
        try {
            ConsumeTradeEntity.ConsumeTradeRequestEntity entity = new ConsumeTradeEntity.ConsumeTradeRequestEntity();
            entity.setProcessCode("200000");

            entity.setTrmnlFlowNo("000038");

            entireReq = entity.pack();
            Log.e("dsd", convert.bcdToStr(entireReq));

        } catch (Exception e) {
            // The exception is only logged, so the caller gets null back whenever building or
            // packing fails.
            Log.e("dsd", "packUpMSG failed", e);

        }

        return entireReq;

    }


}
