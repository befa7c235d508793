// Stand-in for the controlP5 library, which no registry here serves: a small working
// replacement with only the members that Transmission calls.
package controlP5;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;
import processing.event.MouseEvent;

/**
 * Holds the sketch's controls, draws them after the sketch's draw() and hands them the mouse.
 */
public class ControlP5 {

  final PApplet sketch;
  ControlFont font;
  final List<Controller> controllers = new ArrayList<Controller>();
  Controller active; // the control under the last press, which gets the drags

  public ControlP5(PApplet sketch) {
    this.sketch = sketch;
    sketch.registerMethod("draw", this);
    sketch.registerMethod("mouseEvent", this);
  }

  public void setControlFont(ControlFont font) {
    this.font = font;
  }

  public Slider addSlider(String name, float min, float max, float value, int x, int y, int w, int h) {
    return add(new Slider(this, name, min, max, value, x, y, w, h));
  }

  public Button addButton(String name, float value, int x, int y, int w, int h) {
    return add(new Button(this, name, value, x, y, w, h));
  }

  public Toggle addToggle(String name, boolean value, int x, int y, int w, int h) {
    return add(new Toggle(this, name, value, x, y, w, h));
  }

  <T extends Controller> T add(T controller) {
    controllers.add(controller);
    return controller;
  }

  // called by the sketch after its own draw()
  public void draw() {
    // the sketch leaves its colour mode at 0..1
    sketch.pushStyle();
    sketch.colorMode(PApplet.RGB, 255);
    sketch.noStroke();
    if (font != null) {
      sketch.textFont(font.font);
    }
    for (Controller controller : controllers) {
      controller.draw(sketch);
    }
    sketch.popStyle();
  }

  // called by the sketch for each mouse event
  public void mouseEvent(MouseEvent event) {
    int x = event.getX(), y = event.getY();
    if (event.getAction() == MouseEvent.PRESS) {
      active = null;
      for (Controller controller : controllers) {
        if (controller.inside(x, y)) {
          active = controller;
          controller.press(x);
        }
      }
    } else if (event.getAction() == MouseEvent.DRAG && active != null) {
      active.drag(x);
    } else if (event.getAction() == MouseEvent.RELEASE) {
      active = null;
    }
  }
}
