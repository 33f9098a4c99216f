package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Singleton that loads the MIDI sound effects from a resource file and
 * plays them one at a time.
 *
 * <p>{@link #load()} must be called before {@link #play(int)}.</p>
 */
public final class SoundPlayer {

    /** Singleton holder – lazily initialised on first {@code instance()} call. */
    private static SoundPlayer instance = null;

    /** When {@code false}, {@link #play(int)} does nothing. */
    public boolean enabled = true;

    /** Current sound-player handle.  Null when no sound is playing. */
    private static Player player = null;

    /**
     * Volume level applied after player creation.
     */
    private static int volume = 99;

    /**
     * Parallel lists filled by {@link #readSoundFile}: the sound names and
     * the MIDI data of each sound.
     */
    private static Vector soundNames, sounds;

    /**
     * Returns the singleton instance, creating it on first call.
     */
    public static SoundPlayer instance() {
        if (instance == null) instance = new SoundPlayer();
        return instance;
    }

    /**
     * Plays the sound at {@code index}, stopping any previously playing
     * sound first.
     *
     * <p>No-op when {@code enabled} is {@code false}.  All errors are
     * ignored.</p>
     *
     * @param index zero-based sound index
     */
    public final void play(int index) {
        // The previous sound keeps playing when play is disabled.
        if (!enabled) return;
        try {
            // Stop any currently playing sound
            stopPlayer();
            player = null;
            byte[] midi = null;
            // If load was not called, or the index is out of range, the exception from here is
            // caught below and nothing plays.
            if ((midi = getSoundData(index)) == null)
                return;
            InputStream input = new ByteArrayInputStream(midi);
            player = Manager.createPlayer(input, "audio/midi");
            player.realize();
            player.prefetch();

            VolumeControl volumeControl = null;
            // A player without this control plays at its own volume.
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            if (volumeControl != null) volumeControl.setLevel(volume);

            player.start();
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Stops and closes the current player if one exists.
     * All exceptions are swallowed.
     */
    public static void stopPlayer() {
        if (player == null) return;
        try {
            player.stop();
            player.deallocate();
            player.close();
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Returns the MIDI data of the sound at {@code index}.
     *
     * @param index zero-based sound index
     * @return the sound data byte array
     */
    private static byte[] getSoundData(int index) {
        // sounds is null until load runs.
        return (byte[]) sounds.elementAt(index);
    }

    /**
     * Loads the sound names and data from the {@code /sound/sounds} resource.
     */
    public final void load() {
        soundNames = new Vector();
        sounds = new Vector();
        readSoundFile("/sound/sounds", soundNames, sounds);
    }

    /**
     * Reads a sound file below {@code /sims2}.
     *
     * <p>The file starts with an {@code int} count, followed by that many
     * entries of a newline-terminated name and an {@code int}-prefixed block
     * of MIDI data.  Reading stops early when the stream is exhausted; all
     * errors are ignored.</p>
     *
     * @param filePath   resource path of the sound file
     * @param soundNames output vector for sound names
     * @param sounds     output vector for sound data
     */
    private void readSoundFile(String filePath, Vector soundNames, Vector sounds) {
        DataInputStream dataInput = null;
        try {
            // Every path is resolved below this root. An empty filePath makes charAt throw, which
            // ends the load with no entries.
            String resourceRoot = "/sims2";
            // Ensure leading slash
            if (filePath != null && filePath.charAt(0) != '/')
                filePath = "/" + filePath;
            InputStream resourceStream = getClass().getResourceAsStream(resourceRoot + filePath);
            dataInput = new DataInputStream(resourceStream);
            
            // Number of sounds in the file
            int numSounds = dataInput.readInt();
            for (int i = 0; i < numSounds; i++) {
                // Stop at end of stream
                if (dataInput.available() == 0)
                    break;
                
                // Get sound name
                StringBuffer soundName = new StringBuffer();
                // Each byte becomes one char, so names are read as single-byte text.
                char bt = (char) dataInput.readByte();
                while (bt != '\n') {
                    soundName.append(bt);
                    bt = (char) dataInput.readByte();
                }
                soundNames.addElement(soundName.toString());
                
                // Get byte array data
                int dataSize = dataInput.readInt();
                byte[] data = new byte[dataSize];
                dataInput.readFully(data);
                sounds.addElement(data);
            }
        } catch (Exception ex) {}
        // Closing the wrapper closes the resource stream too; with no stream this throws and is
        // ignored.
        try { dataInput.close(); } catch (Exception ex) {}
    }

}
