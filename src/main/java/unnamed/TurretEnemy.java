/*
 * Handles an enemy that never changes its own position and fires bullets at the hero. In idle
 * states 0, 1 and 6, each update animates the turret and calls isNear. isNear switches to state 3,
 * an eight-way burst, when the hero is within the 50 bracket, or to state 2, an aimed shot, within
 * 150. Both attack states return to state 0 when their animation ends. Bullets are added to
 * effectPool, the shared list passed into update.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class TurretEnemy extends Creature {
  private Image bulletImage;

  public TurretEnemy(DataLoader spriteData, Image turretImage,
      Image bulletImage, int column, int row, int kind, int tier) {
    super(spriteData, turretImage, column, row, kind);
    this.bulletImage = bulletImage;
    this.tier = tier;
    actorId = -5;
    // The collider is built once from the position at construction and returned unchanged by
    // getCollider.
    collider = new Rect(x + GameData.hurtFrames[0], y + GameData.hurtFrames[1],
        GameData.hurtFrames[2], GameData.hurtFrames[3], -1);
    loadStats();
  }

  public final void update(Level level, Hero player, TileMap map,
      Vector effectPool) {
    if ( !enabled) {
      return;
    }

    if (reloadTimer > 0)
      reloadTimer--;

    int xSpeed;
    int ySpeed;
    switch (state) {
      case 0:
      case 1:
      case 6:
        // Idle frames cycle from 0 to 8, advancing only on calls where shakeIndex is even.
        if (GameCanvas.shakeIndex % 2 == 0) {
          frame = (++frame > 8 ? 0 : frame);
        }

        isNear(player);
        break;

      case 2:
        frame++;
        if (frame > 12) {
          setState(0);
          break;
        }
        // The aimed shot leaves at frame 9 from 14 pixels above y and restarts the reload
        // countdown.
        if (frame == 9) {
          reloadTimer = reloadTime;
          xSpeed = 0;
          ySpeed = 0;
          int dx = player.getX() - x;
          int dy = player.getY() - (y - 14);
          if (dx == 0) {
            ySpeed = dy >= 0 ? 10 : -10;
          } else if (dy == 0) {
            xSpeed = dx >= 0 ? 10 : -10;
          } else if (Math.abs(dx) >= Math.abs(dy)) {
            xSpeed = dx > 0 ? 8 : -8;
            ySpeed = Math.abs(dy * 10 / dx);
            if (dy < 0)
              ySpeed = -ySpeed;
          } else {
            ySpeed = dy > 0 ? 8 : -8;
            xSpeed = Math.abs(dx * 10 / dy);
            if (dx < 0)
              xSpeed = -xSpeed;
          }
          effectPool.addElement(new Bullet(bulletImage, x, y - 14, xSpeed,
              ySpeed, 1, attackPower, 20, 0));
        }
        break;

      case 3:
        frame++;
        if (frame > 9) {
          setState(0);
          break;
        }
        // The burst uses the eight GameData2.directionOffsets and neither checks nor sets
        // reloadTimer.
        if (frame == 6) {
          for (int i = 0; i < 8; i++) {
            effectPool.addElement(new Bullet(bulletImage, x, y - 14,
                GameData2.directionOffsets[i][0],
                GameData2.directionOffsets[i][1], 1, attackPower, 20, 0));
          }
        }
    }
  }

  public final void setState(int state) {
    prevState = this.state;
    this.state = state;
    switch (state) {
      case 0:
      case 1:
      case 6:
        frame = 0;
        setAnimation(0);
        break;

      case 2:
        // A shot is refused while reloading: state goes back to its previous value, and frame and
        // animation are kept.
        if (reloadTimer > 0) {
          this.state = prevState;
          break;
        }
        frame = 0;
        setAnimation(1);
        break;

      case 3:
        frame = 0;
        setAnimation(2);
    }
  }

  final boolean isNear(Hero player) {
    int heroState;
    // Hero states 10 and 7 make the turret ignore the hero. The 50 test runs first, so at close
    // range the burst takes priority over the aimed shot.
    if ((heroState = player.state) != 10 && heroState != 7) {
      int dx = Math.abs(x - player.getX());
      int dy = Math.abs(y - player.getY());
      if (GameUi.evenSqrtBracket(dx * dx + dy * dy) <= 50) {
        setState(3);
        return true;
      }
      if (GameUi.evenSqrtBracket((dx * dx + dy * dy)) <= 150) {
        setState(2);
        return true;
      }
    }
    return false;
  }

  public final Rect getCollider() {
    return collider;
  }

  public final boolean isInvulnerable() {
    if (state == 11 || state == 13)
      return true;
    return false;
  }
}
