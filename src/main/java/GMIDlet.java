import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Base MIDlet of the game
 */
public class GMIDlet
  extends MIDlet
{
  // Reference to self (used for switching screens)
  public static GMIDlet instance = null;
  // Reference to the Canvas currently shown
  public static Canvas currentCanvas = null;
  public static int startCount = 0;

  /**
   * Default constructor
   */
  public GMIDlet()
  {
    super();
  }

  /**
   * Start the MIDlet; the first start launches the game canvas, later starts resume
   */
  public final void startApp()
    throws MIDletStateChangeException
  {
    // startCount is only raised here, so it stays at 1. Every later start goes to onResume and no
    // second GameCanvas is created.
    if (startCount == 0)
    {
      new GameCanvas(this).startThread();
      startCount++;
    }
    else
    {
      onResume();
    }
  }

  /**
   * Pause the MIDlet
   */
  public final void pauseApp() { }

  /**
   * Destroy the MIDlet
   */
  public final void destroyApp(boolean unconditional)
    throws MIDletStateChangeException { }

  /**
   * Exits the MIDlet
   */
  public static final void exit()
  {
    instance.notifyDestroyed();
    // After this, showMenu has to set instance again before showCanvas can be used.
    instance = null;
  }

  /**
   * Switches to the passed Canvas
   * @param canvas Next canvas to display
   * @return always true
   */
  public static final boolean showCanvas(Canvas canvas)
  {
    currentCanvas = canvas;
    // Callers must have set instance first, through showMenu.
    Display.getDisplay(instance).setCurrent(currentCanvas);
    return true;
  }

  /**
   * Stores this MIDlet as the instance and shows the splash canvas.
   */
  public void showMenu()
  {
    // This must run before showCanvas, which looks up the Display through instance.
    instance = this;
    showCanvas(new SplashCanvas());
  }

  /**
   * Called when the MIDlet is started again; does nothing by default
   */
  public void onResume() throws MIDletStateChangeException { }

  public void init()
  {
    showMenu();
  }

  public void resume() throws MIDletStateChangeException
  {
    onResume();
  }
}
