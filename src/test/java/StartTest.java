import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class StartTest
{
  /**
   * Waits up to ten seconds for the game canvas to be shown.
   */
  static GameCanvas gameCanvas() throws InterruptedException
  {
    for (int i = 0; i < 200 && !(GMIDlet.currentCanvas instanceof GameCanvas); i++)
    {
      Thread.sleep(50);
    }
    return (GameCanvas) GMIDlet.currentCanvas;
  }

  @Test
  public void startShowsSplashThenPaintsGame() throws Exception
  {
    assertTrue(GMIDlet.currentCanvas instanceof SplashCanvas || GMIDlet.currentCanvas instanceof GameCanvas);
    assertNotNull(gameCanvas());
    assertEquals(1, GMIDlet.startCount);
    assertEquals(4, ImageRenderer.frames[0].sequences[0].length);
    assertEquals(42, TileMapRenderer.tiles.length);
    Thread.sleep(200);
    assertFalse(TileMapRenderer.fullRedraw);
    assertNotNull(ImageRenderer.images[0]);
    assertNotNull(ImageRenderer.images[1]);
  }
}
