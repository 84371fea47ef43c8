/*
 * Drives one map actor of a numbered kind: it places the actor from tile coordinates, runs a
 * per-kind scripted sequence, animates and walks it, raises the hero-overlap talk trigger, draws
 * it and handles hits. While GameCanvas.storyPaused is set, update reads the shared
 * GameCanvas.progressFlags counters. Keyed on actorId, it issues moves, effects, facing changes
 * and enable toggles, advances a counter when a step is done, and then calls updateMove. Otherwise
 * kinds above 3 claim or release GameCanvas.scriptId while touching the hero. Enabled,
 * non-stationary monsters then animate and step by state and direction, and paint reads scriptId
 * to place the talk icon.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * State lives in fields inherited from Actor (x, y, frame, direction, state, enabled, stationary,
 * actorId, collider). The constructor anchors x at a tile's horizontal centre and y at its lower
 * edge, in world pixels. Kinds below 20 report themselves invulnerable and are untouched by tick,
 * while kinds 20 and up are removed on a hit; kinds 4 to 13 are stationary and skip the walk
 * logic.
 */
public final class Monster extends Actor {
    /**
     * setState passes 1 to setAnimation for this state, and update moves the monster stepSize
     * pixels per call in its current direction while it holds this state.
     */
    private static final int STATE_MOVE = 1;
    /**
     * Default state set by the constructor; it selects animation 0 and a two-frame cycle per
     * direction, and setState forces frame 0 for stationary monsters in this state.
     */
    private static final int STATE_IDLE = 0;

    /**
     * Builds a monster from tile coordinates; kind becomes actorId, which decides both the
     * scripted behaviour in update and whether the monster is stationary. stationary is set before
     * setState is called, because setState reads it to choose the starting frame.
     */
    public Monster(DataLoader dataLoader, Image img, int tileX, int tileY, int kind) {
        super(dataLoader, img);
        // Tiles are 16 pixels wide, so shifting left by 4 multiplies by 16, and adding 8 centres x
        // within the tile: tileX 3 gives 3*16+8 = 56.
        x = (tileX << 4) + 8;
        // y lands on the lower edge of the tile: tileY 5 gives (5+1)*16 = 96, the top of the next
        // row.
        y = (tileY + 1) << 4;
        this.actorId = kind;

        // The drawing size is 16 by 16, while the collision box below is a separate 24 by 24
        // square.
        width = 16;
        height = 16;
        // The collider is a 24-pixel square centred on (x, y) and tagged with actorId. getCollider
        // re-centres it on each call, so for x 56 and y 96 its corner is at (44, 84).
        collider = new Rect(x - 12, y - 12, 24, 24, this.actorId);
        // Kinds 4 through 13 are stationary: update only flips their frame and runs the kind 6
        // sequence, and it never applies state-based movement to them.
        if (this.actorId > 3 && this.actorId < 14) {
            stationary = true;
        }
        // Starts idle so that frame and animation match direction; for stationary kinds this also
        // forces frame 0.
        setState(STATE_IDLE);
    }

