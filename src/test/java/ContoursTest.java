/*
 * Checks the contour overlay: for every level, each edge vertex of the blob detection must lie on
 * that level of the image it was computed from. That image is TransmissionImG after the toggle is
 * clicked, and TransmissionImGlr after the 'i' key. Vertices are checked by reading the image back
 * with the same pixel-centre interpolation that the marching-squares stub uses to place them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import blobDetection.Blob;
import blobDetection.BlobDetection;
import blobDetection.EdgeVertex;
import processing.core.PImage;

public class ContoursTest extends SketchTest {

  @Test
  public void getContoursFollowsTheMap() {
    assertFalse(t.ContoursToggle);
    click(20, 80);
    assertTrue(t.ContoursToggle);
    assertOnIsoLines(t.TransmissionImG);
  }

  @Test
  public void coarseModeFindsContoursOnTheGridEachFrame() {
    key('i');
    assertTrue(t.ContoursToggle);
    // Keeps this frame's level-1 detection so the next frame can be shown to build a fresh one.
    BlobDetection first = t.theBlobDetection[1];
    assertOnIsoLines(t.TransmissionImGlr);
    frames(1);
    assertNotSame(first, t.theBlobDetection[1]);
  }

  // Each edge vertex lies where the image, interpolated between pixel centres, meets its level.
  void assertOnIsoLines(PImage image) {
    for (int level = 1; level < t.levels; level++) {
      BlobDetection detection = t.theBlobDetection[level];
      int edges = 0;
      for (int n = 0; n < detection.getBlobNb(); n++) {
        Blob blob = detection.getBlob(n);
        for (int m = 0; m < blob.getEdgeNb(); m++, edges++) {
          for (EdgeVertex v : new EdgeVertex[] {blob.getEdgeVertexA(m), blob.getEdgeVertexB(m)}) {
            // The vertex lies in the image's unit square, with pixel centres at +0.5, so scaling
            // by the size and subtracting 0.5 gives pixel-centre coordinates again.
            assertEquals(level/t.levels/3, grey(image, v.x*image.width-0.5f, v.y*image.height-0.5f), 1e-3);
          }
        }
      }
      // Each level must yield at least one edge, so an empty detection cannot pass the loop above
      // unchecked.
      assertTrue(edges > 0);
    }
  }

  /**
   * Bilinear read between the four nearest pixel centres; for example, x = 2.25 gives x0 = 2 and
   * fx = 0.25, so columns 2 and 3 are weighted 0.75 and 0.25.
   */
  static float grey(PImage image, float x, float y) {
    int x0 = (int) x, y0 = (int) y;
    float fx = x-x0, fy = y-y0;
    float top = (1-fx)*grey(image, x0, y0)+fx*grey(image, x0+1, y0);
    float bottom = (1-fx)*grey(image, x0, y0+1)+fx*grey(image, x0+1, y0+1);
    return (1-fy)*top+fy*bottom;
  }

  // the mean of red, green and blue, in 0..1
  static float grey(PImage image, int x, int y) {
    // Clamping to the last column and row lets x0+1 or y0+1 at the border reuse the edge pixel
    // instead of wrapping to the next row or running off the array.
    int p = image.pixels[Math.min(x, image.width-1)+Math.min(y, image.height-1)*image.width];
    return ((p >> 16 & 255)+(p >> 8 & 255)+(p & 255))/765f;
  }
}
