/*
 * Manages sound through the mobile media API: load creates and caches one realized Player per id,
 * and play starts one of them, while current tracks the single Player that is sounding. Starting a
 * sound stops the previous one, and muting stops it too. A shared end-of-media listener frees a
 * finished Player and clears current.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class Settings {
	public static Hashtable players;
	public static boolean muted;
	public static Player current;
	public static PlayerListener endListener;
	
	public static boolean isAvailable(){ return true; }
	
	public static void releaseAll(){
		if(players!=null){
			stopCurrent();
			for(Enumeration e=players.elements(); e.hasMoreElements(); ) ((Player)e.nextElement()).close();
			players.clear();
			players=null;
		}
	}

	public static void load(String resourceName, String type, String id) throws IOException {
		if(endListener==null){ endListener=new PlayerListener(){
				public final void playerUpdate(final Player source, final String event, final Object eventData){
					if(event==PlayerListener.END_OF_MEDIA){
						source.deallocate();
						current=null;
					}
				}
		}; }
		if(players==null) players=new Hashtable();
		final Player cached=(Player)players.get(id);
		// A repeated id returns early, so the first Player loaded under it is kept.
		if(cached!=null) return;
		try {
			InputStream s;
			// resourceName must have at least nine characters; those are dropped and the rest is
			// looked up under a fixed resource folder.
			s=players.getClass().getResourceAsStream("/tetris/"+resourceName.substring(9));
			final Player p=Manager.createPlayer(s, type);
			p.realize();
			// Volume control is optional; a missing or failing control is ignored.
			try {
				final VolumeControl volume=(VolumeControl)((Controllable)p).getControl("VolumeControl");
				volume.setLevel(100);
			} catch (Throwable ignore) { }
			p.addPlayerListener(endListener);
			players.put(id, p);
		} catch (MediaException me) {
			throw new IOException(me.getMessage());
		}
	}

	public static void play(final String id, final int loopCount) {
		if(muted || players==null) return;
		final Player player=(Player)players.get(id);
		if(player==null) return;
		// setLoopCount may only be called on a Player that is not started. Negative counts pass
		// through unchanged, and others gain one so that loopCount counts repeats: 0 plays once, 2
		// plays three times.
		if(player.getState()!=Player.STARTED) {
			try {
				player.setLoopCount(loopCount < 0 ? loopCount : loopCount + 1);
			} catch (Exception e) { }
		}
		try {
			if (current != null) stopCurrent();
			player.start();
			current = player;
		} catch (MediaException me) { }
	}
	
	public static void stopCurrent(){
		if(current!=null){
			try {
				current.stop();
				current.deallocate();
			} catch(Exception ignore) { }
			current = null;
		}
	}
	
	public static void setMuted(final boolean mute){
		muted=mute;
		if(muted) stopCurrent();
	}
	
	public static boolean isMuted(){
		return muted;
	}
}
