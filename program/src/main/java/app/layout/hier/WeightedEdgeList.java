/*
 * A BendList that also carries a package-visible total weight.
 */
package app.layout.hier;

import app.base.BendList;

class WeightedEdgeList extends BendList {

	double totalWeight;
}
