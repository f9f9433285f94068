package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * This class defines an audio manager responsible for loading, playing and
 * stopping all of the sounds in the game.
 */
public class SoundManager {

	/** The sound file names. */
	public static final String [] soundFiles = new String [] {

		"sound1.mid",  
		"splash.amr",
		"sound2.mid",  
		"splut.amr"  
	};
	
	/** The player responsible for playing music. */
	public Player musicPlayer; 
	
	/** The array of players responsible for playing sound effects. */
	public Player [] sfxPlayers = new Player [4]; 
	
	/** A boolean indicating whether sound effects are enabled. */
	public boolean sfxEnabled = true; 
	
	/** A boolean indicating whether music is enabled. */
	public boolean musicEnabled = true;
	
	/** The singleton instance. */
	public static SoundManager instance;

	/**
	 * Initializes the sound manager.
	 */
	private SoundManager(){
	}

	/**
	 * Gets the singleton instance of this class.
	 *
	 * @return the singleton instance of this class
	 */
	public static SoundManager getInstance(){
		
		if (instance == null) {

			instance = new SoundManager();
		}

		return instance;
	}

	/**
	 * Checks if sound effects are enabled.
	 * 
	 * @return true if sound effects are enabled, false otherwise
	 */
	public final boolean isSfxEnabled(){
		
		return sfxEnabled;
	}

	/**
	 * Sets whether sound effects are enabled.
	 *
	 * @param enabled true to enable, false to disable
	 */
	public final void setSfxEnabled(boolean enabled){
		
		this.sfxEnabled = enabled;
	}

	/**
	 * Checks if music is enabled.
	 * 
	 * @return true if music is enabled, false otherwise
	 */
	public final boolean isMusicEnabled(){
		
		return musicEnabled;
	}

	/**
	 * Sets whether music is enabled.
	 *
	 * @param enabled true to enable, false to disable
	 */
	public final void setMusicEnabled(boolean enabled){
		
		this.musicEnabled = enabled;

		if ( !enabled ) {

			setMusicPlaying( false ); 
		}
	}

	/**
	 * Plays or pauses the music.
	 *
	 * @param playing true to play, false to pause
	 */
	public final void setMusicPlaying(boolean playing){
			
			if ( musicPlayer != null ) {
				
				// Starts only when music is enabled, playing is requested and the player is not
				// already running; running music that is still wanted plays on.
				if ( musicEnabled && playing && musicPlayer.getState() != Player.STARTED){
						
					try{
						musicPlayer.start();
						
					}catch(MediaException e){}
					
				} else if ( !musicEnabled || !playing ) {
					
					try{
						musicPlayer.stop();
						
					}catch(MediaException e){}
				}
			}
	}

	/**
	 * Starts the sound effect specified by the effect identifier. It will be
	 * played only once.
	 * 
	 * @param effectID the identifier of the sound effect to play
	 */
	public final void playSfx(int effectID){
			
			// Effect ids index soundFiles and sfxPlayers. Players that failed to load are null, so
			// those effects stay silent.
			if ( sfxEnabled &&
					effectID < 4 &&
					sfxPlayers[effectID] != null ) {

				try {
					
					if (sfxPlayers[effectID].getState() == Player.STARTED) {
						
						sfxPlayers[effectID].stop();
						sfxPlayers[effectID].setMediaTime(0);
					}
					// Prefetching acquires the device and buffers the data, so start begins with
					// less delay.
					sfxPlayers[effectID].prefetch();
					sfxPlayers[effectID].start();
					
				}
				catch(MediaException e){}
			}
	}

	/**
	 * Loads the music and sounds data.
	 */
	public final void loadSounds(){
		
		// load sounds
		try {
			// Any failure ends loading. Players not yet created stay null, which the null checks
			// in setMusicPlaying and playSfx tolerate.
			InputStream input;
			// load music
			musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/res/sounds/music.mid"), "audio/midi");
			// A loop count of -1 repeats the music until it is stopped.
			musicPlayer.setLoopCount(-1);
			musicPlayer.realize();
			
			//for each sound effect
			for (int i = 0; i < 4; i++) {

				// load sound
				input = getClass().getResourceAsStream("/res/sounds/" + soundFiles[i]);

				// if file ends with "mid"
				if (soundFiles[i].endsWith("mid")) {
					
					// The content type follows the file suffix: MIDI for "mid", AMR otherwise.
					sfxPlayers[i] = Manager.createPlayer( input, "audio/midi" );
				} 
				else{
					sfxPlayers[i] = Manager.createPlayer( input, "audio/amr" );
				}
				sfxPlayers[i].realize();
			}
		} 
		catch( Exception e ) {
		}
	}

	/** Closes and discards all players. */
	public final void release(){

		// Nulling each player after close makes later calls treat the sounds as not loaded until
		// loadSounds runs again.
		if ( musicPlayer != null ) {

			musicPlayer.close();
			musicPlayer = null;
		}

		for ( int i = 0; i < 4; i++ ) {
			
			if ( sfxPlayers[i] != null ) {
				
				sfxPlayers[i].close();
				sfxPlayers[i] = null;
			}
		}
	}
}
