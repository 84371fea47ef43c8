/*
 * A stationary trap creature that waits until the player is near, then runs a ten-tick firing
 * cycle that adds four bullets to the shared bullet list and returns to idle. setState keeps frame
 * and animation in step with state, and update drives the cycle from state 2 back to state 0. If
 * the player is still near on the next tick, the trap fires again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ArrowTrap extends Creature
{
  private Image[] bulletImages;

  public ArrowTrap(final DataLoader loader, final Image image, final Image[] bulletImages, final int column,
      final int row, final int kind, final int tier)
  {
    super(loader, image, column, row, 6);
    this.bulletImages = bulletImages;
    super.tier = tier;
    actorId = -5;
    // The collider is placed once, from the spawn position plus the walkFrames offsets, and
    // getCollider never moves it.
    super.collider = new Rect(super.x + GameData.walkFrames[0], super.y + GameData.walkFrames[1],
        GameData.walkFrames[2], GameData.walkFrames[3], -1);
    loadStats();
  }

  public final void update(final Level level, final Hero player, final TileMap tileLayer,
      final Vector bullets)
  {
    if (!enabled)
    {
      return;
    }
    switch (super.state)
    {
    case 0:
    case 1:
    case 6:
    {
      super.frame = 0;
      if (isNear(player))
      {
        this.setState(2);
        return;
      }
      break;
    }
    case 2:
    {
      ++super.frame;
      // setState(2) starts at frame 0. Frame reaches 9 on the ninth update, which fires, and the
      // tenth update pushes it to 10 and ends the cycle.
      if (super.frame > 9)
      {
        this.setState(0);
        return;
      }
      // fire one bullet in each of the four directions
      if (super.frame == 9)
      {
        bullets.addElement(new Bullet(bulletImages[0], this.x - 4, this.y - 95, 0, -12, 4, attackPower, 20, 1));
        bullets.addElement(new Bullet(bulletImages[1], this.x + 4, this.y - 17, 0, 12, 4, attackPower, 20, 2));
        bullets.addElement(new Bullet(bulletImages[2], this.x - 32, this.y - 44, -12, 0, 4, attackPower, 20, 3));
        bullets.addElement(new Bullet(bulletImages[3], this.x + 32, this.y - 38, 12, 0, 4, attackPower, 20, 4));
        break;
      }
      break;
    }
    }
  }

  public final void setState(final int newState)
  {
    super.prevState = super.state;
    super.state = newState;
    switch (newState)
    {
    case 0:
    case 1:
    case 6:
    {
      super.frame = 0;
      this.setAnimation(0);
      return;
    }
    case 2:
    {
      super.frame = 0;
      this.setAnimation(1);
      break;
    }
    }
  }

  public final Rect getCollider()
  {
    return super.collider;
  }

  public final boolean isInvulnerable()
  {
    // Only states 11 and 13 make the trap immune.
    if (super.state == 11 || super.state == 13)
    {
      return true;
    }
    return false;
  }
}
