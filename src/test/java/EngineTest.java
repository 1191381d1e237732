/*
 * Exercises the engine's static drawing, loading and animation calls inside the emulator, against
 * the game's own resource files and against images built in the test. Before each test, setUp
 * swaps in fresh image and sprite arrays and makes a black off-screen image the engine's Graphics,
 * so whatever a call draws can be read back with DrawingTest.pixel and count. The engine's state
 * is static and shared by all tests, which is why each test starts from that reset. The tile map
 * test also sets GameCanvas.saveBytes and releases the map buffer at the end.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.PrintStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Resources, animation, the tile map, text and random numbers, through the engine's own calls.
 */
@RunWith(EmulatorRunner.class)
public class EngineTest
{
  /**
   * Off-screen image that setUp hands to the engine as its Graphics target; tests read its pixels
   * back.
   */
  private Image screen;

  @Before
  public void setUp()
  {
    // Fresh arrays drop images and sprite data left by the game or by earlier tests, so every load
    // in a test starts from empty slots.
    ImageRenderer.images = new Image[2];
    ImageRenderer.frames = new SpriteData[1];
    ImageRenderer.setClip(0, 0, UiConstants.refWidth, UiConstants.refHeight);
    screen = Image.createImage(UiConstants.refWidth, UiConstants.refHeight);
    ImageRenderer.graphics = screen.getGraphics();
    // Black background, so any non-zero pixel read back was drawn by the test.
    ImageRenderer.fillRectColor(0, 0, UiConstants.refWidth, UiConstants.refHeight, 0);
  }

  @Test
  public void imagesLoadAndLoadAgainAfterUnload()
  {
    ImageRenderer.imageData = null;
    ImageRenderer.loadImage(1);
    assertEquals(64, ImageRenderer.images[1].getWidth());
    assertEquals(16, ImageRenderer.images[1].getHeight());
    // After unloading, drawFrame on the empty slot must load the image again before drawing, which
    // the non-null check and the pixel at (5, 5) confirm.
    ImageRenderer.unloadImage(1);
    assertNull(ImageRenderer.images[1]);
    ImageRenderer.drawFrame(1, 0, 0, 16, 16, 0, 0, 0);
    assertNotNull(ImageRenderer.images[1]);
    assertEquals(0x208020, DrawingTest.pixel(screen, 5, 5));
  }

  @Test
  public void dataFilesLoadUntilOneIsMissingOrShort() throws Exception
  {
    // Two slots but only one good file: slot 0 loads and slot 1 is left without part data, with a
    // message on stderr.
    ImageRenderer.frames = new SpriteData[2];
    // stderr is captured to check that the failure is logged, and it is restored in finally so
    // that later tests print normally even if loading throws.
    PrintStream err = System.err;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setErr(new PrintStream(log));
    try
    {
      ImageRenderer.loadDataFiles(2);
    }
    finally
    {
      System.setErr(err);
    }
    assertTrue(log.size() > 0);
    assertEquals(2, ImageRenderer.frames[0].partCount);
    assertEquals(1, ImageRenderer.frames[0].sequenceCount);
    assertNull(ImageRenderer.frames[1].partData);

    // The file minus its last byte must end in EOFException from load rather than a partly filled
    // SpriteData.
    DataInputStream file = ImageRenderer.openStream("/dat/0.dat");
    byte[] bytes = new byte[file.available() - 1];
    file.readFully(bytes);
    try
    {
      new SpriteData().load(new DataInputStream(new ByteArrayInputStream(bytes)));
      fail("a short file must throw");
    }
    catch (EOFException e)
    {
    }
  }

  @Test
  public void animatorFollowsItsLoopRules()
  {
    // Sequence 0 of file 0 has four frames, so the indices below run 0 to 3.
    ImageRenderer.loadDataFiles(1);
    SpriteAnimator sprite = new SpriteAnimator(ImageRenderer.frames[0]);
    sprite.setSequence(0);
    // -1 loops forever
    sprite.setLoopCount(-1);
    assertEquals(-1, sprite.loopCount);
    int[] frames = new int[5];
    for (int i = 0; i < frames.length; i++)
    {
      frames[i] = sprite.advanceFrame();
    }
    // advanceFrame returns the new index: from 0 it goes 1, 2, 3, then wraps to 0.
    assertArrayEquals(new int[] { 1, 2, 3, 0, 1 }, frames);
    // Two plays are stored as one replay; then the last frame holds and finished is set
    sprite.setLoopCount(2);
    assertEquals(1, sprite.loopCount);
    sprite.restart();
    frames = new int[8];
    for (int i = 0; i < frames.length; i++)
    {
      frames[i] = sprite.advanceFrame();
    }
    // Trace: one play 1, 2, 3, the single replay 0 to 3, then the index stays at 3.
    assertArrayEquals(new int[] { 1, 2, 3, 0, 1, 2, 3, 3 }, frames);
    assertTrue(sprite.finished);
    sprite.restart();
    assertFalse(sprite.finished);
    assertEquals(0, sprite.frameIndex);
    // 0 is stored as -1: endless
    sprite.setLoopCount(0);
    assertEquals(-1, sprite.loopCount);
    // From the last frame an endless loop wraps to 0.
    sprite.setFrameIndex(3);
    assertEquals(0, sprite.advanceFrame());
  }