    /**
     * Runs once per game tick for this monster. With storyPaused set it plays the scripted part
     * and then calls updateMove; otherwise it handles the talk trigger with the hero. Disabled
     * monsters stop there. Stationary ones only flip between frames 0 and 1, with kind 6 also
     * running its own sequence, while the rest animate and move in STATE_MOVE. level, tileMap and
     * bullets are not read in this method.
     */
    public final void update(Level level, Hero hero, TileMap tileMap, Vector bullets) {
        // Pixels moved per update in STATE_MOVE. It is local, so the slower value 2 set by one
        // kind 3 step only affects the movement at the end of this same call and is back to 8 on
        // the next call.
        int stepSize = 8;

        // Story/script handling
        if (GameCanvas.storyPaused) {
            // Steps 24 to 26 of counter 0 are shared by every monster, whatever its kind, and run
            // only while counter 1 is still 0. Each monster runs them on its own update, so the
            // counter advances on the first call that finds that particular monster already in the
            // wanted state.
            if (GameCanvas.progressFlags[1] == 0) {
                switch (GameCanvas.progressFlags[0]) {
                    case 24: {
                        // Two-phase step: a monster not yet moving is switched to STATE_MOVE,
                        // facing direction 1, with frame 0, and the counter is left alone. A later
                        // call that finds it already moving advances the counter to 25.
                        if (state != STATE_MOVE) {
                            setState(STATE_MOVE);
                            setDirection(1);
                            setFrame(0);
                            break;
                        }
                        GameCanvas.progressFlags[0]++;
                        break;
                    }
                    case 25: {
                        // Step 25 holds until the kind 27 monster has reached y 320 or less.
                        // Direction 1 subtracts from y, so a kind 27 monster walking that way from
                        // y 336 meets the test after two 8-pixel steps.
                        if (actorId == 27 && y <= 320) {
                            GameCanvas.progressFlags[0]++;
                        }
                        break;
                    }
                    case 26: {
                        // Mirror of step 24: the first call puts the monster back in STATE_IDLE
                        // and overrides the frame setState chose with 0. A later call that finds
                        // it idle advances the counter to 27.
                        if (state != STATE_IDLE) {
                            setState(STATE_IDLE);
                            setFrame(0);
                            break;
                        }
                        GameCanvas.progressFlags[0]++;
                        break;
                    }
                }
            }

            // Per-kind script. Within a kind, the counters are tried from index 5 down to 0; the
            // first positive one selects the table. The break after its switch keeps lower
            // counters from being read, even when that value has no case. Cases that end with a
            // counter increment run once. Cases that only call startMove leave the counter
            // unchanged here, so they are entered again on every update while it holds that value.
            switch (actorId) {
                case 1: {
                    // Kind 1 reads counter 5 first; any positive value here hides counters 4 to 0
                    // from this monster, and the same guard repeats for each lower index.
                    if (GameCanvas.progressFlags[5] > 0) {
                        switch (GameCanvas.progressFlags[5]) {
                            // Value 1 is shared by kinds 1, 2 and 3, which are all sent to row y
                            // 208 while keeping their own x.
                            case 1: {
                                startMove(x, 208, 1);
                                break;
                            }
                            // Two separate values share one action: turn to direction 3 and
                            // advance the counter once.
                            case 8:
                            case 145: {
                                setDirection(3);
                                GameCanvas.progressFlags[5]++;
                                break;
                            }
                            case 115: {
                                startEffect((byte) 8, 32);
                                GameCanvas.progressFlags[5]++;
                                break;
                            }
                            case 125: {
                                startEffect((byte) 5, 32);
                                GameCanvas.progressFlags[5]++;
                                break;
                            }
                            case 131:
                            case 138:
                            case 146: {
                                startEffect((byte) 6, 32);
                                GameCanvas.progressFlags[5]++;
                                break;
                            }
                            // The target is taken from the hero's position on each call, 16 pixels
                            // to its left, so it follows the hero if the hero moves while the
                            // counter stays at 137.
                            case 137: {
                                startMove(hero.getX() - 16, hero.getY(), 4);
                                break;
                            }
                        }
                        break;
                    }
                    // Kind 1's counter 4 table is reached only when counter 5 is 0 or less.
                    if (GameCanvas.progressFlags[4] > 0) {
                        switch (GameCanvas.progressFlags[4]) {
                            case 6: {
                                startMove(x - 16, y, 3);
                                break;
                            }
                            case 9: {
                                // Facing and effect are set in the same call before the counter
                                // moves on, so direction 4 is already in place when effect 8
                                // starts.
                                setDirection(4);
                                startEffect((byte) 8, 32);
                                GameCanvas.progressFlags[4]++;
                                break;
                            }
                            // 48 and 104 send kind 1 toward the hero's current position. The next
                            // values, 49 and 105, disable it; update then returns before any
                            // animation or movement.
                            case 48:
                            case 104: {
                                startMove(hero.getX(), hero.getY(), 1);
                                break;
                            }
                            case 49:
                            case 105: {
                                enabled = false;
                                GameCanvas.progressFlags[4]++;
                                break;
                            }
                            // Fixed row target 432, keeping the current column.
                            case 71: {
                                startMove(x, 432, 1);
                                break;
                            }
                            case 78: {
                                startEffect((byte) 7, 32);
                                GameCanvas.progressFlags[4]++;
                                break;
                            }
                            case 84:
                            case 207: {
                                setDirection(4);
                                GameCanvas.progressFlags[4]++;
                                break;
                            }
                            case 96: {
                                setDirection(1);
                                GameCanvas.progressFlags[4]++;
                                break;
                            }
                            // The target is 64 pixels above the current y. It is recomputed on
                            // each call while the counter stays at 149, so it is relative to
                            // wherever the monster is at that moment.
                            case 149: {
                                startMove(x, y - 64, 4);
                                break;
                            }
                            case 167:
                            case 191:
                            case 218: {
                                startEffect((byte) 8, 32);
                                GameCanvas.progressFlags[4]++;
                                break;
                            }
                            case 176: {
                                setDirection(2);
                                GameCanvas.progressFlags[4]++;
                                break;
                            }
                        }
                        break;
                    }
                    // Counter 3 table for kind 1, read only when counters 5 and 4 are not
                    // positive.
                    if (GameCanvas.progressFlags[3] > 0) {
                        switch (GameCanvas.progressFlags[3]) {
                            case 1:
                            case 28:
                            case 125:
                            case 159: {
                                startEffect((byte) 6, 32);
                                GameCanvas.progressFlags[3]++;
                                break;
                            }
                            // All three actions happen in one call, in this order: effect, counter
                            // advance, then a turn to direction 1.
                            case 17: {
                                startEffect((byte) 4, 32);
                                GameCanvas.progressFlags[3]++;
                                setDirection(1);
                                break;
                            }
                            case 52:
                            case 70:
                            case 145: {
                                startMove(hero.getX(), hero.getY(), 1);
                                break;
                            }
                            case 53:
                            case 71:
                            case 146: {
                                enabled = false;
                                GameCanvas.progressFlags[3]++;
                                break;
                            }
                            // Absolute target at (160, 192) instead of a target built from the
                            // current x or the hero. At the same value 75, kinds 2 and 3 use (112,
                            // 192) and (136, 224).
                            case 75: {
                                startMove(160, 192, 1);
                                break;
                            }
                            case 107: {
                                startEffect((byte) 8, 32);
                                GameCanvas.progressFlags[3]++;
                                break;
                            }
                            case 198: {
                                startEffect((byte) 5, 32);
                                GameCanvas.progressFlags[3]++;
                                break;
                            }
                            case 214: {
                                startEffect((byte) 11, 32);
                                GameCanvas.progressFlags[3]++;
                                break;
                            }
                        }
                        break;
                    }
                    // Counter 2 table for kind 1, read only when counters 5, 4 and 3 are not
                    // positive.
                    if (GameCanvas.progressFlags[2] > 0) {
                        switch (GameCanvas.progressFlags[2]) {
                            case 14: {
                                startMove(x, 240, 1);
                                break;
                            }
                            case 25:
                            case 106: {
                                startEffect((byte) 8, 32);
                                GameCanvas.progressFlags[2]++;
                                break;
                            }
                            case 44:
                            case 128:
                            case 201:
                            case 211: {
                                startEffect((byte) 6, 32);
                                GameCanvas.progressFlags[2]++;
                                break;
                            }
                            case 72: {
                                startMove(x, 384, 2);
                                break;
                            }
                            // Places the monster on the hero's coordinates with setPosition rather
                            // than startMove, and advances the counter in the same call.
                            case 110: {
                                setPosition(hero.getX(), hero.getY());
                                GameCanvas.progressFlags[2]++;
                                break;
                            }
                            // Moves the monster 16 pixels left of where it stands, once, since the
                            // counter advances.
                            case 115: {
                                setPosition(x - 16, y);
                                GameCanvas.progressFlags[2]++;
                                break;
                            }
                            case 135: {
                                startMove(hero.getX(), hero.getY(), 1);
                                break;
                            }
                            case 136: {
                                enabled = false;
                                GameCanvas.progressFlags[2]++;
                                break;
                            }
                            case 148: {
                                startMove(hero.getX() + 16, y, 3);
                                break;
                            }
                            case 151: {
                                startEffect((byte) 3, 32);
                                GameCanvas.progressFlags[2]++;
                                break;
                            }
                            case 171: {
                                startEffect((byte) 1, 32);
                                GameCanvas.progressFlags[2]++;
                                break;
                            }
                            // Direct 16-pixel shift of x, applied once per value. After 183 and
                            // 190 x is 32 pixels right of its start, and 205 later takes 16 back,
                            // leaving a net shift of 16.
                            case 183:
                            case 190: {
                                x += 16;
                                GameCanvas.progressFlags[2]++;
                                break;
                            }
                            case 193: {
                                startEffect((byte) 11, 32);
                                GameCanvas.progressFlags[2]++;
                                break;
                            }
                            case 205: {
                                x -= 16;
                                GameCanvas.progressFlags[2]++;
                                break;
                            }
                            case 215: {
                                startMove(192, 448, 2);
                                break;
                            }
                        }
                        break;
                    }
                    // Counter 1 table for kind 1, reached only when counters 5 to 2 are all 0 or
                    // less.
                    if (GameCanvas.progressFlags[1] > 0) {
                        switch (GameCanvas.progressFlags[1]) {
                            // 145 and 146 only set direction 4 and do not advance counter 1, so
                            // the monster keeps facing 4 on each update at those values.
                            case 145:
                            case 146: {
                                setDirection(4);
                                break;
                            }
                            case 154: {
                                startEffect((byte) 8, 32);
                                GameCanvas.progressFlags[1]++;
                                break;
                            }
                            case 162: {
                                startEffect((byte) 4, 32);
                                GameCanvas.progressFlags[1]++;
                                setDirection(3);
                                break;
                            }
                            case 169: {
                                setDirection(2);
                                GameCanvas.progressFlags[1]++;
                                break;
                            }
                            case 187: {
                                startEffect((byte) 11, 32);
                                GameCanvas.progressFlags[1]++;
                                break;
                            }
                            case 200: {
                                startMove(x, 288, 2);
                                break;
                            }
                            case 217: {
                                startEffect((byte) 6, 32);
                                GameCanvas.progressFlags[1]++;
                                break;
                            }
                            case 221: {
                                startMove(hero.getX() + 16, hero.getY(), 3);
                                break;
                            }
                            case 224: {
                                startMove(x, 400, 2);
                                break;
                            }
                            case 231: {
                                setDirection(3);
                                GameCanvas.progressFlags[1]++;
                                break;
                            }
                            case 244: {
                                startMove(hero.getX(), y, 4);
                                break;
                            }
                            case 245: {
                                enabled = false;
                                GameCanvas.progressFlags[1]++;
                                break;
                            }
                        }
                        break;
                    }
                    // Counter 0 is the fallback when counters 1 to 5 are all 0 or less. It is
                    // switched on directly without a positive check, so the value 0 simply matches
                    // no case.
                    switch (GameCanvas.progressFlags[0]) {
                        case 31:
                        case 71:
                        case 137:
                        case 174: {
                            startEffect((byte) 6, 32);
                            GameCanvas.progressFlags[0]++;
                            break;
                        }
                        case 36: {
                            startMove(x, 368, 1);
                            break;
                        }
                        case 68: {
                            startMove(x, 272, 1);
                            break;
                        }
                        // Unlike the other move steps, 129 and 142 advance the counter in the same
                        // call as startMove. The move is therefore requested once, and the counter
                        // has already moved on by the next update.
                        case 129: {
                            startMove(x, 256, 1);
                            GameCanvas.progressFlags[0]++;
                            break;
                        }
                        case 141: {
                            startMove(x, 248, 1);
                            break;
                        }
                        case 142: {
                            startMove(x, 304, 2);
                            GameCanvas.progressFlags[0]++;
                            break;
                        }
                        case 148: {
                            startMove(x, 352, 2);
                            break;
                        }
                        case 157:
                        case 226: {
                            startMove(x, 432, 2);
                            break;
                        }
                        case 161: {
                            startMove(x, 272, 1);
                            break;
                        }
                        case 178: {
                            setDirection(3);
                            GameCanvas.progressFlags[0]++;
                            break;
                        }
                        case 183:
                        case 223: {
                            setDirection(1);
                            GameCanvas.progressFlags[0]++;
                            break;
                        }
                        case 198: {
                            setDirection(4);
                            GameCanvas.progressFlags[0]++;
                            break;
                        }
                        case 221: {
                            startEffect((byte) 4, 32);
                            GameCanvas.progressFlags[0]++;
                            break;
                        }
                    }
                    break;
                }
                // Kind 2 uses the same counter order as kind 1 with its own values, often one
                // higher for a matching action (9 against 8, 116 against 115, 50 against 49). The
                // two monsters therefore act on successive values of the same counter.
                case 2: {
                    if (GameCanvas.progressFlags[5] > 0) {
                        switch (GameCanvas.progressFlags[5]) {
                            case 1: {
                                startMove(x, 208, 1);
                                break;
                            }
                            case 9: {
                                setDirection(4);
                                GameCanvas.progressFlags[5]++;
                                break;
                            }
                            case 116: {
                                startEffect((byte) 8, 32);
                                GameCanvas.progressFlags[5]++;
                                break;
                            }
                            case 126: {
                                startEffect((byte) 5, 32);
                                GameCanvas.progressFlags[5]++;
                                break;
                            }
                            case 132: {
                                startEffect((byte) 11, 32);
                                GameCanvas.progressFlags[5]++;
                                break;
                            }
                        }
                        break;
                    }
                    if (GameCanvas.progressFlags[4] > 0) {
                        switch (GameCanvas.progressFlags[4]) {
                            case 6: {
                                startMove(x - 16, y, 3);
                                break;
                            }
                            case 10:
                            case 74: {
                                setDirection(4);
                                startEffect((byte) 8, 32);
                                GameCanvas.progressFlags[4]++;
                                break;
                            }
                            case 48:
                            case 104: {
                                startMove(hero.getX(), hero.getY(), 1);
                                break;
                            }
                            case 50:
                            case 106: {
                                enabled = false;
                                GameCanvas.progressFlags[4]++;
                                break;
                            }
                            case 71: {
                                startMove(x, 448, 4);
                                break;
                            }
                            case 72: {
                                startEffect((byte) 7, 32);
                                GameCanvas.progressFlags[4]++;
                                break;
                            }
                            case 85: {
                                setDirection(4);
                                GameCanvas.progressFlags[4]++;
                                break;
                            }
                            case 97: {
                                setDirection(1);
                                GameCanvas.progressFlags[4]++;
                                break;
                            }
                            case 149: {
                                startMove(x, y - 64, 3);
                                break;
                            }
                            case 168:
                            case 184:
                            case 219: {
                                startEffect((byte) 8, 32);
                                GameCanvas.progressFlags[4]++;
                                break;
                            }
                            case 177: {
                                setDirection(2);
                                GameCanvas.progressFlags[4]++;
                                break;
                            }
                            case 208: {
                                setDirection(3);
                                GameCanvas.progressFlags[4]++;
                                break;
                            }
                        }
                        break;
                    }
                    if (GameCanvas.progressFlags[3] > 0) {
                        switch (GameCanvas.progressFlags[3]) {
                            case 5:
                            case 41:
                            case 215: {
                                startEffect((byte) 11, 32);
                                GameCanvas.progressFlags[3]++;
                                break;
                            }
                            case 9: {
                                setDirection(1);
                                GameCanvas.progressFlags[3]++;
                                break;
                            }
                            case 13:
                            case 199: {
                                startEffect((byte) 5, 32);
                                GameCanvas.progressFlags[3]++;
                                break;
                            }
                            case 52:
                            case 70:
                            case 145: {
                                startMove(hero.getX(), hero.getY(), 1);
                                break;
                            }
                            case 54:
                            case 72:
                            case 147: {
                                enabled = false;
                                GameCanvas.progressFlags[3]++;
                                break;
                            }
                            case 75: {
                                startMove(112, 192, 1);
                                break;
                            }
                            case 108: {
                                startEffect((byte) 8, 32);
                                GameCanvas.progressFlags[3]++;
                                break;
                            }
                            case 136: {
                                startEffect((byte) 4, 32);
                                GameCanvas.progressFlags[3]++;
                                break;
                            }
                            case 160: {
                                startEffect((byte) 6, 32);
                                GameCanvas.progressFlags[3]++;
                                break;
                            }
                        }
                        break;
                    }
                    if (GameCanvas.progressFlags[2] > 0) {
                        switch (GameCanvas.progressFlags[2]) {
                            case 14: {
                                startMove(x, 240, 1);
                                break;
                            }
                            case 26:
                            case 117: {
                                startEffect((byte) 8, 32);
                                GameCanvas.progressFlags[2]++;
                                break;
                            }
                            case 31: {
                                startEffect((byte) 9, 32);
                                GameCanvas.progressFlags[2]++;
                                break;
                            }
                            case 45: {
                                startEffect((byte) 6, 32);
                                GameCanvas.progressFlags[2]++;
                                break;
                            }
                            case 72: {
                                startMove(x, 384, 2);
                                break;
                            }
                            case 98: {
                                startEffect((byte) 4, 32);
                                GameCanvas.progressFlags[2]++;
                                break;
                            }
                            case 135: {
                                startMove(hero.getX(), hero.getY(), 1);
                                break;
                            }
                            case 137: {
                                enabled = false;
                                GameCanvas.progressFlags[2]++;
                                break;
                            }
                            case 148: {
                                startMove(hero.getX() - 16, y, 4);
                                break;
                            }
                            case 152: {
                                startEffect((byte) 3, 32);
                                GameCanvas.progressFlags[2]++;
                                break;
                            }
                            case 172: {
                                startEffect((byte) 1, 32);
                                GameCanvas.progressFlags[2]++;
                                break;
                            }
                            case 184: {
                                x -= 16;
                                GameCanvas.progressFlags[2]++;
                                break;
                            }
                            case 207: {
                                startEffect((byte) 11, 32);
                                GameCanvas.progressFlags[2]++;
                                break;
                            }
                            case 215: {
                                startMove(160, 448, 2);
                                break;
                            }
                        }
                        break;
                    }
                    if (GameCanvas.progressFlags[1] > 0) {
                        switch (GameCanvas.progressFlags[1]) {
                            case 2: {
                                startMove(x, 160, 4);
                                break;
                            }
                            case 9:
                            case 55:
                            case 155: {
                                startEffect((byte) 8, 32);
                                GameCanvas.progressFlags[1]++;
                                break;
                            }
                            case 15:
                            case 114: {
                                setDirection(3);
                                GameCanvas.progressFlags[1]++;
                                break;
                            }
                            case 19:
                            case 170:
                            case 232: {
                                setDirection(4);
                                GameCanvas.progressFlags[1]++;
                                break;
                            }
                            case 23:
                            case 68: {
                                setDirection(2);
                                GameCanvas.progressFlags[1]++;
                                break;
                            }
                            case 24:
                            case 67: {
                                startEffect((byte) 7, 32);
                                GameCanvas.progressFlags[1]++;
                                break;
                            }
                            // These values pair startMove toward the hero with a counter advance,
                            // so the move is requested once. Two values later (42, 53, 61, 76, 97)
                            // the monster is disabled.
                            case 40:
                            case 51:
                            case 59:
                            case 74:
                            case 95: {
                                startMove(hero.getX(), hero.getY(), 4);
                                GameCanvas.progressFlags[1]++;
                                break;
                            }
                            case 42:
                            case 53:
                            case 61:
                            case 76:
                            case 97:
                            case 132:
                            case 140:
                            case 246: {
                                enabled = false;
                                GameCanvas.progressFlags[1]++;
                                break;
                            }
                            case 47:
                            case 117:
                            case 188: {
                                startEffect((byte) 11, 32);
                                GameCanvas.progressFlags[1]++;
                                break;
                            }
                            case 70:
                            case 135: {
                                startEffect((byte) 5, 32);
                                GameCanvas.progressFlags[1]++;
                                break;
                            }
                            case 80: {
                                startMove(x, 128, 2);
                                break;
                            }
                            case 87:
                            case 123:
                            case 210: {
                                startEffect((byte) 3, 32);
                                GameCanvas.progressFlags[1]++;
                                break;
                            }
                            case 119: {
                                startMove(x + 16, y, 3);
                                break;
                            }
                            // Moves only horizontally, to the hero's x, keeping the current y.
                            case 131:
                            case 244: {
                                startMove(hero.getX(), y, 3);
                                break;
                            }
                            // Moves only vertically, to the hero's y, keeping the current x.
                            case 139: {
                                startMove(x, hero.getY(), 1);
                                break;
                            }
                            case 142: {
                                startMove(x, 192, 1);
                                break;
                            }
                            case 200: {
                                startMove(x, 288, 2);
                                break;
                            }
                            case 225: {
                                startEffect((byte) 1, 32);
                                GameCanvas.progressFlags[1]++;
                                break;
                            }
                            case 227: {
                                startMove(x, 400, 2);
                                break;
                            }
                        }
                        break;
                    }
                    // Counter 0 table for kind 2, used only when counters 1 to 5 are not positive.
                    switch (GameCanvas.progressFlags[0]) {
                        case 36: {
                            startMove(x, 368, 1);
                            break;
                        }
                        case 68: {
                            startMove(x, 272, 1);
                            break;
                        }
                        case 97:
                        case 105:
                        case 212: {
                            startEffect((byte) 3, 32);
                            GameCanvas.progressFlags[0]++;
                            break;
                        }
                        case 133:
                        case 153:
                        case 193: {
                            startEffect((byte) 11, 32);
                            GameCanvas.progressFlags[0]++;
                            break;
                        }
                        case 148: {
                            startMove(x, 352, 4);
                            break;
                        }
                        case 157: {
                            startMove(x, 432, 2);
                            break;
                        }
                        case 161: {
                            startMove(x, 272, 1);
                            break;
                        }
                        case 179: {
                            setDirection(4);
                            GameCanvas.progressFlags[0]++;
                            break;
                        }
                        case 184: {
                            setDirection(1);
                            GameCanvas.progressFlags[0]++;
                            break;
                        }
                        // 194 sets direction 4 without advancing counter 0, so it repeats on each
                        // update until the counter changes.
                        case 194: {
                            setDirection(4);
                            break;
                        }
                        case 199: {
                            setDirection(1);
                            GameCanvas.progressFlags[0]++;
                            break;
                        }
                        case 205: {
                            startEffect((byte) 6, 32);
                            GameCanvas.progressFlags[0]++;
                            break;
                        }
                        case 217:
                        case 233: {
                            startEffect((byte) 5, 32);
                            GameCanvas.progressFlags[0]++;
                            break;
                        }
                        // 237 sends kind 2 toward the hero and 238 then disables it, the same
                        // approach-then-hide pairing used in the higher counters.
                        case 237: {
                            startMove(hero.getX(), hero.getY(), 1);
                            break;
                        }
                        case 238: {
                            enabled = false;
                            GameCanvas.progressFlags[0]++;
                            break;
                        }
                    }
                    break;
                }
                // Kind 3 passes 36 as the second startEffect argument where kinds 1 and 2 pass 32.
                // It checks counters 5, 4 and 3 with the usual guard, then switches on counter 2
                // directly, so counters 1 and 0 never drive kind 3.
                case 3: {
                    if (GameCanvas.progressFlags[5] > 0) {
                        switch (GameCanvas.progressFlags[5]) {
                            case 1: {
                                startMove(x, 208, 1);
                                break;
                            }
                            case 10: {
                                setDirection(2);
                                GameCanvas.progressFlags[5]++;
                                break;
                            }
                            case 117: {
                                startEffect((byte) 8, 36);
                                GameCanvas.progressFlags[5]++;
                                break;
                            }
                            case 133: {
                                startEffect((byte) 11, 36);
                                GameCanvas.progressFlags[5]++;
                                break;
                            }
                        }
                        break;
                    }
                    if (GameCanvas.progressFlags[4] > 0) {
                        switch (GameCanvas.progressFlags[4]) {
                            case 6: {
                                startMove(x - 16, y, 3);
                                break;
                            }
                            case 11:
                            case 20: {
                                setDirection(4);
                                startEffect((byte) 8, 36);
                                GameCanvas.progressFlags[4]++;
                                break;
                            }
                            case 48:
                            case 104: {
                                startMove(hero.getX(), hero.getY(), 1);
                                break;
                            }
                            case 51:
                            case 107: {
                                enabled = false;
                                GameCanvas.progressFlags[4]++;
                                break;
                            }
                            case 71: {
                                startMove(x, 432, 1);
                                break;
                            }
                            case 79: {
                                startEffect((byte) 7, 36);
                                GameCanvas.progressFlags[4]++;
                                break;
                            }
                            case 86: {
                                setDirection(4);
                                GameCanvas.progressFlags[4]++;
                                break;
                            }
                            case 98: {
                                setDirection(1);
                                GameCanvas.progressFlags[4]++;
                                break;
                            }
                            case 149: {
                                startMove(x, y - 96, 2);
                                break;
                            }
                            case 169: {
                                startEffect((byte) 0, 36);
                                GameCanvas.progressFlags[4]++;
                                break;
                            }
                            case 220: {
                                startEffect((byte) 8, 36);
                                GameCanvas.progressFlags[4]++;
                                break;
                            }
                            case 228: {
                                startEffect((byte) 3, 36);
                                GameCanvas.progressFlags[4]++;
                                break;
                            }
                        }
                        break;
                    }
                    if (GameCanvas.progressFlags[3] > 0) {
                        switch (GameCanvas.progressFlags[3]) {
                            // Value 8 turns kind 3 back on. This works because the script block
                            // runs before the enabled check at the end of update.
                            case 8: {
                                enabled = true;
                                GameCanvas.progressFlags[3]++;
                                break;
                            }
                            case 42:
                            case 216: {
                                startEffect((byte) 11, 36);
                                GameCanvas.progressFlags[3]++;
                                break;
                            }
                            case 52:
                            case 70:
                            case 145: {
                                startMove(hero.getX(), hero.getY(), 1);
                                break;
                            }
                            case 55:
                            case 73:
                            case 148: {
                                enabled = false;
                                GameCanvas.progressFlags[3]++;
                                break;
                            }
                            case 75: {
                                startMove(136, 224, 1);
                                break;
                            }
                            case 109: {
                                startEffect((byte) 8, 36);
                                GameCanvas.progressFlags[3]++;
                                break;
                            }
                            case 161: {
                                startEffect((byte) 6, 36);
                                GameCanvas.progressFlags[3]++;
                                break;
                            }
                            case 200: {
                                startEffect((byte) 5, 36);
                                GameCanvas.progressFlags[3]++;
                                break;
                            }
                        }
                        break;
                    }
                    // No positive check here, so this switch runs whenever counters 5 to 3 are not
                    // positive; a counter 2 of 0 matches no case.
                    switch (GameCanvas.progressFlags[2]) {
                        case 37: {
                            setDirection(1);
                            GameCanvas.progressFlags[2]++;
                            break;
                        }
                        case 46: {
                            startEffect((byte) 6, 36);
                            GameCanvas.progressFlags[2]++;
                            break;
                        }
                        case 57: {
                            setDirection(2);
                            GameCanvas.progressFlags[2]++;
                            break;
                        }
                        case 67:
                        case 163: {
                            startEffect((byte) 3, 36);
                            GameCanvas.progressFlags[2]++;
                            break;
                        }
                        case 162: {
                            // slower walk for this move
                            stepSize = 2;
                            // Counter 2 is not advanced here, so the reduced stepSize applies on
                            // every update while it stays at 162. The target y tracks 16 pixels
                            // above the hero on each call.
                            startMove(x, hero.getY() - 16, 2);
                            break;
                        }
                        case 222:
                        case 235: {
                            startEffect((byte) 1, 36);
                            GameCanvas.progressFlags[2]++;
                            break;
                        }
                    }
                    break;
                }
                // Kind 4 is stationary, so it only flips frames in the stationary branch, but it
                // still gets effects here with 40 as the second argument. After counter 5 it skips
                // counters 4 to 2 and switches on counter 1 directly, so counter 1 can drive it
                // even while counters 2 to 4 are positive.
                case 4: {
                    if (GameCanvas.progressFlags[5] > 0) {
                        switch (GameCanvas.progressFlags[5]) {
                            case 155: {
                                startEffect((byte) 0, 40);
                                GameCanvas.progressFlags[5]++;
                                break;
                            }
                            case 158: {
                                startEffect((byte) 1, 40);
                                GameCanvas.progressFlags[5]++;
                                break;
                            }
                        }
                        break;
                    }
                    switch (GameCanvas.progressFlags[1]) {
                        case 150:
                        case 175: {
                            startEffect((byte) 1, 40);
                            GameCanvas.progressFlags[1]++;
                            break;
                        }
                        case 186: {
                            startEffect((byte) 11, 40);
                            GameCanvas.progressFlags[1]++;
                            break;
                        }
                    }
                    break;
                }
                case 20: {
                    if (GameCanvas.progressFlags[5] > 0) {
                        switch (GameCanvas.progressFlags[5]) {
                            // Each of 2 to 6 enables kind 20 and advances the counter, so this
                            // case fires on five consecutive updates and leaves counter 5 at 7.
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6: {
                                enabled = true;
                                GameCanvas.progressFlags[5]++;
                                break;
                            }
                        }
                        break;
                    }
                    if (GameCanvas.progressFlags[4] > 0) {
                        switch (GameCanvas.progressFlags[4]) {
                            // At 92, kind 20 is sent 128 pixels to the right, with the target
                            // recomputed from the current x on each call. The kind 6 block below
                            // reacts to the same value by adding 8 to x per update.
                            case 92: {
                                startMove(x + 128, y, 4);
                                break;
                            }
                            // 93 to 95 disable kind 20 without advancing counter 4, the same
                            // values on which the kind 6 block also disables.
                            case 93:
                            case 94:
                            case 95: {
                                enabled = false;
                                break;
                            }
                        }
                        break;
                    }
                    // Kind 20 has no counter 3 or 2 table; its only counter 1 action is to enable
                    // itself at 12.
                    if (GameCanvas.progressFlags[1] > 0) {
                        switch (GameCanvas.progressFlags[1]) {
                            case 12: {
                                enabled = true;
                                GameCanvas.progressFlags[1]++;
                                break;
                            }
                        }
                        break;
                    }
                    // 37 and 62 send kind 20 to fixed points. Kinds 21 to 27 also react to 37 with
                    // their own fixed targets, and kinds 24 to 26 also react to 62.
                    switch (GameCanvas.progressFlags[0]) {
                        case 37: {
                            startMove(96, 224, 4);
                            break;
                        }
                        case 62: {
                            startMove(112, 224, 4);
                            break;
                        }
                    }
                    break;
                }
                // Kinds 21 to 25 each have one enabling value of counter 1 (13, 20, 21, 16 and 17
                // in turn) that advances the counter, plus fixed targets on counter 0.
                case 21: {
                    if (GameCanvas.progressFlags[1] > 0) {
                        switch (GameCanvas.progressFlags[1]) {
                            case 13: {
                                enabled = true;
                                GameCanvas.progressFlags[1]++;
                                break;
                            }
                        }
                        break;
                    }
                    switch (GameCanvas.progressFlags[0]) {
                        case 37: {
                            startMove(112, 272, 1);
                            break;
                        }
                    }
                    break;
                }
                case 22: {
                    if (GameCanvas.progressFlags[1] > 0) {
                        switch (GameCanvas.progressFlags[1]) {
                            case 20: {
                                enabled = true;
                                GameCanvas.progressFlags[1]++;
                                break;
                            }
                        }
                        break;
                    }
                    switch (GameCanvas.progressFlags[0]) {
                        case 37: {
                            startMove(144, 272, 1);
                            break;
                        }
                    }
                    break;
                }
                case 23: {
                    if (GameCanvas.progressFlags[1] > 0) {
                        switch (GameCanvas.progressFlags[1]) {
                            case 21: {
                                enabled = true;
                                GameCanvas.progressFlags[1]++;
                                break;
                            }
                        }
                        break;
                    }
                    switch (GameCanvas.progressFlags[0]) {
                        case 37: {
                            startMove(176, 224, 3);
                            break;
                        }
                    }
                    break;
                }
                case 24: {
                    if (GameCanvas.progressFlags[1] > 0) {
                        switch (GameCanvas.progressFlags[1]) {
                            case 16: {
                                enabled = true;
                                GameCanvas.progressFlags[1]++;
                                break;
                            }
                        }
                        break;
                    }
                    switch (GameCanvas.progressFlags[0]) {
                        case 37: {
                            startMove(96, 240, 4);
                            break;
                        }
                        case 62: {
                            startMove(112, 240, 4);
                            break;
                        }
                    }
                    break;
                }
                case 25: {
                    if (GameCanvas.progressFlags[1] > 0) {
                        switch (GameCanvas.progressFlags[1]) {
                            case 17: {
                                enabled = true;
                                GameCanvas.progressFlags[1]++;
                                break;
                            }
                        }
                        break;
                    }
                    switch (GameCanvas.progressFlags[0]) {
                        case 37: {
                            startMove(112, 288, 1);
                            break;
                        }
                        case 62: {
                            startMove(112, 256, 1);
                            break;
                        }
                    }
                    break;
                }
                // Kinds 26 and 27 have no enabling step and react only to counter 0.
                case 26: {
                    switch (GameCanvas.progressFlags[0]) {
                        case 37: {
                            startMove(144, 288, 1);
                            break;
                        }
                        case 62: {
                            startMove(144, 256, 1);
                            break;
                        }
                    }
                    break;
                }
                case 27: {
                    switch (GameCanvas.progressFlags[0]) {
                        case 37: {
                            startMove(176, 240, 3);
                            // Only kind 27 advances counter 0 from 37, in the same call as its
                            // move; kinds updated after it in the same pass no longer see 37 here.
                            GameCanvas.progressFlags[0]++;
                            break;
                        }
                    }
                    break;
                }
            }
            // Called for every monster while storyPaused is set, enabled or not. It runs in the
            // same call as any startMove above and before the enabled check below.
            updateMove();
        } else if (actorId > 3 && !GameCanvas.scriptPlaying && hero.state <= 1) {
            // Outside a paused story, only kinds above 3 act as talk triggers, and only while no
            // script is playing and hero.state is 0 or 1. Overlap with the hero's collider claims
            // GameCanvas.scriptId for this kind, using this collider where getCollider last placed
            // it.
            if (collider.intersects(hero.getCollider())) {
                GameCanvas.scriptId = actorId;
            } else if (GameCanvas.scriptId == actorId) {
                GameCanvas.scriptId = -1;
            }
        }

        // Entity update gate
        if (!enabled) {
            // Disabled monsters end here, after the script and talk code have run. They neither
            // animate nor move, but a script step can still enable them again.
            return;
        }

        // Stationary monsters never reach the state switch, so STATE_MOVE does not move them.
        if (stationary) {
            // Flips between frames 0 and 1 on updates where GameCanvas.shakeIndex is 0 and holds
            // the frame otherwise.
            if (GameCanvas.shakeIndex == 0) {
                frame = (frame == 0 ? 1 : 0);
            }

            // Scripted sequence for kind 6
            if (actorId == 6 && GameCanvas.progressFlags[4] > 0) {
                // Kind 6's own counter 4 sequence runs here rather than in the paused-story
                // switch, so it needs the monster enabled but not storyPaused, and it reads
                // counter 4 without checking counter 5.
                switch (GameCanvas.progressFlags[4]) {
                    // 92 adds 8 to x on every update while the counter stays there, since it is
                    // not advanced here; three updates move the monster 24 pixels.
                    case 92: {
                        x += 8;
                        break;
                    }
                    // Disables kind 6 without advancing counter 4, the same values on which kind
                    // 20 also disables.
                    case 93:
                    case 94:
                    case 95: {
                        enabled = false;
                        break;
                    }
                    // 120 and 124 each subtract 8 from y once and advance, so after both y is 16
                    // less than before.
                    case 120:
                    case 124: {
                        y -= 8;
                        GameCanvas.progressFlags[4]++;
                        break;
                    }
                    case 125: {
                        startEffect((byte) 2, 36);
                        GameCanvas.progressFlags[4]++;
                        break;
                    }
                    case 134: {
                        startEffect((byte) 9, 36);
                        GameCanvas.progressFlags[4]++;
                        break;
                    }
                    case 150:
                    case 158: {
                        startEffect((byte) 11, 36);
                        GameCanvas.progressFlags[4]++;
                        break;
                    }
                    case 163:
                    case 209: {
                        startEffect((byte) 0, 36);
                        GameCanvas.progressFlags[4]++;
                        break;
                    }
                }
            }
            // Ends the update for every stationary monster, kind 6 included, whatever its state.
            return;
        }

        // Only enabled, non-stationary monsters reach this switch; state values other than the two
        // constants do nothing.
        switch (state) {
            // Moving
            case STATE_MOVE:
                // The walk animation uses 4 frames per direction, (direction-1)*4 to
                // direction*4-1. The pre-increment stores frame+1 first, then wraps to the first
                // frame of the block when past the end: for direction 3, frame 11 becomes 12,
                // which is above 11, so it resets to 8.
                frame = ++frame > (direction << 2) - 1 ? (direction - 1) << 2 : frame;
                // Direction 1 decreases y, 2 increases y, 3 decreases x and 4 increases x, each by
                // stepSize pixels per update; any other direction leaves the position unchanged.
                switch (direction) {
                    case 1: {
                        y -= stepSize;
                        break;
                    }
                    case 2: {
                        y += stepSize;
                        break;
                    }
                    case 3: {
                        x -= stepSize;
                        break;
                    }
                    case 4: {
                        x += stepSize;
                        break;
                    }
                }
                break;

            // Idle
            case STATE_IDLE:
                if (GameCanvas.shakeIndex == 0) {
                    // The idle animation has 2 frames per direction, (direction-1)*2 and the one
                    // after it. For direction 2, frame 3 steps to 4, which is above 3, so it wraps
                    // back to 2. It advances only on updates where shakeIndex is 0.
                    frame = ++frame > (direction << 1) - 1 ? (direction - 1) << 1 : frame;
                }
                break;
        }
    }

