/*
 * Builds a lazy binary partition of a rectangular region around obstacle rectangles (node
 * entries), splitting a cell only when a query needs finer cells. applyLayout seeds a single root
 * cell holding every entry in two lists, sorted by x and by y. splitCell sweeps both axes for the
 * cheapest cut, gives the halves to addCell, and keeps per-cell neighbor and candidate lists in
 * step. Queries (neighborsOf, getConnectedEdges, cellsIntersecting, leafCells) drive those splits
 * and read the shared maps, and listeners hear of each added and split cell; applyLayout must run
 * before any query.
 */
package penalty;

import app.base.BendList;
import app.base.Digraph;
import app.base.ListCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.geom.Bounded;
import app.geom.PairSorter;
import app.geom.Rect;
import app.util.DoubleCompare;
import app.util.EdgeMaps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CellPartition
        implements
          LayerAware,
          LayerModel {

  /**
   * Tolerance for every coordinate comparison, so edges that differ only by rounding count as
   * equal.
   */
  private static final double EPSILON = 1.0e-6;
  /**
   * Stateless axis views shared by all instances; XEXTENT sweeps along x, YEXTENT along y.
   */
  private static final XExtent XEXTENT = new XExtent();
  private static final YExtent YEXTENT = new YExtent();

  private LapData rootCell;
  private Digraph cellTree;
  private NodeIntMap locator; // for cellTree nodes
  private Map cellRects; // cell to tree node
  /**
   * Maps each node entry to the leaf cells created inside it.
   */
  private Map obstacleCells;
  /**
   * Maps each node entry to the cells holding it that are neither leaves nor split yet; a cell
   * leaves these lists when it is split.
   */
  private Map obstacleCellsAll;
  /**
   * Maps each cell to its CellNode bookkeeping.
   */
  private Map nodes;

  /**
   * Scales the share of obstacles a cut would cross in splitCost.
   */
  private double ratioWeight = 8;
  /**
   * Scales the left/right imbalance of obstacles in splitCost.
   */
  private double gapWeight = 2;
  /**
   * Scales the aspect-ratio penalty in areaPenalty.
   */
  private double areaWeight = 2;

  private List listeners = new ArrayList();

  public CellPartition() {
  }

  public double getRatioWeight() {
    return this.ratioWeight;
  }

  public void setRatioWeight(double weight) {
    this.ratioWeight = weight;
  }

  public double getGapWeight() {
    return this.gapWeight;
  }

  public void setGapWeight(double weight) {
    this.gapWeight = weight;
  }

  public double getAreaWeight() {
    return this.areaWeight;
  }

  public void setAreaWeight(double weight) {
    this.areaWeight = weight;
  }

  public void addListener(LayerObserver lo) {
    this.listeners.add(lo);
  }

  public void removeListener(LayerObserver lo) {
    this.listeners.remove(lo);
  }

  protected void notifySplit(LapData cell, List newCells) {
    if (!(this.listeners.isEmpty())) {
      Iterator i = this.listeners.iterator();
      while (i.hasNext()) {
        ((LayerObserver) i.next()).notifySplit(cell, newCells);
      }
    }
  }

  protected void notifyCellRemoved(LapData cell) {
    if (!(this.listeners.isEmpty())) {
      Iterator i = this.listeners.iterator();
      while (i.hasNext()) {
        ((LayerObserver) i.next()).notifyCellRemoved(cell);
      }
    }
  }

  protected void notifyCellAdded(LapData cell) {
    if (!(this.listeners.isEmpty())) {
      Iterator i = this.listeners.iterator();
      while (i.hasNext()) {
        ((LayerObserver) i.next()).notifyCellAdded(cell);
      }
    }
  }

  /**
   * Starts a partition with one root cell covering region; the maps are created on the first call
   * and kept afterwards, and clear() empties them.
   */
  public void applyLayout(List nodeEntries, Rect region) {

    if (this.cellTree == null) {
      this.cellTree = new Digraph();
      this.cellRects = new HashMap();
      this.nodes = new HashMap();
      this.obstacleCells = new HashMap();
      this.obstacleCellsAll = new HashMap();
    }

    this.locator = EdgeMaps.createNodeMap();
    // create first cell
    Node2 cellTreeRoot = this.cellTree.createNode();
    this.rootCell = new LapData(region, this);
    this.locator.set(cellTreeRoot, this.rootCell);
    this.cellRects.put(this.rootCell, cellTreeRoot);

    // Both sort orders are kept because findBestSplit sweeps entries by their start on the axis it
    // tests.
    ArrayList sortedLeft = new ArrayList(nodeEntries);
    Collections.sort(sortedLeft, new Comparator() {
      public int compare(Object o1, Object o2) {
        return DoubleCompare.compare(((NodeEntry) o1).getBounds()
          .getX(), ((NodeEntry) o2).getBounds().getX());
      }
    });
    ArrayList sortedTop = new ArrayList(nodeEntries);
    Collections.sort(sortedTop, new Comparator() {
      public int compare(Object o1, Object o2) {
        return DoubleCompare.compare(((NodeEntry) o1).getBounds().getY(),
          ((NodeEntry) o2).getBounds().getY());
      }
    });
    // The root is never marked a leaf, even with no entries, so the first query always splits it.
    this.nodes.put(this.rootCell, new CellNode(this.rootCell, false, sortedLeft,
      sortedTop));
    // Every entry starts out registered with the root as its only unsplit cell.
    Iterator nei = nodeEntries.iterator();
    while (nei.hasNext()) {
      List cells = new ArrayList(); // remember to which cells obstacles belong
                                    // to
      cells.add(this.rootCell);
      this.obstacleCellsAll.put(nei.next(), cells);
    }
    this.notifyCellAdded(this.rootCell);

  }

  /**
   * Returns true for an empty list, so a cell that holds no obstacles counts as finished.
   */
  private boolean containsAll(LapData cell, ArrayList entries) {
    for (int i = 0; i < entries.size(); i++) {
      if (!(containsRect((NodeEntry) entries.get(i), cell)))
        return false;
    }
    return true;
  }

  /**
   * True when the cell lies inside the entry's bounds on all four sides, allowing EPSILON of
   * slack.
   */
  private boolean containsRect(NodeEntry entry, LapData cell) {
    Rect rEntry, rCell;
    rEntry = entry.getBounds();
    rCell = cell.getRect();
    return (rCell.getX() > rEntry.getX() - EPSILON
      && rCell.getX() + rCell.getWidth() < rEntry.getX() + rEntry.getWidth()
        + EPSILON && rCell.getY() > rEntry.getY() - EPSILON && rCell.getY()
      + rCell.getHeight() < rEntry.getY() + rEntry.getHeight() + EPSILON);
  }

  /**
   * Disposes the collected cells without splitting unsplit ones first, then drops all tree and map
   * state; calling it with no root does nothing.
   */
  public void clear() {
    if (this.rootCell != null) {
      Iterator lcIt = leafCells(false).iterator();
      while (lcIt.hasNext()) {
        ((LapData) lcIt.next()).dispose();
      }
      this.rootCell = null;
      this.cellTree.removeAll();
      this.cellRects.clear();
      this.nodes.clear();
      this.obstacleCells.clear();
      this.obstacleCellsAll.clear();
      this.locator = null;
    }
  }

  /**
   * Replaces a cell by two children at the cheaper of the best x and best y cut; calling it again
   * on a split cell returns at once.
   */
  private void splitCell(LapData cell) {
    CellNode cn = (CellNode) this.nodes.get(cell);
    if (cn.done)
      return;
    ArrayList sortedLeft = cn.obstacles;
    ArrayList sortedTop = cn.obstaclesAlt;
    LapData left, right;
    Rect rect = cell.getRect();

    SplitResult bestCostXY = findBestSplit(sortedLeft, rect, XEXTENT);
    SplitResult bestCostYX = findBestSplit(sortedTop, rect, YEXTENT);
    // On a tie, including both costs being Double.MAX_VALUE when the cell has no obstacles, the
    // cut runs along y.
    if (bestCostYX.bestCost <= bestCostXY.bestCost) {
      // do split in vertical direction
      double bestAt = bestCostYX.bestSplit;

      ArrayList leftLeft = new ArrayList(sortedLeft.size());
      ArrayList rightLeft = new ArrayList(sortedLeft.size());
      // Both lists are split by the same rule, so the child lists keep their sort order and equal
      // length, which addCell checks.
      partitionAt(sortedLeft, YEXTENT, bestAt, leftLeft, rightLeft);

      ArrayList leftTop = new ArrayList(sortedTop.size());
      ArrayList rightTop = new ArrayList(sortedTop.size());
      partitionAt(sortedTop, YEXTENT, bestAt, leftTop, rightTop);

      // The first child is the part above or left of the cut, the second the part below or right
      // of it.
      left = addCell(cell, leftLeft, leftTop, new Rect(cell.getLeft(),
        cell.getTop(), cell.width(), bestAt - cell.getTop()));
      right = addCell(cell, rightLeft, rightTop, new Rect(cell.getLeft(),
        bestAt, cell.width(), cell.getBottom() - bestAt));

    } else {

      // do split in horizontal direction
      double bestAt = bestCostXY.bestSplit;

      ArrayList leftLeft = new ArrayList(sortedLeft.size());
      ArrayList rightLeft = new ArrayList(sortedLeft.size());
      partitionAt(sortedLeft, XEXTENT, bestAt, leftLeft, rightLeft);

      ArrayList leftTop = new ArrayList(sortedTop.size());
      ArrayList rightTop = new ArrayList(sortedTop.size());
      partitionAt(sortedTop, XEXTENT, bestAt, leftTop, rightTop);

      left = addCell(cell, leftLeft, leftTop, new Rect(cell.getLeft(),
        cell.getTop(), bestAt - cell.getLeft(), cell.height()));
      right = addCell(cell, rightLeft, rightTop, new Rect(bestAt,
        cell.getTop(), cell.getRight() - bestAt, cell.height()));

    }

    CellNode leftNode, rightNode;
    leftNode = (CellNode) this.nodes.get(left);
    rightNode = (CellNode) this.nodes.get(right);

    // The two siblings are always adjacent along the cut, so each goes in the other's neighbors if
    // it is a leaf, otherwise in its candidates.
    if ((leftNode).leaf) {
      (rightNode).neighbors.add(left);
    } else {
      rightNode.candidates.add(left);
    }
    if ((rightNode).leaf) {
      leftNode.neighbors.add(right);
    } else {
      leftNode.candidates.add(right);
    }

    // The split cell's adjacent cells stored it as a candidate; drop it there, since the children
    // have already been linked to them.
    for (int i = 0; i < cn.neighbors.size(); i++) {
      LapData neighbor = (LapData) cn.neighbors.get(i);
      CellNode n2 = (CellNode) this.nodes.get(neighbor);
      n2.candidates.remove(cell);
    }
    for (int i = 0; i < cn.candidates.size(); i++) {
      LapData neighbor = (LapData) cn.candidates.get(i);
      CellNode n2 = (CellNode) this.nodes.get(neighbor);
      n2.candidates.remove(cell);
    }
    // remove cell from lists in nodeEntries
    for (int i = 0; i < sortedLeft.size(); i++) {
      NodeEntry ne = (NodeEntry) sortedLeft.get(i);
      List cells = (List) this.obstacleCellsAll.get(ne);
      cells.remove(cell);
    }
    // Must come after both addCell calls, which read this cell's neighbor and candidate lists.
    cn.clear();
    cn.done = true;
    List newCells = new ArrayList(2);
    newCells.add(left);
    newCells.add(right);
    this.notifySplit(cell, newCells);
    if ((leftNode).leaf)
      this.notifyCellRemoved(left);
    if ((rightNode).leaf)
      this.notifyCellRemoved(right);
  }

  /**
   * Puts each entry in left if it starts before the cut and in right if it ends after it, so an
   * entry crossing the cut goes into both, and one that only touches the cut goes to one side.
   */
  private void partitionAt(ArrayList entries, Extent extent, double at,
    ArrayList left, ArrayList right) {
    NodeEntry ne;
    for (int i = 0; i < entries.size(); i++) {
      ne = (NodeEntry) entries.get(i);
      Rect rect = ne.getBounds();
      if (extent.minFirst(rect) < at - EPSILON)
        left.add(ne);
      if (extent.maxFirst(rect) > at + EPSILON)
        right.add(ne);
    }
  }

  /**
   * Sweeps entries in start order, keeping counts of obstacles wholly before the cut (left),
   * wholly after it (right) and crossing it (cut), and scores cuts at entry starts and ends inside
   * the cell. For cell x 0..100, height 50, with A spanning 10..30 and B 20..60: costs are 3.6 at
   * 10, 6.2 at 20, 5.8 at 30 and 2.4 at 60, so 60 wins.
   */
  private SplitResult findBestSplit(ArrayList entries, Rect rect, Extent extent) {
    double minPos = extent.minFirst(rect);
    double maxPos = extent.maxFirst(rect);
    double minLen = extent.minSecond(rect);
    double maxLen = extent.maxSecond(rect);
    double bestAt = 0.0;
    double cost, bestCost = Double.MAX_VALUE;
    int numObstaclesLeft = 0;
    int numCutObstacles = 0;
    int numObstaclesRight = entries.size();
    NodeEntry en;
    BendList newPos = new BendList();
    Double curPos;
    double pos;
    int i = 0;
    while (true) {
      if (i >= entries.size())
        break;

      en = (NodeEntry) entries.get(i);
      curPos = new Double(extent.minFirst(en.getBounds()));
      // Pending end positions at or before this start move one obstacle from cut to left and are
      // scored before the start itself.
      while (newPos.size() > 0 && ((Double) newPos.get(0)).doubleValue() <= curPos
        .doubleValue()
        + EPSILON) {
        pos = ((Double) newPos.remove(0)).doubleValue();
        numObstaclesLeft++;
        numCutObstacles--;
        cost = splitCost(numObstaclesLeft, numObstaclesRight,
          numCutObstacles)
          + areaPenalty(pos, minPos, maxPos, minLen, maxLen);
        if (cost < bestCost) {
          bestCost = cost;
          bestAt = pos;
        }
      }
      // A start at or before the cell's low edge cannot yield a usable cut and is skipped.
      if (curPos.doubleValue() > minPos + EPSILON) {
        cost = splitCost(numObstaclesLeft, numObstaclesRight,
          numCutObstacles)
          + areaPenalty(curPos.doubleValue(), minPos, maxPos, minLen,
            maxLen);
        if (cost < bestCost) {
          bestCost = cost;
          bestAt = curPos.doubleValue();
        }
      }

      // From here on this entry counts as crossing the sweep line.
      numCutObstacles++;
      numObstaclesRight--;

      pos = extent.maxFirst(en.getBounds());
      // An entry reaching the cell's far edge stays in the cut count for the rest of the sweep.
      if (pos + EPSILON < maxPos) {
        // keep pending end positions sorted in ascending order
        ListCursor lc = newPos.firstCursor();
        while (lc != null) {
          double p = ((Double) lc.getValue()).doubleValue();
          // The new end goes before the first pending value not below it, so equal ends keep their
          // insertion order.
          int cmp = (p < pos) ? (-1) : ((p == pos) ? (0) : (1));
          if (cmp >= 0) {
            break;
          }
          lc = lc.successor();
        }
        newPos.insertBefore(new Double(pos), lc);
      }
      i++;
    }
    // process all rest positions
    while (newPos.size() > 0) {
      pos = ((Double) newPos.remove(0)).doubleValue();
      numObstaclesLeft++;
      numCutObstacles--;
      cost = splitCost(numObstaclesLeft, numObstaclesRight,
        numCutObstacles)
        + areaPenalty(pos, minPos, maxPos, minLen, maxLen);
      if (cost < bestCost) {
        bestCost = cost;
        bestAt = pos;
      }
    }

    // With no scored position, as for a cell without obstacles, the cut falls at the midpoint with
    // maximal cost.
    if (bestCost < Double.MAX_VALUE) {
      return new SplitResult(bestAt, bestCost);
    } else {
      return new SplitResult((minPos + maxPos) / 2, Double.MAX_VALUE);
    }
  }

  /**
   * For example 1 left, 2 right and 1 cut with default weights: 8 * 1/4 + 2 * 1/4 = 2.5;
   * findBestSplit keeps the three counts summing to the number of entries, so the divisor is never
   * zero there.
   */
  protected double splitCost(int obstaclesLeft, int obstaclesRight,
    int cutObstacles) {
    int allObstacles = obstaclesLeft + obstaclesRight + cutObstacles;
    return ratioWeight * (cutObstacles / (double) allObstacles)
      + (gapWeight * (Math
        .abs(obstaclesLeft - obstaclesRight) / (double) allObstacles));
  }

  /**
   * Compares each side's length along the cut axis with the cell's length across it, taking
   * smaller over larger. For a cell 100 by 50 cut at 25: 25/50 = 0.5 and 50/75 = 0.67, so the
   * penalty is (1 - 0.5) * 2 = 1.0; a cut at 50 gives 0.
   */
  protected double areaPenalty(double cutPos, double minPos,
    double maxPos, double minLen, double maxLen) {
    double low = cutPos - minPos;
    double high = maxPos - cutPos;
    double lowD = maxLen - minLen;
    double highD = maxLen - minLen;
    low = low > lowD ? lowD / low : low / lowD;
    high = high > highD ? highD / high : high / highD;
    return (1 - Math.min(low, high)) * areaWeight;
  }

  /**
   * Creates the child cell in the tree, registers it and links it to the parent's adjacent cells
   * that it touches.
   */
  private LapData addCell(LapData parentCell, ArrayList left, ArrayList top,
    Rect rect) {
    // Both lists hold the same entries in different orders, so their sizes must match.
    if (left.size() != top.size())
      throw new IllegalArgumentException(
        "Number of obstacles in horizontal and vertical list have"
          + " to be identical");
    Node2 parent, child;
    LapData lac;
    parent = (Node2) this.cellRects.get(parentCell);
    child = this.cellTree.createNode();
    this.cellTree.createEdge(parent, child);
    lac = new LapData(rect, this);
    this.locator.set(child, lac);
    this.cellRects.put(lac, child);
    CellNode cn;
    // a cell not covered by all of its obstacles has to be split further
    if (!this.containsAll(lac, left)) {
      // Not yet finished: the cell joins each of its entries' unsplit lists, where
      // getConnectedEdges will find and split it.
      cn = new CellNode(lac, false, left, top);
      NodeEntry nodeEntry;
      for (int i = 0; i < left.size(); i++) {
        nodeEntry = (NodeEntry) left.get(i);
        List cells = (List) this.obstacleCellsAll.get(nodeEntry);
        cells.add(lac);
      }
    } else {
      // A finished cell is recorded as one of the final cells of each of its entries.
      cn = new CellNode(lac, true, left, top);
      NodeEntry nodeEntry;
      List cells;
      for (int i = 0; i < left.size(); i++) {
        nodeEntry = (NodeEntry) left.get(i);
        cells = (List) this.obstacleCells.get(nodeEntry);
        if (cells == null) {
          cells = new ArrayList(5);
          this.obstacleCells.put(nodeEntry, cells);
        }
        cells.add(lac);
      }
    }
    this.nodes.put(lac, cn);

    // Only cells adjacent to the parent can touch the child; the sibling is linked afterwards in
    // splitCell.
    CellNode parentCellNode = (CellNode) this.nodes.get(parentCell);
    for (int i = 0; i < parentCellNode.neighbors.size(); i++) {
      LapData neighbor = (LapData) parentCellNode.neighbors.get(i);
      linkNeighbor(lac, neighbor, cn);
    }
    for (int i = 0; i < parentCellNode.candidates.size(); i++) {
      LapData neighbor = (LapData) parentCellNode.candidates.get(i);
      linkNeighbor(lac, neighbor, cn);
    }
    this.notifyCellAdded(lac);
    return lac;
  }

  /**
   * Links the pair both ways when they share an edge: a leaf goes in the other's neighbors, a cell
   * still to be split goes in its candidates.
   */
  private void linkNeighbor(LapData lac, LapData neighbor, CellNode cn) {
    if (areAdjacent(neighbor, lac)) {
      CellNode n2 = (CellNode) this.nodes.get(neighbor);
      if ((cn.leaf)) {
        n2.neighbors.add(lac);
      } else {
        n2.candidates.add(lac);
      }
      if ((n2.leaf)) {
        cn.neighbors.add(neighbor);
      } else {
        cn.candidates.add(neighbor);
      }
    }
  }

  // Queries
  public List neighborsOf(LapData cell) {
    // Splits candidate cells until none remain; each split removes the candidate from this list
    // and may add its unfinished children, so the outer loop repeats until only leaf neighbors are
    // left.
    CellNode cn = (CellNode) this.nodes.get(cell);
    while (cn.candidates.size() > 0) {

      for (int i = 0; i < cn.candidates.size(); i++) {
        LapData ld = (LapData) cn.candidates.get(i);
        this.splitCell(ld);
      }
    }
    return cn.neighbors;
  }

  /**
   * Returns the cell's entries sorted by x, or an empty list once the cell has been split and its
   * lists cleared.
   */
  public List queryNodes(LapData cell) {
    CellNode cn = (CellNode) this.nodes.get(cell);
    if (cn.obstacles == null) {
      return Collections.EMPTY_LIST;
    }
    return Collections.unmodifiableList(cn.obstacles);
  }

  /**
   * Splits every unfinished cell holding the entry, then returns the leaf cells recorded for it.
   */
  public List getConnectedEdges(NodeEntry node) {
    List cells = (List) this.obstacleCellsAll.get(node);
    while (!(cells.isEmpty())) {
      // Copied to an array because splitCell removes cells from this list and addCell appends new
      // ones while the loop runs.
      Object[] list = cells.toArray();
      for (int i = 0; i < list.length; i++) {
        this.splitCell((LapData) list[i]);
      }
    }
    cells = (List) this.obstacleCells.get(node);
    if (cells == null)
      return Collections.EMPTY_LIST;
    return Collections.unmodifiableList(cells);
  }

  /**
   * Walks the tree from the root, pruning cells that miss rect, splitting unfinished cells on the
   * way and collecting the leaves that intersect rect.
   */
  public List cellsIntersecting(Rect rect) {
    List result = new ArrayList();
    List toCheck = new BendList();
    toCheck.add(this.rootCell);
    while (!(toCheck.isEmpty())) {
      LapData ld = (LapData) toCheck.remove(0);
      CellNode cn = (CellNode) this.nodes.get(ld);
      if (Rect.intersects(ld.getRect(), rect)) {
        if ((cn.leaf)) {
          result.add(ld);
        } else {
          if (!(cn.done)) {
            this.splitCell(ld);
          }
          NodeCursor nc = ((Node2) this.cellRects
            .get(ld)).successors();
          while (nc.hasCurrent()) {
            Node2 child = nc.currentNode();
            LapData ldChild = (LapData) this.locator.get(child);
            toCheck.add(ldChild);
            nc.advance();
          }
        }
      }
    }
    return result;
  }

  /**
   * Null before applyLayout and after clear().
   */
  public Rect getBounds() {
    return (this.rootCell != null ? this.rootCell.getRect()
      : null);
  }

  /**
   * Returns the leaf cells of the model.
   * @param cellsOnly A flag indicating whether cells that have not been split
   *          yet are split until only real leaf cells remain, or are
   *          collected as they are.
   * @return The collected cells.
   */
  List leafCells(boolean cellsOnly) {
    List leafCells = new ArrayList();
    collectLeaves(this.rootCell, leafCells, cellsOnly);
    return leafCells;
  }

  /**
   * Stops at leaves; when cellsOnly is false it also stops at cells not yet split, otherwise it
   * splits them and descends.
   */
  private void collectLeaves(LapData cell, List cells, boolean cellsOnly) {
    CellNode cn = (CellNode) this.nodes.get(cell);
    if ((cn.leaf) || (!cellsOnly && !(cn.done))) {
      cells.add(cell);
      return;
    }
    if (!(cn.done)) {
      this.splitCell(cell);
    }
    NodeCursor nc = ((Node2) this.cellRects.get(cell))
      .successors();
    while (nc.hasCurrent()) {
      Node2 child = nc.currentNode();
      LapData ldChild = (LapData) this.locator.get(child);
      this.collectLeaves(ldChild, cells, cellsOnly);
      nc.advance();
    }
  }

  /**
   * Cells are adjacent only when they touch on one axis and overlap on the other. For [0,10]x[0,5]
   * and [10,20]x[3,8], x touches at 10 and the y ranges overlap, so the result is true.
   */
  private static boolean areAdjacent(LapData cell1, LapData cell2) {
    double ax1 = cell1.getLeft();
    double ax2 = cell1.getRight();
    double bx1 = cell2.getLeft();
    double bx2 = cell2.getRight();
    int xloc;
    if ((Math.abs(ax2 - bx1) < EPSILON || (Math.abs(ax1 - bx2) < EPSILON))) {
      xloc = 0;
    } else if ((bx1 <= ax2 && ax1 <= bx1) || (ax1 <= bx2 && bx1 <= ax1)) {
      xloc = 1;
    } else {
      return false;
    }
    double ay1 = cell1.getTop();
    double ay2 = cell1.getBottom();
    double by1 = cell2.getTop();
    double by2 = cell2.getBottom();
    int yloc;
    if ((Math.abs(ay2 - by1) < EPSILON || (Math.abs(ay1 - by2) < EPSILON))) {
      yloc = 0;
    } else if ((by1 <= ay2 && ay1 <= by1) || (ay1 <= by2 && by1 <= ay1)) {
      yloc = 1;
    } else {
      return false;
    }
    // Touching at a corner only (both 0) or overlapping on both axes (both 1) is not adjacency.
    return ((xloc == 1 && yloc == 0) || (xloc == 0 && yloc == 1));
  }

  /**
   * Checks the internal consistency of this partition.
   * @return True if the internal state is valid, false otherwise.
   */
  boolean isValid() {
    Rect rootRect = this.rootCell.getRect();
    // The root rectangle widened by EPSILON on each side, so cells on the border pass the
    // containment test.
    Rect borderRect = new Rect(
      rootRect.x - EPSILON, rootRect.y
        - EPSILON, rootRect.width + 2 * EPSILON,
      rootRect.height + 2 * EPSILON);
    // collect leaf cells
    List leafCells = this.leafCells(false);
    boolean consistent = true;
    boolean withinBorder = true;
    boolean noEmptyCandidateLists = true;
    BendList cellList = new BendList();
    double gridArea = 0;
    Iterator leafIt = leafCells.iterator();
    while (leafIt.hasNext()) {
      LapData cell = (LapData) leafIt.next();
      gridArea += cell.height() * cell.width();
      cellList.add(new CellRegion(cell));
      if (!(borderRect.contains(cell.getRect()))) {
        System.out.println("Cell " + cell.getId()
          + " leaves the border!");
        withinBorder = false;
      }
      CellNode cn = (CellNode) this.nodes.get(cell);
      // Any collected cell, including one not split yet, that still has candidates makes the
      // result false.
      if (!(cn.candidates.isEmpty())) {
        noEmptyCandidateLists = false;
      }
      List neighbors = new ArrayList(cn.neighbors.size()
        + cn.candidates.size());
      neighbors.addAll(cn.neighbors);
      neighbors.addAll(cn.candidates);
      Iterator neighborIt = neighbors.iterator();
      while (neighborIt.hasNext()) {
        LapData neighbor = (LapData) neighborIt.next();
        CellNode neighborCN = (CellNode) this.nodes.get(neighbor);
        // A leaf must appear in each adjacent cell's neighbors list, and a cell still to be split
        // must appear in each adjacent cell's candidates list.
        if (!(!(cn.leaf) || neighborCN.neighbors
          .contains(cell))) {
          consistent = false;
          break;
        }
        if (!(cn.leaf || neighborCN.candidates.contains(cell))) {
          consistent = false;
          break;
        }
      }
    }
    IntersectionChecker ic = new IntersectionChecker();
    // Each pair of collected cells reported here is tested for real overlap by
    // IntersectionChecker.
    PairSorter.reportPairs(cellList, ic);

    boolean correctSize = true;
    double realArea = rootRect.width * rootRect.height;
    // The collected cells should tile the root exactly, so their areas must sum to the root area.
    if (Math.abs(realArea - gridArea) > EPSILON) {
      System.out.println("Grid area is inconsistent!");
      correctSize = false;
    }
    return (correctSize && withinBorder && !ic.isFound() && noEmptyCandidateLists && consistent);
  }

  /**
   * Shrinks the first rectangle by EPSILON on every side so cells that only share an edge do not
   * count as overlapping.
   */
  private static boolean overlaps(CellRegion e1, CellRegion e2) {
    Rect b1 = e1.getBoundingRect();
    return Rect.intersects(new Rect(b1.getX() + EPSILON,
      b1.getY() + EPSILON, b1.getWidth() - 2 * EPSILON, b1.getHeight() - 2
        * EPSILON), e2.getBoundingRect());
  }

  static boolean intersects(CellRegion e1, CellRegion e2) {
    return overlaps(e1, e2);
  }

  // /////////////////////////////////////////////////////////////////////////
  // ////// internal helper structures
  // //////
  // /////////////////////////////////////////////////////////////////////////

  interface Extent {
    double minFirst(Rect rect);

    double maxFirst(Rect rect);

    double minSecond(Rect rect);

    double maxSecond(Rect rect);
  }

  /**
   * Maps the sweep axis to x and the crossing axis to y.
   */
  static class XExtent
          implements
            Extent {
    public double minFirst(Rect rect) {
      return rect.getX();
    }

    public double maxFirst(Rect rect) {
      return rect.getX() + rect.getWidth();
    }

    public double minSecond(Rect rect) {
      return rect.getY();
    }

    public double maxSecond(Rect rect) {
      return rect.getY() + rect.getHeight();
    }
  }

  /**
   * Maps the sweep axis to y and the crossing axis to x.
   */
  static class YExtent
          implements
            Extent {
    public double minSecond(Rect rect) {
      return rect.getX();
    }

    public double maxSecond(Rect rect) {
      return rect.getX() + rect.getWidth();
    }

    public double minFirst(Rect rect) {
      return rect.getY();
    }

    public double maxFirst(Rect rect) {
      return rect.getY() + rect.getHeight();
    }
  }

  /**
   * The chosen cut coordinate and its cost; a cost of Double.MAX_VALUE means no position was
   * scored.
   */
  static class SplitResult {
    final double bestSplit;
    final double bestCost;

    SplitResult(double bestSplit, double bestCost) {
      this.bestSplit = bestSplit;
      this.bestCost = bestCost;
    }
  }

  /**
   * Wraps a cell as a Bounded so PairSorter can pair cells; toString feeds the overlap message.
   */
  static class CellRegion
          implements
            Bounded {

    private final LapData cell;

    CellRegion(LapData cell) {
      this.cell = cell;
    }

    public Rect getBoundingRect() {
      return this.cell.getRect();
    }

    public String toString() {
      return new StringBuffer().append(this.cell.getId())
        .append(" (").append(this.cell.getRect()).append(")")
        .toString();
    }
  }

  /**
   * Per-cell state; after a split, clear() nulls the lists but the flags remain.
   */
  static class CellNode {
    LapData cell;
    /**
     * Set when the cell lies inside every entry it holds, including when it holds none; such cells
     * are never split.
     */
    boolean leaf;
    /**
     * Set once splitCell has replaced the cell by two children.
     */
    boolean done;
    ArrayList obstacles;
    /**
     * The same entries as obstacles, sorted by y instead of x.
     */
    ArrayList obstaclesAlt;
    ArrayList neighbors;
    /**
     * Adjacent cells not yet finished; neighbors holds adjacent leaves.
     */
    ArrayList candidates;

    CellNode(LapData cell, boolean leaf, ArrayList sortedLeft,
      ArrayList sortedTop) {
      this.obstacles = sortedLeft;
      this.obstaclesAlt = sortedTop;
      this.cell = cell;
      this.neighbors = new ArrayList();
      this.candidates = new ArrayList();
      this.leaf = leaf;
      this.done = false;
    }

    /**
     * Releases the lists of a split cell; queryNodes relies on obstacles being null afterwards.
     */
    void clear() {
      this.obstacles = null;
      this.obstaclesAlt = null;
      this.neighbors = null;
      this.candidates = null;
    }

    /**
     * Prints the cell id, leaf flag and the ids in both adjacency lists.
     */
    void dump() {
      StringBuffer sb = new StringBuffer();
      if (this.cell != null) {
        sb.append("Id: ").append(this.cell.getId()).append(", ");
      }
      sb.append("Leaf: ").append(this.leaf);
      if (this.neighbors != null) {
        sb.append(", Neighbors(").append(this.neighbors.size()).append("): ");
        for (int i = 0; i < this.neighbors.size();) {
          sb.append(((LapData) this.neighbors.get(i)).getId());
          if (i < this.neighbors.size() - 1) {
            sb.append(", ");
          }
          i++;

        }
      }
      if (this.candidates != null) {
        sb.append(", Neighbor candidates(").append(
          this.candidates.size()).append("): ");
        for (int i = 0; i < this.candidates.size();) {
          sb.append(
            ((LapData) this.candidates.get(i))
              .getId());
          if (i < this.candidates.size() - 1) {
            sb.append(", ");
          }
          i++;
        }
      }
      System.out.println(sb.toString());
    }
  }

  /**
   * Records whether any reported pair of cells truly overlaps, printing each such pair.
   */
  class IntersectionChecker
          implements
            PairSorter.PairListener {

    private boolean found;

    IntersectionChecker() {
      this.found = false;
    }

    public boolean isFound() {
      return this.found;
    }

    public void onPair(Object e1, Object e2) {
      CellRegion r1 = (CellRegion) e1;
      CellRegion r2 = (CellRegion) e2;

      if (CellPartition.intersects(r1, r2)) {
        System.out.println(new StringBuffer().append(
          "Found intersection partition cells (cell ").append(
          r1).append(" and ").append(r2).append(")")
          .toString());
        this.found = true;
      }
    }
  }
}
