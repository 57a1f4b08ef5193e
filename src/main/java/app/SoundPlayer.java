/*
 * Wraps the media Player for the game's five sound effects. loadSounds creates and prefetches each
 * WAV player once from resources, and the static play and stop calls act on any of them, printing
 * failures instead of throwing. Callers stop all five before playing one.
 */
package app;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's sound effects
 */
final class SoundPlayer{
public SoundPlayer(GameCanvas canvas){
    }
	/**
	 * Play a sound Resource.
	 * @param sound
	 * @param loopCount
	 */
	public static void play(Player sound, 
			int loopCount){
		try
		{
			if(sound == null){
				return;
			}
			// Stopping first and fixing the loop count to 1 makes each call play the sound once.
			sound.stop();
			sound.setLoopCount(1);
			sound.start();
		}
		catch(Exception e)
		{
			System.out.println("play ex ==> " +e);
		}

	}
	
	public static void stop(Player sound)
	{
		try
		{
			// Null players are skipped and exceptions printed, so callers can stop every effect
			// without checks.
			if (sound != null)
				sound.stop();
		}
		catch (Exception e)
		{
			System.out.println("stop ex==> " +e);
		}

	}
        
        protected Player destroySound;
        protected Player launchSound;
        protected Player reflectSound;
        protected Player newObjectSound;
        protected Player bombSound;
        
        	public final void loadSounds(){
		try{
			String type = "audio/x-wav";			
			// Each player is created only while its field is null, so calling loadSounds again
			// keeps loaded sounds; realize and prefetch acquire the media resources up front so
			// later starts are quicker.
			if(destroySound == null)
			{
				destroySound = Manager.createPlayer(
						getClass().getResourceAsStream("/sound/destroy.wav"), type);
				if(destroySound != null){
					destroySound.setLoopCount(1);
					destroySound.realize();                                
					destroySound.prefetch();
				}
			}
			
			if(launchSound == null)
			{
				launchSound = Manager.createPlayer(getClass().
						getResourceAsStream("/sound/launch.wav"), type);
				if(launchSound != null){
					launchSound.setLoopCount(1);
					launchSound.realize();
					launchSound.prefetch();
				}
			}
			
			if(reflectSound == null)
			{
				reflectSound = Manager.createPlayer(getClass().
						getResourceAsStream("/sound/reflect.wav"), type);
				if(reflectSound != null){
					reflectSound.setLoopCount(1);
					reflectSound.realize();
					reflectSound.prefetch();
				}
			}
			
			if(newObjectSound == null)
			{
				newObjectSound = Manager.createPlayer(getClass().
						getResourceAsStream("/sound/newobject.wav"), type);
				if(newObjectSound != null){
					newObjectSound.setLoopCount(1);
					newObjectSound.realize();
					newObjectSound.prefetch();
				}
			}
			
			if(bombSound == null)
			{
				bombSound = Manager.createPlayer(getClass().
						getResourceAsStream("/sound/bomb.wav"), type);
				if(bombSound != null){
					bombSound.setLoopCount(1);
					bombSound.realize();
					bombSound.prefetch();
				}
			}
		}catch(Exception e){
			// An exception stops the remaining loads; players created before it stay set, and a
			// later call retries only the null ones.
			e.printStackTrace();
			System.out.println("MediaException in my sound ==>" +e);
		}	
	}
}
