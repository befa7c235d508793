/*
 * Drives the sliders and toggles with mouse events at fixed window positions and checks the fields
 * each one sets. The expected values follow from the slider stub, which maps the press x linearly
 * from min at its left edge to max at its right, and from the toggle stub, which flips its value
 * on each press.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import processing.event.MouseEvent;

public class ControlsTest extends SketchTest {

  @Test
  public void alphaSlidersSetAlphaAndTheRange() {
    float maxV = t.maxV, minV = t.minV;
    // Re(alpha k^3) runs from 0 to 3 over x = 79..199
    mouse(MouseEvent.PRESS, 139, 20);
    mouse(MouseEvent.DRAG, 189, 20);
    mouse(MouseEvent.RELEASE, 189, 20);
    assertEquals(2.75f, t.AlphaRe, 1e-5f);
    // Changing alpha must also move both ends of the value range.
    assertNotEquals(maxV, t.maxV);
    assertNotEquals(minV, t.minV);
    // Im(alpha k^3) runs from -3 to 0
    click(109, 50);
    assertEquals(-2.25f, t.AlphaIm, 1e-5f);
  }

  @Test
  public void sAndThetaSlidersSelectTheSlice() {
    click(143, 830);
    assertEquals(4, t.is);
    // 0.15 = sMin+4*ds = 0.05+4*0.025.
    assertEquals(0.15f, t.sV, 1e-6f);
    click(136, 800);
    assertEquals(3, t.itheta);
    // 0.61 = thetaMin+3*dtheta = 0.01+3*0.2.
    assertEquals(0.61f, t.thetamaxBythetaDivV, 1e-6f);
  }

  @Test
  public void invertToggleSwitchesTheColourScheme() {
    assertTrue(t.InvertColorToggle);
    assertEquals(1, t.BL);
    // the value is nearly 0 in the corner: white when inverted, black otherwise
    assertTrue(brightness(t.TransmissionIm.pixels[0]) > 600);
    click(20, 130);
    assertFalse(t.InvertColorToggle);
    assertEquals(0, t.BL);
    assertTrue(brightness(t.TransmissionIm.pixels[0]) < 150);
  }

  @Test
  public void interpolationToggleSwitchesCoarseMode() {
    assertFalse(t.interpToggle);
    click(20, 105);
    assertTrue(t.interpToggle);
    // A second click must flip the toggle back.
    click(20, 105);
    assertFalse(t.interpToggle);
  }

  /**
   * Sum of the red, green and blue bytes, 0..765; the checks above treat over 600 as near white
   * and under 150 as near black.
   */
  static int brightness(int argb) {
    return (argb >> 16 & 255)+(argb >> 8 & 255)+(argb & 255);
  }
}
