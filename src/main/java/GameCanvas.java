import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game screen: the level's tile map, scrolled with the arrow keys, and an animated sprite
 */
public class GameCanvas
  extends Canvas
  implements Runnable, CommandListener
{
  // The level's tile sheets as TileMapRenderer.drawTile reads them: image indices, then tile counts
  public static byte[] saveBytes;
  private GMIDlet midlet;
  private SpriteAnimator sprite;
  private byte[][] map;
  // Top left corner of the view on the map, in pixels
  private int viewX;
  private int viewY;

  /**
   * Creates the game canvas with its Exit command
   * @param midlet the MIDlet that shows it
   */
  public GameCanvas(GMIDlet midlet)
  {
    this.midlet = midlet;
    setFullScreenMode(true);
    addCommand(new Command("Exit", Command.EXIT, 1));
    setCommandListener(this);
  }

  /**
   * Starts the game thread
   */
  public void startThread()
  {
    new Thread(this).start();
  }

  /**
   * Shows the splash, loads the sprite and the level, then shows the game and repaints it until
   * the MIDlet exits
   */
  public void run()
  {
    midlet.init();
    ImageRenderer.images = new Image[2];
    ImageRenderer.frames = new SpriteData[1];
    ImageRenderer.setClip(0, 0, UiConstants.refWidth, UiConstants.refHeight);
    ImageRenderer.loadDataFiles(1);
    // The level: sheet byte count, saveBytes, tiles per sheet row, rows, columns, then the rows
    int columns = 1;
    DataInputStream level = ImageRenderer.openStream("/dat/map.dat");
    try
    {
      saveBytes = new byte[level.readByte()];
      level.readFully(saveBytes);
      columns = level.readByte();
      map = new byte[level.readByte()][level.readByte()];
      for (int i = 0; i < map.length; i++)
      {
        level.readFully(map[i]);
      }
      level.close();
    }
    catch (IOException e)
    {
      ImageRenderer.logException(e);
    }
    TileMapRenderer.initBuffer(map, UiConstants.refWidth, UiConstants.refHeight, 16, columns);
    sprite = new SpriteAnimator(ImageRenderer.frames[0]);
    sprite.setSequence(0);
    sprite.setLoopCount(-1);
    sprite.tickPeriod = 4;
    // The splash stays up for a moment
    pause(2000);
    GMIDlet.showCanvas(this);
    while (GMIDlet.instance != null)
    {
      repaint();
      pause(50);
    }
  }

  private static void pause(long millis)
  {
    try
    {
      Thread.sleep(millis);
    }
    catch (InterruptedException e)
    {
      ImageRenderer.logException(e);
    }
  }

  /**
   * Draws the map at the view's position and the sprite in the middle of the screen
   */
  protected void paint(Graphics g)
  {
    ImageRenderer.graphics = g;
    TileMapRenderer.updateViewport(viewX, viewY);
    sprite.drawTicked(UiConstants.refWidth / 2, UiConstants.refHeight / 2);
  }

  /**
   * Moves the view one tile in the direction of an arrow key, kept inside the map
   */
  protected void keyPressed(int keyCode)
  {
    // A full-screen canvas gets the left soft key, the one that holds the Exit command, as a raw
    // key code
    if (keyCode == -6)
    {
      GMIDlet.exit();
      return;
    }
    switch (getGameAction(keyCode))
    {
      case LEFT:
        viewX -= 16;
        break;
      case RIGHT:
        viewX += 16;
        break;
      case UP:
        viewY -= 16;
        break;
      case DOWN:
        viewY += 16;
        break;
    }
    viewX = Math.max(0, Math.min(viewX, map[0].length * 16 - UiConstants.refWidth));
    viewY = Math.max(0, Math.min(viewY, map.length * 16 - UiConstants.refHeight));
  }

  /**
   * The Exit command ends the MIDlet
   */
  public void commandAction(Command c, Displayable d)
  {
    GMIDlet.exit();
  }
}