    /**
     * Draws the monster relative to the camera and, when it is a talk target, draws a talk icon 36
     * pixels above its anchor point.
     */
    public final void paint(Graphics g, Level level) {
        // Monsters outside the view return without drawing the sprite or the icon.
        if (!isInView(level)) {
            return;
        } else {
            int cameraX = level.getCameraX();
            int cameraY = level.getCameraY();
            // World coordinates minus the camera offset give screen coordinates: x 200 with camera
            // x 120 is drawn at 80.
            paint(g, x - cameraX, y - cameraY);
            // A scriptId of 20 or more puts the icon over every visible monster of kind 20 and up,
            // not just the one whose id matches; below 20, only the exact match gets it.
            if (GameCanvas.scriptId >= 20) {
                if (actorId >= 20) {
                    GameUi.drawTalkIcon(g, x - cameraX, y - cameraY - 36);
                }
            } else if (GameCanvas.scriptId == actorId) {
                GameUi.drawTalkIcon(g, x - cameraX, y - cameraY - 36);
            }
        }
    }

    /**
     * Stores the state and, for the two known states, resets animation and frame to the start of
     * the current direction's block. Callers that want another start frame, such as the
     * paused-story steps, override it with setFrame afterwards. Other values store state without
     * touching the animation.
     */
    public final void setState(int newState) {
        state = newState;
        switch (state) {

            case STATE_IDLE: {
                setAnimation(0);
                // The idle start frame is (direction-1)*2, for example 4 for direction 3;
                // stationary monsters start at 0 because they only use frames 0 and 1.
                frame = ((direction - 1) << 1);
                if (stationary) {
                    frame = 0;
                }
                break;
            }

            case STATE_MOVE: {
                setAnimation(1);
                // The move start frame is (direction-1)*4, for example 12 for direction 4, the
                // first frame of the block the walk cycle in update loops over.
                frame = ((direction - 1) << 2);
                break;
            }
        }
    }

    /**
     * Re-centres the collider on the current position before returning it. The same Rect object is
     * returned on each call, so callers holding it see later repositioning.
     */
    public final Rect getCollider()
    {
        collider.setX(x - 12);
        collider.setY(y - 12);
        return collider;
    }

    /**
     * Kinds below 20 report invulnerable; 20 and above can be hit, the same threshold tick uses.
     */
    public final boolean isInvulnerable() {
        if (actorId >= 20) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Handles a hit; neither level nor damage is read, so any hit has the same effect.
     */
    public final void tick(Level level, int damage) {
        // Kinds 20 and above are disabled at once and spawn two effects at their position; lower
        // kinds are left unchanged.
        if (actorId >= 20) {
            enabled = false;
            Effects.spawn(x, y, 0);
            HitEffect.spawn(x, y);
        }
    }
}
