/*
 * Shared drawing and utility helpers for the game screens. A static initializer loads the UI
 * images once and cuts sprite sheets into per-frame arrays. Text routines break strings into
 * fixed-width rows on a 240-pixel-wide screen, and number routines draw values with digit images.
 * The class also holds the random source, a distance bucket helper, a rectangle hit test, and
 * tables that map an item category and index to names, descriptions, prices and remapped indices.
 * drawScrollingText keeps its position in one static counter that resetScroll clears, so every
 * caller shares a single scroll position.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUi
{
  /**
   * One generator shared by randomInt and rollPercent.
   */
  private static Random  rng          = new Random();
  private static Image   yesNoImage;
  private static Image   talkImage;
  public static Image[]  arrowImages;
  public static Image[]  markImages;
  public static Image[]  numTopRowA;
  public static Image[]  keyImages;
  public static Image[]  numBottomRowA;
  public static Image    effectFlashImage;
  public static Image    redRectImage;
  public static Image    blueRectImage;
  public static Image    expRectImage;
  public static Image    hpBarImage;
  public static Image    mpBarImage;
  public static Image    expBarImage;
  public static Image    uiLineImage;
  public static Image    skillRectImage;
  public static Image[]  numTopRowB;
  public static Image[]  numberImages;
  public static Image    selectImage;
  public static Image    dropGetShowImage;
  public static Image    dropShadowImage;
  public static Image    heroDustImage;
  public static Image    skill1Image;
  // vertical scroll position of drawScrollingText
  private static int     scrollOffset;
  /**
   * Row 0 is indexed by item index for category 0 (10 entries), and row 1 for any category other
   * than 0, 3 and 4 (9 entries). An index past a row's length throws
   * ArrayIndexOutOfBoundsException.
   */
  private static final int[][] SELL_PRICES = {
                                                { 10, 30, 100, 400, 800, 10, 30, 100, 400, 800 },
                                                { 80, 120, 160, 200, 240, 280, 320, 800, 20000 } };

  /**
   * Each sheet is cut into fixed-size cells along the x axis, so cell i starts at x = i times the
   * cell width; markImages[2], for example, is the 22 by 22 cell at x 44. loadImage returns null
   * on a failed load, and Image.createImage rejects a null source with NullPointerException.
   */
  static
  {
    heroDustImage = loadImage("/hero/dust");
    skill1Image = loadImage("/hero/skill1");
    dropShadowImage = loadImage("/drop/shadow");
    dropGetShowImage = loadImage("/drop/getshow");
    effectFlashImage = loadImage("/effect/obj_flash");
    uiLineImage = loadImage("/gameui/uiline");
    expRectImage = loadImage("/gameui/exprect");
    hpBarImage = loadImage("/gameui/hp");
    mpBarImage = loadImage("/gameui/mp");
    expBarImage = loadImage("/gameui/exp");
    redRectImage = loadImage("/gameui/redrect");
    blueRectImage = loadImage("/gameui/bluerect");
    skillRectImage = loadImage("/gameui/skirect");
    keyImages = new Image[4];
    markImages = new Image[4];
    final Image dartSheet = loadImage("/spx/biao");
    for (int i = 0; i < 4; ++i)
    {
      markImages[i] = Image.createImage(dartSheet, i * 22, 0, 22, 22, 0);
    }
    final Image keyLabelSheet = loadImage("/gameui/num");
    for (int i = 0; i < 4; ++i)
    {
      keyImages[i] = Image.createImage(keyLabelSheet, i * 10, 0, 10, 9, 0);
    }
    yesNoImage = loadImage("/ui/yes_no");
    talkImage = loadImage("/ui/talk");
    arrowImages = new Image[4];
    numTopRowA = new Image[11];
    numBottomRowA = new Image[11];
    numTopRowB = new Image[12];
    numberImages = new Image[12];
    final Image largeDigitSheet = loadImage("/ui/num0");
    for (int i = 0; i < 11; ++i)
    {
      // There are two rows of eleven 8 by 10 cells, at y 0 and y 10, and i << 3 is i times 8.
      numTopRowA[i] = Image.createImage(largeDigitSheet, i << 3, 0, 8, 10, 0);
      numBottomRowA[i] = Image.createImage(largeDigitSheet, i << 3, 10, 8, 10, 0);
    }
    final Image smallDigitSheet = loadImage("/ui/num1");
    for (int i = 0; i < 12; ++i)
    {
      // There are twelve 6 by 8 cells in each of two rows, at y 0 and y 8.
      numTopRowB[i] = Image.createImage(smallDigitSheet, i * 6, 0, 6, 8, 0);
      numberImages[i] = Image.createImage(smallDigitSheet, i * 6, 8, 6, 8, 0);
    }
    final Image arrowSheet = loadImage("/ui/arrow");
    for (int i = 0; i < 4; ++i)
    {
      arrowImages[i] = Image.createImage(arrowSheet, i * 12, 0, 12, 11, 0);
    }
    selectImage = loadImage("/ui/select0");
    // Requests a collection once the temporary sheet images are out of scope.
    System.gc();
  }

  private GameUi()
  {
  }

  public static final void drawTalkIcon(final Graphics graphics, final int x, final int y)
  {
    // Picks a 15-pixel-wide frame by shakeIndex / 2, so shakeIndex 5 gives srcX 30, and draws it
    // 15 pixels above y.
    drawImageClipped(graphics, GameUi.talkImage, x, y - 15, (GameCanvas.shakeIndex >> 1) * 15, 0, 15, 15);
  }

  public static final void drawCenteredWrappedText(final Graphics graphics, final String text, final int lineLength,
      final int y, final int outlineColor, final int color, final boolean outlined)
  {
    final int length = text.length();
    final int lineCount = text.length() / lineLength;
    // startX centers one full row: with charWidth 12 and lineLength 10, (240 - 120) >> 1 = 60.
    // Every wrapped row starts there, so a short last row lines up left with the block rather than
    // being centered.
    final int startX = 240 - GameData2.charWidth * lineLength >> 1;
    if (length == 0)
    {
      return;
    }
    if (length < lineLength)
    {
      // A text shorter than one row is centered on its own width.
      drawSubstringOutlined(graphics, text, 0, length, 240 - GameData2.charWidth * length >> 1, y, 0, outlineColor,
          color, outlined);
      return;
    }
    if (length % lineLength == 0)
    {
      for (int i = 0; i < lineCount; ++i)
      {
        drawSubstringOutlined(graphics, text, i * lineLength, lineLength, startX, y + i * GameData2.fontHeight, 0,
            outlineColor, color, outlined);
      }
    }
    else if (length % lineLength != 0)
    {
      int i;
      for (i = 0; i < lineCount; ++i)
      {
        drawSubstringOutlined(graphics, text, i * lineLength, lineLength, startX, y + i * GameData2.fontHeight, 0,
            outlineColor, color, outlined);
      }
      // The remainder goes on the row after the last full one. For example, 25 characters with
      // lineLength 10 give two full rows and 5 characters on row 2.
      drawSubstringOutlined(graphics, text, lineCount * lineLength, length - lineCount * lineLength, startX,
          y + i * GameData2.fontHeight, 0, outlineColor, color, outlined);
    }
  }

  public static final void resetScroll()
  {
    GameUi.scrollOffset = 0;
  }

  /**
   * When the text fits in visibleLines rows, this draws it like the other wrap helpers. Otherwise
   * it draws every row inside a clip window and moves the rows up by scrollOffset, which it
   * advances on each call.
   */
  public static final void drawScrollingText(final Graphics graphics, final String text, final int lineLength,
      final int y, final int visibleLines, final boolean flag, final int outlineColor, final int color,
      final boolean outlined)
  {
    int length;
    if ((length = text.length()) == 0)
    {
      return;
    }
    int lineCount = length / lineLength;
    final int startX = 240 - GameData2.charWidth * lineLength >> 1;
    if (length % lineLength != 0)
    {
      ++lineCount;
    }
    // more lines than fit: scroll the text upwards inside a clipped area
    if (visibleLines < lineCount)
    {
      // The clip window is exactly visibleLines rows tall and spans the full screen width.
      final int clipHeight = GameData2.fontHeight * visibleLines;
      graphics.setClip(0, y, 240, clipHeight);
      if (length % lineLength == 0)
      {
        for (int i = 0; i < lineCount; ++i)
        {
          // Each row is shifted down by clipHeight and up by scrollOffset. At offset 0 the text
          // sits just below the window and enters it from the bottom.
          drawSubstringOutlined(graphics, text, i * lineLength, lineLength, startX,
              y + i * GameData2.fontHeight - GameUi.scrollOffset + clipHeight, 0, outlineColor, color, outlined);
        }
      }
      else if (length % lineLength != 0)
      {
        int i;
        for (i = 0; i < lineCount - 1; ++i)
        {
          drawSubstringOutlined(graphics, text, i * lineLength, lineLength, startX,
              y + i * GameData2.fontHeight - GameUi.scrollOffset + clipHeight, 0, outlineColor, color, outlined);
        }
        drawSubstringOutlined(graphics, text, (lineCount - 1) * lineLength, length - (lineCount - 1) * lineLength,
            startX, y + i * GameData2.fontHeight - GameUi.scrollOffset + clipHeight, 0, outlineColor, color,
            outlined);
      }
      // The limit is (lineCount * fontHeight) << 1, so 4 rows of 16 pixels scroll for 128 steps
      // before wrapping to 0. A key state of 16 adds a second step per call.
      if (GameUi.scrollOffset < lineCount * GameData2.fontHeight << 1)
      {
        ++GameUi.scrollOffset;
        if (GameCanvas.getKeyState() == 16)
        {
          ++GameUi.scrollOffset;
        }
      }
      else
      {
        GameUi.scrollOffset = 0;
      }
      // The clip is reset to the full 240 by 320 screen, not to the clip the caller had before.
      graphics.setClip(0, 0, 240, 320);
      return;
    }
    if (length < lineLength)
    {
      drawSubstringOutlined(graphics, text, 0, length, 240 - GameData2.charWidth * length >> 1, y, 0, outlineColor,
          color, outlined);
      return;
    }
    if (length % lineLength == 0)
    {
      for (int i = 0; i < lineCount; ++i)
      {
        drawSubstringOutlined(graphics, text, i * lineLength, lineLength, startX, y + i * GameData2.fontHeight, 0,
            outlineColor, color, outlined);
      }
    }
    else if (length % lineLength != 0)
    {
      int i;
      for (i = 0; i < lineCount - 1; ++i)
      {
        drawSubstringOutlined(graphics, text, i * lineLength, lineLength, startX, y + i * GameData2.fontHeight, 0,
            outlineColor, color, outlined);
      }
      drawSubstringOutlined(graphics, text, (lineCount - 1) * lineLength, length - (lineCount - 1) * lineLength,
          startX, y + i * GameData2.fontHeight, 0, outlineColor, color, outlined);
    }
  }

  /**
   * Breaks lines the same way as drawCenteredWrappedText, but a text shorter than one row also
   * starts at the block's startX instead of being centered on its own width.
   */
  public static final void drawLeftWrappedText(final Graphics graphics, final String text, final int lineLength,
      final int y, final int outlineColor, final int color, final boolean outlined)
  {
    int length;
    if ((length = text.length()) == 0)
    {
      return;
    }
    int lineCount = length / lineLength;
    final int startX = 240 - GameData2.charWidth * lineLength >> 1;
    if (length % lineLength != 0)
    {
      ++lineCount;
    }
    if (length < lineLength)
    {
      drawSubstringOutlined(graphics, text, 0, length, startX, y, 0, outlineColor, color, outlined);
      return;
    }
    if (length % lineLength == 0)
    {
      for (int i = 0; i < lineCount; ++i)
      {
        drawSubstringOutlined(graphics, text, i * lineLength, lineLength, startX, y + i * GameData2.fontHeight, 0,
            outlineColor, color, outlined);
      }
    }
    else if (length % lineLength != 0)
    {
      int i;
      for (i = 0; i < lineCount - 1; ++i)
      {
        drawSubstringOutlined(graphics, text, i * lineLength, lineLength, startX, y + i * GameData2.fontHeight, 0,
            outlineColor, color, outlined);
      }
      drawSubstringOutlined(graphics, text, (lineCount - 1) * lineLength, length - (lineCount - 1) * lineLength,
          startX, y + i * GameData2.fontHeight, 0, outlineColor, color, outlined);
    }
  }

  /**
   * Draws the text at its four one-pixel neighbours in outlineColor, then once more in color on
   * top, so the offsets show only as a border.
   */
  public static final void drawOutlinedText(final Graphics graphics, final String text, final int x, final int y,
      final int outlineColor, final int color, final int anchor, final boolean outlined)
  {
    graphics.setColor(outlineColor);
    graphics.drawString(text, x, y - 1, anchor);
    graphics.drawString(text, x, y + 1, anchor);
    graphics.drawString(text, x - 1, y, anchor);
    graphics.drawString(text, x + 1, y, anchor);
    graphics.setColor(color);
    graphics.drawString(text, x, y, anchor);
  }

  private static final void drawSubstringOutlined(final Graphics graphics, final String text, final int offset,
      final int count, final int x, final int y, final int anchor, final int outlineColor, final int color,
      final boolean outlined)
  {
    // When outlined is false, only the main pass runs. Every pass uses anchor 0, which MIDP treats
    // as top-left.
    if (outlined)
    {
      graphics.setColor(outlineColor);
      graphics.drawSubstring(text, offset, count, x, y - 1, 0);
      graphics.drawSubstring(text, offset, count, x, y + 1, 0);
      graphics.drawSubstring(text, offset, count, x - 1, y, 0);
      graphics.drawSubstring(text, offset, count, x + 1, y, 0);
    }
    graphics.setColor(color);
    graphics.drawSubstring(text, offset, count, x, y, 0);
  }

  /**
   * Returns 0 when bound is not positive. With nonNegative, >>> 1 clears the sign bit, giving 0 to
   * bound-1. Otherwise Java's remainder keeps the sign of nextInt, so bound 5 yields -4 to 4.
   */
  public static final int randomInt(final int bound, final boolean nonNegative)
  {
    if (bound > 0)
    {
      if (nonNegative)
      {
        return (GameUi.rng.nextInt() >>> 1) % bound;
      }
      return GameUi.rng.nextInt() % bound;
    }
    else
    {
      return 0;
    }
  }

  /**
   * Compares a value from 0 to 99 with percent, so 0 never succeeds and 100 or more always does.
   */
  public static final boolean rollPercent(final int percent)
  {
    if ((GameUi.rng.nextInt() >>> 1) % 100 < percent)
    {
      return true;
    }
    return false;
  }

  // nearest even number whose square lies around the given value
  public static final int evenSqrtBracket(final int value)
  {
    // Steps through even roots until root squared is at most value and (root+2) squared is at
    // least value, then returns the closer of the two, with ties going up. For 50 the loop stops
    // at 6 (36 and 64 are both 14 away) and returns 8, while 40 returns 6; the result is always
    // even.
    int root = 0;
    while (root * root > value | (root + 2) * (root + 2) < value)
    {
      root += 2;
    }
    if ((root + 2) * (root + 2) - value > value - root * root)
    {
      return root;
    }
    return root + 2;
  }

  /**
   * Feeds the squared Euclidean distance to evenSqrtBracket, giving the distance rounded to an
   * even number. Points 3 and 4 apart on the axes give 25, which returns 4.
   */
  public static final int distanceTier(int x1, int y1, int x2, final int y2)
  {
    if ((x1 -= x2) < 0)
    {
      x1 = -x1;
    }
    if ((y1 -= y2) < 0)
    {
      y1 = -y1;
    }
    return evenSqrtBracket(x1 * x1 + y1 * y1);
  }

  public static final void drawPanel(final Graphics graphics, final int x, final int y, final int width,
      final int height, final boolean withLabels, final int style)
  {
    // style picks the fill color; any other style leaves the fill in whatever color the Graphics
    // already had.
    switch (style)
    {
    case 0:
    {
      graphics.setColor(16777164);
      break;
    }
    case 1:
    {
      graphics.setColor(15650714);
      break;
    }
    case 2:
    {
      graphics.setColor(13867870);
      break;
    }
    }
    // The fill is drawn first so the four one-pixel borders below, at insets 0 to 3, land on top
    // of its edge.
    graphics.fillRect(x + 3, y + 3, width - 6, height - 6);
    graphics.setColor(9519877);
    graphics.drawRect(x, y, width, height);
    graphics.setColor(16775046);
    graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
    graphics.setColor(13398295);
    graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
    graphics.setColor(4461056);
    graphics.drawRect(x + 3, y + 3, width - 6, height - 6);
    if (withLabels)
    {
      // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, which put the two confirm labels in
      // the panel's lower corners.
      graphics.drawString(GameData2.confirmLabels[0], x + 4, y + height - 4, 36);
      graphics.drawString(GameData2.confirmLabels[1], x + width - 4, y + height - 4, 40);
    }
  }

  /**
   * Counts rows the way drawTextLines lays them out. A line shorter than lineLength takes one row,
   * and a longer one takes length / lineLength + 1 rows, so exactly lineLength characters counts
   * as 2. The result is the number of rows beyond 280 / fontHeight, or 0; with fontHeight 20, 14
   * rows fit, so 17 rows return 3.
   */
  public static final int countWrappedLines(final String[] lines, final int lineLength, final int viewHeight)
  {
    final int length = lines.length;
    int total = 0;
    for (int i = 0; i < length; ++i)
    {
      if (lines[i].length() < lineLength)
      {
        ++total;
      }
      else
      {
        total += lines[i].length() / lineLength + 1;
      }
    }
    final int overflow;
    if ((overflow = total - 280 / GameData2.fontHeight) < 0)
    {
      return 0;
    }
    return overflow;
  }

  public static final void drawYesNoButtons(final Graphics graphics)
  {
    // Both 18 by 18 frames of yesNoImage sit at y 302: the first at the left edge and the second
    // at x 222, so it ends at 240.
    drawImageClipped(graphics, GameUi.yesNoImage, 0, 302, 0, 0, 18, 18);
    drawImageClipped(graphics, GameUi.yesNoImage, 222, 302, 18, 0, 18, 18);
  }

  public static final void drawNoButton(final Graphics graphics)
  {
    drawImageClipped(graphics, GameUi.yesNoImage, 222, 302, 18, 0, 18, 18);
  }

  /**
   * An exception, such as an interruption, is only printed, and the call then returns.
   */
  public static final void sleep(final long millis)
  {
    try
    {
      Thread.sleep(millis);
    }
    catch (Exception ex)
    {
      System.out.println(ex);
    }
  }

  /**
   * Shows the width by height region of image that starts at (srcX, srcY), placed at (x, y). It
   * shifts the whole image left and up by the source offset and clips to the target box, then
   * restores the caller's clip.
   */
  public static final void drawImageClipped(final Graphics graphics, final Image image, final int x,
      final int y, final int srcX, final int srcY, final int width, final int height)
  {
    final int clipX = graphics.getClipX();
    final int clipY = graphics.getClipY();
    final int clipWidth = graphics.getClipWidth();
    final int clipHeight = graphics.getClipHeight();
    graphics.setClip(x, y, width, height);
    graphics.drawImage(image, x - srcX, y - srcY, 0);
    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  /**
   * Values above 99999 are clamped to 99999, and negatives draw nothing. Digits go left to right
   * from x, each one step of digits[0]'s width apart, so 407 draws 4, 0 and 7 at x, x+w and x+2w.
   * digits must hold at least ten images.
   */
  public static final void drawNumberStartingAt(final Graphics graphics, final Image[] digits, int value,
      final int x, final int y)
  {
    if (value > 99999)
    {
      value = 99999;
    }
    if (value < 0)
    {
      return;
    }
    final int width = digits[0].getWidth();
    if (value < 10)
    {
      graphics.drawImage(digits[value], x, y, 0);
    }
    else if (value < 100)
    {
      graphics.drawImage(digits[value / 10], x, y, 0);
      graphics.drawImage(digits[value % 10], x + width, y, 0);
    }
    else if (value < 1000)
    {
      graphics.drawImage(digits[value / 100], x, y, 0);
      graphics.drawImage(digits[value / 10 % 10], x + width, y, 0);
      graphics.drawImage(digits[value % 10], x + width * 2, y, 0);
    }
    else if (value < 10000)
    {
      graphics.drawImage(digits[value / 1000], x, y, 0);
      graphics.drawImage(digits[value / 100 % 10], x + width, y, 0);
      graphics.drawImage(digits[value / 10 % 10], x + width * 2, y, 0);
      graphics.drawImage(digits[value % 10], x + width * 3, y, 0);
    }
    else
    {
      graphics.drawImage(digits[value / 10000], x, y, 0);
      graphics.drawImage(digits[value / 1000 % 10], x + width, y, 0);
      graphics.drawImage(digits[value / 100 % 10], x + width * 2, y, 0);
      graphics.drawImage(digits[value / 10 % 10], x + width * 3, y, 0);
      graphics.drawImage(digits[value % 10], x + width * 4, y, 0);
    }
  }

  /**
   * Anchor 24 is TOP|RIGHT, so the last digit's right edge sits at x and higher digits step left
   * by the digit width. For 407, 7 ends at x, 0 ends at x-w and 4 ends at x-2w.
   */
  public static final void drawNumberEndingAt(final Graphics graphics, final Image[] digits, int value, final int x,
      final int y)
  {
    if (value < 0)
    {
      return;
    }
    if (value > 99999)
    {
      value = 99999;
    }
    final int width = digits[0].getWidth();
    if (value < 10)
    {
      graphics.drawImage(digits[value], x, y, 24);
    }
    else if (value < 100)
    {
      graphics.drawImage(digits[value / 10], x - width, y, 24);
      graphics.drawImage(digits[value % 10], x, y, 24);
    }
    else if (value < 1000)
    {
      graphics.drawImage(digits[value / 100], x - (width << 1), y, 24);
      graphics.drawImage(digits[value / 10 % 10], x - width, y, 24);
      graphics.drawImage(digits[value % 10], x, y, 24);
    }
    else if (value < 10000)
    {
      graphics.drawImage(digits[value / 1000], x - width * 3, y, 24);
      graphics.drawImage(digits[value / 100 % 10], x - (width << 1), y, 24);
      graphics.drawImage(digits[value / 10 % 10], x - width, y, 24);
      graphics.drawImage(digits[value % 10], x, y, 24);
    }
    else
    {
      graphics.drawImage(digits[value / 10000], x - (width << 2), y, 24);
      graphics.drawImage(digits[value / 1000 % 10], x - width * 3, y, 24);
      graphics.drawImage(digits[value / 100 % 10], x - (width << 1), y, 24);
      graphics.drawImage(digits[value / 10 % 10], x - width, y, 24);
      graphics.drawImage(digits[value % 10], x, y, 24);
    }
  }

  /**
   * When the resource cannot be read, this prints the path and returns null instead of throwing.
   */
  public static final Image loadImage(final String path)
  {
    Image image = null;
    try
    {
      image = Image.createImage(path);
    }
    catch (IOException ex)
    {
      System.out.println(new StringBuffer("load image error!").append(path).toString());
    }
    return image;
  }

  /**
   * Rows advance by the same rule as countWrappedLines, so that method reports how far this output
   * overflows. Short lines are drawn at x 1, and long ones go through drawLeftWrappedText without
   * an outline.
   */
  public static final void drawTextLines(final Graphics graphics, final String[] lines, final int x,
      final int y, final int lineLength, final int color)
  {
    final int length = lines.length;
    graphics.setColor(color);
    int row = 0;
    for (int i = 0; i < length; ++i)
    {
      if (lines[i].length() < lineLength)
      {
        graphics.drawString(lines[i], 1, y + row * GameData2.fontHeight, 0);
        ++row;
      }
      else
      {
        drawLeftWrappedText(graphics, lines[i], lineLength, y + row * GameData2.fontHeight, 0, color, false);
        row += lines[i].length() / lineLength + 1;
      }
    }
  }

  /**
   * Edges are inclusive, so a point exactly at x + width or y + height still counts as inside.
   */
  public static final boolean isInside(final int px, final int py, Rect rect)
  {
    final int x = rect.getX();
    final int y = rect.getY();
    if (px >= x && py >= y && px <= x + rect.getWidth() && py <= rect.getHeight() + y)
    {
      return true;
    }
    return false;
  }

  /**
   * Category 0 passes the index through, and category 1 groups indices into 13 to 27 (5 maps to
   * 15). Category 2 always gives 11, category 3 uses a fixed table, and anything unmatched gives
   * 10.
   */
  public static final int remapIndex(final int category, final int index)
  {
    switch (category)
    {
    case 0:
    {
      return index;
    }
    case 1:
    {
      switch (index)
      {
      case 0:
      case 1:
      {
        return 13;
      }
      case 2:
      case 3:
      {
        return 14;
      }
      case 4:
      case 5:
      case 6:
      {
        return 15;
      }
      case 7:
      case 8:
      {
        return 16;
      }
      case 9:
      {
        return 17;
      }
      case 10:
      case 11:
      {
        return 18;
      }
      case 12:
      case 13:
      {
        return 19;
      }
      case 14:
      case 15:
      {
        return 20;
      }
      case 16:
      {
        return 21;
      }
      case 17:
      {
        return 22;
      }
      case 18:
      case 19:
      {
        return 23;
      }
      case 20:
      case 21:
      {
        return 24;
      }
      case 22:
      case 23:
      {
        return 25;
      }
      case 24:
      {
        return 26;
      }
      case 25:
      {
        return 27;
      }
      default:
      {
        return 10;
      }
      }
    }
    case 2:
    {
      return 11;
    }
    case 3:
    {
      switch (index)
      {
      case 0:
      {
        return 12;
      }
      case 1:
      {
        return 7;
      }
      case 2:
      {
        return 2;
      }
      case 3:
      {
        return 0;
      }
      case 4:
      {
        return 8;
      }
      case 5:
      {
        return 4;
      }
      case 6:
      {
        return 1;
      }
      default:
      {
        return 10;
      }
      }
    }
    default:
    {
      return 10;
    }
    }
  }

  /**
   * Categories 0, 2 and 3 read column 0 of their info table, and any other category returns a
   * fixed string. getItemDescription uses the same layout with column 1.
   */
  public static final String getItemName(final int category, final int index)
  {
    switch (category)
    {
    case 0:
    {
      return GameData2.potionInfo[index][0];
    }
    case 2:
    {
      return GameData2.materialInfo[index][0];
    }
    case 3:
    {
      return GameData2.specialItemInfo[index][0];
    }
    default:
    {
      return "\u795e\u79d8\u5b9d\u7bb1";
    }
    }
  }

  public static final String getItemDescription(final int category, final int index)
  {
    switch (category)
    {
    case 0:
    {
      return GameData2.potionInfo[index][1];
    }
    case 2:
    {
      return GameData2.materialInfo[index][1];
    }
    case 3:
    {
      return GameData2.specialItemInfo[index][1];
    }
    default:
    {
      return "\u88c5\u6709\u795e\u79d8\u7269\u54c1\u7684\u7bb1\u5b50\uff0c\u6253\u5f00\u9700\u8981\u94a5\u5319\u3002";
    }
    }
  }

  /**
   * Category 0 splits at index 5 between the first two names, and category 2 has its own. Every
   * other category shares the fourth name.
   */
  public static final String getCategoryName(final int category, final int index)
  {
    switch (category)
    {
    case 0:
    {
      if (index < 5)
      {
        return GameData2.itemCategories[0];
      }
      return GameData2.itemCategories[1];
    }
    case 2:
    {
      return GameData2.itemCategories[2];
    }
    default:
    {
      return GameData2.itemCategories[3];
    }
    }
  }

  /**
   * Only category 0 reads potionPrices; every other category reads specialItemPrices.
   */
  public static final int getItemPrice(final int category, final int index)
  {
    switch (category)
    {
    case 0:
    {
      return GameData2.potionPrices[index];
    }
    default:
    {
      return GameData2.specialItemPrices[index];
    }
    }
  }

  /**
   * Categories 3 and 4 have flat prices. Category 0 reads row 0 of SELL_PRICES, and every other
   * category reads row 1.
   */
  public static final int getSellPrice(final int category, final int index)
  {
    switch (category)
    {
    case 0:
    {
      return GameUi.SELL_PRICES[0][index];
    }
    case 3:
    {
      return 1500;
    }
    case 4:
    {
      return 10;
    }
    default:
    {
      return GameUi.SELL_PRICES[1][index];
    }
    }
  }
}
