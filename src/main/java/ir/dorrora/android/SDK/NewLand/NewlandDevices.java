/*
 * Caches the PIN input, card-reader and swiper handles taken from the initialised device, shared
 * through a lazily created instance.
 */
package ir.dorrora.android.SDK.NewLand;

import com.newland.mtype.module.common.cardreader.K21CardReader;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.swiper.K21Swiper;

import ir.dorrora.android.IsoMesssagePackager.IsoMessageHelper;

public class NewlandDevices {
    private static NewlandDevices Instance;
    public PinInput pinInput;

    public K21CardReader cardReader;
    public K21Swiper k21swiper;
    public static NewlandDevices getInstance()
    {
        if(Instance==null)
            Instance=new NewlandDevices();

        return Instance;

    }

    /**
     * Intialize.Intial must have run first; otherwise n900Device is null, and the resulting
     * NullPointerException escapes, since only InterruptedException is caught.
     */
    public NewlandDevices()
    {
        try {
            pinInput= new IsoMessageHelper().getPinInputPublic();
            cardReader= Intialize.getInstance().n900Device.getCardReaderModuleType();
            k21swiper= Intialize.getInstance().n900Device.getK21Swiper();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
