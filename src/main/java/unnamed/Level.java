/*
 * Runs one playable map. loadMap reads a map file into three tile planes, builds the two drawable
 * tile layers and fills a fixed 30-slot actor array from event codes; during story scenes
 * spawnSprites then adds scripted actors. Each tick, update moves the actors, keeps a y-sorted
 * draw order and handles camera pans and shakes, while draw paints the layers, actors, bullets, a
 * corner minimap and effects. The camera is the top-left pixel of a 240x320 view and is clamped to
 * the map by centerCamera. Progress is stored as camera position and map id in record 2 of a
 * per-slot record store, and much behaviour branches on the shared GameCanvas.progressFlags and
 * storyPaused values.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * A map must be loaded first, through the constructor's restore path, loadStartMap or loadMap.
 * draw, update and centerCamera use the tile layers that loading builds.
 */
public final class Level {

	/**
	 * Drawn after baseLayer, and unlike baseLayer it is passed to the player's and each actor's
	 * update.
	 */
	private TileMap overlayLayer;
	private TileMap baseLayer;
	private Image mapImage;
	/**
	 * Holds the 16x16 slices of the current tile sheet. Both layers index into it, and only the
	 * first (sheet width / 16) entries are refreshed for each map.
	 */
	private Image[] tileImages;
	/**
	 * Number of used slots in sprites. Slot 0 is the player, so the value never drops below 1, and
	 * the event scan keeps it at or below 30, the array length.
	 */
	private byte spriteCount;
	/**
	 * Rows 0 to spriteCount-1 are reset to identity indices by loadMap and sorted ascending by
	 * column 1 in updateSprites. Actors lower on screen are therefore painted later and appear in
	 * front.
	 */
	private int[][] drawOrder; // 精灵下标与y坐标，用于按y排序绘制
	private Actor[] sprites; // 精灵
	private Hero player;
	/**
	 * Passed to the player and every actor through their update calls; draw advances, paints and
	 * prunes the Bullet objects it holds.
	 */
	private Vector bullets;
	/**
	 * Holds one ARGB pixel per tile, row-major with mapWidth pixels per row, and is rebuilt by
	 * clearBuffer whenever the map changes.
	 */
	private int[] pixelBuffer; // 小地图数据缓存
	private GameCanvas game; // 地图所属的游戏引用
	/**
	 * Map ids for which isBossMap returns true, found by a plain linear search.
	 */
	private final byte[] bossMapIds = new byte[]{
		7, 11, 21, 28, 34, 42, 48, 52, 56, 58
	};
	/**
	 * Set only by event code 93. While it is non-null, draw paints it and heals the player when
	 * they stand near it.
	 */
	private Image npcImage;
	private int npcX; // NPC的绝对横坐标
	private int npcY; // NPC的绝对纵坐标
	/**
	 * Counts consecutive draw frames with the player near the NPC and returns to 0 as soon as they
	 * step away.
	 */
	private int proximityTimer; // 玩家与地图NPC接近计时
	/**
	 * Entry i-1 holds the pixel position of sprites[i]. The player in slot 0 has no entry, so 29
	 * rows cover the other slots.
	 */
	private int[][] spritePositions; // 怪物坐标列表（用于小地图标记）
	/**
	 * Row i is for exit code i+1. A row whose column and row are both 0 counts as empty when the
	 * minimap is drawn.
	 */
	private byte[][] switchPoints = new byte[4][3]; // 四方向出口点数据：0X坐标 1Y坐标 2方向类型（1-4）
	/**
	 * Loaded for the first arrow trap and kept across map changes, since loadMap does not clear
	 * it.
	 */
	private Image[] arrowImages;
	private boolean scrolling;  // 滚屏状态
	private int scrollPosX; // 当前摄像机X坐标
	private int scrollPosY; // 当前摄像机Y坐标
	private int scrollTargetX; // 目标摄像机X坐标
	private int scrollTargetY; // 目标摄像机Y坐标
	/**
	 * Set to 16 by shake and counted down in update. Reaching 0 advances progressFlags[0].
	 */
	private int shakeTimer; // 震动效果计时器
	/**
	 * Map size in tiles, read as signed bytes from the map file.
	 */
	private int mapWidth;
	private int mapHeight;
	/**
	 * Tile planes indexed [row][col]. eventTiles holds exit markers 1-4 and the spawn codes
	 * scanned by loadMap.
	 */
	private byte[][] baseTiles;
	private byte[][] overlayTiles;
	private byte[][] eventTiles;
	/**
	 * Map size in pixels (tiles times 16), used to clamp the camera.
	 */
	private int pixelWidth;
	private int pixelHeight;
	private int mapId;
	/**
	 * Top-left pixel of the 240x320 view. Both layers are drawn at its negated value.
	 */
	private int cameraX;
	private int cameraY;

	/**
	 * Places the player in slot 0. When GameCanvas.recordLoadPending is set and a save is found,
	 * reloads the saved map and centres on the player, which replaces the camera values read from
	 * the save. Without a save no map is loaded here.
	 */
	public Level(GameCanvas game, Hero player) {
		this.spriteCount = 1;
		this.arrowImages = null;
		this.game = game;
		// Starts with room for 20 bullets and grows by 5 at a time.
		bullets = new Vector<Bullet>(20, 5);
		sprites = new Actor[30];
		drawOrder = new int[30][2];
		spritePositions = new int[29][2];
		switchPoints = new byte[4][3];
		sprites[0] = this.player = player;
		spriteCount = 1;
		// 105 slots bound how many tiles a sheet may hold, which allows a sheet up to 105 * 16 =
		// 1680 pixels wide.
		tileImages = new Image[105];
		if (loadProgress(GameCanvas.recordLoadPending)) {
			loadMap(mapId);
			centerCamera(player.getX(), player.getY());
		}
	}

	/**
	 * Allocates one pixel per tile (a 17x30 map gives 510) and fills them with a dark grey. Its
	 * alpha byte 0x99 makes the minimap translucent when drawRGB processes alpha.
	 */
	private void clearBuffer() {
		pixelBuffer = null;
		pixelBuffer = new int[mapHeight * mapWidth];
		for (int i = 0, length = pixelBuffer.length; i < length; i++) {
			pixelBuffer[i] = 0x99222222;
		}
	} // 清空/重置指定颜色的小地图缓冲数据

