// Stand-in for the controlP5 library, which no registry here serves: what all controls share.
package controlP5;

import java.lang.reflect.Method;

import processing.core.PApplet;

public abstract class Controller {

  final ControlP5 cp5;
  final String name;
  final int x, y, w, h;
  final Label caption;

  Controller(ControlP5 cp5, String name, int x, int y, int w, int h) {
    this.cp5 = cp5;
    this.name = name;
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
    caption = new Label(name);
  }

  public Label captionLabel() {
    return caption;
  }

  public void setCaptionLabel(String text) {
    caption.text = text;
  }

  boolean inside(int mx, int my) {
    return mx >= x && mx < x+w && my >= y && my < y+h;
  }

  abstract void press(int mx);

  void drag(int mx) {
  }

  void draw(PApplet p) {
    p.fill(255);
    p.text(caption.toString(), x+w+4, y+h/2+5);
  }

  // Calls the sketch's public method that is named like this control, in its own parameter type.
  void broadcast(float value) {
    for (Method method : cp5.sketch.getClass().getMethods()) {
      if (method.getName().equals(name) && method.getParameterCount() == 1) {
        Class<?> type = method.getParameterTypes()[0];
        Object arg = type == boolean.class ? (Object) (value != 0)
          : type == int.class ? (Object) (int) value : (Object) value;
        try {
          method.invoke(cp5.sketch, arg);
        } catch (ReflectiveOperationException e) {
          throw new RuntimeException(e);
        }
        return;
      }
    }
  }
}
