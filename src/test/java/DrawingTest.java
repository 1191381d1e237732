import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Frames, sprite groups, text and shapes drawn into an image whose pixels are read back.
 */
@RunWith(EmulatorRunner.class)
public class DrawingTest
{
  private static final int W = 8, H = 6;
  private Image target;

  /**
   * A source image of distinct pixels in slot 0 and a plain one in slot 1; a black target.
   */
  @Before
  public void setUp()
  {
    int[] rgb = new int[W * H];
    int[] green = new int[W * H];
    for (int i = 0; i < rgb.length; i++)
    {
      green[i] = 0xff00ff00;
      rgb[i] = 0xff000000 | (i % W) << 16 | (i / W) << 8 | 0x80;
    }
    ImageRenderer.images = new Image[] { Image.createRGBImage(rgb, W, H, false), Image.createRGBImage(green, W, H, false) };
    target = Image.createImage(UiConstants.refWidth, UiConstants.refHeight);
    ImageRenderer.graphics = target.getGraphics();
    ImageRenderer.fillRectColor(0, 0, UiConstants.refWidth, UiConstants.refHeight, 0);
    ImageRenderer.setClip(0, 0, UiConstants.refWidth, UiConstants.refHeight);
  }

  static int pixel(Image image, int x, int y)
  {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xffffff;
  }

  /**
   * Counts the pixels of the w x h box at (x, y) that have a colour in the mask's channels.
   */
  static int count(Image image, int mask, int x, int y, int w, int h)
  {
    int n = 0;
    for (int v = y; v < y + h; v++)
    {
      for (int u = x; u < x + w; u++)
      {
        n += (pixel(image, u, v) & mask) != 0 ? 1 : 0;
      }
    }
    return n;
  }

  /**
   * Checks that the target shows, in the w x h box at (x, y), the source pixels that the transform
   * puts there from the part at (ix, iy), and black everywhere else.
   */
  private void assertFrame(int transform, int x, int y, int w, int h, int ix, int iy)
  {
    boolean turned = transform >= 4;
    for (int v = 0; v < UiConstants.refHeight; v++)
    {
      for (int u = 0; u < UiConstants.refWidth; u++)
      {
        int a = u - x, b = v - y, expected = 0;
        if (a >= 0 && b >= 0 && a < (turned ? h : w) && b < (turned ? w : h))
        {
          // Offsets into the part: [column, row] for each case comment
          int[][] source = {
              { a, b }, // Normal
              { a, h - 1 - b }, // Mirror Vertical
              { w - 1 - a, b }, // Mirror Horizontal
              { w - 1 - a, h - 1 - b }, // Rotate 180 Degrees
              { b, a }, // Mirror Horizontal and Rotate 270 degrees
              { b, h - 1 - a }, // Rotate 270 degrees
              { w - 1 - b, a }, // Rotate 90 degrees
              { w - 1 - b, h - 1 - a } }; // Mirror Horizontal and Rotate 90 degrees
          expected = (ix + source[transform][0]) << 16 | (iy + source[transform][1]) << 8 | 0x80;
        }
        assertEquals("transform " + transform + " at " + u + "," + v, expected, pixel(target, u, v));
      }
    }
  }

  @Test
  public void drawFrameTurnsEachTransformIntoItsClip()
  {
    for (int t = 0; t < 8; t++)
    {
      setUp();
      ImageRenderer.drawFrame(0, 10, 20, 5, 3, 2, 1, t);
      assertFrame(t, 10, 20, 5, 3, 2, 1);
    }
    assertEquals(0, ImageRenderer.angleToTransform(0));
    assertEquals(5, ImageRenderer.angleToTransform(90));
    assertEquals(3, ImageRenderer.angleToTransform(180));
    assertEquals(6, ImageRenderer.angleToTransform(270));
    assertEquals(0, ImageRenderer.angleToTransform(45));
  }

  @Test
  public void drawFrameOnAndAlphaDrawLikeDrawFrame()
  {
    ImageRenderer.drawFrameOn(target.getGraphics(), 0, 10, 20, 5, 3, 2, 1, 7, 0x80);
    assertFrame(7, 10, 20, 5, 3, 2, 1);
    setUp();
    ImageRenderer.drawFrameAlpha(0, 10, 20, 5, 3, 2, 1, 4, 0x80);
    assertFrame(4, 10, 20, 5, 3, 2, 1);
  }

  @Test
  public void setClipNarrowsFramesAndResetClipRestoresTheScreen()
  {
    ImageRenderer.setClip(0, 0, 12, 100);
    ImageRenderer.drawFrame(0, 10, 20, 5, 3, 0, 0, 0);
    assertEquals(2 * 3, count(target, 0xffffff, 0, 0, UiConstants.refWidth, UiConstants.refHeight));
    assertEquals(2 * 3, count(target, 0xffffff, 10, 20, 2, 3));
    ImageRenderer.setClipOn(ImageRenderer.graphics, 1, 2, 3, 4);
    ImageRenderer.resetClip();
    assertEquals(UiConstants.refWidth, ImageRenderer.graphics.getClipWidth());
    assertEquals(UiConstants.refHeight, ImageRenderer.graphics.getClipHeight());
  }

