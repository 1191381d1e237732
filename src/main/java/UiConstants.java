import javax.microedition.lcdui.Font;

/**
 * Screen and text constants shared by the drawing code
 */
public final class UiConstants
{
  // The reference screen: the emulator's full-screen canvas
  public static final int refWidth = 176;
  public static final int refHeight = 220;
  // The font that text is drawn and measured with, as set by ImageRenderer.setFontSize(g, 0)
  public static final Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static final int labelHeight = font.getHeight();
  // First and last char of each range that wrapText drops at the start of a wrapped piece
  public static final char[][] charRanges = { { ' ', ' ' } };
}
