/*
 * Drives a melee creature as a state machine: idle (0, or 6 after a hit), walking (1), attacking
 * (2), dying (13) and an after-death countdown (11) that spawns drops. update advances the current
 * state once per call, tick applies damage and chooses between knockback and death, and setState
 * swaps the animation and resets the frame. Three reused rects built from rows of
 * GameData.attackFrames are moved before each test: row 2 for the body, row 1 for contact and row
 * 0 for the strike. While GameCanvas.storyPaused is set, update only animates, or scripts a climb
 * when story flag 4 matches.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Hero2 extends Creature {
	
	/**
	 * Set to 40 in tick and decremented only on even shake ticks; drops spawn while it is above
	 * 20, and at zero the creature returns to state 0.
	 */
	private byte countdown;
	
	public Hero2(DataLoader spriteData, Image image, int column, int row, int type, int tierValue) {
		super(spriteData, image, column, row, type);
		width = GameData.attackFrames[2][2];
		height = GameData.attackFrames[2][3];
		actorId = 18;
		tier = tierValue;
		collider = new Rect(0, 0, width, height, -1);
		attackBox = new Rect(0, 0, GameData.attackFrames[1][2], GameData.attackFrames[1][3], -1);
		scratchBox = new Rect(0, 0, GameData.attackFrames[0][2], GameData.attackFrames[0][3], -1);
		loadStats();
		setState(0);
	}
	
	/**
	 * The same Rect is moved in place and returned on every call, offset from x,y by
	 * attackFrames[2][0] and [2][1].
	 */
	public final Rect getCollider() {
		collider.setX(x + GameData.attackFrames[2][0]);
		collider.setY(y + GameData.attackFrames[2][1]);
		return collider;
	}
	
	/**
	 * The dying state (13) and the drop countdown (11) cannot take hits.
	 */
	public final boolean isInvulnerable() {
		if (state == 11 || state == 13) {
			return true;
		}
		return false;
	}
	
	public final void update(Level level, Hero hero, TileMap tileMap, Vector effectPool) {
		// A disabled creature still runs in state 11 so its drop countdown can finish.
		if (!enabled && state != 11) {
			return;
		}
		if (GameCanvas.storyPaused) {
			// story event: step up while progress flag 4 is at 119 or 123
			switch (GameCanvas.progressFlags[4]) {
				case 119: {
					break;
				}
				default: {
					
					switch (GameCanvas.progressFlags[4]) {
						case 123: {
							break;
						}
						default: {
							
							if (GameCanvas.shakeIndex % 2 == 0) {
								frame = ++frame <= 3? frame : 0;
							}
							return;
						}
					}
				}
			}
			// Reached only when the flag is 119 or 123; the increment moves it off that value, so
			// each of the two values gives a single 8-pixel step up.
			y -= 8;
			++GameCanvas.progressFlags[4];
			if (GameCanvas.shakeIndex % 2 == 0) {
				frame = ++frame <= 3? frame : 0;
			}
			return;
		}
		isOffscreen(level);
		savePosition();
		if (reloadTimer > 0) {
			--reloadTimer;
		}
		switch (state) {
			case 0:
			case 6: {
				// Frames cycle 0 to 3: from 3, ++frame gives 4, which wraps to 0.
				frame = ++frame <= 3? frame : 0;
				if (isNear(hero)) {
					direction = directionTo(hero);
					setState(1);
					return;
				}
				if (wanderTimer > 0) {
					--wanderTimer;
				} else {
					// Picks a new walk length and a random direction for the cases of state 1: 1
					// up, 2 down, 3 left, 4 right.
					wanderTimer = GameUi.randomInt(20, true) + 1;
					direction = GameUi.randomInt(4, true) + 1;
					setState(1);
				}
				return;
			}
			case 1: {
				frame = ++frame <= 3? frame : 0;
				switch (direction) {
					case 1: {
						y -= speed;
						break;
					}
					case 2: {
						y += speed;
						break;
					}
					case 3: {
						x -= speed;
						break;
					}
					case 4: {
						x += speed;
						break;
					}
				}
				// Re-aims at the hero when near and facing elsewhere; otherwise walks until
				// wanderTimer runs out, then rests in state 0.
				if (direction != directionTo(hero) && isNear(hero)) {
					direction = directionTo(hero);
					setState(1);
				} else if (wanderTimer > 0) {
					--wanderTimer;
				} else {
					setState(0);
					wanderTimer = GameUi.randomInt(10, true) + 1;
				}
				if (!hero.isInvulnerable()) {
					attackBox.setX(x + GameData.attackFrames[1][0]);
					attackBox.setY(y + GameData.attackFrames[1][1]);
					// on contact with the hero: attack if ready and step back
					if (attackBox.intersects(hero.getTouchBox())) {
						if (reloadTimer == 0) {
							setState(2);
						}
						// Undoes this tick's step, saved by savePosition at the top, so the
						// creature stops against the hero instead of overlapping.
						restorePosition();
						return;
					}
				}
				return;
			}
			case 2: {
				++frame;
				// The attack runs frames 1 to 10, then returns to idle. Only frame 6 checks for a
				// hit and starts reloadTimer, which keeps state 1 from attacking again until it
				// reaches zero.
				if (frame > 10) {
					setState(0);
				}
				if (frame == 6) {
					reloadTimer = reloadTime;
					scratchBox.setX(x + GameData.attackFrames[0][0]);
					scratchBox.setY(y + GameData.attackFrames[0][1]);
					if (scratchBox.intersects(hero.getCollider())) {
						if (pushHero(hero)) {
							// Damage is attackPower plus a random bonus, applied only when
							// pushHero returns true.
							hero.tick(level, attackPower + GameUi.randomInt(5, false));
							return;
						}
					}
				}
				return;
			}
			case 11: {
				if (GameCanvas.shakeIndex % 2 == 0) {
					--countdown;
					if (countdown == 0) {
						setState(0);
						// A death during an event advances story flag 4 if it has started, then
						// pauses for the story.
						if (GameCanvas.eventFlag) {
							if (GameCanvas.progressFlags[4] > 0) {
								++GameCanvas.progressFlags[4];
								GameCanvas.storyPaused = true;
							}
							GameCanvas.eventFlag = false;
						}
						return;
					}
					// drops are spawned during the first part of the countdown
					if (countdown > 20) {
						int roll = GameUi.randomInt(100, true);
						// The exp drop always spawns: type 0 below 200 exp, else 1.
						Drop.spawn(x, y, GameUi.randomInt(8, false), GameUi.randomInt(8, false), expDrop <200? 0 : 1, expDrop);
						// The roll adds at most one more drop: below 40 money (type 4 under 30,
						// else 5), 40 to 69 skill points, 70 to 79 a chance at type 6, 80 to 84
						// type 7, and nothing above that.
						if (roll < 40) {
							Drop.spawn(x, 
									y, 
									GameUi.randomInt(8, false), 
									GameUi.randomInt(8, false), 
									moneyDrop < 30? 4 : 5, moneyDrop);
							return;
						}
						if (roll < 70) {
							Drop.spawn(x, 
									y, 
									GameUi.randomInt(8, false), 
									GameUi.randomInt(8, false), 
									skillPointDrop < 3? 2 : 3, 
									skillPointDrop);
							return;
						}
						if (roll < 80) {
							byte lv;
							// Only on maps above tier 10; the chance steps through 20% to 100% in
							// a five-tier cycle, e.g. tier 13 gives ((13-11)%5+1)*20 = 60%.
							if ((lv = GameData2.mapTiers[level.getMapId()]) > 10 && GameUi.rollPercent(((lv - 11) % 5 + 1) * 20)) {
								Drop.spawn(x, y, GameUi.randomInt(8, false), GameUi.randomInt(8, false), 6, 1);
							}
						} else if (roll < 85) {
							Drop.spawn(x, y, GameUi.randomInt(8, false), GameUi.randomInt(8, false), 7, 1);
						}
					}
				}
				break;
			}
			case 13: {
				if (GameCanvas.shakeIndex % 2 == 0) {
					++frame;
					// The death animation shows frames 0 and 1, then the creature disables itself
					// and counts down its drops in state 11.
					if (frame > 1) {
						enabled = false;
						setState(11);
					}
				}
			}
		}
	}
	
	public final void tick(Level level, int amount) {
		// Armor reduces the raw amount through GameBalance; count keeps the result for the
		// floating number.
		count = GameBalance.calcDamage(amount, armor, level.getMapId());
		health -= count;
		if (health <= 0) {
			health = maxHealth;
			Effects.spawn(x, y, 2);
			setState(13);
			GameCanvas.delayTimer = -5;
			countdown = 40;
			return;
		}
		FloatingEffects.spawn(x, y - 28, count, 20);
		HitEffect.spawn(x, y);
		setState(6);
	}
	
	public final void setState(int newState) {
		prevState = state;
		state = newState;
		switch (state) {
			case 13: {
				setAnimation(2);
				frame = 0;
				break;
			}
			// Falls through into the idle case, so a knocked-back creature uses animation 0.
			// Clearing reloadTimer lets it attack again at once.
			case 6: {
				savePosition();
				x += GameData2.knockbackX;
				y += GameData2.knockbackY;
				reloadTimer = 0;
			}
			case 0:
			case 1:
			case 11: {
				setAnimation(0);
				frame = 0;
				break;
			}
			case 2: {
				setAnimation(1);
				frame = 0;
				break;
			}
		}
	}
}
