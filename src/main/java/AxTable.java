import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

/**
 * Writes the stored complex field table Ax_Allfine.dat that Transmission reads: the overlap A of the
 * far fields of the focused Gaussian beam and of the dipole it drives, inside the collection cone.
 */
public class AxTable {

  // Same grid as the fields of Transmission, which cannot be created without a display.
  public static int Nx = 21; // number of x-values
  public static int Nz = 31; // number of z-values
  public static int Ntheta = 10; // number of theta_max-values
  public static int Ns = 11; // number of s-values
  public static double x0Max = 4.0; // range 0..x0Max*w0 in x
  public static double z0Max = 3.0; // range -2*z0Max*zR..0 in z
  public static double thetaMin = 0.01; // min theta_max/theta_div
  public static double dtheta = 0.2; // step-size theta_max/theta_div
  public static double sMin = 0.05; // min s
  public static double ds = 0.025; // step-size s
  public static int Nu = 400; // Simpson intervals in u = tan(theta)
  public static int NJ0 = 32; // trapezoid nodes of the J0 integral

  // Bessel function J0(a) = (1/pi) int_0^pi cos(a sin t) dt
  public static double J0(double a) {
    double sum = 1; // the two end nodes, t = 0 and pi, each with weight 1/2
    for (int n = 1; n < NJ0; n++) {
      sum += Math.cos(a*Math.sin(Math.PI*n/NJ0));
    }
    return sum/NJ0;
  }

  // A at (xi, zeta) for each zeta in zetas, as {re, im} pairs
  public static double[][] A(double s, double thetamax, double xi, double[] zetas) {
    double uMax = Math.tan(thetamax);
    double du = uMax/Nu;
    double[] w = new double[Nu+1]; // Simpson weight * beam amplitude * J0 * u
    double[] ph = new double[Nu+1]; // phase per unit zeta
    for (int n = 0; n <= Nu; n++) {
      double u = n*du;
      double cos = 1/Math.sqrt(1+u*u);
      double weight = (n == 0 || n == Nu) ? 1 : (n%2 == 1 ? 4 : 2);
      w[n] = weight*du/3*Math.exp(-u*u/(4*s*s))*J0(xi*u*cos/s)*u;
      ph[n] = (1-cos)/(2*s*s);
    }
    double[][] result = new double[zetas.length][2];
    for (int k = 0; k < zetas.length; k++) {
      double zeta = zetas[k];
      double re = 0, im = 0;
      for (int n = 0; n <= Nu; n++) {
        re += w[n]*Math.cos(zeta*ph[n]);
        im += w[n]*Math.sin(zeta*ph[n]);
      }
      // incident field at the particle: exp(-xi^2/(1+i zeta))/(1+i zeta)
      double d = 1+zeta*zeta;
      double mag = Math.exp(-xi*xi/d)/Math.sqrt(d);
      double arg = xi*xi*zeta/d-Math.atan(zeta);
      double fRe = mag*Math.cos(arg), fIm = mag*Math.sin(arg);
      // A = conj(f * integral)/s
      result[k][0] = (fRe*re-fIm*im)/s;
      result[k][1] = -(fRe*im+fIm*re)/s;
    }
    return result;
  }

  public static void main(String[] args) throws IOException {
    double[] zetas = new double[Nz];
    for (int j = 0; j < Nz; j++) {
      zetas[j] = -2*z0Max+j*2*z0Max/(Nz-1);
    }
    // values[i][j][2*kii+c] for kii = Ntheta*iis+iitheta
    double[][][] values = new double[Nx][Nz][2*Ns*Ntheta];
    for (int iis = 0; iis < Ns; iis++) {
      double s = sMin+iis*ds;
      for (int iitheta = 0; iitheta < Ntheta; iitheta++) {
        int kii = Ntheta*iis+iitheta;
        double thetamax = (thetaMin+iitheta*dtheta)*2*s;
        for (int i = 0; i < Nx; i++) {
          double[][] a = A(s, thetamax, i*x0Max/(Nx-1), zetas);
          for (int j = 0; j < Nz; j++) {
            values[i][j][2*kii] = a[j][0];
            values[i][j][2*kii+1] = a[j][1];
          }
        }
      }
    }
    File file = new File(args[0]);
    file.getParentFile().mkdirs();
    try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
      // row j*Nx+i holds grid point (i, j)
      for (int j = 0; j < Nz; j++) {
        for (int i = 0; i < Nx; i++) {
          StringBuilder row = new StringBuilder();
          row.append((float) (i*x0Max/(Nx-1))).append('\t').append((float) zetas[j]);
          for (double v : values[i][j]) {
            row.append('\t').append(String.format(Locale.ROOT, "%.6g", v));
          }
          out.print(row.append('\n'));
        }
      }
    }
  }
}