	/**
	 * Adds the scripted actors for a story scene: mapId selects the map, a specific progressFlags
	 * value selects the scene, and most scenes also move and turn the player. Actor constructors
	 * take tile columns and rows, while player.setPosition takes pixels; for example 136 = 8*16+8
	 * is the middle of column 8. Actors are written to sprites[spriteCount] with no capacity
	 * check, so a scene plus the actors already spawned must fit the 30 slots.
	 */
	private void spawnSprites() {
		// Cancels any running player skill before the scene is set up.
		player.stopSkill();

		switch (mapId) {
			// The progressFlags[5] == 24 scene is checked before progressFlags[0], and its break
			// leads to the shared centerCamera at the end.
			case 0:
				if (GameCanvas.progressFlags[5] == 24) {
					sprites[spriteCount] = new Hero3(
						new DataLoader("/spx/e12.sprite"),
						GameUi.loadImage("/spx/e12"),
						8, 15, 3
					);
					sprites[spriteCount].setDirection(2);
					spriteCount++;
					player.setPosition(136, 336);
					break;
				}
				// Both branches of this inner switch return. A break here would only leave the
				// inner switch and fall through into case 1.
				switch (GameCanvas.progressFlags[0]) {
					case 0:
					case 10: {
						sprites[spriteCount] = new Hero3(
							new DataLoader("/spx/e12.sprite"),
							GameUi.loadImage("/spx/e12"),
							6, 14, 3
						);
						sprites[spriteCount].setDirection(4);
						spriteCount++;
						// For Monster actors built from npc resources, the last argument equals
						// the resource number minus 79 (80 gives 1, 81 gives 2). loadMap uses the
						// same rule for event codes 83 to 92.
						sprites[spriteCount] = new Monster(
							new DataLoader("/npc/80.sprite"),
							GameUi.loadImage("/npc/80"),
							8, 26, 1
						);
						spriteCount++;
						sprites[spriteCount] = new Monster(
							new DataLoader("/npc/81.sprite"),
							GameUi.loadImage("/npc/81"),
							6, 26, 2
						);
						spriteCount++;
						Image image = GameUi.loadImage("/spx/e0");
						DataLoader loader = new DataLoader("/spx/e0.sprite");
						// Places eight e0 actors in a 4x2 block: columns 4, 6, 8 and 10 on rows 28
						// and 29. The last argument runs 20-23 on row 28 and 24-27 on row 29. With
						// the three actors above, the scene fills 12 slots including the player.
						for (int i = 0; i < 4; i++) {
							sprites[spriteCount] = new Monster(loader, image, 4 + (i << 1), 28, i + 20);
							spriteCount++;
							sprites[spriteCount] = new Monster(loader, image, 4 + (i << 1), 29, i + 24);
							spriteCount++;
						}
						centerCamera(player.getX(), player.getY());
						return;
					}
					default:
						centerCamera(player.getX(), player.getY());
						return;
				}

			case 1:
				if (GameCanvas.progressFlags[0] == 161) {
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/80.sprite"),
						GameUi.loadImage("/npc/80"),
						8, 14, 1
					);
					sprites[spriteCount].setDirection(2);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/81.sprite"),
						GameUi.loadImage("/npc/81"),
						6, 11, 2
					);
					sprites[spriteCount].setDirection(2);
					spriteCount++;
					player.setPosition(136, 192);
				} else if (GameCanvas.progressFlags[5] == 1) {
					Image image = GameUi.loadImage("/spx/e0");
					DataLoader loader = new DataLoader("/spx/e0.sprite");
					// These four start with enabled false. draw skips them and the minimap shows
					// no marker for them until something enables them.
					sprites[spriteCount] = new Monster(loader, image, 4, 12, 20);
					sprites[spriteCount].enabled = false;
					sprites[spriteCount].setDirection(4);
					spriteCount++;
					sprites[spriteCount] = new Monster(loader, image, 12, 12, 20);
					sprites[spriteCount].enabled = false;
					sprites[spriteCount].setDirection(3);
					spriteCount++;
					sprites[spriteCount] = new Monster(loader, image, 7, 14, 20);
					sprites[spriteCount].enabled = false;
					spriteCount++;
					sprites[spriteCount] = new Monster(loader, image, 9, 14, 20);
					sprites[spriteCount].enabled = false;
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/80.sprite"),
						GameUi.loadImage("/npc/80"),
						6, 20, 1
					);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/81.sprite"),
						GameUi.loadImage("/npc/81"),
						10, 20, 2
					);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/82.sprite"),
						GameUi.loadImage("/npc/82"),
						8, 20, 3
					);
					spriteCount++;
					player.setPosition(136, 304);
				} else if (GameCanvas.progressFlags[5] == 115) {
					sprites[spriteCount] = new Hero3(
						new DataLoader("/spx/e12.sprite"),
						GameUi.loadImage("/spx/e12"),
						8, 11, 3
					);
					sprites[spriteCount].setDirection(2);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/80.sprite"),
						GameUi.loadImage("/npc/80"),
						6, 15, 1
					);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/81.sprite"),
						GameUi.loadImage("/npc/81"),
						10, 15, 2
					);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/82.sprite"),
						GameUi.loadImage("/npc/82"),
						8, 15, 3
					);
					spriteCount++;
					player.setPosition(136, 208);
					player.setDirection(2);
				}
				break;

			case 2:
				if (GameCanvas.progressFlags[1] == 1) {
					Image image = GameUi.loadImage("/spx/e0");
					DataLoader loader = new DataLoader("/spx/e0.sprite");
					// Each pass adds three e0 actors around a square: column 1, row 12 and column
					// 5, offset by 0 and then by 2. This gives six disabled actors in total.
					for (int i = 0; i < 2; i++) {
						sprites[spriteCount] = new Monster(loader, image, 1, 9 + (i << 1), i + 20);
						sprites[spriteCount].enabled = false;
						sprites[spriteCount].setDirection(4);
						spriteCount++;
						sprites[spriteCount] = new Monster(loader, image, 2 + (i << 1), 12, i + 22);
						sprites[spriteCount].enabled = false;
						spriteCount++;
						sprites[spriteCount] = new Monster(loader, image, 5, 9 + (i << 1), i + 24);
						sprites[spriteCount].enabled = false;
						sprites[spriteCount].setDirection(3);
						spriteCount++;
					}
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/81.sprite"),
						GameUi.loadImage("/npc/81"),
						2, 3, 2
					);
					sprites[spriteCount].setDirection(2);
					spriteCount++;
					player.setPosition(72, 64);
				}
				break;

			case 3:
				if (GameCanvas.progressFlags[1] == 44) {
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/81.sprite"),
						GameUi.loadImage("/npc/81"),
						2, 3, 2
					);
					sprites[spriteCount].setDirection(4);
					spriteCount++;
					player.setPosition(72, 64);
					player.setDirection(3);
				}
				break;

			case 4:
				if (GameCanvas.progressFlags[1] == 55) {
					Image image = GameUi.loadImage("/spx/e0");
					DataLoader loader = new DataLoader("/spx/e0.sprite");
					for (int i = 0; i < 2; i++) {
						sprites[spriteCount] = new Monster(loader, image, 1, 2 + (i << 1), i + 20);
						sprites[spriteCount].setDirection(4);
						spriteCount++;
						sprites[spriteCount] = new Monster(loader, image, 2 + (i << 1), 5, i + 22);
						spriteCount++;
						sprites[spriteCount] = new Monster(loader, image, 5, 2 + (i << 1), i + 24);
						sprites[spriteCount].setDirection(3);
						spriteCount++;
					}
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/81.sprite"),
						GameUi.loadImage("/npc/81"),
						3, 4, 2
					);
					spriteCount++;
					player.setPosition(56, 48);
					player.setDirection(2);
				}
				break;

			case 6:
				if (GameCanvas.progressFlags[1] == 63) {
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/81.sprite"),
						GameUi.loadImage("/npc/81"),
						12, 12, 2
					);
					sprites[spriteCount].setDirection(3);
					spriteCount++;
					player.setPosition(168, 208);
					player.setDirection(4);
				}
				break;

			case 7:
				if (GameCanvas.progressFlags[1] == 78) {
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/81.sprite"),
						GameUi.loadImage("/npc/81"),
						13, 3, 2
					);
					sprites[spriteCount].setDirection(2);
					spriteCount++;
					player.setPosition(184, 64);
				} else if (GameCanvas.progressFlags[1] == 101) {
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/81.sprite"),
						GameUi.loadImage("/npc/81"),
						13, 9, 2
					);
					sprites[spriteCount].setDirection(2);
					spriteCount++;
					player.setPosition(184, 160);
					player.setDirection(2);
				}
				// The Soldier is added on every story load of map 7, whichever branch above ran.
				sprites[spriteCount] = new Soldier(
					new DataLoader("/spx/e9.sprite"),
					GameUi.loadImage("/spx/e9"),
					11, 11, 15,
					GameData2.mapTiers[mapId]
				);
				sprites[spriteCount].setState(0);
				spriteCount++;
				break;

			case 8:
				if (GameCanvas.progressFlags[1] == 134) {
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/81.sprite"),
						GameUi.loadImage("/npc/81"),
						3, 21, 2
					);
					spriteCount++;
					player.setPosition(56, 320);
					player.setDirection(2);
				} else if (GameCanvas.progressFlags[1] == 229) {
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/80.sprite"),
						GameUi.loadImage("/npc/80"),
						16, 10, 1
					);
					sprites[spriteCount].setDirection(2);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/81.sprite"),
						GameUi.loadImage("/npc/81"),
						12, 10, 2
					);
					sprites[spriteCount].setDirection(2);
					spriteCount++;
					player.setPosition(232, 176);
				}
				break;

			case 9:
				if (GameCanvas.progressFlags[1] == 142) {
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/80.sprite"),
						GameUi.loadImage("/npc/80"),
						13, 9, 1
					);
					sprites[spriteCount].setDirection(2);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/81.sprite"),
						GameUi.loadImage("/npc/81"),
						9, 19, 2
					);
					spriteCount++;
					player.setPosition(184, 320);
					player.setDirection(1);
				} else {
					if (GameCanvas.progressFlags[1] == 193) {
						sprites[spriteCount] = new Monster(
							new DataLoader("/npc/80.sprite"),
							GameUi.loadImage("/npc/80"),
							12, 8, 1
						);
						sprites[spriteCount].setDirection(2);
						spriteCount++;
						sprites[spriteCount] = new Monster(
							new DataLoader("/npc/81.sprite"),
							GameUi.loadImage("/npc/81"),
							8, 8, 2
						);
						sprites[spriteCount].setDirection(2);
						spriteCount++;
						player.setPosition(168, 176);
						player.setDirection(1);
						break;
					}
					if (GameCanvas.progressFlags[5] == 153) {
						sprites[spriteCount] = new Monster(
							new DataLoader("/npc/80.sprite"),
							GameUi.loadImage("/npc/80"),
							12, 8, 1
						);
						sprites[spriteCount].setDirection(2);
						spriteCount++;
						sprites[spriteCount] = new Monster(
							new DataLoader("/npc/81.sprite"),
							GameUi.loadImage("/npc/81"),
							8, 8, 2
						);
						sprites[spriteCount].setDirection(2);
						spriteCount++;
						sprites[spriteCount] = new Hero3(
							new DataLoader("/spx/e12.sprite"),
							GameUi.loadImage("/spx/e12"),
							11, 12, 3
						);
						sprites[spriteCount].setDirection(1);
						spriteCount++;
						player.setPosition(152, 192);
						player.setDirection(1);
					}
				}
				break;

			case 11:
				if (GameCanvas.progressFlags[2] == 1) {
					player.setPosition(56, 176);
					player.setDirection(4);
				}
				// As with map 7, this Soldier is added on every story load of map 11.
				sprites[spriteCount] = new Soldier(
					new DataLoader("/spx/e9.sprite"),
					GameUi.loadImage("/spx/e9"),
					10, 10, 15,
					GameData2.mapTiers[mapId]
				);
				sprites[spriteCount].setDirection(3);
				sprites[spriteCount].setState(0);
				spriteCount++;
				break;

			case 14:
				if (GameCanvas.progressFlags[2] == 12) {
					player.setPosition(40, 464);
				} else if (GameCanvas.progressFlags[3] == 1) {
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/82.sprite"),
						GameUi.loadImage("/npc/82"),
						8, 10, 3
					);
					sprites[spriteCount].setDirection(2);
					sprites[spriteCount].enabled = false;
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/80.sprite"),
						GameUi.loadImage("/npc/80"),
						11, 12, 1
					);
					sprites[spriteCount].setDirection(3);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/81.sprite"),
						GameUi.loadImage("/npc/81"),
						9, 12, 2
					);
					sprites[spriteCount].setDirection(4);
					spriteCount++;
					player.setPosition(168, 176);
					player.setDirection(2);
					// The player is disabled for this scene as well, which keeps it out of the
					// actor pass in draw.
					player.enabled = false;
				}
				break;

			case 15:
				if (GameCanvas.progressFlags[2] == 14) {
					GameUi.loadImage("/npc/82");
					new DataLoader("/npc/82.sprite");
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/82.sprite"),
						GameUi.loadImage("/npc/82"),
						11, 11, 3
					);
					sprites[spriteCount].setDirection(2);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/80.sprite"),
						GameUi.loadImage("/npc/80"),
						13, 19, 1
					);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/81.sprite"),
						GameUi.loadImage("/npc/81"),
						9, 19, 2
					);
					spriteCount++;
					player.setPosition(184, 320);
				} else {
					if (GameCanvas.progressFlags[2] == 139) {
						GameUi.loadImage("/npc/82");
						DataLoader loader = new DataLoader("/npc/82.sprite");
						sprites[spriteCount] = new Monster(loader, GameUi.loadImage("/npc/82"), 11, 11, 3);
						sprites[spriteCount].setDirection(2);
						spriteCount++;
						sprites[spriteCount] = new Monster(
							new DataLoader("/npc/80.sprite"),
							GameUi.loadImage("/npc/80"),
							13, 14, 1
						);
						spriteCount++;
						sprites[spriteCount] = new Monster(
							new DataLoader("/npc/81.sprite"),
							GameUi.loadImage("/npc/81"),
							9, 14, 2
						);
						spriteCount++;
						player.setPosition(184, 240);
					}
				}
				break;

			case 17:
				// Map 17 only repositions the player and adds no actors.
				player.setPosition(40, 272);
				break;

			case 18:
				if (GameCanvas.progressFlags[2] == 77) {
					Image image = GameUi.loadImage("/spx/e2");
					DataLoader loader = new DataLoader("/spx/e2.sprite");
					sprites[spriteCount] = new Monster(loader, image, 6, 21, 16);
					sprites[spriteCount].setDirection(4);
					spriteCount++;
					sprites[spriteCount] = new Monster(loader, image, 10, 21, 16);
					sprites[spriteCount].setDirection(3);
					spriteCount++;
					sprites[spriteCount] = new Monster(loader, image, 7, 18, 16);
					sprites[spriteCount].setDirection(2);
					spriteCount++;
					sprites[spriteCount] = new Monster(loader, image, 9, 18, 16);
					sprites[spriteCount].setDirection(2);
					spriteCount++;
					player.setPosition(136, 352);
				}
				break;

			case 21:
				// Scenes on map 21 by progressFlags[2]: 86 adds the e8 Enemy at (7,17) and moves
				// the player; 124 adds an enabled Enemy at (12,16) without moving the player; 96
				// adds a disabled Enemy plus two Monsters and moves the player; 126 adds only the
				// two Monsters and moves the player; any other value adds nothing.
				if (GameCanvas.progressFlags[2] == 86) {
					sprites[spriteCount] = new Enemy(
						new DataLoader("/spx/e8.sprite"),
						GameUi.loadImage("/spx/e8"),
						GameUi.loadImage("/spx/wu"),
						7, 17, 8,
						GameData2.mapTiers[mapId]
					);
					spriteCount++;
					player.setPosition(280, 464);
					break;
				}
				if (GameCanvas.progressFlags[2] != 96 && GameCanvas.progressFlags[2] != 126) {
					if (GameCanvas.progressFlags[2] == 124) {
						sprites[spriteCount] = new Enemy(
							new DataLoader("/spx/e8.sprite"),
							GameUi.loadImage("/spx/e8"),
							GameUi.loadImage("/spx/wu"),
							12, 16, 8,
							GameData2.mapTiers[mapId]
						);
						spriteCount++;
					}
					break;
				}

				if (GameCanvas.progressFlags[2] != 126) {
					sprites[spriteCount] = new Enemy(
						new DataLoader("/spx/e8.sprite"),
						GameUi.loadImage("/spx/e8"),
						GameUi.loadImage("/spx/wu"),
						12, 16, 8,
						GameData2.mapTiers[mapId]
					);
					sprites[spriteCount].enabled = false;
					spriteCount++;
				}
				sprites[spriteCount] = new Monster(
					new DataLoader("/npc/80.sprite"),
					GameUi.loadImage("/npc/80"),
					9, 18, 1
				);
				spriteCount++;
				sprites[spriteCount] = new Monster(
					new DataLoader("/npc/81.sprite"),
					GameUi.loadImage("/npc/81"),
					7, 18, 2
				);
				spriteCount++;
				player.setPosition(120, 256);
				player.setDirection(2);
				break;

			case 28:
				// Map 28 always gets this Soldier and always moves the player during story loads.
				sprites[spriteCount] = new Soldier(
					new DataLoader("/spx/e9.sprite"),
					GameUi.loadImage("/spx/e9"),
					10, 11, 15,
					GameData2.mapTiers[mapId]
				);
				sprites[spriteCount].setDirection(3);
				spriteCount++;
				player.setPosition(72, 192);
				break;

			case 30:
				if (GameCanvas.progressFlags[4] == 71) {
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/82.sprite"),
						GameUi.loadImage("/npc/82"),
						16, 37, 3
					);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/80.sprite"),
						GameUi.loadImage("/npc/80"),
						20, 37, 1
					);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/81.sprite"),
						GameUi.loadImage("/npc/81"),
						18, 37, 2
					);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/85.sprite"),
						GameUi.loadImage("/npc/85"),
						34, 19, 6
					);
					spriteCount++;
					Image image = GameUi.loadImage("/spx/e0");
					DataLoader loader = new DataLoader("/spx/e0.sprite");
					sprites[spriteCount] = new Monster(loader, image, 33, 19, 20);
					sprites[spriteCount].setDirection(4);
					spriteCount++;
					sprites[spriteCount] = new Monster(loader, image, 35, 19, 20);
					sprites[spriteCount].setDirection(4);
					spriteCount++;
					sprites[spriteCount] = new Monster(loader, image, 34, 18, 20);
					sprites[spriteCount].setDirection(4);
					spriteCount++;
					sprites[spriteCount] = new Monster(loader, image, 34, 20, 20);
					sprites[spriteCount].setDirection(4);
					spriteCount++;
					player.setPosition(296, 576);
				} else {
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/82.sprite"),
						GameUi.loadImage("/npc/82"),
						4, 17, 3
					);
					sprites[spriteCount].setDirection(2);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/80.sprite"),
						GameUi.loadImage("/npc/80"),
						6, 18, 1
					);
					sprites[spriteCount].setDirection(3);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/81.sprite"),
						GameUi.loadImage("/npc/81"),
						4, 20, 2
					);
					spriteCount++;
					player.setPosition(40, 304);
				}
				break;

			case 31:
				if (GameCanvas.progressFlags[3] == 75) {
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/82.sprite"),
						GameUi.loadImage("/npc/82"),
						4, 19, 3
					);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/80.sprite"),
						GameUi.loadImage("/npc/80"),
						6, 17, 1
					);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/81.sprite"),
						GameUi.loadImage("/npc/81"),
						2, 17, 2
					);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/85.sprite"),
						GameUi.loadImage("/npc/85"),
						8, 9, 6
					);
					spriteCount++;
					player.setPosition(72, 288);
				} else {
					if (GameCanvas.progressFlags[3] == 119) {
						sprites[spriteCount] = new Monster(
							new DataLoader("/npc/82.sprite"),
							GameUi.loadImage("/npc/82"),
							4, 19, 3
						);
						spriteCount++;
						sprites[spriteCount] = new Monster(
							new DataLoader("/npc/80.sprite"),
							GameUi.loadImage("/npc/80"),
							6, 17, 1
						);
						sprites[spriteCount].setDirection(3);
						spriteCount++;
						sprites[spriteCount] = new Monster(
							new DataLoader("/npc/81.sprite"),
							GameUi.loadImage("/npc/81"),
							2, 17, 2
						);
						sprites[spriteCount].setDirection(4);
						spriteCount++;
						player.setPosition(72, 272);
						player.setDirection(2);
					}
				}
				break;

			case 33:
				if (GameCanvas.progressFlags[4] == 1) {
					sprites[spriteCount] = new Monster2(
						new DataLoader("/spx/e11.sprite"),
						GameUi.loadImage("/spx/e11"),
						26, 19, GameData2.mapTiers[mapId]
					);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/80.sprite"),
						GameUi.loadImage("/npc/80"),
						12, 18, 1
					);
					sprites[spriteCount].setDirection(4);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/81.sprite"),
						GameUi.loadImage("/npc/81"),
						15, 19, 2
					);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/82.sprite"),
						GameUi.loadImage("/npc/82"),
						13, 19, 3
					);
					spriteCount++;
					player.setPosition(232, 288);
				}
				break;

			case 34:
				if (GameCanvas.progressFlags[4] == 53) {
					sprites[spriteCount] = new Monster2(
						new DataLoader("/spx/e11.sprite"),
						GameUi.loadImage("/spx/e11"),
						12, 9, GameData2.mapTiers[mapId]
					);
					spriteCount++;
					player.setPosition(40, 224);
					break;
				}
				if (GameCanvas.progressFlags[4] == 65) {
					sprites[spriteCount] = new Monster2(
						new DataLoader("/spx/e11.sprite"),
						GameUi.loadImage("/spx/e11"),
						12, 11, GameData2.mapTiers[mapId]
					);
					sprites[spriteCount].setState(12);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/80.sprite"),
						GameUi.loadImage("/npc/80"),
						10, 16, 1
					);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/81.sprite"),
						GameUi.loadImage("/npc/81"),
						12, 16, 2
					);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/82.sprite"),
						GameUi.loadImage("/npc/82"),
						14, 16, 3
					);
					spriteCount++;
					player.setPosition(200, 240);
					player.setDirection(1);
				}
				break;

			case 35:
				if (GameCanvas.progressFlags[3] == 150) {
					Image image = GameUi.loadImage("/spx/e0");
					DataLoader loader = new DataLoader("/spx/e0.sprite");
					sprites[spriteCount] = new Monster(loader, image, 11, 18, 20);
					sprites[spriteCount].setDirection(2);
					spriteCount++;
					sprites[spriteCount] = new Monster(loader, image, 13, 18, 20);
					sprites[spriteCount].setDirection(2);
					spriteCount++;
					sprites[spriteCount] = new Monster(loader, image, 10, 21, 20);
					sprites[spriteCount].setDirection(4);
					spriteCount++;
					sprites[spriteCount] = new Monster(loader, image, 14, 21, 20);
					sprites[spriteCount].setDirection(3);
					spriteCount++;
					player.setPosition(200, 352);
				}
				break;

			case 42:
				if (GameCanvas.progressFlags[3] == 157) {
					// Uses the e9 sprite data with the e10 image, as event code 40 does in
					// loadMap.
					sprites[spriteCount] = new Soldier(
						new DataLoader("/spx/e9.sprite"),
						GameUi.loadImage("/spx/e10"),
						11, 14, 17,
						GameData2.mapTiers[mapId]
					);
					sprites[spriteCount].setDirection(2);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/80.sprite"),
						GameUi.loadImage("/npc/80"),
						9, 19, 1
					);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/81.sprite"),
						GameUi.loadImage("/npc/81"),
						13, 19, 2
					);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/82.sprite"),
						GameUi.loadImage("/npc/82"),
						11, 19, 3
					);
					spriteCount++;
					player.setPosition(184, 288);
				} else {
					if (GameCanvas.progressFlags[3] == 183) {
						sprites[spriteCount] = new Soldier(
							new DataLoader("/spx/e9.sprite"),
							GameUi.loadImage("/spx/e10"),
							11, 13, 17,
							GameData2.mapTiers[mapId]
						);
						sprites[spriteCount].setState(12);
						spriteCount++;
						sprites[spriteCount] = new Monster(
							new DataLoader("/npc/80.sprite"),
							GameUi.loadImage("/npc/80"),
							9, 13, 1
						);
						sprites[spriteCount].setDirection(4);
						spriteCount++;
						sprites[spriteCount] = new Monster(
							new DataLoader("/npc/81.sprite"),
							GameUi.loadImage("/npc/81"),
							13, 13, 2
						);
						sprites[spriteCount].setDirection(3);
						spriteCount++;
						sprites[spriteCount] = new Monster(
							new DataLoader("/npc/82.sprite"),
							GameUi.loadImage("/npc/82"),
							11, 11, 3
						);
						sprites[spriteCount].setDirection(2);
						spriteCount++;
						player.setPosition(184, 272);
						player.setDirection(1);
					}
				}
				break;

			case 45:
				if (GameCanvas.progressFlags[4] == 109) {
					Image image = GameUi.loadImage("/spx/e3");
					// Uses the e2 sprite data with the e3 image, the same pairing as event code 33
					// in loadMap.
					DataLoader loader = new DataLoader("/spx/e2.sprite");
					sprites[spriteCount] = new Monster(loader, image, 10, 27, 16);
					sprites[spriteCount].setDirection(4);
					spriteCount++;
					sprites[spriteCount] = new Monster(loader, image, 14, 27, 16);
					sprites[spriteCount].setDirection(3);
					spriteCount++;
					sprites[spriteCount] = new Monster(loader, image, 11, 24, 16);
					sprites[spriteCount].setDirection(2);
					spriteCount++;
					sprites[spriteCount] = new Monster(loader, image, 13, 24, 16);
					sprites[spriteCount].setDirection(2);
					spriteCount++;
					player.setPosition(200, 448);
				}
				break;

			case 48:
				if (GameCanvas.progressFlags[4] == 116) {
					sprites[spriteCount] = new Hero2(
						new DataLoader("/spx/e7.sprite"),
						GameUi.loadImage("/spx/e7"),
						13, 15, 7,
						GameData2.mapTiers[mapId]
					);
					spriteCount++;
					sprites[spriteCount] = new Monster(
						new DataLoader("/npc/85.sprite"),
						GameUi.loadImage("/npc/85"),
						13, 12, 6
					);
					spriteCount++;
					player.setPosition(184, 128);
				} else {
					if (GameCanvas.progressFlags[4] == 134) {
						sprites[spriteCount] = new Monster(
							new DataLoader("/npc/82.sprite"),
							GameUi.loadImage("/npc/82"),
							13, 17, 3
						);
						spriteCount++;
						sprites[spriteCount] = new Monster(
							new DataLoader("/npc/80.sprite"),
							GameUi.loadImage("/npc/80"),
							11, 17, 1
						);
						spriteCount++;
						sprites[spriteCount] = new Monster(
							new DataLoader("/npc/81.sprite"),
							GameUi.loadImage("/npc/81"),
							15, 17, 2
						);
						spriteCount++;
						sprites[spriteCount] = new Monster(
							new DataLoader("/npc/85.sprite"),
							GameUi.loadImage("/npc/85"),
							13, 13, 6
						);
						spriteCount++;
						player.setPosition(216, 256);
						player.setDirection(1);
					}
				}
				break;

			case 52:
				if (GameCanvas.progressFlags[5] == 53) {
					Image image = GameUi.loadImage("/spx/e10");
					DataLoader loader = new DataLoader("/spx/e9.sprite");
					sprites[spriteCount] = new Soldier(
						loader, image,
						12, 13, 15,
						GameData2.mapTiers[mapId]
					);
					sprites[spriteCount].setDirection(2);
					spriteCount++;
					sprites[spriteCount] = new Soldier(
						loader, image,
						10, 11, 15,
						GameData2.mapTiers[mapId]
					);
					sprites[spriteCount].enabled = false;
					sprites[spriteCount].setDirection(2);
					spriteCount++;
					sprites[spriteCount] = new Soldier(
						loader, image,
						14, 11, 15,
						GameData2.mapTiers[mapId]
					);
					sprites[spriteCount].enabled = false;
					sprites[spriteCount].setDirection(2);
					spriteCount++;
					player.setPosition(200, 272);
					player.setDirection(1);
				}
				break;

			case 56:
				if (GameCanvas.progressFlags[5] == 66) {
					sprites[spriteCount] = new Monster2(
						new DataLoader("/spx/e11.sprite"),
						GameUi.loadImage("/spx/e11"),
						12, 13, GameData2.mapTiers[mapId]
					);
					spriteCount++;
					player.setPosition(200, 272);
					player.setDirection(1);
				}
				break;

			case 58:
				// Map 58 always gets the Hero3 actor; only the player's start position depends on
				// progressFlags[5].
				sprites[spriteCount] =
					new Hero3(
						new DataLoader("/spx/e12.sprite"),
						GameUi.loadImage("/spx/e12"),
						12, 7, GameData2.mapTiers[mapId]
					);
				sprites[spriteCount].setDirection(2);
				spriteCount++;
				if (GameCanvas.progressFlags[5] == 74) {
					player.setPosition(104, 272);
				} else {
					player.setPosition(200, 176);
					player.setDirection(1);
				}
				break;
			default:
				break;
		}
		// Reached by every case that breaks, so the camera follows the player's new position.
		centerCamera(player.getX(), player.getY());
	}

	/**
	 * Picks one of five tile sheets by map id, slices it into 16x16 tiles and wraps baseTiles and
	 * overlayTiles in new TileMaps. It must run after the tile planes are read, since the layer
	 * size comes from baseTiles.
	 */
	private void loadBackground(int mapIndex) {
		// Dropping the old sheet and layers before System.gc lets their memory be reclaimed before
		// the next sheet is loaded.
		mapImage = null;
		baseLayer = null;
		overlayLayer = null;
		System.gc();
		switch (mapIndex) {
			case 0:
			case 9:
			case 15:
			case 31:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
			case 42:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
				mapImage = GameUi.loadImage("/map/4");
				break;
			case 1:
			case 8:
			case 14:
			case 29:
			case 30:
			case 32:
			case 33:
			case 34:
				mapImage = GameUi.loadImage("/map/3");
				break;
			case 16:
			case 17:
				mapImage = GameUi.loadImage("/map/1");
				break;
			case 18:
			case 19:
			case 20:
			case 21:
			case 45:
			case 46:
			case 47:
			case 48:
				mapImage = GameUi.loadImage("/map/2");
				break;
			default:
				mapImage = GameUi.loadImage("/map/0");
		}
		// One tile per 16 pixels of sheet width. A 320-pixel sheet gives tileCount 20 and slices
		// at x = 0, 16, ..., 304; only the top 16-pixel row of the sheet is cut.
		int tileCount = mapImage.getWidth() >> 4;
		for (int i = 0; i < tileCount; ++i) {
			tileImages[i] = null;
			tileImages[i] = Image.createImage(mapImage, i << 4, 0, 16, 16, 0);
		}
		// The file header already set these values. Reading them back from baseTiles keeps the
		// layers matched to the array actually built.
		mapWidth = baseTiles[0].length;
		mapHeight = baseTiles.length;
		baseLayer = new TileMap(tileImages, baseTiles, mapWidth, mapHeight);
		overlayLayer = new TileMap(tileImages, overlayTiles, mapWidth, mapHeight);
		// Each slice is its own image, so the full sheet can be released once they exist.
		mapImage = null;
		System.gc();
	}

	/**
	 * True when the current mapId appears in bossMapIds.
	 */
	public final boolean isBossMap() {
		for (int i = 0, length = bossMapIds.length; i < length; i++) {
			if (bossMapIds[i] == mapId) return true;
		}
		return false;
	}

	/**
	 * Loads map 0, then fixes the player at pixel (136,240) and centres on it. This overrides any
	 * position spawnSprites set during the load.
	 */
	public final void loadStartMap() {
		loadMap(0);
		player.setPosition(136, 240);
		centerCamera(136, 240);
	}

	public final int getSpriteCount() {
		return spriteCount;
	}

	/**
	 * Replaces the current map with /mapdata/<mapId>. It picks music, clears the previous map's
	 * actors, bullets and effects, parses the three tile planes and spawns actors from event
	 * codes. It then builds the layers and minimap buffer, adds story actors when storyPaused, and
	 * resets per-map UI state. Input stays locked from start to finish.
	 */
	public final void loadMap(int mapId) {
		GameCanvas.inputLocked = true;
		GameCanvas.clearKeys();
		game.startTransition(0);
		// During story scenes the first matching progress flag in this chain picks the track. If
		// none match, or outside story scenes, the map's own track from GameData2.mapMusic plays.
		if (GameCanvas.storyPaused) {
			if (GameCanvas.progressFlags[0] == 10) {
				GameCanvas.sceneManager.playTrack(5);
			} else if (GameCanvas.progressFlags[1] == 78) {
				GameCanvas.sceneManager.playTrack(5);
			} else if (GameCanvas.progressFlags[2] == 1) {
				GameCanvas.sceneManager.playTrack(5);
			} else if (GameCanvas.progressFlags[2] == 139) {
				GameCanvas.sceneManager.playTrack(5);
			} else if (GameCanvas.progressFlags[3] == 57) {
				GameCanvas.sceneManager.playTrack(5);
			} else if (GameCanvas.progressFlags[3] == 157) {
				GameCanvas.sceneManager.playTrack(5);
			} else if (GameCanvas.progressFlags[4] == 116) {
				GameCanvas.sceneManager.playTrack(5);
			} else if (GameCanvas.progressFlags[4] == 134) {
				GameCanvas.sceneManager.playTrack(5);
			} else if (GameCanvas.progressFlags[3] == 183) {
				GameCanvas.sceneManager.playTrack(5);
			} else if (GameCanvas.progressFlags[5] == 53) {
				GameCanvas.sceneManager.playTrack(5);
			} else if (GameCanvas.progressFlags[5] == 66) {
				GameCanvas.sceneManager.playTrack(2);
			} else if (GameCanvas.progressFlags[5] == 115) {
				GameCanvas.sceneManager.playTrack(8);
			} else {
				GameCanvas.sceneManager.playTrack(GameData2.mapMusic[mapId]);
			}
		} else {
			GameCanvas.sceneManager.playTrack(GameData2.mapMusic[mapId]);
		}
		// mapId must be set before the scan, since the tier lookup and spawnSprites read it.
		this.mapId = mapId;
		// Slot 0 keeps the player; slots 1-29 are cleared so the old map's actors can be
		// collected.
		for (int i = 1; i < 30; i++) {
			sprites[i] = null;
		}

		for (int i = 0; i < 4; ++i) {
			for (int j = 0; j < 3; ++j) {
				switchPoints[i][j] = 0;
			}
		}

		// Bullets, the healing NPC and the shared effect pools are cleared so none of them carry
		// over from the previous map.
		bullets.removeAllElements();
		npcImage = null;
		System.gc();
		// Counting restarts after the player, so new actors fill slots from 1.
		spriteCount = 1;
		WaveEffects.reset();
		Drop.clear();
		// Respawn is re-enabled only for normal play, not during story scenes.
		if (!GameCanvas.storyPaused) {
			GameCanvas.respawnEnabled = true;
		}

		// The old planes are released before reading, so two maps' data are not held at once.
		baseTiles = null;
		overlayTiles = null;
		eventTiles = null;
		System.gc();
		// The file is 2 header bytes (width, height) followed by three planes of width*height
		// bytes in row-major order: base tiles, overlay tiles, then event codes.
		InputStream resourceStream = getClass().getResourceAsStream(new StringBuffer("/mapdata/").append(mapId).toString());
		DataInputStream input = new DataInputStream(resourceStream);
		try {
			// Width and height are signed bytes, so a map is at most 127 tiles each way. The byte
			// loop counters below rely on that limit.
			mapWidth = input.readByte();
			mapHeight = input.readByte();
			pixelWidth = mapWidth << 4;
			pixelHeight = mapHeight << 4;
			// Example: a 15x20 map gives 300 bytes per plane, and cell (row 2, col 3) sits at
			// offset 2*15+3 = 33.
			int cellCount = mapWidth * mapHeight;
			baseTiles = new byte[mapHeight][mapWidth];
			overlayTiles = new byte[mapHeight][mapWidth];
			eventTiles = new byte[mapHeight][mapWidth];
			byte[] buffer = new byte[cellCount];
			input.readFully(buffer, 0, cellCount);

			for (byte row = 0; row < mapHeight; ++row) {
				for (byte col = 0; col < mapWidth; ++col) {
					baseTiles[row][col] = buffer[row * mapWidth + col];
				}
			}

			input.readFully(buffer, 0, cellCount);

			for (byte row = 0; row < mapHeight; ++row) {
				for (byte col = 0; col < mapWidth; ++col) {
					overlayTiles[row][col] = buffer[row * mapWidth + col];
				}
			}

			// Per-load caches, so tiles with the same code reuse one image and one loader instead
			// of loading them again for each tile.
			Image enemyImage0 = null;
			Image enemyImage2 = null;
			Image enemyImage4 = null;
			DataLoader enemyLoader0 = null;
			DataLoader enemyLoader2 = null;
			DataLoader enemyLoader4 = null;
			DataLoader objLoader70 = null;
			DataLoader objLoader74 = null;
			Image objImage60 = null;
			Image objImage61 = null;
			Image objImage64 = null;
			Image objImage65 = null;
			Image objImage70 = null;
			Image ziImage = null;
			Image objImage74 = null;
			// Every enemy built below receives the tier value stored for this map in
			// GameData2.mapTiers.
			byte tier = GameData2.mapTiers[this.mapId];
			input.readFully(buffer, 0, cellCount);

			for (byte row = 0; row < mapHeight; ++row) {
				for (byte col = 0; col < mapWidth; ++col) {
					byte cell;
					eventTiles[row][col] = cell = buffer[row * mapWidth + col];
					// Codes 1 to 4 are exits and go to the else branch. Any other code may spawn
					// something, as long as a free actor slot remains.
					if (cell <= 0 || cell >= 5) {
						// Each cell adds at most one actor, so this check keeps spriteCount within
						// the 30-slot array.
						if (spriteCount < 30) {
							// Enemy codes 30-42 are skipped during story scenes, leaving placement
							// to spawnSprites. Code 35 has no case and adds nothing.
							if (cell >= 30 && cell <= 42) {
								if (!GameCanvas.storyPaused) {
									switch (cell) {
										case 30: // e0
											if (enemyImage0 == null) {
												enemyImage0 = GameUi.loadImage("/spx/e0");
											}

											if (enemyLoader0 == null) {
												enemyLoader0 = new DataLoader("/spx/e0.sprite");
											}

											// The type argument is the code minus 30, so 30 gives
											// 0 and 31 gives 1.
											sprites[spriteCount] = new WalkingEnemy(enemyLoader0, enemyImage0, col, row, cell - 30, tier);
											spriteCount++;
											break;
										case 31: // e1
											if (enemyImage0 == null) {
												enemyImage0 = GameUi.loadImage("/spx/e1");
											}

											if (enemyLoader0 == null) {
												enemyLoader0 = new DataLoader("/spx/e0.sprite");
											}

											sprites[spriteCount] = new WalkingEnemy(enemyLoader0, enemyImage0, col, row, cell - 30, tier);
											spriteCount++;
											break;
										case 32: // e2
											if (enemyImage2 == null) {
												enemyImage2 = GameUi.loadImage("/spx/e2");
											}

											if (enemyLoader2 == null) {
												enemyLoader2 = new DataLoader("/spx/e2.sprite");
											}

											sprites[spriteCount] = new ShooterEnemy(enemyLoader2, enemyImage2, col, row, cell - 30, tier);
											spriteCount++;
											break;
										case 33: // e3
											if (enemyImage2 == null) {
												enemyImage2 = GameUi.loadImage("/spx/e3");
											}

											if (enemyLoader2 == null) {
												enemyLoader2 = new DataLoader("/spx/e2.sprite");
											}

											sprites[spriteCount] = new ShooterEnemy(enemyLoader2, enemyImage2, col, row, cell - 30, tier);
											spriteCount++;
											break;
										case 34:
											if (enemyImage4 == null) {
												enemyImage4 = GameUi.loadImage("/spx/e4");
											}

											if (enemyLoader4 == null) {
												enemyLoader4 = new DataLoader("/spx/e4.sprite");
											}

											if (ziImage == null) {
												ziImage = GameUi.loadImage("/spx/zi");
											}

											// TurretEnemy also gets the zi image, loaded once per
											// map load.
											sprites[spriteCount] = new TurretEnemy(enemyLoader4, enemyImage4, ziImage, col, row, cell - 30, tier);
											spriteCount++;
											break;
										case 36:
											if (enemyImage4 == null) {
												enemyImage4 = GameUi.loadImage("/spx/e6");
											}

											if (arrowImages == null) {
												arrowImages = new Image[4];
												arrowImages[0] = GameUi.loadImage("/spx/arrow0");
												arrowImages[1] = GameUi.loadImage("/spx/arrow1");
												arrowImages[2] = GameUi.loadImage("/spx/arrow2");
												arrowImages[3] = GameUi.loadImage("/spx/arrow3");
											}

											if (enemyLoader4 == null) {
												enemyLoader4 = new DataLoader("/spx/e6.sprite");
											}

											// The fixed 6 here equals cell - 30 for code 36.
											sprites[spriteCount] = new ArrowTrap(enemyLoader4, enemyImage4, arrowImages, col, row, 6, tier);
											spriteCount++;
											break;
										case 37:
											sprites[spriteCount] = new Hero2(new DataLoader("/spx/e7.sprite"), GameUi.loadImage("/spx/e7"), col, row, cell - 30, tier);
											spriteCount++;
											break;
										case 38:
											sprites[spriteCount] = new Enemy(new DataLoader("/spx/e8.sprite"), GameUi.loadImage("/spx/e8"), GameUi.loadImage("/spx/wu"), col, row, cell - 30, tier);
											spriteCount++;
											break;
										case 39: // e9
											// Codes 39 and 40 both use the e9 sprite data and pass
											// 15 rather than cell - 30; only the image differs.
											sprites[spriteCount] = new Soldier(new DataLoader("/spx/e9.sprite"), GameUi.loadImage("/spx/e9"), col, row, 15, tier);
											spriteCount++;
											break;
										case 40: // e10
											sprites[spriteCount] = new Soldier(new DataLoader("/spx/e9.sprite"), GameUi.loadImage("/spx/e10"), col, row, 15, tier);
											spriteCount++;
											break;
										case 41: // e11
											sprites[spriteCount] = new Monster2(new DataLoader("/spx/e11.sprite"), GameUi.loadImage("/spx/e11"), col, row, tier);
											spriteCount++;
											break;
										case 42: // e12
											sprites[spriteCount] = new Hero3(new DataLoader("/spx/e12.sprite"), GameUi.loadImage("/spx/e12"), col, row, tier);
											spriteCount++;
									}
								}
							} else if (cell >= 60) {
								// Codes from 60 up are pickups, NPC actors and the healing NPC.
								// Codes 66-69, 75-82, 91 and 94 and above add nothing.
								switch (cell) {
									case 60:
										if (objImage60 == null) {
											objImage60 = GameUi.loadImage("/obj/60");
										}
										// Pickup2 takes only an image plus the cell code as its
										// last argument.
										sprites[spriteCount] = new Pickup2(objImage60, col, row, cell);
										spriteCount++;
										break;
									case 61:
										if (objImage61 == null) {
											objImage61 = GameUi.loadImage("/obj/61");
										}
										sprites[spriteCount] = new Pickup2(objImage61, col, row, cell);
										spriteCount++;
										break;
									case 62:
										if (objImage60 == null) {
											objImage60 = GameUi.loadImage("/obj/62");
										}
										sprites[spriteCount] = new Pickup2(objImage60, col, row, cell);
										spriteCount++;
										break;
									case 63:
										if (objImage61 == null) {
											objImage61 = GameUi.loadImage("/obj/63");
										}
										sprites[spriteCount] = new Pickup2(objImage61, col, row, cell);
										spriteCount++;
										break;
									case 64:
										if (objImage64 == null) {
											objImage64 = GameUi.loadImage("/obj/64");
										}
										sprites[spriteCount] = new Pickup2(objImage64, col, row, cell);
										spriteCount++;
										break;
									case 65:
										if (objImage65 == null) {
											objImage65 = GameUi.loadImage("/obj/65");
										}
										sprites[spriteCount] = new Pickup2(objImage65, col, row, cell);
										spriteCount++;
										break;
									case 70:
										if (objImage70 == null) {
											objImage70 = GameUi.loadImage("/obj/70");
										}
										if (objLoader70 == null) {
											objLoader70 = new DataLoader("/obj/70.sprite");
										}
										sprites[spriteCount] = new Pickup(objLoader70, objImage70, col, row, cell);
										spriteCount++;
										break;
									// Codes 71 and 72 share the /obj/71 resources.
									case 71:
									case 72:
										if (objImage70 == null) {
											objImage70 = GameUi.loadImage("/obj/71");
										}

										if (objLoader70 == null) {
											objLoader70 = new DataLoader("/obj/71.sprite");
										}

										sprites[spriteCount] = new Pickup(objLoader70, objImage70, col, row, cell);
										spriteCount++;
										break;
									case 73:
										if (objImage70 == null) {
											objImage70 = GameUi.loadImage("/obj/73");
										}

										if (objLoader70 == null) {
											objLoader70 = new DataLoader("/obj/73.sprite");
										}

										sprites[spriteCount] = new Pickup(objLoader70, objImage70, col, row, cell);
										spriteCount++;
										break;
									case 74:
										if (objImage74 == null) {
											objImage74 = GameUi.loadImage("/obj/74");
										}

										if (objLoader74 == null) {
											objLoader74 = new DataLoader("/obj/74.sprite");
										}

										sprites[spriteCount] = new Pickup(objLoader74, objImage74, col, row, cell);
										spriteCount++;
										break;
									case 83:
									case 84:
									case 85:
									case 86:
									case 87:
									case 88:
									case 89:
									case 90:
									case 92:
										// Resource names are built from the code: 85 loads
										// /npc/85.sprite and /npc/85 and passes 85 - 79 = 6.
										sprites[spriteCount] = new Monster(new DataLoader(new StringBuffer("/npc/").append(cell).append(".sprite").toString()), GameUi.loadImage(new StringBuffer("/npc/").append(cell).toString()), col, row, cell - 79);
										spriteCount++;
										break;
									case 93: // npc
										// Not an actor: it only sets npcImage and its pixel
										// position. Column 5, row 3 gives (72, 48), half a tile
										// left of the column.
										npcImage = GameUi.loadImage("/npc/127");
										npcX = (col << 4) - 8;
										npcY = row << 4;
								}
							}
						}
					} else {
						// Stores the exit's tile column and row in row code-1 of switchPoints. If
						// a code appears more than once, the last cell in scan order wins.
						switch (cell) {
							case 1:
								switchPoints[0][0] = col;
								switchPoints[0][1] = row;
								switchPoints[0][2] = cell;
								break;
							case 2:
								switchPoints[1][0] = col;
								switchPoints[1][1] = row;
								switchPoints[1][2] = cell;
								break;
							case 3:
								switchPoints[2][0] = col;
								switchPoints[2][1] = row;
								switchPoints[2][2] = cell;
								break;
							case 4:
								switchPoints[3][0] = col;
								switchPoints[3][1] = row;
								switchPoints[3][2] = cell;
						}
					}
				}
			}
		} catch (IOException e) {
			// A read failure is only logged; loading continues with whatever the planes already
			// hold.
			System.out.println("load map error!@");
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				System.out.println("get map data error");
			}
		}

		// Order matters here: the layers need baseTiles, clearBuffer needs the map size, and the
		// centerCamera call in spawnSprites needs the new layers and pixel size.
		loadBackground(mapId);
		clearBuffer();
		// The scan skipped enemy codes during story scenes, so the scripted actors take their
		// place. Pickups and NPC codes were still spawned.
		if (GameCanvas.storyPaused) {
			spawnSprites();
		}

		player.setState(0);

		// Resets the draw order to identity for the new actor count; the y column is filled on the
		// next updateSprites.
		for (int i = 0; i < spriteCount; ++i) {
			drawOrder[i][0] = i;
		}

		GameCanvas.messageBox.clear();
		GameCanvas.pickupLog.clear();
		Dust.clear();
		FloatingEffects.reset();
		HitEffect2.clear();
		SpriteEffects.reset();
		player.resetLevelUpTimer();
		// Shows the map's name and only then unlocks input.
		GameCanvas.showMessage(GameData2.mapNames[this.mapId]);
		GameCanvas.inputLocked = false;
	}

	/**
	 * Sets the view so that (x, y) is centred, then clamps it to the map; for x = 136, y = 240 on
	 * a 272x480 map, left = 16 and top = 80. The right and bottom clamps run last, so a map
	 * narrower than 240 or shorter than 320 gives a negative value. Both layers receive the
	 * negated position.
	 */
	public final void centerCamera(int x, int y) {
		int left = x - 120;
		int top = y - 160;
		if (left < 0) {
			left = 0;
		}

		if (top < 0) {
			top = 0;
		}

		if (left + 240 > pixelWidth) {
			left = pixelWidth - 240;
		}

		if (top + 320 > pixelHeight) {
			top = pixelHeight - 320;
		}

		cameraX = left;
		cameraY = top;
		baseLayer.setOffset(-cameraX, -cameraY);
		overlayLayer.setOffset(-cameraX, -cameraY);
	}

	/**
	 * Paints one frame in this order: tile layers with the healing NPC and exit arrows (or a fade
	 * frame instead), drops, actors in y order, sparks and hits, bullets, and the player when in
	 * state 7 or 10. It then draws the minimap with its markers and exits, and finally the effect
	 * layers. Bullets are also advanced here while GameCanvas.gameState is 3.
	 */
	public final void draw(Graphics canvas) {
		if (GameCanvas.delayTimer <= 0) {
			baseLayer.paint(canvas);
			overlayLayer.paint(canvas);
			if (npcImage != null) {
				// Picks a 32x20 frame from a vertical strip, using shakeIndex / 2 as the frame
				// number; shakeIndex 5 shows the frame at y = 40.
				GameUi.drawImageClipped(canvas, npcImage, npcX - cameraX, npcY - cameraY, 0, (GameCanvas.shakeIndex >> 1) * 20, 32, 20);
				// Near means within 16 pixels of the NPC's x + 16 and within 10 pixels of its y +
				// 10. Frames spent near it restore 10% of max HP on every 20th frame and 10% of
				// max MP on the frames halfway between: timer 10 gives MP, 20 HP, 30 MP, 40 HP.
				if (Math.abs(npcX + 16 - player.getX()) < 16 && Math.abs(npcY + 10 - player.getY()) < 10) {
					proximityTimer++;
					if (proximityTimer % 20 == 0) {
						player.changeHp(player.getMaxHp() / 10);
					} else if ((proximityTimer - 10) % 20 == 0) {
						player.changeMp(player.getMaxMp() / 10);
					}
				} else {
					proximityTimer = 0;
				}
			}

			int startCol = cameraX >> 4; // 摄像机左上角格子X位置
			int startRow = cameraY >> 4; // 摄像机左上角格子Y位置
			// The view spans 15 columns and 20 rows (240/16 and 320/16), plus one more for a
			// partly visible tile, clamped to the map edge.
			int endCol = startCol + 15 + 1;
			if (endCol > mapWidth) {
				endCol = mapWidth;
			}

			int endRow = startRow + 20 + 1;
			if (endRow > mapHeight) {
				endRow = mapHeight;
			}

			canvas.setColor(16711680);

			for (int col = startCol; col < endCol; ++col) {
				for (int row = startRow; row < endRow; ++row) {
					byte cell = eventTiles[row][col];
					// The +2 insets the arrow inside its tile, and each exit direction bobs along
					// its own axis by shakeIndex.
					int drawX = (col << 4) - cameraX + 2;
					int drawY = (row << 4) - cameraY + 2;
					if (cell > 0 && cell < 5) {
						switch (cell) {
							case 1:
								canvas.drawImage(GameUi.arrowImages[0], drawX, drawY + GameCanvas.shakeIndex, 0);
								break;
							case 2:
								canvas.drawImage(GameUi.arrowImages[1], drawX, drawY - GameCanvas.shakeIndex, 0);
								break;
							case 3:
								canvas.drawImage(GameUi.arrowImages[2], drawX + GameCanvas.shakeIndex, drawY, 0);
								break;
							case 4:
								canvas.drawImage(GameUi.arrowImages[3], drawX - GameCanvas.shakeIndex, drawY, 0);
						}
					}
				}
			}
		} else { // 绘制渐变帧
			// Layers are not drawn during a fade. The timer is decremented first, so a timer of n
			// shows fadeColors n-1 down to 0 over n frames.
			GameCanvas.delayTimer--;
			canvas.setColor(GameData2.fadeColors[GameCanvas.delayTimer]);
			canvas.fillRect(0, 0, 240, 320);
		}

		Drop.draw(canvas, player, this);

		int index;
		for (index = 0; index < spriteCount; ++index) {
			// Actors are fetched through drawOrder, so lower ones are painted over higher ones.
			Actor actor = sprites[drawOrder[index][0]];
			int state = actor.state;
			// Actors in states 7 and 10 and disabled actors are skipped; a player in those states
			// is painted later, after the bullets.
			if (state != 7 && state != 10 && actor.enabled) {
				actor.paint(canvas, this);
				actor.drawEffect(canvas, GameCanvas.faceSprite, this);
			}
		}

		Spark.draw(canvas, this);
		HitEffect.render(this, canvas);

		int bulletCount;
		if ((bulletCount = bullets.size()) > 0) {
			for (index = 0; index < bulletCount; ++index) {
				Bullet bullet = (Bullet) bullets.elementAt(index);
				// Bullets move only while gameState is 3, but they are drawn in any state.
				if (GameCanvas.gameState == 3) {
					bullet.update(this, player, sprites);
				}
				bullet.draw(canvas, this);
			}

			// Removal runs in a second pass, and index-- keeps the element that shifts into the
			// removed slot from being skipped.
			for (index = 0; index < bullets.size(); ++index) {
				Bullet bullet = (Bullet) bullets.elementAt(index);
				if (!bullet.isAlive()) {
					bullets.removeElementAt(index--);
				}
			}
		}

		if ((index = player.state) == 10 || index == 7) {
			player.paint(canvas, this);
		}

		// The minimap sits at the top right with its left edge at 240 - mapWidth - 4, which is 219
		// for a 17-tile-wide map, at one pixel per tile.
		canvas.drawRGB(pixelBuffer, 0, mapWidth, 240 - mapWidth - 4, 0, mapWidth, mapHeight, true);
		canvas.setColor(0);
		canvas.drawRect(240 - mapWidth - 4, 0, mapWidth, mapHeight);
		canvas.setColor(16711680);

		// Index i of spritePositions pairs with sprites[i+1], and positions are shifted right by 4
		// to get tile cells. Stationary or disabled actors get no marker.
		for (index = 0; index < spriteCount - 1; ++index) {
			if (!sprites[index + 1].isStationary()) {
				Actor marker = sprites[index + 1];
				if (marker.enabled) {
					canvas.fillRect((spritePositions[index][0] >> 4) + 240 - mapWidth - 4, spritePositions[index][1] >> 4, 2, 2);
				}
			}
		}

		canvas.setColor(65280);
		// The player marker is green and uses player y + 8 before the shift.
		canvas.fillRect((player.getX() >> 4) + 240 - mapWidth - 4, player.getY() + 8 >> 4, 2, 2);
		// The exit markers blink between two colours as shakeIndex crosses 3.
		if (GameCanvas.shakeIndex < 3) {
			canvas.setColor(0x18d7ff);
		} else {
			canvas.setColor(0x180000);
		}

		for (index = 0; index < 4; ++index) {
			if (switchPoints[index][0] != 0 || switchPoints[index][1] != 0) {
				// Codes 1 and 2 draw a 4x2 bar centred on the exit column; any other code draws a
				// 2x4 bar centred on the exit row.
				switch (switchPoints[index][2]) {
					case 1:
						canvas.fillRect(240 - mapWidth - 4 + switchPoints[index][0] - 1, switchPoints[index][1], 4, 2);
						break;
					case 2:
						canvas.fillRect(240 - mapWidth - 4 + switchPoints[index][0] - 1, switchPoints[index][1], 4, 2);
						break;
					case 3:
					case 4:
					default:
						canvas.fillRect(240 - mapWidth - 4 + switchPoints[index][0], switchPoints[index][1] - 1, 2, 4);
				}
			}
		}

		FloatingEffects.draw(canvas, this);
		Dust.draw(canvas, this);
		HitEffect2.paint(canvas, this);
		Effects.paint(canvas, this);
		SpriteEffects.draw(canvas, this);
	}

	/**
	 * Advances the player and all actors unless a loading screen is showing. It records each
	 * actor's y for the draw order and its pixel position for the minimap, then bubble-sorts
	 * drawOrder by y.
	 */
	private void updateSprites() {
		if (LoadScreen.isLoading()) {
			return;
		}
		// While hitStopTimer is above 0 it counts down and the player's own update is skipped,
		// while the other actors keep moving.
		if (GameData2.hitStopTimer > 0) --GameData2.hitStopTimer;
		if (GameData2.hitStopTimer == 0) {
			player.update(this, overlayLayer, sprites, bullets);
		}

		for (int i = 0; i < spriteCount; i++) {
			// Slot 0 holds the player too, so the player also gets the generic Actor update each
			// tick.
			Actor actor = sprites[i];
			actor.update(this, player, overlayLayer, bullets);
			// The y is read for the actor in draw slot i, not sprites[i], so it stays paired with
			// its index through the sort.
			drawOrder[i][1] = sprites[drawOrder[i][0]].getY();
			if (i > 0) {
				spritePositions[i - 1][0] = sprites[i].getX();
				spritePositions[i - 1][1] = sprites[i].getY();
			}
		}

		// 按y坐标冒泡排序绘制顺序
		for (int pass = 1; pass < spriteCount; pass++) {
			for (int k = 0; k < spriteCount - pass; ++k) {
				// Strict > keeps actors with equal y in their previous order. For y values 200,
				// 150, 180 the first pass swaps twice, giving 150, 180, 200.
				if (drawOrder[k][1] > drawOrder[k + 1][1]) {
					int spriteIndex = drawOrder[k][0];
					int spriteY = drawOrder[k][1];
					drawOrder[k][0] = drawOrder[k + 1][0];
					drawOrder[k][1] = drawOrder[k + 1][1];
					drawOrder[k + 1][0] = spriteIndex;
					drawOrder[k + 1][1] = spriteY;
				}
			}
		}
	}

	/**
	 * Returns the live array rather than a copy; only slots below spriteCount belong to the
	 * current map.
	 */
	public final Actor[] getSprites() {
		return sprites;
	}

	/**
	 * Runs one game tick. Outside story scenes it restores the map's music if another track is
	 * playing. It then either updates actors and pans the camera, or updates actors, reapplies the
	 * camera offset and passes the event plane to the player. A running shake then overrides the
	 * layer offsets for this tick.
	 */
	public final void update() {
		if (!GameCanvas.storyPaused && GameCanvas.sceneManager.getTrack() != GameData2.mapMusic[mapId]) {
			GameCanvas.sceneManager.playTrack(GameData2.mapMusic[mapId]);
		}

		if (scrolling) {
			updateSprites();
			updateScroll();
		} else {
			updateSprites();
			baseLayer.setOffset(-cameraX, -cameraY);
			overlayLayer.setOffset(-cameraX, -cameraY);
			// Map interaction runs only when not scrolling, so the player does not react to event
			// tiles during a camera pan.
			player.interactWithMap(this, eventTiles);
		}

		if (shakeTimer > 0) {
			--shakeTimer;
			if (shakeTimer == 0) {
				// The end of the 16-tick shake advances story flag 0.
				GameCanvas.progressFlags[0]++;
			}

			// Shifts the layers one pixel according to shakeIndex: right, none, left, up, none,
			// down for 0 to 5. Other values leave the normal offset.
			switch (GameCanvas.shakeIndex) {
				case 0:
					baseLayer.setOffset(-cameraX + 1, -cameraY);
					overlayLayer.setOffset(-cameraX + 1, -cameraY);
					break;
				case 1:
					baseLayer.setOffset(-cameraX, -cameraY);
					overlayLayer.setOffset(-cameraX, -cameraY);
					break;
				case 2:
					baseLayer.setOffset(-cameraX - 1, -cameraY);
					overlayLayer.setOffset(-cameraX - 1, -cameraY);
					break;
				case 3:
					baseLayer.setOffset(-cameraX, -cameraY - 1);
					overlayLayer.setOffset(-cameraX, -cameraY - 1);
					break;
				case 4:
					baseLayer.setOffset(-cameraX, -cameraY);
					overlayLayer.setOffset(-cameraX, -cameraY);
					break;
				case 5:
					baseLayer.setOffset(-cameraX, -cameraY + 1);
					overlayLayer.setOffset(-cameraX, -cameraY + 1);
			}
		}
	}

	public final int getCameraX() {
		return cameraX;
	}

	public final int getCameraY() {
		return cameraY;
	}

	/**
	 * Clamps to 0..pixelWidth-240 but does not move the layers; the next non-scrolling update
	 * applies the value.
	 */
	public final void setCameraX(int x) {
		cameraX = x;
		if (cameraX < 0) cameraX = 0;
		if (cameraX > pixelWidth - 240) cameraX = pixelWidth - 240;
	}

	/**
	 * Clamps to 0..pixelHeight-320 and, like setCameraX, leaves the layer offsets for update to
	 * apply.
	 */
	public final void setCameraY(int y) {
		cameraY = y;
		if (cameraY < 0) cameraY = 0;
		if (cameraY > pixelHeight - 320) cameraY = pixelHeight - 320;
	}

	public final int getMapId() {
		return mapId;
	}

	public final int getPixelHeight() {
		return pixelHeight;
	}

	public final int getPixelWidth() {
		return pixelWidth;
	}

	public final boolean isScrolling() {
		return scrolling;
	}

	/**
	 * Moves the pan position 8 pixels per tick on each axis toward the target and centres the
	 * camera on it. Once both axes match, a story step is advanced: progressFlags[5] is checked
	 * first, then [4], then [2], and only the first positive one is examined. Scrolling ends only
	 * at flag values 5 = 51, 4 = 94 or 2 = 92; otherwise the camera rests on the target.
	 */
	private void updateScroll() {
		if (scrollPosX == scrollTargetX && scrollPosY == scrollTargetY) {
			if (GameCanvas.progressFlags[5] > 0) {
				switch (GameCanvas.progressFlags[5]) {
					case 43:
						GameCanvas.progressFlags[5]++;
						break;
					case 51:
						scrolling = false;
						GameCanvas.progressFlags[5]++;
				}
			} else if (GameCanvas.progressFlags[4] > 0) {
				switch (GameCanvas.progressFlags[4]) {
					// 88 advances the flag and then falls through to the shared break.
					case 88:
						GameCanvas.progressFlags[4]++;
					case 89:
					case 90:
					case 91:
					case 92:
					default:
						break;
					// This case and case 91 below re-target the pan to the player, so the camera
					// travels back, and the next arrival ends scrolling.
					case 93:
						GameCanvas.progressFlags[4]++;
						scrollTargetX = player.getX();
						scrollTargetY = player.getY();
						break;
					case 94:
						GameCanvas.progressFlags[4]++;
						scrolling = false;
				}
			} else if (GameCanvas.progressFlags[2] > 0) {
				switch (GameCanvas.progressFlags[2]) {
					case 87:
						GameCanvas.progressFlags[2]++;
						break;
					case 91:
						GameCanvas.progressFlags[2]++;
						scrollTargetX = player.getX();
						scrollTargetY = player.getY();
						break;
					case 92:
						GameCanvas.progressFlags[2]++;
						scrolling = false;
				}
			}
		} else {
			// Positions from scrollTo are multiples of 16, so 8-pixel steps land exactly on the
			// target; going from 32 to 80 takes six ticks.
			scrolling = true;
			if (scrollPosX < scrollTargetX) {
				scrollPosX += 8;
			} else if (scrollPosX > scrollTargetX) {
				scrollPosX -= 8;
			}

			if (scrollPosY > scrollTargetY) {
				scrollPosY -= 8;
			} else if (scrollPosY < scrollTargetY) {
				scrollPosY += 8;
			}
		}

		centerCamera(scrollPosX, scrollPosY);
	}

	/**
	 * Takes tile coordinates, converts them to pixels and runs one scroll step at once, so the
	 * camera is placed near the start tile on the same tick.
	 */
	public final void scrollTo(int startCol, int startRow, int targetCol, int targetRow) {
		scrolling = true;
		scrollPosX = startCol << 4;
		scrollPosY = startRow << 4;
		scrollTargetX = targetCol << 4;
		scrollTargetY = targetRow << 4;
		updateScroll();
	}

	/**
	 * Starts a 16-tick shake that update carries out.
	 */
	public final void shake(int amount) {
		shakeTimer = 16;
	}

	/**
	 * Writes 9 bytes (int cameraX, int cameraY, byte mapId) to the store named lxf plus the save
	 * slot. It then asks the player to save its own data, even if this part failed.
	 */
	public final void saveProgress() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(new StringBuffer("lxf").append(game.getSaveSlot()).toString(), true);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream output;
			(output = new DataOutputStream(bytes)).writeInt(cameraX);
			output.writeInt(cameraY);
			output.writeByte(mapId);
			byte[] data = bytes.toByteArray();
			// Appends while the store holds fewer than two records and overwrites record 2 after
			// that; loadProgress reads record 2.
			if (store.getNumRecords() < 2) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(2, data, 0, data.length);
			}

			bytes.close();
			output.close();
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("save map rms error");
			// Any failure is logged and the store is closed through the shared helper.
			GameCanvas.closeStore(store);
		}
		player.saveToRms();
	}

	/**
	 * Returns false without changing fields when no load is requested or the store is empty. Any
	 * read failure, such as a missing record 2, also returns false, though it may leave fields
	 * already read. Otherwise it fills cameraX, cameraY and mapId from record 2 and returns true.
	 */
	private boolean loadProgress(boolean loadRequested) {
		if (!loadRequested) {
			return false;
		} else {
			DataInputStream input;
			ByteArrayInputStream bytes;

			RecordStore store = null;
			try {
				if ((store = RecordStore.openRecordStore(new StringBuffer("lxf").append(game.getSaveSlot()).toString(), true)).getNumRecords() == 0) {
					store.closeRecordStore();
					return false;
				}

				byte[] record = store.getRecord(2);
				bytes = new ByteArrayInputStream(record);
				input = new DataInputStream(bytes);
				cameraX = input.readInt();
				cameraY = input.readInt();
				mapId = input.readByte();
				bytes.close();
				input.close();
				store.closeRecordStore();
			} catch (Exception e) {
				System.out.println("load map rms error");
				GameCanvas.closeStore(store);
				return false;
			}

			return true;
		}
	}
}
