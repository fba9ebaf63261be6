/*
 * Holds a sound ID and volume to play, or a stop marker when built with the boolean constructor.
 */
package ir.dorrora.android.SDK.NewLand.PinHelper;

public class SoundItem {

	public boolean stop = false;
	public int soundID;
	public float volume;

	public SoundItem(int soundID, float volume) {
		super();
		this.soundID = soundID;
		this.volume = volume;
	}
	
	public SoundItem(boolean stop) {
		this.stop = stop;
	}
}
