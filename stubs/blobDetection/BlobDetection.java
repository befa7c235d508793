// Stand-in for the blobDetection library, which no registry here serves: a small working
// replacement with only the members that Transmission calls.
package blobDetection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the connected regions of pixels brighter than a threshold, and the marching-squares
 * segments of the iso-line at that threshold that bound each of them.
 */
public class BlobDetection {

  final int width, height;
  float threshold;
  final List<Blob> blobs = new ArrayList<Blob>();

  public BlobDetection(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public void setThreshold(float threshold) {
    this.threshold = threshold;
  }

  public int getBlobNb() {
    return blobs.size();
  }

  public Blob getBlob(int n) {
    return blobs.get(n);
  }

  public void computeBlobs(int[] pixels) {
    blobs.clear();
    int n = width*height;
    // brightness: the mean of the red, green and blue bytes, in 0..1
    float[] value = new float[n];
    for (int k = 0; k < n; k++) {
      int c = pixels[k];
      value[k] = ((c >> 16 & 255)+(c >> 8 & 255)+(c & 255))/765f;
    }
    // label the regions above the threshold, joined through their four neighbours
    int[] label = new int[n];
    Arrays.fill(label, -1);
    int[] stack = new int[n];
    for (int k = 0; k < n; k++) {
      if (value[k] > threshold && label[k] < 0) {
        int top = 0;
        stack[top++] = k;
        label[k] = blobs.size();
        while (top > 0) {
          int p = stack[--top], px = p%width, py = p/width;
          for (int q : new int[] {px > 0 ? p-1 : -1, px < width-1 ? p+1 : -1, p-width, p+width}) {
            if (q >= 0 && q < n && value[q] > threshold && label[q] < 0) {
              label[q] = label[k];
              stack[top++] = q;
            }
          }
        }
        blobs.add(new Blob());
      }
    }
    // marching squares over the cells between four pixel centres, corners taken clockwise
    int[] corner = new int[4];
    int[] crossed = new int[4];
    for (int y = 0; y < height-1; y++) {
      for (int x = 0; x < width-1; x++) {
        corner[0] = x+y*width;
        corner[1] = corner[0]+1;
        corner[2] = corner[1]+width;
        corner[3] = corner[0]+width;
        // edge e runs from corner e to corner e+1
        int count = 0;
        for (int e = 0; e < 4; e++) {
          if ((label[corner[e]] >= 0) != (label[corner[(e+1)%4]] >= 0)) {
            crossed[count++] = e;
          }
        }
        if (count == 2) {
          int inside = label[corner[crossed[0]]] >= 0 ? corner[crossed[0]] : corner[(crossed[0]+1)%4];
          addEdge(blobs.get(label[inside]), value, corner, crossed[0], crossed[1]);
        } else if (count == 4) {
          // saddle: the two inside corners are apart, so each gets the segment that cuts it off
          for (int c = 0; c < 4; c++) {
            if (label[corner[c]] >= 0) {
              addEdge(blobs.get(label[corner[c]]), value, corner, (c+3)%4, c);
            }
          }
        }
      }
    }
  }

  void addEdge(Blob blob, float[] value, int[] corner, int e1, int e2) {
    blob.vertices.add(vertex(value, corner[e1], corner[(e1+1)%4]));
    blob.vertices.add(vertex(value, corner[e2], corner[(e2+1)%4]));
  }

  // where the iso-line crosses between two pixel centres, in the image's unit square
  EdgeVertex vertex(float[] value, int a, int b) {
    float f = (threshold-value[a])/(value[b]-value[a]);
    float ax = a%width+0.5f, ay = a/width+0.5f;
    float bx = b%width+0.5f, by = b/width+0.5f;
    return new EdgeVertex((ax+f*(bx-ax))/width, (ay+f*(by-ay))/height);
  }
}
