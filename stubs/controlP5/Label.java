// Stand-in for the controlP5 library, which no registry here serves: a control's caption.
package controlP5;

public class Label {

  String text;
  boolean upperCase = true;

  Label(String text) {
    this.text = text;
  }

  public Label toUpperCase(boolean upperCase) {
    this.upperCase = upperCase;
    return this;
  }

  public String toString() {
    return upperCase ? text.toUpperCase() : text;
  }
}