  @Test
  public void animatorTicksAndDrawsFromTheOffsetSlot()
  {
    ImageRenderer.loadDataFiles(1);
    SpriteAnimator sprite = new SpriteAnimator(ImageRenderer.frames[0]);
    sprite.setSequence(0);
    sprite.setLoopCount(-1);
    sprite.tickPeriod = 3;
    int[] frames = new int[6];
    for (int i = 0; i < frames.length; i++)
    {
      sprite.drawTicked(50, 50);
      frames[i] = sprite.frameIndex;
    }
    // With a tick period of 3 the index moves on the third draw and then every third draw after
    // it.
    assertArrayEquals(new int[] { 0, 0, 1, 1, 1, 2 }, frames);
    // The colour that frame 0 of the sprite has at its anchor point, drawn from image slot 0.
    assertEquals(0xffa000, DrawingTest.pixel(screen, 50, 50));
    // The offset draws take the part from image slot 1 and leave the offset cleared
    sprite.drawAtOffset(50, 50, 1);
    assertEquals(0x208020, DrawingTest.pixel(screen, 50, 50));
    assertEquals(0, ImageRenderer.frames[0].imageOffset);
    for (int i = 0; i < 3; i++)
    {
      sprite.drawTickedAt(100, 50, 1);
    }
    assertEquals(0x208020, DrawingTest.pixel(screen, 100, 50));
    assertEquals(0, ImageRenderer.frames[0].imageOffset);
    // Three ticked draws make one full period, so the index moves from 2 to 3.
    assertEquals(3, sprite.frameIndex);
  }

  /**
   * A 16 pixel tile of the test sheets: sheet slot and tile index in its colour.
   */
  private static int tileColor(int slot, int tile)
  {
    // The red byte holds slot + 1 and bits 4 and up hold tile + 1, so no tile is black and each
    // slot and tile gives its own colour.
    return (slot + 1) << 16 | (tile + 1) << 4;
  }

  @Test
  public void tileMapShowsTheMapAtTheViewAcrossTheRingBuffer()
  {
    for (int slot = 0; slot < 2; slot++)
    {
      int[] rgb = new int[64 * 32];
      for (int i = 0; i < rgb.length; i++)
      {
        // The 64 pixel wide sheet holds 4 tiles a row: i / 64 / 16 is the tile row and i % 64 / 16
        // the column; for example, i = 64 * 16 + 20 is row 1, column 1, tile 5.
        rgb[i] = 0xff000000 | tileColor(slot, i / 64 / 16 * 4 + i % 64 / 16);
      }
      ImageRenderer.images[slot] = Image.createRGBImage(rgb, 64, 32, false);
    }
    // Tiles 1 to 5 from sheet 0, 6 to 8 from sheet 1 as its tiles 0 to 2
    GameCanvas.saveBytes = new byte[] { 0, 1, 5, 3 };
    // 40 rows of 32 columns (640 by 512 pixels) with values 0 to 8, so empty cells and every tile
    // appear and neighbouring cells differ.
    byte[][] map = new byte[40][32];
    for (int r = 0; r < map.length; r++)
    {
      for (int c = 0; c < map[r].length; c++)
      {
        map[r][c] = (byte) ((r * 5 + c * 3) % 9);
      }
    }
    // Releasing first keeps the buffer that the game built from being reused.
    TileMapRenderer.release();
    TileMapRenderer.initBuffer(map, UiConstants.refWidth, UiConstants.refHeight, 16, 4);
    TileMapRenderer.initBuffer(new byte[1][1], UiConstants.refWidth, UiConstants.refHeight, 16, 4);
    // A second initBuffer keeps the first map: tiles is still the same array.
    assertEquals(map, TileMapRenderer.tiles);

    // Right across the wrap, left, down across the wrap, up, then both at once
    int[][] views = { { 0, 0 }, { 16, 0 }, { 37, 0 }, { 100, 0 }, { 250, 0 }, { 240, 0 }, { 120, 0 }, { 120, 16 },
        { 120, 50 }, { 120, 140 }, { 120, 131 }, { 120, 20 }, { 150, 100 },
        // Jumps left and up by more tiles than the buffer holds
        { 336, 0 }, { 0, 0 }, { 0, 400 }, { 0, 0 } };
    int[] rgb = new int[UiConstants.refWidth * UiConstants.refHeight];
    for (int i = 0; i < views.length; i++)
    {
      int x = views[i][0], y = views[i][1];
      TileMapRenderer.updateViewport(x, y);
      screen.getRGB(rgb, 0, UiConstants.refWidth, 0, 0, UiConstants.refWidth, UiConstants.refHeight);
      for (int v = 0; v < UiConstants.refHeight; v++)
      {
        for (int u = 0; u < UiConstants.refWidth; u++)
        {
          // A map value less one is the tile; -1 stays black, 0 to 4 come from sheet 0 and 5 to 7
          // from sheet 1 as its tiles 0 to 2; for example, value 7 is sheet 1 tile 1.
          int tile = map[(y + v) / 16][(x + u) / 16] - 1;
          int expected = tile < 0 ? 0 : tile < 5 ? tileColor(0, tile) : tileColor(1, tile - 5);
          assertEquals("view " + x + "," + y + " at " + u + "," + v, expected, rgb[v * UiConstants.refWidth + u] & 0xffffff);
        }
      }
    }

    // One sheet: every tile from sheet saveBytes[0]
    GameCanvas.saveBytes = new byte[] { 1, 8 };
    Graphics g = screen.getGraphics();
    // With one sheet, value 7 is drawn as tile 6 of sheet 1.
    TileMapRenderer.drawTile(g, 7, 0, 0, 16, 16, 0, 0);
    assertEquals(tileColor(1, 6), DrawingTest.pixel(screen, 8, 8));
    // Value 0 paints the spot black over the tile drawn just before.
    TileMapRenderer.drawTile(g, 0, 0, 0, 16, 16, 0, 0);
    assertEquals(0, DrawingTest.pixel(screen, 8, 8));
    TileMapRenderer.release();
  }

