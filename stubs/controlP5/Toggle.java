// Stand-in for the controlP5 library, which no registry here serves: an on/off box.
package controlP5;

import processing.core.PApplet;

public class Toggle extends Controller {

  boolean value;

  Toggle(ControlP5 cp5, String name, boolean value, int x, int y, int w, int h) {
    super(cp5, name, x, y, w, h);
    this.value = value;
  }

  public void setValue(boolean value) {
    this.value = value;
    broadcast(value ? 1 : 0);
  }

  void press(int mx) {
    setValue(!value);
  }

  void draw(PApplet p) {
    if (value) {
      p.fill(0, 170, 255);
    } else {
      p.fill(0, 45, 90);
    }
    p.rect(x, y, w, h);
    super.draw(p);
  }
}