  @Test
  public void drawGroupPlacesTurnsAndMirrorsParts() throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // One part: image 0, from (2, 1), 5 x 3
    short[] data = { 1, 0, 2, 1, 5, 3,
        // Group 0: the part at (4, 6) unturned; group 1: turned a quarter (code 4)
        2, 1, 0, 4, 6, 0, 0, 0, 0, 1, 0, 4, 6, 4, 0, 0, 0,
        1 };
    for (int i = 0; i < data.length; i++)
    {
      out.writeShort(data[i]);
    }
    out.writeBoolean(false);
    out.writeShort(1);
    out.writeShort(0);
    SpriteData sprite = new SpriteData();
    sprite.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

    sprite.drawGroup(ImageRenderer.graphics, 0, 0, 30, 40);
    assertFrame(0, 34, 46, 5, 3, 2, 1);
    setUp();
    sprite.drawGroup(ImageRenderer.graphics, 1, 0, 30, 40);
    assertFrame(5, 34, 46, 5, 3, 2, 1);
    setUp();
    // Mirrored: the part's left edge at x - dx - width
    sprite.drawGroup(ImageRenderer.graphics, 0, 2, 30, 40);
    assertFrame(2, 30 - 4 - 5, 46, 5, 3, 2, 1);
    setUp();
    // The image offset draws the part from the next slot
    sprite.imageOffset = 1;
    sprite.drawGroup(ImageRenderer.graphics, 0, 0, 30, 40);
    assertEquals(5 * 3, count(target, 0x00ff00, 34, 46, 5, 3));
    assertEquals(0x00ff00, pixel(target, 34, 46));
  }

  @Test
  public void textAndShapesColourTheirPixels()
  {
    Graphics g = ImageRenderer.graphics;
    ImageRenderer.setFontSize(g, 2);
    assertEquals(Font.SIZE_LARGE, g.getFont().getSize());
    ImageRenderer.setFontSize(g, 0);
    assertEquals(Font.SIZE_SMALL, g.getFont().getSize());
    assertEquals(Font.FACE_MONOSPACE, g.getFont().getFace());

    // Text is smoothed: its pixels are shades of its colour, each text in its own box
    ImageRenderer.drawText("W", 0, 0, 0xff0000);
    ImageRenderer.drawTextOn(g, "W", 20, 0, 0x00ff00);
    ImageRenderer.drawTextRgb(g, "W", 40, 0, new int[] { 0, 0, 255 });
    ImageRenderer.drawOutlinedText("W", 70, 10, 0x0000ff, 0xff0000);
    ImageRenderer.drawOutlinedTextOn(g, "W", 100, 10, 0x0000ff, 0x00ff00);
    int[] colors = { 0xff0000, 0x00ff00, 0x0000ff };
    int height = UiConstants.labelHeight, width = UiConstants.font.stringWidth("W");
    for (int i = 0; i < 3; i++)
    {
      assertTrue(count(target, colors[i], i * 20, 0, width, height) > 0);
      assertEquals(0, count(target, 0xffffff & ~colors[i], i * 20, 0, 20, height));
    }
    for (int i = 0; i < 2; i++)
    {
      int x = 70 + 30 * i;
      // The text's colour inside its box, the shadow's one pixel left of it
      assertTrue(count(target, colors[i], x, 10, width, height) > 0);
      assertEquals(0, count(target, colors[i], x - 2, 0, 2, 30));
      assertTrue(count(target, 0x0000ff, x - 1, 10, 1, height) > 0);
    }

    setUp();
    g = ImageRenderer.graphics;
    ImageRenderer.fillRectColor(10, 10, 4, 3, 0xff0000);
    ImageRenderer.fillRectOn(g, 20, 10, 2, 2, 0x00ff00);
    ImageRenderer.drawRectColor(30, 10, 4, 4, 0x0000ff);
    ImageRenderer.drawRectOn(g, 40, 10, 2, 2, 0xffffff);
    ImageRenderer.fillArcOn(g, 50, 10, 20, 20, 0, 360, 0xffff00);
    assertEquals(12, count(target, 0xffffff, 0, 0, 20, 20));
    assertEquals(0xff0000, pixel(target, 13, 12));
    assertEquals(4, count(target, 0xffffff, 20, 0, 10, 20));
    // Outlines take w + 1 by h + 1 pixels and leave the inside empty
    assertEquals(16, count(target, 0xffffff, 30, 0, 10, 20));
    assertEquals(0, pixel(target, 32, 12));
    assertEquals(8, count(target, 0xffffff, 40, 0, 10, 20));
    assertEquals(0xffff00, pixel(target, 60, 20));
    assertEquals(0, pixel(target, 50, 10));
  }
}
