// Stand-in for the controlP5 library, which no registry here serves: a push button.
package controlP5;

import processing.core.PApplet;

public class Button extends Controller {

  final float value;

  Button(ControlP5 cp5, String name, float value, int x, int y, int w, int h) {
    super(cp5, name, x, y, w, h);
    this.value = value;
  }

  void press(int mx) {
    broadcast(value);
  }

  void draw(PApplet p) {
    p.fill(0, 116, 217);
    p.rect(x, y, w, h);
    super.draw(p);
  }
}
