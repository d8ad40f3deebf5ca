package com.zendeno.frontend.heapwalker.actions;

import com.zendeno.core.model.ArrayType;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.ClassStats;
import com.zendeno.core.command.request.heap.ClassFilterRequest;
import com.zendeno.core.command.request.heap.DataSetRequest;
import com.zendeno.core.session.heapdump.queries.SelectedObjectsQuery;
import com.zendeno.frontend.objectset.ObjectSetPanel;
import com.zendeno.frontend.ui.heapwalker.steps.ObjectSelectionRequest;
import com.zendeno.frontend.views.heapwalker.pages.SelectionPage;
import com.zendeno.frontend.references.AbstractReferencesPanel;
import com.zendeno.frontend.references.TreePathSelection;
import com.zendeno.frontend.heapwalker.references.ReferenceRow;
import com.zendeno.frontend.reference.actions.PairSelectionAction;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * An action applying the selected instances, or all instances of a class,
 * as a new object set.
 *
 * @exclude
 */
public class SelectedInstancesAction extends PairSelectionAction {

  private ClassDescriptor instance;


  public SelectedInstancesAction(AbstractReferencesPanel panel) {
    super(panel);
  }

  /** Uses all instances of the given class instead of the selected items. */
  public void setInstance(ClassDescriptor instance) {
    this.instance = instance;
  }

  /**
   * Setting items clears any class chosen through setInstance, so setInstance has to be called
   * after setItems for a class to take effect.
   */
  @Override
  public void setItems(Collection<HeapObject> items1, Collection<HeapObject> items2) {
    super.setItems(items1, items2);
    instance = null;
  }


  @Override
  public void actionPerformed(ActionEvent evt) {
    Collection ids1 = getPrimaryIds();
    Collection ids2 = getSecondaryIds();
    // Nothing is applied when neither side has selected items and no class was chosen.
    if (ids2.size() == 0 && ids1.size() == 0 && instance == null) return;
    super.actionPerformed(evt);
    ObjectSetPanel objectSet = getView();
    DataSetRequest request;
    // Selected items are identified by item id within the panel's current set.
    if (instance == null) request = new SelectedObjectsQuery(objectSet.getObjectSetId(), ids1, ids2, SelectedObjectsQuery.IdType.ITEM_ID);
    else request = new ClassFilterRequest(0, Collections.singletonList(new ClassStats(ArrayType.INSTANCE_OF_CLASS, instance.getId())), true);
    objectSet.applyObjectSet(request, getSelection());
  }


  @Override
  protected SelectionPage createRequest(List<TreePathSelection> selection) {
    return new ObjectSelectionRequest(selection, getProfile(), getPanel().getTableModel());
  }


  /** The panel's rows are no tree paths: the step lists no paths of its own. */
  @Override
  protected SelectionPage createPage(List<ReferenceRow> references) {
    return createRequest(Collections.<TreePathSelection>emptyList());
  }


  @Override
  protected String getTitle() {
    return "";
  }


}
