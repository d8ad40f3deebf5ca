/*
 * Used by finishLayout to put each accepted group's members back at the offset from the group that
 * prepareLayout stored in positionMap, measured from the group's position after layout. Groups are
 * accepted like in prepareLayout: by the fixedGroupNodesKey provider, or all of them when none is
 * set.
 */
package app.layout.grouping;

import app.graph.BoundsValidator;
import app.graph.LayoutGraph;
import app.base.Node2;
import app.base.NodeList2;
import app.base.Provider;
import app.geom.Point2D2;
import app.util.ValueMapper;

import java.awt.geom.Rectangle2D;

class PositionVisitor implements FixedGroupLayoutStage.NodeVisitor
{
  private final FixedGroupLayoutStage owner;
  private final Provider filter;
  private final LayoutGraph graph;
  private final GroupingHelper grouping;

  PositionVisitor(final FixedGroupLayoutStage owner, final LayoutGraph graph,
                  final GroupingHelper grouping)
  {
    this.owner = owner;
    this.graph = graph;
    this.grouping = grouping;

    final Provider filter = this.graph.getDataProvider(FixedGroupLayoutStage.fixedGroupNodesKey);
    this.filter = filter != null ? filter : new ValueMapper() {
      public Object get(final Object node)
      {
        return Boolean.TRUE;
      }

      public boolean accept(final Object node)
      {
        return true;
      }
    };
  }

  public boolean shouldVisit(final Node2 group)
  {
    return this.filter.accept(group);
  }

  public void visit(final Node2 group)
  {
    final NodeList2 childNodes = this.grouping.getMembers(group);
    final Point2D2 point = (Point2D2) FixedGroupLayoutStage.getPositionMap(this.owner).get(group);

    // move the members back to the offset recorded before the layout
    final Rectangle2D oldBounds = BoundsValidator.getBounds(this.graph, childNodes.cursor());
    // Shifts the members so their bounds' corner equals group position plus offset; for example,
    // offset (10,10), group at (200,80) and bounds at (150,40) give a move of (60,50).
    BoundsValidator.moveNodes(
            this.graph, childNodes.cursor(),
            (this.graph.getX(group) + point.x) - oldBounds.getX(),
            (this.graph.getY(group) + point.y) - oldBounds.getY()
    );
  }

}
