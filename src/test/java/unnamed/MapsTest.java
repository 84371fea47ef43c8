/*
 * Loads each of the 59 maps in turn once gameplay has begun, checking size and enemy count and
 * recording every map's size in cells, its event-cell grid, the event codes that started their
 * matching class, and the overlay layer of normal maps holding a shooter. A second pass over every
 * cell then checks exit placement, exit targets and the solid edges of shooter maps.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;
import org.junit.Test;

/**
 * Every map loads; its exits lead where ByteTable.stageTable says, to a cell inside the target; normal maps have enemies,
 * and the things that only map cells start stand on them and start their classes; a map with a shooter is walled in
 * but at its exits, so that no shooter flees past the edge out of the hero's reach.
 */
public class MapsTest extends GameHarness {
    @Test
    public void everyMapLoadsWithItsExitsAndEnemies() {
        // A new game must be running (state 3) so that a level exists to load maps into.
        GameFlowTest.toTitle();
        press(FIRE);
        waitFor("gameplay", 20000, () -> GameFlowTest.state() == 3);
        byte[][][] stages = (byte[][][]) getStatic("ByteTable", "stageTable");
        int[][] size = new int[59][];
        byte[][][] events = new byte[59][][];
        Object[] shooterOverlays = new Object[59];
        Set<Integer> started = new TreeSet<>();
        GameFlowTest.offThread(() -> {
            setStatic("GameCanvas", "storyPaused", false);
            Object level = GameFlowTest.level();
            for (int map = 0; map < 59; map++) {
                call(level, "loadMap", map);
                // Pixel sizes shift right by 4, giving 16-pixel cells: a map 320 pixels wide has
                // 20 columns.
                size[map] = new int[] {(Integer) call(level, "getPixelWidth") >> 4, (Integer) call(level, "getPixelHeight") >> 4};
                events[map] = (byte[][]) get(level, "eventTiles");
                int actors = 0;
                for (Object a : (Object[]) call(level, "getSprites")) if (a != null) actors++;
                assertTrue("map " + map + " size", size[map][0] >= 15 && size[map][1] >= 20);
                // Boss maps are exempt; every other map needs more than two non-null sprites.
                assertTrue("enemies on map " + map, (Boolean) call(level, "isBossMap") || actors > 2);
                if ((Boolean) call(level, "isBossMap")) continue;
                Object[] sprites = (Object[]) call(level, "getSprites");
                // Slot 0 is skipped, and the scan stops at the first null slot.
                for (int i = 1; i < sprites.length && sprites[i] != null; i++) {
                    // The code comes from the cell one row above the sprite's cell: a sprite at y
                    // 48 reads row 2.
                    int x = (Integer) call(sprites[i], "getX"), y = (Integer) call(sprites[i], "getY"), code = events[map][(y >> 4) - 1][x >> 4];
                    // Code 35 falls through to Pickup2, as do 37 to 65; 66 to 74 give Pickup and
                    // 75 up give Monster.
                    String cls = code == 31 ? "WalkingEnemy" : code < 34 ? "ShooterEnemy" : code == 34 ? "TurretEnemy" : code == 36 ? "ArrowTrap"
                        : code < 66 ? "Pickup2" : code < 75 ? "Pickup" : "Monster";
                    // A code is recorded only when the sprite's class matches, so a cell starting
                    // the wrong class drops out of the set.
                    if (code > 30 && sprites[i].getClass().getSimpleName().equals(cls)) started.add(code);
                    if (sprites[i].getClass().getSimpleName().equals("ShooterEnemy")) shooterOverlays[map] = get(level, "overlayLayer");
                }
                // Code 93 is recorded from the level's npcImage rather than from a sprite.
                if (get(level, "npcImage") != null) started.add(93);
            }
        });
        assertEquals("cells 31-36, 60-74, 88-93 start their classes on normal maps",
            "[31, 32, 33, 34, 36, 60, 61, 62, 63, 64, 65, 70, 71, 72, 73, 74, 83, 84, 86, 87, 88, 89, 90, 92, 93]", started.toString());
        for (int map = 0; map < 59; map++)
            for (int row = 0; row < size[map][1]; row++)
                for (int col = 0; col < size[map][0]; col++) {
                    int code = events[map][row][col];
                    boolean right = col == size[map][0] - 1; // the hero's touch box reaches into the cell above a right exit
                    // Codes 1 to 4 are exits; a right-edge cell directly above a code-4 cell also
                    // counts.
                    boolean exit = code > 0 && code < 5 || right && row + 1 < size[map][1] && events[map][row + 1][col] == 4;
                    // Only the top row, left column, bottom row and right column of shooter maps
                    // are checked; solid means getTile above 0.
                    if (shooterOverlays[map] != null && (row == 0 || col == 0 || row == size[map][1] - 1 || right))
                        assertEquals("map " + map + " edge cell " + col + "," + row + " solid unless at an exit", !exit,
                            (Byte) call(shooterOverlays[map], "getTile", col, row) > 0);
                    if (code < 1 || code > 4) continue;
                    // Each exit entry holds target map, column and row, in that order.
                    byte[] to = stages[map][code - 1];
                    String where = "map " + map + " exit " + code + " at " + col + "," + row;
                    assertEquals(where, 3, to.length);
                    // Code 1 sits in row 1, code 2 in the last row, code 3 in column 1, code 4 in
                    // the last column.
                    assertTrue(where + " off its edge", code == 1 ? row == 1 : code == 2 ? row == size[map][1] - 1 : code == 3 ? col == 1 : col == size[map][0] - 1);
                    assertTrue(where + " lands outside map " + to[0], to[1] < size[to[0]][0] && to[2] < size[to[0]][1]);
                }
    }
}
