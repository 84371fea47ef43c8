/*
 * Manages a single shared background-music player and a two-option settings screen. playTrack
 * replaces the current player with a looping MIDI loaded from "/m/" plus the track id. The sound
 * flag and GameData2.autoPotion are kept as two bytes in record 1 of the "m2" record store:
 * loadSettings reads them and saveSettings writes them. drawMenu paints the settings rows and
 * cursor, and handleKey toggles them, moves the cursor, and saves and leaves on the exit key.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class SoundManager {
    private InputStream midiStream;
    private Player player;
    private boolean soundOn = true;
    /**
     * Created lazily by getInstance; the constructor is private, so every caller shares this one
     * object.
     */
    private static SoundManager instance = null;
    private int track;
    /**
     * labels[0] and labels[1] name the two rows; labels[2] is drawn for a true setting and
     * labels[3] for a false one.
     */
    private String[] labels = {"音乐", "自动吃药", "开", "关"};
    /**
     * Cursor row, 0 for sound and 1 for auto potion, kept in that range by handleKey.
     */
    public static int selected;

    private SoundManager() {
    }

    public final int getTrack() {
        return track;
    }

    /**
     * Does nothing while sound is off, or when the same track is already playing. Otherwise the
     * old player is closed before a new one is built.
     */
    public final void playTrack(int id) {
        if (!soundOn) {
            return;
        }

        if (track == id && player != null && player.getState() == Player.STARTED) {
            return;
        }
        // track is recorded before the player is built, so a failed load still counts as the
        // current track.
        track = id;

        int temp = id;
        SoundManager sm = this;
        try {
            sm.stopPlayer();
            sm.midiStream = sm.getClass().getResourceAsStream("/m/" + temp);
            sm.player = Manager.createPlayer(
                    sm.midiStream,
                    "audio/midi");
            sm.player.prefetch();
            // A loop count of -1 repeats the MIDI until stopPlayer is called.
            sm.player.setLoopCount(-1);
            sm.midiStream.close();
            sm.midiStream = null;
        } catch (Exception e) {
            System.out.println("create player error!");
        }
        // If creation failed, stopPlayer has already set player to null, so nothing starts.
        if (player != null && player.getState() != Player.STARTED) {
            try {
                player.start();
            } catch (MediaException me) {
                System.out.println("player start error");
            }
        }
    }

    /**
     * Stops the player only if it is running, then always closes it and drops the reference so
     * playTrack can build a fresh one.
     */
    public final void stopPlayer() {
        if (player == null) {
            return;
        }
        SoundManager sm = this;
        if (sm.player != null) {
            if (sm.player.getState() == Player.STARTED) {
                try {
                    sm.player.stop();
                } catch (MediaException me) {
                    System.out.println("player start error");
                }
            }
        }
        player.close();
        player = null;
    }

    /**
     * Opens or creates the store. Returns false if it holds no records or reading fails, and true
     * after both bytes have been applied.
     */
    public final boolean loadSettings() {
        Object r = null;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("m2", true);
            if (rs.getNumRecords() == 0) {
                rs.closeRecordStore();
                return false;
            }
            byte[] buffer = rs.getRecord(1);
            // Any nonzero byte counts as on.
            if (buffer[0] == 0) {
                soundOn = false;
            } else {
                soundOn = true;
            }
            if (buffer[1] == 0) {
                GameData2.autoPotion = false;
            } else {
                GameData2.autoPotion = true;
            }

            rs.closeRecordStore();
            return true;
        } catch (Exception e) {
            System.out.println("read rms  error!");
            GameCanvas.closeStore(rs);
        }
        return false;
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public final boolean isSoundOn() {
        return soundOn;
    }

    /**
     * Stores the new sound flag in memory first, then writes both flags as bytes 1 or 0.
     */
    public final void saveSettings(boolean soundOn) {
        this.soundOn = soundOn;
        SoundManager sm = this;

        byte[] buffer = new byte[2];
        Object r = null;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("m2", true);
            // An empty store gets a record added; otherwise record 1 is overwritten with the same
            // two bytes.
            if (rs.getNumRecords() == 0) {
                if (sm.soundOn) {
                    buffer[0] = 1;
                } else {
                    buffer[0] = 0;
                }
                if (GameData2.autoPotion) {
                    buffer[1] = 1;
                } else {
                    buffer[1] = 0;
                }
                rs.addRecord(buffer, 0, buffer.length);
            } else {
                if (sm.soundOn) {
                    buffer[0] = 1;
                } else {
                    buffer[0] = 0;
                }
                if (GameData2.autoPotion) {
                    buffer[1] = 1;
                } else {
                    buffer[1] = 0;
                }
                rs.setRecord(1, buffer, 0, buffer.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("save rms  error!");
            GameCanvas.closeStore(rs);
        }
    }

    public final void drawMenu(Graphics gr) {
        gr.setColor(0x78340A);
        gr.fillRect(0, 0, 240, 320);
        // Labels start at 120 - 2*charWidth - 10 and values at 120 + 2*charWidth, so with
        // charWidth 12 they sit at 86 and 144, on rows at y 140 and 160.
        int x = 120
                - (GameData2.charWidth << 1) - 10;
        int y = 140;
        int valueX = 120
                + (GameData2.charWidth << 1);

        GameUi.drawOutlinedText(gr, labels[0], x, y, 0x500D00, 0xF5E78C,
                                     0,
                                     true);
        y += 20;
        GameUi.drawOutlinedText(gr, labels[1], x, y, 0x500D00, 0xF5E78C,
                                     0,
                                     true);
        y = 140;
        if (soundOn) {
            GameUi.drawOutlinedText(gr, labels[2], valueX, y, 0x500D00,
                                         0xF5E78C, 0, true);
        } else {
            GameUi.drawOutlinedText(gr, labels[3], valueX, y, 0x500D00,
                                         0xF5E78C, 0, true);
        }
        y += 20;
        if (GameData2.autoPotion) {
            GameUi.drawOutlinedText(gr, labels[2], valueX, y, 0x500D00,
                                         0xF5E78C, 0, true);
        } else {
            GameUi.drawOutlinedText(gr, labels[3], valueX, y, 0x500D00,
                                         0xF5E78C, 0, true);
        }

        // The arrow is vertically centred on the selected row (anchor 6 is LEFT plus VCENTER) and
        // shifts left by shakeIndex, so it moves as that value changes.
        y = 140 + (selected == 0 ? 0 : 20) + (GameData2.fontHeight >> 1);
        gr.drawImage(GameUi.arrowImages[3], x - GameCanvas.shakeIndex - 10,
                     y, 6);

        GameUi.drawYesNoButtons(gr);
    }

    public final void handleKey() {
        // Key state is read and then cleared so one press is handled once.
        int keyStat = GameCanvas.getKeyState();
        GameCanvas.clearKeys();
        switch (keyStat) {
            case 65536:
            case 16: // '\020'
                // Sound is written to the store at once; auto potion only changes in memory until
                // the exit key saves both.
                if (selected == 0) {
                    saveSettings( ! soundOn);

                } else {
                    GameData2.autoPotion = ! GameData2.autoPotion;
                }
                break;

            // Plays track 0 (a no-op when sound is off), switches the game state to 2, resets the
            // cursor and saves both settings.
            case 131072:
                playTrack(0);
                GameCanvas.setGameState((byte) 2);
                selected = 0;
                saveSettings(soundOn);
                break;

            case 4: // '\004'
                // Up and down wrap between rows 0 and 1.
                selected = --selected < 0 ? 1 : selected;
                break;

            case 8: // '\b'
                selected = ++selected > 1 ? 0 : selected;
                break;
        }
    }
}
