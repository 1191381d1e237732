import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The splash screen: the game's intro text on black
 */
public class SplashCanvas
  extends Canvas
{
  private String[] lines;

  /**
   * Loads the intro text once and wraps it to the screen's width
   */
  public SplashCanvas()
  {
    setFullScreenMode(true);
    lines = ImageRenderer.wrapText(ImageRenderer.loadTextLines("intro", 0), UiConstants.refWidth - 8, false, 0, 0);
  }

  /**
   * Draws the intro text
   */
  protected void paint(Graphics g)
  {
    ImageRenderer.graphics = g;
    ImageRenderer.fillRectColor(0, 0, UiConstants.refWidth, UiConstants.refHeight, 0x000000);
    ImageRenderer.setFontSize(g, 0);
    ImageRenderer.drawTextLines(lines, 4, 4, UiConstants.refHeight - 8, 2, 0, 0xffffff);
  }
}
