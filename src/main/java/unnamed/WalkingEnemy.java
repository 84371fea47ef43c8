/*
 * An enemy that wanders in four directions, turns toward the player when near, and starts a
 * directional melee attack when its attack box touches the player. update runs tile, level and
 * off-screen checks and saves its position, then runs a state machine: 0 and 6 idle, 1 walks, 2
 * attacks. setState picks the animation and the first frame of the current direction's strip.
 * While disabled, the enemy only counts idleTime down toward restarting.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class WalkingEnemy extends Creature
{
  public WalkingEnemy(final DataLoader spriteData, final Image image, final int column, final int row, final int kind,
      final int tier)
  {
    super(spriteData, image, column, row, kind);
    super.width = GameData.idleFrames[4][2];
    super.height = GameData.idleFrames[4][3];
    actorId = -5;
    super.tier = tier;
    // Size comes from idleFrames row 4 and the attack box size from row 5. Their positions are
    // filled in on each tick from the same rows' offsets.
    super.collider = new Rect(0, 0, super.width, super.height, -1);
    super.attackBox = new Rect(0, 0, GameData.idleFrames[5][2], GameData.idleFrames[5][3], -1);
    super.scratchBox = new Rect();
    loadStats();
    this.setState(1);
  }

  public final void update(final Level level, final Hero player, final TileMap tileLayer,
      final Vector effects)
  {
    if (!enabled)
    {
      // count down until respawn
      if (GameCanvas.respawnEnabled)
      {
        if (super.idleTime > 0)
        {
          // The spawn effect plays at the saved position six ticks before the counter runs out.
          if (super.idleTime == 6)
          {
            SpriteEffects.spawn(this, super.savedX, super.savedY);
          }
          --super.idleTime;
          return;
        }
        // Once the counter is spent, it is reloaded to 120 for next time and the enemy goes back
        // to state 0.
        super.idleTime = 120;
        this.setState(0);
      }
      return;
    }
    // Tile and level collision run here and again after the state logic, so a step taken in state
    // 1 is resolved in the same tick. savePosition gives restorePosition its return point.
    super.touches(tileLayer);
    super.collideWith(level);
    super.isOffscreen(level);
    super.savePosition();
    if (super.reloadTimer > 0)
    {
      --super.reloadTimer;
    }
    switch (super.state)
    {
    case 0:
    case 6:
    {
      if (GameCanvas.shakeIndex % 2 == 0)
      {
        // Idle frames come two per direction, so direction 3 cycles frames 4 and 5, advancing only
        // when shakeIndex is even.
        super.frame = ++super.frame > (super.direction - 1 << 1) + 1 ? super.direction - 1 << 1
            : super.frame;
      }
      if (isNear(player))
      {
        super.direction = directionTo(player);
        this.setState(1);
        break;
      }
      if (super.wanderTimer > 0)
      {
        --super.wanderTimer;
        break;
      }
      // A new wander leg lasts 1 to 20 ticks, in a random direction from 1 to 4.
      super.wanderTimer = GameUi.randomInt(20, true) + 1;
      super.direction = GameUi.randomInt(4, true) + 1;
      this.setState(1);
      break;
    }
    case 1:
    {
      // Walk frames come four per direction, so direction 2 loops frames 4 to 7.
      super.frame = ++super.frame > (super.direction << 2) - 1 ? super.direction - 1 << 2
          : super.frame;
      switch (super.direction)
      {
      case 1:
      {
        super.y -= speed;
        break;
      }
      case 2:
      {
        super.y += speed;
        break;
      }
      case 3:
      {
        super.x -= speed;
        break;
      }
      case 4:
      {
        super.x += speed;
        break;
      }
      }
      if (super.direction != directionTo(player) && isNear(player))
      {
        super.direction = directionTo(player);
        this.setState(1);
      }
      else if (super.wanderTimer > 0)
      {
        --super.wanderTimer;
      }
      else
      {
        this.setState(0);
        super.wanderTimer = GameUi.randomInt(10, true) + 1;
      }
      if (!player.isInvulnerable())
      {
        super.attackBox.setX(super.x + GameData.idleFrames[5][0]);
        super.attackBox.setY(super.y + GameData.idleFrames[5][1]);
        if (super.attackBox.intersects(player.getTouchBox()))
        {
          // On contact the enemy steps back to the saved point. setState(2) is refused while
          // reloadTimer is above zero, so in that case the enemy stays in state 1.
          this.setState(2);
          this.restorePosition();
        }
      }
      break;
    }
    case 2:
    {
      ++super.frame;
      if (super.frame > super.direction * 12 - 1)
      {
        this.setState(0);
      }
      // The hit is tested once, on the fifth frame of the direction's twelve-frame strip (frame 16
      // for direction 2), and that tick also starts the reload countdown.
      if (super.frame == (super.direction - 1) * 12 + 4)
      {
        super.reloadTimer = super.reloadTime;
        super.scratchBox.setX(super.x + GameData.idleFrames[super.direction - 1][0]);
        super.scratchBox.setY(super.y + GameData.idleFrames[super.direction - 1][1]);
        super.scratchBox.setWidth(GameData.idleFrames[super.direction - 1][2]);
        super.scratchBox.setHeight(GameData.idleFrames[super.direction - 1][3]);
        if (super.scratchBox.intersects(player.getCollider()) && this.pushHero(player))
        {
          // Damage is attackPower plus a value from -4 to 4, dealt only when pushHero returns
          // true.
          player.tick(level, attackPower + GameUi.randomInt(5, false));
          break;
        }
        break;
      }
      break;
    }
    }
    super.touches(tileLayer);
    super.collideWith(level);
  }

  public final void setState(final int n)
  {
    super.prevState = super.state;
    super.state = n;
    switch (super.state)
    {
    case 0:
    {
      break;
    }
    case 1:
    {
      this.setAnimation(1);
      super.frame = super.direction - 1 << 2;
      return;
    }
    case 2:
    {
      // attack is refused while reloading
      if (super.reloadTimer > 0)
      {
        super.state = super.prevState;
        return;
      }
      this.setAnimation(2);
      super.frame = (super.direction - 1) * 12;
      return;
    }
    case 6:
    {
      // Knockback shifts the enemy by the shared offsets and clears the reload, then drops
      // through, as state 0 does, to the idle animation.
      super.x += GameData2.knockbackX;
      super.y += GameData2.knockbackY;
      super.reloadTimer = 0;
      break;
    }
    case 14:
    {
      this.setAnimation(3);
      super.frame = 0;
      return;
    }
    default:
    {
      return;
    }
    }
    this.setAnimation(0);
    super.frame = super.direction - 1 << 1;
  }

  public final Rect getCollider()
  {
    super.collider.setX(super.x + GameData.idleFrames[4][0]);
    super.collider.setY(super.y + GameData.idleFrames[4][1]);
    return super.collider;
  }

  public final boolean isInvulnerable()
  {
    if (super.state == 11 || super.state == 13)
    {
      return true;
    }
    return false;
  }
}
