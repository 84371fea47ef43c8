/*
 * Holds the shared position, movement, collision and timed effect logic for every on-screen actor,
 * leaving updates, painting, state changes and the collider to subclasses. startMove records a
 * target and enters state 1. updateMove is then called repeatedly to re-aim direction until the
 * actor is within range, when it goes idle and may advance one of the static
 * GameCanvas.progressFlags counters. The effect fields are shared between startEffect and
 * drawEffect. drawEffect also advances a progress counter when an effect finishes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Actor extends AnimatedSprite {
  /**
   * Only actors with this set are treated as obstacles by collideWith; moving ones are skipped.
   */
  protected boolean stationary;

  protected int x;

  protected int y;

  /**
   * Last position stored by savePosition; restorePosition and collideWith jump back to it, so it
   * must be saved before a step that may collide.
   */
  protected int savedX;

  protected int savedY;

  private int targetX;

  private int targetY;

  protected int width;

  protected int height;

  protected int actorId;

  public boolean enabled;

  /**
   * -1 means no effect is playing; drawEffect draws only when this is zero or more.
   */
  private byte effectType = -1;

  private byte effectFrame;

  private int effectOffset;

  /**
   * Facing code from 1 to 4: startMove and updateMove set 4 when the target lies at larger x, 3 at
   * smaller x, 2 at larger y and 1 otherwise.
   */
  public int direction = 1;

  protected Rect collider;

  public int state;

  public int prevState;

  protected int count;

  private boolean moving;

  private int endDirection;

  public Actor(Image sprite) {
    super(sprite);
    enabled = true;
  }

  public Actor(DataLoader frames, Image sprite) {
    super(frames, sprite);
    enabled = true;
  }

  public abstract void update(Level level, Hero player, TileMap map,
      Vector effectPool);

  public abstract void tick(Level level, int damage);

  public abstract void paint(Graphics g, Level level);

  public abstract Rect getCollider();

  public abstract boolean isInvulnerable();

  public abstract void setState(int state);

  public final boolean isStationary() {
    return stationary;
  }

  /**
   * Ignored while a move is pending, so the first target holds until updateMove reports arrival.
   * The horizontal difference is checked first: from (10,10) to (40,80) the direction is 4, not 2.
   */
  protected final void startMove(int desX, int desY, int endDir) {
    if (moving) {
      return;
    }
    moving = true;
    this.targetX = desX;
    this.targetY = desY;
    this.endDirection = endDir;
    if (this.targetX > x) {
      direction = 4;
    } else if (this.targetX < x) {
      direction = 3;
    } else if (this.targetY > y) {
      direction = 2;
    } else {
      direction = 1;
    }
    setState(1);
  }

  /**
   * Does not change x or y itself; each call only re-aims direction at the target, so the position
   * must be advanced elsewhere. Arrival means both axes are within 3 pixels: at (37,80) with
   * target (40,80) the move ends.
   */
  protected final void updateMove() {
    if (!moving) {
      return;
    }
    if (Math.abs(this.targetX - x) < 4 && Math.abs(this.targetY - y) < 4) {
      // setState(0) comes before setDirection because setDirection only sets the frame while state
      // is 0.
      if (state != 0) {
        setState(0);
        setDirection(endDirection);
      }
      moving = false;
      // only the highest active progress counter is advanced, and only at these steps
      if (GameCanvas.progressFlags[5] > 0) {
        switch (GameCanvas.progressFlags[5]) {
          case 1:
          case 22:
          case 24:
          case 74:
          case 107:
          case 113:
          case 137:
            GameCanvas.progressFlags[5]++;
            return;
          default:
            return;
        }
      }
      if (GameCanvas.progressFlags[4] > 0) {
        switch (GameCanvas.progressFlags[4]) {
          case 6:
          case 16:
          case 47:
          case 48:
          case 53:
          case 71:
          case 92:
          case 104:
          case 149:
            GameCanvas.progressFlags[4]++;
            return;
          default:
            return;
        }
      }
      if (GameCanvas.progressFlags[3] > 0) {
        switch (GameCanvas.progressFlags[3]) {
          case 14:
          case 52:
          case 70:
          case 75:
          case 145:
          case 211:
            GameCanvas.progressFlags[3]++;
            return;
          default:
            return;
        }
      }
      if (GameCanvas.progressFlags[2] > 0) {
        switch (GameCanvas.progressFlags[2]) {
          case 14:
          case 72:
          case 74:
          case 135:
          case 148:
          case 162:
          case 200:
          case 215:
            GameCanvas.progressFlags[2]++;
            return;
          default:
            return;
        }
      }
      if (GameCanvas.progressFlags[1] > 0) {
        switch (GameCanvas.progressFlags[1]) {
          case 2:
          case 41:
          case 52:
          case 60:
          case 75:
          case 80:
          case 96:
          case 109:
          case 119:
          case 131:
          case 139:
          case 142:
          case 200:
          case 221:
          case 224:
          case 227:
          case 244:
            GameCanvas.progressFlags[1]++;
            return;
          default:
            return;
        }
      }
      // Counter 0 is checked last and without a greater-than-zero test, so it is the fallback when
      // counters 1 to 5 are all zero or less.
      switch (GameCanvas.progressFlags[0]) {
        case 36:
        case 38:
        case 62:
        case 68:
        case 141:
        case 143:
        case 148:
        case 157:
        case 161:
        case 226:
        case 237:
          GameCanvas.progressFlags[0]++;
          return;
        default:
          return;
      }
    }
    if (this.targetX > x) {
      direction = 4;
    } else if (this.targetX < x) {
      direction = 3;
    } else if (this.targetY > y) {
      direction = 2;
    } else {
      direction = 1;
    }
  }

  /**
   * Stops at the first enabled, stationary sprite whose collider meets this actor's, moves this
   * actor back to its saved position and returns true. A false result leaves the position
   * unchanged. Only the first getSpriteCount entries are checked.
   */
  public boolean collideWith(Level level) {
    Actor[] monsters = level.getSprites();
    for (int i = 0; i < level.getSpriteCount(); i++) {
      if (( !monsters[i].enabled) || ( !monsters[i].stationary)) {
        continue;
      }
      if (getCollider().intersects(monsters[i].getCollider())) {
        restorePosition();
        return true;
      }
    }
    return false;
  }

  public final void savePosition() {
    savedX = x;
    savedY = y;
  }

  public final void restorePosition() {
    x = savedX;
    y = savedY;
  }

  public final void setPosition(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public final int getX() {
    return x;
  }

  public final int getY() {
    return y;
  }

  /**
   * Treats the view as 240 by 320 with x as the horizontal centre. With width 32 and camera (0,0),
   * x from -16 to 256 and y from 0 to 344 count as in view.
   */
  public final boolean isInView(Level level) {
    int cx = level.getCameraX();
    int cy = level.getCameraY();
    if (x + (width >> 1) < cx || y < cy || x - (width >> 1) > cx
        + 240 || y - 24 > cy + 320) {
      return false;
    }
    return true;
  }

  public final int getActorId() {
    return actorId;
  }

  /**
   * Advances one frame per call. Frames 0 to 9 are drawn 4 pixels right of x and effectOffset
   * above y, and the eleventh call ends the effect. Unlike updateMove, ending an effect advances
   * the highest positive progress counter whatever its value, falling back to counter 0.
   */
  public final void drawEffect(Graphics g, AnimatedSprite effectSprite,
      Level level) {
    if (effectType >= 0) {
      effectSprite.setAnimation(effectType);
      if (effectFrame < 10) {
        effectSprite.setFrame(effectFrame);
        effectSprite.paint(g, x - level.getCameraX() + 4, y
            - level.getCameraY() - effectOffset);
        effectFrame++;
      } else {
        effectType = -1;
        if (GameCanvas.progressFlags[5] > 0) {
          GameCanvas.progressFlags[5]++;
        } else if (GameCanvas.progressFlags[4] > 0) {
          GameCanvas.progressFlags[4]++;
        } else if (GameCanvas.progressFlags[3] > 0) {
          GameCanvas.progressFlags[3]++;
        } else if (GameCanvas.progressFlags[2] > 0) {
          GameCanvas.progressFlags[2]++;
        } else if (GameCanvas.progressFlags[1] > 0) {
          GameCanvas.progressFlags[1]++;
        } else {
          GameCanvas.progressFlags[0]++;
        }
      }
    }
  }

  /**
   * Restarts from frame 0 even if an effect is already playing.
   */
  public final void startEffect(byte type, int offset) {
    effectType = type;
    effectFrame = 0;
    effectOffset = offset;
  }

  /**
   * While idle the frame becomes (dir - 1) * 2, so direction 3 shows frame 4. In other states only
   * the direction is stored.
   */
  public void setDirection(int dir) {
    direction = dir;
    if (state == 0) {
      frame = dir - 1 << 1;
    }
  }
}
