// Stand-in for the controlP5 library, which no registry here serves: a horizontal slider.
package controlP5;

import processing.core.PApplet;

public class Slider extends Controller {

  final float min, max;
  float value;

  Slider(ControlP5 cp5, String name, float min, float max, float value, int x, int y, int w, int h) {
    super(cp5, name, x, y, w, h);
    this.min = min;
    this.max = max;
    this.value = value;
  }

  public void setValue(float value) {
    this.value = PApplet.constrain(value, min, max);
    broadcast(this.value);
  }

  // min at the left edge, max at the right edge
  void press(int mx) {
    setValue(min+(max-min)*(mx-x)/w);
  }

  void drag(int mx) {
    press(mx);
  }

  void draw(PApplet p) {
    p.fill(0, 45, 90);
    p.rect(x, y, w, h);
    p.fill(0, 116, 217);
    p.rect(x, y, w*(value-min)/(max-min), h);
    p.fill(255);
    p.text(PApplet.nf(value, 1, 3), x+4, y+h/2+5);
    super.draw(p);
  }
}
