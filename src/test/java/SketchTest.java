import static org.junit.Assert.assertTrue;

import java.util.concurrent.locks.ReentrantLock;

import org.junit.After;
import org.junit.Before;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/**
 * Starts Transmission as its main does and posts input to it as its window does. Between steps the
 * sketch is held before its next frame, so that a test reads what whole frames left.
 */
public abstract class SketchTest {

  Transmission t;
  final ReentrantLock held = new ReentrantLock();
  volatile int drawn; // frames finished since the start, counted while held

  @Before
  public void start() {
    t = new Transmission();
    t.registerMethod("pre", this);
    t.registerMethod("post", this);
    held.lock();
    PApplet.runSketch(new String[] {"Transmission"}, t);
    frames(3);
  }

  public void pre() {
    held.lock();
  }

  public void post() {
    if (held.isHeldByCurrentThread()) {
      drawn++;
      held.unlock();
    }
  }

  // lets the sketch draw n frames, then holds it again
  void frames(int n) {
    int end = drawn+n;
    held.unlock();
    long deadline = System.currentTimeMillis()+20000;
    while (drawn < end) {
      assertTrue("the sketch draws frames", System.currentTimeMillis() < deadline);
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
    held.lock();
  }

  void key(char key) {
    t.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.PRESS, 0, key, 0));
    frames(2);
  }

  void mouse(int action, int x, int y) {
    t.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, x, y, PApplet.LEFT, 1));
    frames(2);
  }

  void click(int x, int y) {
    mouse(MouseEvent.PRESS, x, y);
    mouse(MouseEvent.RELEASE, x, y);
  }

  // what the window shows
  int[] screen() {
    t.loadPixels();
    return t.pixels.clone();
  }

  @After
  public void stop() {
    t.dispose();
    t.frame.dispose();
    if (held.isHeldByCurrentThread()) {
      held.unlock();
    }
  }
}
