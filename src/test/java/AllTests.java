import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

/**
 * The game runs first and exits, so the engine tests that follow draw through its statics alone.
 */
@RunWith(Suite.class)
@SuiteClasses({ GameTest.class, DrawingTest.class, EngineTest.class })
public class AllTests
{
}
