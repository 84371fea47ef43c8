package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class WalkingEnemy extends Creature
{
  public WalkingEnemy(final SpriteData spriteData, final Image image, final int x, final int y, final int kind,
      final int tier)
  {
    super(spriteData, image, x, y, kind);
    super.width = FrameData.idleFrames[4][2];
    super.height = FrameData.idleFrames[4][3];
    attackRange = -5;
    super.tier = tier;
    super.collider = new Rect(0, 0, super.width, super.height, -1);
    super.attackBox = new Rect(0, 0, FrameData.idleFrames[5][2], FrameData.idleFrames[5][3], -1);
    super.scratchBox = new Rect();
    loadStats();
    this.setState(1);
  }

  public final void update(final Level level, final Player2 player, final TileLayer tileLayer,
      final Vector vector)
  {
    if (!enabled)
    {
      // count down until respawn
      if (GameState.pendingFlag)
      {
        if (super.idleTime > 0)
        {
          if (super.idleTime == 6)
          {
            SaveIndicator.spawn(this, super.savedX, super.savedY);
          }
          --super.idleTime;
          return;
        }
        super.idleTime = 120;
        this.setState(0);
      }
      return;
    }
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
      if (GameState.shakeIndex % 2 == 0)
      {
        super.animFrame = ++super.animFrame > (super.direction - 1 << 1) + 1 ? super.direction - 1 << 1
            : super.animFrame;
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
      super.wanderTimer = ImageLoader.randomInt(20, true) + 1;
      super.direction = ImageLoader.randomInt(4, true) + 1;
      this.setState(1);
      break;
    }
    case 1:
    {
      super.animFrame = ++super.animFrame > (super.direction << 2) - 1 ? super.direction - 1 << 2
          : super.animFrame;
      switch (super.direction)
      {
      case 1:
      {
        super.y -= attackRange2;
        break;
      }
      case 2:
      {
        super.y += attackRange2;
        break;
      }
      case 3:
      {
        super.x -= attackRange2;
        break;
      }
      case 4:
      {
        super.x += attackRange2;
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
        super.wanderTimer = ImageLoader.randomInt(10, true) + 1;
      }
      if (!player.isDead())
      {
        super.attackBox.setX(super.x + FrameData.idleFrames[5][0]);
        super.attackBox.setY(super.y + FrameData.idleFrames[5][1]);
        if (super.attackBox.intersects(player.getTouchBox()))
        {
          this.setState(2);
          this.restorePosition();
        }
      }
      break;
    }
    case 2:
    {
      ++super.animFrame;
      if (super.animFrame > super.direction * 12 - 1)
      {
        this.setState(0);
      }
      if (super.animFrame == (super.direction - 1) * 12 + 4)
      {
        super.reloadTimer = super.reloadTime;
        super.scratchBox.setX(super.x + FrameData.idleFrames[super.direction - 1][0]);
        super.scratchBox.setY(super.y + FrameData.idleFrames[super.direction - 1][1]);
        super.scratchBox.setWidth(FrameData.idleFrames[super.direction - 1][2]);
        super.scratchBox.setHeight(FrameData.idleFrames[super.direction - 1][3]);
        if (super.scratchBox.intersects(player.getCollider()) && this.pushHero(player))
        {
          player.tick(level, attackPower + ImageLoader.randomInt(5, false));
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
      super.animFrame = super.direction - 1 << 2;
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
      super.animFrame = (super.direction - 1) * 12;
      return;
    }
    case 6:
    {
      super.x += GameData.selectedIndex;
      super.y += GameData.pageIndex;
      super.reloadTimer = 0;
      break;
    }
    case 14:
    {
      this.setAnimation(3);
      super.animFrame = 0;
      return;
    }
    default:
    {
      return;
    }
    }
    this.setAnimation(0);
    super.animFrame = super.direction - 1 << 1;
  }

  public final Rect getCollider()
  {
    super.collider.setX(super.x + FrameData.idleFrames[4][0]);
    super.collider.setY(super.y + FrameData.idleFrames[4][1]);
    return super.collider;
  }

  public final boolean isDead()
  {
    if (super.state == 11 || super.state == 13)
    {
      return true;
    }
    return false;
  }
}
