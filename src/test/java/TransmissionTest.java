/*
 * Starts the sketch and checks what its first frames leave: the window title, a map that is not
 * uniform, the table read into AxRe and AxIm, and the effects of keys and mouse movement on fields
 * and on the screen. The table check recomputes AxTable.A at sample grid points, so it holds only
 * while the stored table was written with the grid parameters the sketch uses.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import processing.event.MouseEvent;

public class TransmissionTest extends SketchTest {

  @Test
  public void startShowsTheMapOfTheTable() {
    assertEquals("Transmission", t.frame.getTitle());
    assertTrue(t.maxAbsV > 0);
    int[] map = t.TransmissionIm.pixels;
    assertTrue(Arrays.stream(map).anyMatch(p -> p != map[0]));
  }

  @Test
  public void setupReadsTheTableOntoItsGrid() {
    // The zeta grid runs -6..0 in steps of 0.2, which puts these values at j = 0, 20 and 30.
    double[] zetas = {-6, -2, 0}; // j = 0, 20 and 30
    // kii = Ntheta*iis+iitheta, so 9 is the last theta at the smallest s, and 101 is iis = 10,
    // iitheta = 1.
    for (int kii : new int[] {9, 101}) {
      double s = t.sMin+(kii/t.Ntheta)*t.ds;
      double thetamax = (t.thetaMin+(kii%t.Ntheta)*t.dtheta)*2*s;
      for (int i : new int[] {0, 5, 20}) {
        double[][] a = AxTable.A(s, thetamax, i*t.x0Max/(t.Nx-1), zetas);
        for (int k = 0; k < zetas.length; k++) {
          // Math.round absorbs the rounding error of the division; for example, zeta = -2 gives
          // (4)*30/6 = 20.
          int j = (int) Math.round((zetas[k]+2*t.z0Max)*(t.Nz-1)/(2*t.z0Max));
          // The sketch stores zeta row j at index Nz-1-j; the relative tolerance covers the six
          // significant digits written to the table, and the small absolute term covers values
          // near zero.
          assertEquals(a[k][0], t.AxRe[i][t.Nz-1-j][kii], 1e-5*Math.abs(a[k][0])+1e-9);
          assertEquals(a[k][1], t.AxIm[i][t.Nz-1-j][kii], 1e-5*Math.abs(a[k][1])+1e-9);
        }
      }
    }
  }

  @Test
  public void keysStepSAndTheta() {
    key('s');
    assertEquals(1, t.is);
    assertEquals(0.075f, t.sV, 1e-6f);
    key('a');
    assertEquals(0, t.is);
    assertEquals(0.05f, t.sV, 1e-6f);
    key('t');
    assertEquals(1, t.itheta);
    assertEquals(0.21f, t.thetamaxBythetaDivV, 1e-6f);
    key('r');
    assertEquals(0, t.itheta);
    assertEquals(0.01f, t.thetamaxBythetaDivV, 1e-6f);
  }

  @Test
  public void pCyclesTheLineProfiles() {
    // The screen before any profile; three presses of 'p' must bring LineProfile back to 0 and
    // this exact image.
    int[] plain = screen();
    for (int profile = 1; profile <= 2; profile++) {
      key('p');
      assertEquals(profile, t.LineProfile);
      // the axis of the profile box
      assertTrue(screen()[300+95*t.width] != plain[300+95*t.width]);
    }
    key('p');
    assertEquals(0, t.LineProfile);
    assertArrayEquals(plain, screen());
  }

  @Test
  public void bxgSwitchBeamAxesAndGrid() {
    int[] before = screen();
    key('b');
    assertFalse(t.BeamToggle);
    int[] noBeam = screen();
    assertFalse(Arrays.equals(before, noBeam));
    key('g');
    assertFalse(t.GridToggle);
    int[] noGrid = screen();
    assertFalse(Arrays.equals(noBeam, noGrid));
    key('x');
    assertFalse(t.AxisToggle);
    assertFalse(Arrays.equals(noGrid, screen()));
    key('b');
    key('g');
    key('x');
    // Switching all three back must restore the screen exactly, so each toggle changes only what
    // it draws.
    assertArrayEquals(before, screen());
  }

  @Test
  public void cursorReadsTheMapWhereTheMouseIs() {
    mouse(MouseEvent.MOVE, 300, 600);
    // the grey image holds 128*(1-value/maxAbsV)
    float map = (1-t.TransmissionImG.pixels[300+600*t.width]/128f)*t.maxAbsV;
    // The point must be well away from zero so the comparison below is not trivially met.
    assertTrue(Math.abs(map) > t.maxAbsV/10);
    // The tolerance maxAbsV/64 allows two grey steps of maxAbsV/128.
    assertEquals(map, t.mouseV, t.maxAbsV/64);
  }
}
