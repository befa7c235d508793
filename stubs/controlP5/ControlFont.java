// Stand-in for the controlP5 library, which no registry here serves: the font of the controls.
package controlP5;

import processing.core.PFont;

public class ControlFont {

  final PFont font;

  public ControlFont(PFont font) {
    this.font = font;
  }
}
