/*
 * Loads a success clip and a failure clip, each into its own SoundPool, and plays one on request
 * at the music-stream volume read at construction. Loading is asynchronous: each pool's completion
 * listener sets a flag, and each play method does nothing until its own flag is set, so a call
 * made right after construction can be silently skipped.
 */
package ir.dorrora.android.SDK.NewLand.PinHelper;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import ir.dorrora.android.smartpos.R;

public class AnswerSound {

	private Context context;
	private SoundPool wrongAnswerSoundPool;
	private SoundPool correctAnswerSoundPool;
	private int wrongAnswerSoundID;
	private int correctAnswerSoundID;
	private final float volume;
	
	boolean correctLoaded = false;
	boolean wrongLoaded = false;
	
	
	public AnswerSound(Context context){
		this.context = context;
		correctAnswerSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 10);
		correctAnswerSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool soundPool, int sampleId,int status) {
				correctLoaded = true;
			}
		});
		
		wrongAnswerSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 10);
		wrongAnswerSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool soundPool, int sampleId,int status) {
				wrongLoaded = true;
			}
		});
		correctAnswerSoundID = correctAnswerSoundPool.load(context,R.raw.trnsaction_succ_fa, 1);
		wrongAnswerSoundID = wrongAnswerSoundPool.load(context,R.raw.trnsaction_fail_fa, 2);
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); 
		float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Volume is fixed here as a fraction of the stream maximum, for example 9 of 15 gives 0.6;
		// later changes to the stream volume are not picked up.
		volume = actualVolume / maxVolume;
	}
	
	public void playCorrectAnswerSound(){
		if (correctLoaded) {
			// Priority 1, no loop, normal playback rate.
			correctAnswerSoundPool.play(correctAnswerSoundID, volume, volume,1, 0, 1f);
		}
	}
	
	public void playWrongAnswerSound(){
		if (wrongLoaded) {
			wrongAnswerSoundPool.play(wrongAnswerSoundID, volume, volume,1, 0, 1f);
		}
	}
}
