/*
 * Shares one lazily built wrapper over the PAX system module so callers can sound the terminal's
 * beeper.
 */
package ir.dorrora.android.SDK.A920.Helper;

import com.pax.dal.ISys;
import com.pax.dal.entity.EBeepMode;

/**
 * Singleton over ISys. The beep catches and prints its own exceptions.
 */
public class SysTester {
	private static SysTester sysTester;
	/**
	 * This is fetched when the singleton is built, and getObject throws while no PAX DAL is
	 * stored. getInstance then throws, and sysTester stays null so that a later call can try
	 * again.
	 */
	private ISys iSys = getObject.getIDals().getSys();

	private SysTester(){

	}

	public static SysTester getInstance(){
		if(sysTester == null){
			sysTester = new SysTester();
		}

		return sysTester;
	}

	public void beep(EBeepMode beepMode, int delayTime){
		try {
			iSys.beep(beepMode, delayTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
