/*
 * Keeps up to 20 collectible drops in parallel static arrays and both animates and draws them in
 * draw, so calling draw is what moves them. A slot is in use while its amount is positive: spawn
 * claims the first free slot, and draw frees it on collection, with count tracking the number of
 * slots in use. A new drop first flies for eight steps with a vertical bounce, then lies still
 * until the hero comes within 80 px. It is then pulled in with growing speed and, on contact,
 * credits the hero according to its kind.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Drop {

    /**
     * Bounce offsets are applied one per flight step. They sum to zero, so after all eight steps
     * the drop sits back on its shadow line.
     */
    private static final byte[] jitters = new byte[]{-18, -10, -6, -1, 1, 6, 10, 18};
    private static int[] xPos = new int[20];
    private static int[] yPos = new int[20];
    private static int[] kinds = new int[20];
    private static int[] amounts = new int[20];
    private static int[] dxs = new int[20];
    private static int[] dys = new int[20];
    /**
     * Index into jitters for a flying drop, from 0 to 7.
     */
    private static byte[] steps = new byte[20];
    /**
     * Y of the shadow during flight. It moves by dy only, without the bounce.
     */
    private static int[] shadowYs = new int[20];
    /**
     * Attraction speed. It starts at 2 and grows by 1 on every frame the hero is in range.
     */
    private static byte[] speeds = new byte[20];
    private static boolean[] landed = new boolean[20];
    private static int count = 0;

    private Drop() {
    }

    public static final void spawn(int startX, int startY, int startDx, int startDy, int type, int value) {
        // When the pool is full, the new drop is discarded.
        if (count >= 20) {
            return;
        } else {
            int i;
            // Velocities smaller than 2 in magnitude become 6, so every drop scatters visibly.
            // Note that a start dx of -1 becomes +6, not -6.
            if (Math.abs(startDx) < 2) {
                startDx = 6;
            }

            if (Math.abs(startDy) < 2) {
                startDy = 6;
            }

            for (i = 0; i < 20; i++) {
                if (amounts[i] <= 0) {
                    xPos[i] = startX;
                    shadowYs[i] = yPos[i] = startY;
                    dxs[i] = startDx;
                    dys[i] = startDy;
                    kinds[i] = type;
                    amounts[i] = value;
                    speeds[i] = 2;
                    break;
                }
            }

            count++;
        }
    }

    public static final void clear() {
        count = 0;
        for (int i = 0; i < 20; i++) {
            amounts[i] = 0;
            landed[i] = false;
            steps[i] = 0;
        }

    }

    public static void draw(Graphics g, Hero player, Level map) {
        if (count == 0) {
            return;
        } else {
            int mapCameraX = map.getCameraX();
            int mapCameraY = map.getCameraY();
            // Counts the active slots visited, so the scan can stop once all count drops have been
            // seen.
            int rendered = 0;
            for (int i = 0; i < 20; i++) {
                if (amounts[i] > 0) {
                    rendered++;
                    if (landed[i]) {
                        // While the hero is in a state above 5, landed drops neither move nor
                        // draw.
                        if (player.state > 5) {
                            continue;
                        }

                        int px = player.getX();
                        int py = player.getY();
                        // Attraction starts only when the hero is within 80 px on both axes.
                        if (Math.abs(px - xPos[i]) < 80 && Math.abs(py - yPos[i]) < 80) {
                            speeds[i]++;
                            // An axis moves by the full speed only while its gap exceeds speed /
                            // 2. For example, at speed 6 an axis stops moving once it is within 3
                            // px.
                            if (px - xPos[i] > speeds[i] >> 1) {
                                xPos[i] += speeds[i];
                            } else if (xPos[i] - px > speeds[i] >> 1) {
                                xPos[i] -= speeds[i];
                            }

                            if (py - yPos[i] > speeds[i] >> 1) {
                                yPos[i] += speeds[i];
                            } else if (yPos[i] - py > speeds[i] >> 1) {
                                yPos[i] -= speeds[i];
                            }

                            // The drop is collected when both gaps are within half the speed. A
                            // spark marks the spot, and the kind decides the reward.
                            if (Math.abs(player.getX() - xPos[i]) <= speeds[i] >> 1 && Math.abs(player.getY() - yPos[i]) <= speeds[i] >> 1) {
                                Spark.spawn(xPos[i], yPos[i]);
                                switch (kinds[i]) {
                                    case 0:
                                    case 1:
                                        player.gainExp(amounts[i]);
                                        break;
                                    case 2:
                                    case 3:
                                        player.addSkillPoints(amounts[i]);
                                        break;
                                    case 4:
                                    case 5:
                                        player.addMoney(amounts[i], false);
                                        break;
                                    case 6:
                                        // The material id is (tier - 11) / 5, capped at 7, so tier
                                        // 23 gives id 2. Below tier 11 the drop is removed without
                                        // a reward.
                                        int tier = GameData2.mapTiers[map.getMapId()];
                                        if (tier - 11 >= 0) {
                                            int materialId = (tier - 11) / 5;
                                            player.getBag().add(2, materialId > 7 ? 7 : materialId, amounts[i]);
                                            GameCanvas.pickupLog.push("获得".concat(GameData2.materialInfo[materialId > 7 ? 7 : materialId][0]).concat(String.valueOf(amounts[i])));
                                        }
                                        break;
                                    case 7:
                                        player.getBag().add(4, 0, amounts[i]);
                                        GameCanvas.pickupLog.push("获得宝箱".concat(String.valueOf(amounts[i])));
                                }

                                // Amount 0 frees the slot, and the flight fields are reset for
                                // reuse. rendered is lowered to match the reduced count.
                                amounts[i] = 0;
                                --count;
                                count = count < 0 ? 0 : count;
                                landed[i] = false;
                                steps[i] = 0;
                                rendered--;
                            }
                        }

                        g.drawImage(GameUi.dropShadowImage, xPos[i] - mapCameraX, yPos[i] - mapCameraY, 33);
                    } else {
                        // During flight, x and the shadow move by the velocity, and the drop
                        // itself also takes the bounce offset.
                        xPos[i] += dxs[i];
                        shadowYs[i] += dys[i];
                        yPos[i] += dys[i] + jitters[steps[i]];
                        if (steps[i] < 7) {
                            steps[i]++;
                        } else {
                            landed[i] = true;
                        }

                        g.drawImage(GameUi.dropShadowImage, xPos[i] - mapCameraX, shadowYs[i] - mapCameraY, 33);
                    }

                    // Drawn bottom-centred (anchor 33) in both phases, including once more on the
                    // frame it is collected.
                    g.drawImage(GameCanvas.dropImages[kinds[i]], xPos[i] - mapCameraX, yPos[i] - mapCameraY, 33);
                }

                // Stops scanning after the last active slot.
                if (rendered == count) {
                    break;
                }
            }

        }
    }
}
