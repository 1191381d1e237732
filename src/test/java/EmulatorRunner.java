import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Runs a test class inside MicroEmulator: the first test class starts GMIDlet headless, and each
 * test class is loaded through the MIDlet class loader that holds the game's classes.
 */
public class EmulatorRunner
  extends BlockJUnit4ClassRunner
{
  public EmulatorRunner(Class<?> testClass) throws Exception
  {
    super(loadInEmulator(testClass));
  }

  private static synchronized Class<?> loadInEmulator(Class<?> testClass) throws Exception
  {
    if (MIDletResourceLoader.classLoader == null)
    {
      Headless.main(new String[] { "--rms", "memory", "GMIDlet" });
      MIDletClassLoader loader = (MIDletClassLoader) MIDletResourceLoader.classLoader;
      loader.addURL(testClass.getProtectionDomain().getCodeSource().getLocation());
      // JUnit's annotations must stay the runner's own classes
      loader.disableClassPreporcessing(Test.class);
      loader.disableClassPreporcessing(Before.class);
      loader.disableClassPreporcessing(After.class);
    }
    return MIDletResourceLoader.classLoader.loadClass(testClass.getName());
  }
}
