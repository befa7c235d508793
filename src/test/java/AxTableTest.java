/*
 * Tests AxTable.A against a closed form at the focus on every table slice, and against fixed
 * reference numbers at one point off the focus.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AxTableTest {

  @Test
  public void atTheFocusAIsRealAndClosedForm() {
    for (int iis = 0; iis < AxTable.Ns; iis++) {
      for (int iitheta = 0; iitheta < AxTable.Ntheta; iitheta++) {
        double s = AxTable.sMin+iis*AxTable.ds;
        double tan = Math.tan((AxTable.thetaMin+iitheta*AxTable.dtheta)*2*s);
        double[] a = AxTable.A(s, Math.atan(tan), 0, new double[] {0})[0];
        // With xi = 0 and zeta = 0, J0 and the incident field are 1 and the phase drops out, so A
        // = (1/s) int_0^tan u exp(-u^2/4s^2) du = 2s(1-exp(-tan^2/4s^2)).
        assertEquals(2*s*(1-Math.exp(-tan*tan/(4*s*s))), a[0], 1e-6);
        assertEquals(0, a[1], 1e-12);
      }
    }
  }

  @Test
  public void offTheFocusAMatchesAFineQuadrature() {
    // This is slice iis = 10, iitheta = 1 (s = 0.30, theta_max = 0.21*2s), at grid point i = 5, j
    // = 20.
    double[] a = AxTable.A(0.30, 0.21*0.60, 1, new double[] {-2})[0];
    assertEquals(0.00737814, a[0], 1e-7);
    assertEquals(-0.0057687, a[1], 1e-7);
  }
}
