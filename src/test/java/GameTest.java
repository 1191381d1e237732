/*
 * Checks the program as the headless emulator runs it, through the statics that GMIDlet exposes:
 * the shown canvas, the instance and the start count. The sorted method names make test1, test2
 * and test3 run in that order, and each one starts from the state the one before it leaves: the
 * game shown, then resumed, then exited.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * The program as MicroEmulator runs it: start, splash, game screen, resume and exit, in that order.
 */
@RunWith(EmulatorRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest
{
  /**
   * Waits up to ten seconds for the shown canvas to be of the given class.
   */
  static Canvas waitForCanvas(Class<?> type) throws InterruptedException
  {
    // Polls every 50 ms, 200 times at most, so about ten seconds before the assertion fails.
    for (int i = 0; i < 200 && !type.isInstance(GMIDlet.currentCanvas); i++)
    {
      Thread.sleep(50);
    }
    assertTrue(type.isInstance(GMIDlet.currentCanvas));
    return GMIDlet.currentCanvas;
  }

  @Test
  public void test1StartShowsSplashThenGame() throws Exception
  {
    SplashCanvas splash = (SplashCanvas) waitForCanvas(SplashCanvas.class);
    Image screen = Image.createImage(UiConstants.refWidth, UiConstants.refHeight);
    // paint is called directly on an off-screen image; white pixels mean the intro text was drawn.
    splash.paint(screen.getGraphics());
    assertTrue(DrawingTest.count(screen, 0xffffff, 0, 0, UiConstants.refWidth, UiConstants.refHeight) > 0);

    GameCanvas game = (GameCanvas) waitForCanvas(GameCanvas.class);
    assertEquals(1, GMIDlet.startCount);
    // Four frames in sequence 0 and 42 map rows show that the level and sprite files were read.
    assertEquals(4, ImageRenderer.frames[0].sequences[0].length);
    assertEquals(42, TileMapRenderer.tiles.length);
    // After a few repaints of the game loop, the full redraw flag is cleared.
    Thread.sleep(200);
    assertFalse(TileMapRenderer.fullRedraw);
    assertNotNull(ImageRenderer.images[0]);
    assertNotNull(ImageRenderer.images[1]);

    // One tile a press, kept inside the map
    game.keyPressed(game.getKeyCode(Canvas.RIGHT));
    Thread.sleep(200);
    assertEquals(0, TileMapRenderer.lastTileX);
    game.keyPressed(game.getKeyCode(Canvas.LEFT));
    game.keyPressed(game.getKeyCode(Canvas.LEFT));
    game.keyPressed(game.getKeyCode(Canvas.UP));
    Thread.sleep(200);
    assertEquals(-1, TileMapRenderer.lastTileX);
    assertEquals(-1, TileMapRenderer.lastTileY);
  }

  @Test
  public void test2SecondStartResumes() throws Exception
  {
    Canvas game = GMIDlet.currentCanvas;
    // A second start neither counts nor builds a new screen: the same canvas stays shown.
    GMIDlet.instance.startApp();
    Thread.sleep(100);
    assertEquals(1, GMIDlet.startCount);
    assertSame(game, GMIDlet.currentCanvas);
  }

  @Test
  public void test3ExitEndsMidletAndGameLoop() throws Exception
  {
    GameCanvas game = (GameCanvas) GMIDlet.currentCanvas;
    // Exit clears GMIDlet.instance, which is the condition that ends GameCanvas.run's loop.
    game.commandAction(null, game);
    assertNull(GMIDlet.instance);
    boolean looping = true;
    // Checks every thread's stack, for up to five seconds, until no GameCanvas.run frame remains.
    for (int i = 0; i < 100 && looping; i++)
    {
      Thread.sleep(50);
      looping = false;
      for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
      {
        for (StackTraceElement call : stack)
        {
          looping |= call.getClassName().equals("GameCanvas") && call.getMethodName().equals("run");
        }
      }
    }
    assertFalse(looping);
  }
}
