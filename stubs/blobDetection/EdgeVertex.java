// Stand-in for the blobDetection library, which no registry here serves: an end of an edge.
package blobDetection;

public class EdgeVertex {

  public float x, y;

  EdgeVertex(float x, float y) {
    this.x = x;
    this.y = y;
  }
}
