// Stand-in for the blobDetection library, which no registry here serves: one connected region.
package blobDetection;

import java.util.ArrayList;
import java.util.List;

public class Blob {

  // edge m runs from vertices[2m] to vertices[2m+1]
  final List<EdgeVertex> vertices = new ArrayList<EdgeVertex>();

  public int getEdgeNb() {
    return vertices.size()/2;
  }

  public EdgeVertex getEdgeVertexA(int m) {
    return vertices.get(2*m);
  }

  public EdgeVertex getEdgeVertexB(int m) {
    return vertices.get(2*m+1);
  }
}
