/*
 * Keeps one JSR-135 Player per sound id, driven by Gfx.soundTable, which holds eleven ints per
 * sound. Those ints include a status word, flag bits, a format code, a volume channel and a
 * refresh mode. play only creates, realizes and prefetches a player; resume sets its volume and
 * starts it; pause stops it and releases it unless flag bit 2 is set. pauseAll and resumeAll mark
 * the sounds they stopped with status 3, and playerUpdate maps listener events back to sound ids.
 */
package game;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import unnamed.HG;

/** Manages JSR-135 sound playback. Each sound id has at most one player. */
public final class SoundPlayer implements PlayerListener {
    /**
     * Shared static table; each sound owns indices id*11 to id*11+10.
     */
    private static int[] config = null;
    /**
     * Indexed by sound id; null means no player has been made yet, or it has been released.
     */
    private static Player[] players = null;

    public SoundPlayer() {
        config = Gfx.soundTable;
        int count = config.length / 11;
        players = new Player[count];
    }

    public final void play(int soundId) {
        try {
            int base = soundId * 11;
            int state = config[base + 1];
            Player player = players[soundId];
            String mimeType = null;
            // A new player is built only when there is no usable one and offset 1 is not -1; an
            // open player is reused as it is.
            if ((player == null || player.getState() == Player.CLOSED) && state != -1) {
                // Format codes 1, 2, 4, 6 and 7 map to MIME types; any other code leaves the type
                // null.
                switch (config[base + 2]) {
                    case 1: mimeType = "audio/midi"; break;
                    case 2: mimeType = "audio/amr"; break;
                    case 4: mimeType = "audio/mmf"; break;
                    case 6: mimeType = "audio/x-wav"; break;
                    case 7: mimeType = "audio/mpeg"; break;
                }
                player = players[soundId] = Manager.createPlayer(Gfx.soundUrl(soundId), mimeType);
                if (player != null) {
                    // Failures in realize and prefetch are ignored, so a player can remain in an
                    // earlier state; resume calls prefetch again.
                    try { player.realize(); } catch (Throwable te) {}
                    try { player.prefetch(); } catch (Throwable te) {}
                    player.addPlayerListener(this);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public final void resume(int soundId) {
        try {
            Player player = players[soundId];
            int state = 0;
            if (player != null) state = player.getState();
            if (player == null) return;
            if (state != Player.PREFETCHED && state != Player.CLOSED) {
                player.prefetch();
            }
            int base = soundId * 11;
            if (config[base + 7] != -1) {
                int vol;
                // With both 0x10 and 0x20 set, the level is the larger of HG.getValue(4) and
                // HG.getValue(5); otherwise offset 7 names the channel to read. A -1 at offset 7
                // keeps the player's current level.
                if ((config[base + 1] & 0x30) == 0x30) {
                    vol = Math.max(HG.getValue(4), HG.getValue(5));
                } else {
                    vol = HG.getValue(config[base + 7]);
                }
                ((VolumeControl) player.getControl("VolumeControl")).setLevel(vol);
            }
            player.start();
            // Status 0 marks the sound as started, which setVolume and applyVolume look for.
            config[base] = 0;
        } catch (MediaException me) {
            pause(soundId);
            release(soundId);
        } catch (Throwable t) {}
    }

    public final void pause(int soundId) {
        try {
            int base = soundId * 11;
            Player player = players[soundId];
            // Status 1 is written even when no player exists.
            config[base] = 1;
            if (player != null && player.getState() != Player.CLOSED) {
                if (player.getState() == Player.STARTED) {
                    try { player.stop(); } catch (Throwable te) {}
                }
                // Without flag bit 2, the player is released after it stops.
                if ((config[base + 1] & 2) == 0) {
                    release(soundId);
                }
            }
        } catch (Throwable t) {}
    }

    /**
     * Deallocating a PREFETCHED player returns it to REALIZED, so the second check then closes it.
     * The slot is cleared afterwards in every case.
     */
    private void release(int soundId) {
        try {
            Player player;
            if ((player = players[soundId]) != null) {
                player.removePlayerListener(this);
                if (player.getState() == Player.PREFETCHED) {
                    player.deallocate();
                }
                if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED) {
                    player.close();
                }
            }
            players[soundId] = null;
        } catch (Throwable t) {}
    }

    /**
     * Only started sounds (status 0) are paused. Status 3 is written after Gfx.pauseSound returns,
     * so resumeAll can tell these apart from sounds paused elsewhere.
     */
    public static void pauseAll() {
        for (int i = 0; i < Gfx.soundCount; i++) {
            if (config[i * 11] == 0) {
                Gfx.pauseSound(i);
                config[i * 11] = 3;
            }
        }
    }

    public static void resumeAll() {
        for (int i = 0; i < Gfx.soundCount; i++) {
            if (config[i * 11] == 3) {
                Gfx.resumeSound(i);
            }
        }
    }

    /**
     * Finds the sound id by comparing player references. "endOfMedia" and "error" are the
     * PlayerListener END_OF_MEDIA and ERROR events, and an error drops the player.
     */
    public final void playerUpdate(Player player, String event, Object data) {
        try {
            int soundId = -1;
            for (int i = 0; i < Gfx.soundCount; i++) {
                if (players[i] == player) {
                    soundId = i;
                    break;
                }
            }
            if (soundId != -1) {
                if (event.equals("endOfMedia")) {
                    Gfx.onSoundEnd(soundId);
                }
                if (event.equals("error")) {
                    pause(soundId);
                    release(soundId);
                }
            }
        } catch (Throwable t) {}
    }

    /**
     * For option 4, sets the level of the first started sound with bit 0x10 from its own channel.
     * If no such sound is found, or for any other option, Gfx.resumeSound(soundId) is called
     * instead.
     */
    public static void setVolume(int option, int soundId) {
        int index = -1;
        if (option == 4) {
            for (int i = 0; i < players.length; i++) {
                if (config[i * 11] == 0 && (config[i * 11 + 1] & 0x10) != 0) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                int base = index * 11;
                if (config[base + 7] != -1) {
                    ((VolumeControl) players[index].getControl("VolumeControl")).setLevel(HG.getValue(config[base + 7]));
                }
            } else {
                Gfx.resumeSound(soundId);
            }
        } else {
            Gfx.resumeSound(soundId);
        }
    }

    /**
     * Offset 9 decides for each sound: 0 closes and drops the player, 1 creates it through play
     * when it is missing, and any other value leaves it as it is.
     */
    public final void refresh() {
        for (int i = 0; i < players.length; i++) {
            int base = i * 11;
            if (config[base + 9] == 0) {
                if (players[i] != null) {
                    players[i].close();
                }
                players[i] = null;
            } else if (config[base + 9] == 1 && players[i] == null) {
                play(i);
            }
        }
    }

    /**
     * When HG.getValue(4) is positive, applies the level to the first started sound with bit 0x10
     * and then calls Gfx.restoreSound for the current index; otherwise it calls Gfx.refreshSounds.
     */
    public static void applyVolume() {
        if (HG.getValue(4) > 0) {
            int index = -1;
            for (int i = 0; i < players.length; i++) {
                if (config[i * 11] == 0 && (config[i * 11 + 1] & 0x10) != 0) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                int base = index * 11;
                if (config[base + 7] != -1) {
                    ((VolumeControl) players[index].getControl("VolumeControl")).setLevel(HG.getValue(config[base + 7]));
                }
            }
            Gfx.restoreSound(Gfx.currentIndex());
        } else {
            Gfx.refreshSounds();
        }
    }
}
