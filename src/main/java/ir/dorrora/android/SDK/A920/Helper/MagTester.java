/*
 * Keeps one shared wrapper around the PAX magnetic stripe reader taken from getObject. Each method
 * forwards to the reader and prints any exception instead of throwing it, so isSwiped falls back
 * to false and read to null.
 */
package ir.dorrora.android.SDK.A920.Helper;

import com.pax.dal.IMag;
import com.pax.dal.entity.TrackData;

public class MagTester {
	private static MagTester magTester;
	/**
	 * Initialized when the single instance is constructed, on the first getInstance call.
	 */
	private IMag iMag = getObject.getIDals().getMag();
	
	private MagTester(){
		
	}
	
	public static MagTester getInstance(){
		if(magTester == null){
			magTester = new MagTester();
		}
		
		return magTester;
	}
	
	public void open(){
		try {
			iMag.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void close(){
		try {
			iMag.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void reset(){
		try {
			iMag.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isSwiped(){
		boolean isSwiped = false;
		try {
			isSwiped = iMag.isSwiped();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isSwiped;
	}
	
	public TrackData read(){
		try {
			return iMag.read();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
