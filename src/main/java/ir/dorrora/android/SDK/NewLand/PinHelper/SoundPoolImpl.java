/*
 * Lazily created singleton around one SoundPool that loads a single clip and plays it. The clip is
 * a click or a transaction success or failure sound. initLoad must run before play or release, and
 * each call creates a new pool.
 */
package ir.dorrora.android.SDK.NewLand.PinHelper;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import ir.dorrora.android.Model.TransactionStatus;
import ir.dorrora.android.smartpos.R;

public class SoundPoolImpl {

	private static SoundPoolImpl INSTANCE = null;
	private SoundPool soundPool;    

	public static SoundPoolImpl getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SoundPoolImpl();
		}
		return INSTANCE;
	}
	
	/**
	 * 初始化 SoundPool
	 * @param context
	 */
	public void initLoad(Context context){
		soundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM,5);
		soundPool.load(context.getApplicationContext(), R.raw.click1, 1);
	}
	
	/**
	 * 初始化 SoundPool
	 * @param context
	 * @param type
	 */
	public void initLoad(Context context,TransactionStatus type){
		soundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM,5);
		int soundid;
		// Any status other than Success loads the failure clip.
		if (type==TransactionStatus.Success) {
			soundid=R.raw.trnsaction_succ_fa;
		}
		else {
			soundid=R.raw.trnsaction_fail_fa;
		}
		soundPool.load(context.getApplicationContext(), soundid, 1);

		try {
			// Gives the asynchronous load time to finish before play is called; the click overload
			// does not wait.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void play(){
		// Plays sound ID 1 at full left and right volume, priority 0, no loop, normal rate.
		soundPool.play(1, 1, 1, 0, 0, 1);
	}
	
	public void release(){
		soundPool.release();
	}
}
