package penalty;

import app.geom.Rect;

import java.util.List;

/**
 * The cells of a partition: the leaf cells next to a cell (findNodes, or neighborsOf), those
 * meeting a rectangle (findInBounds, or cellsIntersecting), the obstacle entries of a cell
 * (getEntries, findAll, queryNodes) and the bounds of it all. An implementation gives each under
 * one of its names.
 */
public interface Layer {
    default List findNodes(LapData cell) { return neighborsOf(cell); }

    default List neighborsOf(LapData cell) { return findNodes(cell); }

    default List findInBounds(Rect bounds) { return cellsIntersecting(bounds); }

    default List cellsIntersecting(Rect bounds) { return findInBounds(bounds); }

    default List getEntries(LapData cell) { return findAll(cell); }

    default List findAll(LapData cell) { return queryNodes(cell); }

    default List queryNodes(LapData cell) { return getEntries(cell); }

    Rect getBounds();
}
