package layout.radial;

import java.util.ArrayList;
import java.util.List;

/** Straight lines from entry to entry: a bend where the edge crosses a ring. */
class DirectRouter implements EdgeRouter {

  public List route(List path, Layer[] layers) {
    List result = new ArrayList();
    // Only the inner entries become bends, so a path of two entries gives none.
    for (int i = 1; i < path.size() - 1; i++) {
      result.add(EdgeRouter.position((RadialNode) path.get(i), layers));
    }
    return result;
  }
}