  @Test
  public void textBlocksArePickedById()
  {
    // The block is chosen by id; an id with no block gives an empty array.
    assertArrayEquals(new String[] { "first a", "first b" }, ImageRenderer.loadTextLines("test", 1));
    assertArrayEquals(new String[] { "second", "third" }, ImageRenderer.loadTextLines("test", 2));
    assertEquals(0, ImageRenderer.loadTextLines("test", 3).length);
  }

  @Test
  public void wrapTextFitsTheWidthAndDropsReservedChars()
  {
    String[] lines = { "one two three four five six seven", "", "eight nine ten" };
    int width = 50;
    // Every piece fits the width, and with spaces removed the pieces join back to the input, so
    // wrapping drops only spaces.
    String[] pieces = ImageRenderer.wrapText(lines, width, false, 0, 0);
    StringBuffer all = new StringBuffer();
    for (int i = 0; i < pieces.length; i++)
    {
      assertTrue(UiConstants.font.stringWidth(pieces[i]) <= width);
      all.append(pieces[i]);
    }
    assertEquals("onetwothreefourfivesixseveneightnineten", all.toString().replace(" ", ""));
    assertTrue(pieces.length > 4);

    String[] range = ImageRenderer.wrapText(lines, width, true, 1, 2);
    assertEquals("", range[0]);
    all.setLength(0);
    for (int i = 1; i < range.length; i++)
    {
      all.append(range[i]);
    }
    assertEquals("eightnineten", all.toString().replace(" ", ""));

    // The piece after the break starts with the space, which is dropped
    width = UiConstants.font.stringWidth("aaaaaaaaaa") + 1;
    assertArrayEquals(new String[] { "aaaaaaaaaa", "bbb" }, ImageRenderer.wrapText(new String[] { "aaaaaaaaaa bbb" }, width, false, 0, 0));
  }

  @Test
  public void drawTextLinesDrawsOnePageAndTellsTheLast()
  {
    String[] lines = new String[10];
    for (int i = 0; i < lines.length; i++)
    {
      lines[i] = "line " + i;
    }
    // Each line takes the font's height plus the 2 pixel gap passed below.
    int lineHeight = UiConstants.labelHeight + 2;
    ImageRenderer.setFontSize(ImageRenderer.graphics, 0);
    assertFalse(ImageRenderer.drawTextLines(lines, 0, 0, 3 * lineHeight, 2, 0, 0xffffff));
    assertTrue(DrawingTest.count(screen, 0xffffff, 0, 2 * lineHeight, 60, lineHeight) > 0);
    assertEquals(0, DrawingTest.count(screen, 0xffffff, 0, 3 * lineHeight, 60, 100));
    assertFalse(ImageRenderer.drawTextLines(lines, 0, 0, 3 * lineHeight, 2, 6, 0xffffff));
    assertTrue(ImageRenderer.drawTextLines(lines, 0, 0, 3 * lineHeight, 2, 7, 0xffffff));
  }

  @Test
  public void randomIntStaysWithinBothBoundsInEitherOrder()
  {
    // 500 draws in each order must stay in 3 to 7 inclusive and hit every value of it; a value
    // above 7 would overflow seen.
    boolean[] seen = new boolean[8];
    for (int i = 0; i < 500; i++)
    {
      int a = ImageRenderer.randomInt(3, 7), b = ImageRenderer.randomInt(7, 3);
      assertTrue(a >= 3 && a <= 7 && b >= 3 && b <= 7);
      seen[a] = seen[b] = true;
    }
    assertArrayEquals(new boolean[] { false, false, false, true, true, true, true, true }, seen);
  }
}
