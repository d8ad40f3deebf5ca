/*
 * Shares one set of thread, aggregation and thread-status combo box models across all control
 * panels of the call-tree views, and passes their changes on to the registered SelectionListeners.
 * The first panel made supplies the thread and aggregation models, and every later panel gets the
 * same ones, so a choice in one panel shows in all of them. Snapshot events fill the thread list
 * on the event thread and end the initializing phase; until then, selection changes are not passed
 * on. The updating and syncing flags mark changes made by code, so the panels' action handler only
 * records the key.
 */
package com.zendeno.frontend.calltree2;

import com.welneria.framework.gui.PanelHost;
import com.welneria.framework.gui.SwingStyles;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.model.ThreadInfo;
import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.session.config.ProbeData;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.session.snapshot.SnapshotEvent;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.common.ui.AggregationLevelComboBox;
import com.zendeno.frontend.threads.chooser.ThreadChooser;
import com.zendeno.frontend.threads.chooser.ThreadChooserModel;
import com.zendeno.frontend.threads.chooser.ThreadGroupItem;
import com.zendeno.frontend.threads.chooser.ThreadSelection;
import com.zendeno.frontend.threads.chooser.ThreadStatusComboBox;
import com.zendeno.frontend.base.view.mode.DisplayMode;
import com.zendeno.frontend.common.ui.viewmode.ViewModeComboBox;
import com.zendeno.frontend.invocation.removal.RemovalState;
import com.zendeno.session.SessionConfig;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ViewController implements MessageListener {
   /**
    * The last thread selection key, used to skip a thread event that selects the same thing again.
    */
   private Object selectedKey;
   /**
    * True while reset changes the shared models; the events those changes fire must not reach
    * listeners.
    */
   private volatile boolean updating = false;
   private ThreadChooserModel threadModel;
   /**
    * One status model per thread status, made on first request and shared by all panels that ask
    * for that status.
    */
   private Map<ThreadStatus, ComboBoxModel<ThreadStatus>> modelsByKind = new EnumMap<ThreadStatus, ComboBoxModel<ThreadStatus>>(ThreadStatus.class);
   private ComboBoxModel<ElementType> aggregationModel;
   private Set<ControlPanel> panels = new HashSet<ControlPanel>();
   /**
    * The timestamp of the last action handled; 0 means the next event is handled whatever its
    * timestamp.
    */
   private long lastEventTime;
   /**
    * Set around selection changes made by code, so the action events they fire don't notify
    * listeners.
    */
   private boolean syncing;
   private ThreadSelection selection;
   private Set<ThreadInfo> threadStates;
   private Set<SelectionListener> listeners = new HashSet<SelectionListener>();
   private FrontendWindow frontend;
   /**
    * While true, selection notices are held back; the first snapshot clears it and reset sets it
    * again.
    */
   private boolean initializing = true;
   private ThreadStatus timeKind;
   /**
    * The last root path and filter, kept so that panels made later start with them.
    */
   private List<InvocationNode> nodes;
   private RemovalState filter;

   public ViewController(FrontendWindow frontend, ThreadStatus timeKind) {
      this.frontend = frontend;
      this.timeKind = timeKind;
      frontend.getSessionController().addListener(SnapshotEvent.class, this);
      resetSelection();
   }

   public void addListener(SelectionListener listener) {
      listeners.add(listener);
   }

   public void removeListener(SelectionListener listener) {
      listeners.remove(listener);
   }

   @Override
   public void onEvent(ProfilerMessage message) {
      ProfilingData data = message.getData();
      if (frontend.getSessionConfig().isIgnoringEvents()) {
         return;
      }
      // Snapshots are handled only after the first panel has supplied the thread model.
      if (data instanceof SnapshotEvent && threadModel != null) {
         onSnapshot((SnapshotEvent)data);
      }
   }

   private synchronized void onSnapshot(final SnapshotEvent event) {
      // Only the posting is synchronized; the thread states are stored and applied later on the
      // event thread.
      FrontendUi.runOnEventThread(new Runnable() {
         public void run() {
            initializing = false;
            threadStates = event.getThreadStates();
            threadModel.setThreads(threadStates);
         }
      });
   }

   public ThreadSelection getSelection() {
      return selection;
   }

   public ControlPanel createPanel(PanelHost owner, ViewModeListener modeListener, ThreadStatus status, CallTreeHost options) {
      ControlPanel result = newPanel(owner, modeListener, options);
      // The first panel's own models become the shared ones; every later panel is switched to
      // them.
      if (threadModel != null) {
         result.threadSelector.setModel(threadModel);
         result.aggregationSelector.setModel(aggregationModel);
      }
      else {
         threadModel = (ThreadChooserModel)result.threadSelector.getModel();
         aggregationModel = result.aggregationSelector.getModel();
      }
      result.threadStatus.setModel(getKindModel(status));
      // Gives the new panel the current root path and filter at once.
      result.setNodes(nodes);
      result.setFilter(filter);
      panels.add(result);
      return result;
   }

   /** Makes a new control panel (a subclass makes its own kind). */
   protected ControlPanel newPanel(PanelHost owner, ViewModeListener modeListener, CallTreeHost options) {
      return new ControlPanel(owner, modeListener, options);
   }

   public ComboBoxModel<ThreadStatus> getKindModel(ThreadStatus kind) {
      // Asking twice for the same kind returns the same model, so panels with one status stay in
      // step.
      ComboBoxModel model = modelsByKind.get(kind);
      if (model == null) {
         model = new ThreadStatusComboBox(kind, false).getModel();
         modelsByKind.put(kind, model);
      }
      return model;
   }

   public ArrayList getThreads() {
      // Needs the thread model, so it must not be called before the first panel exists.
      return threadModel.getItems();
   }

   public void setSelection(ThreadSelection selection) {
      Object item = selection.getValue();
      // Compared by identity: when the same item object is already selected, nothing changes and
      // no one is notified.
      if (threadModel.getSelectedItem() == item) {
         return;
      }
      this.selection = selection;
      threadModel.setSelectedItem(item);
      notifyListeners();
   }

   private void notifyListeners() {
      // While initializing, the selection is stored but not sent on.
      if (!initializing) {
         for (SelectionListener listener : listeners) {
            listener.onSelectionChanged(selection);
         }
      }
   }

   public int getThreadCount() {
      return threadModel.getFirstThreadIndex();
   }

   public ElementType getAggregation() {
      return (ElementType)aggregationModel.getSelectedItem();
   }

   public Object getSelectedThread() {
      return threadModel.getSelectedItem();
   }

   public ThreadStatus getSelectedKind() {
      return (ThreadStatus)getKindModel(timeKind).getSelectedItem();
   }

   public void setPanelsEnabled(boolean enabled) {
      for (ControlPanel panel : panels) {
         panel.setEnabled(enabled);
      }
   }

   public void setFilter(final RemovalState removalState) {
      // The filter is stored at once for later panels, while the existing panels are updated on
      // the event thread.
      this.filter = removalState;
      FrontendUi.runOnEventThread(new Runnable() {
         public void run() {
            for (ControlPanel panel : panels) {
               panel.setFilter(removalState);
            }
         }
      });
   }

   public void setNodes(final List<InvocationNode> nodes) {
      this.nodes = nodes;
      FrontendUi.runOnEventThread(new Runnable() {
         public void run() {
            for (ControlPanel panel : panels) {
               panel.setNodes(nodes);
            }
         }
      });
   }

   public void removePanel(ControlPanel panel) {
      panels.remove(panel);
   }

   public void reset() {
      // Does nothing before the first panel has made the shared models.
      if (threadModel == null) {
         return;
      }
      // The model changes below fire action events; with updating set, the handler only records
      // the key from them.
      updating = true;
      threadModel.clearAll();
      resetSelection();
      threadModel.setSelectedItem(ThreadGroupItem.ALL_THREADS_MARKER);
      aggregationModel.setSelectedItem(ElementType.METHOD);
      SessionConfig config = frontend.getSessionConfig();
      // The thread-status box stays enabled only when a session config exists and the recording
      // isn't sampling.
      boolean enableBusyIdle = config != null && config.getRecordingType() != ProbeData.SAMPLING;
      for (ControlPanel panel : panels) {
         panel.threadStatus.setEnabled(enableBusyIdle);
         panel.viewModeSelector.setMode(DisplayMode.TREE);
      }
      // Listeners hear of the reset selection only if a snapshot has already ended the
      // initializing phase. After that the phase starts again, so further notices wait for the
      // next snapshot.
      notifyListeners();
      updating = false;
      initializing = true;
   }

   private void resetSelection() {
      // Sets the key and the selection together to the all-threads marker, so the first real
      // thread event counts as a change.
      selection = new ThreadSelection(selectedKey = ThreadGroupItem.ALL_THREADS_MARKER);
   }

   public void dispose() {
      // Stops snapshot events and drops all listeners; the panels themselves are kept.
      frontend.getSessionController().removeListener(this);
      listeners.clear();
   }

   public interface ViewModeListener {
      void onModeChanged(DisplayMode newMode);
   }

   /**
    * One row of selectors for a view. Its models are the controller's shared ones, and its actions
    * change the controller's selection and notify the controller's listeners.
    */
   public class ControlPanel extends JPanel implements ActionListener {
      private ThreadChooser threadSelector;
      private ThreadStatusComboBox threadStatus;
      private AggregationLevelComboBox aggregationSelector;
      private ViewModeComboBox viewModeSelector;
      private PanelHost owner;
      private ViewModeListener modeListener;
      private CallTreeHost options;
      private RootPathPanel callTreeRoot;
      private RemovedNodesPanel removedNodes;

      public ControlPanel(PanelHost owner, ViewModeListener modeListener, CallTreeHost options) {
         this.owner = owner;
         this.modeListener = modeListener;
         this.options = options;
         // Components are built before layout, and listeners are added last, so the status box's
         // starting selection fires no handled event.
         createComponents();
         layoutComponents();
         registerListeners();
      }

      @Override
      public void setEnabled(boolean enabled) {
         threadSelector.setEnabled(enabled);
         threadStatus.setEnabled(enabled);
         aggregationSelector.setEnabled(enabled);
         viewModeSelector.setEnabled(enabled);
      }

      public ThreadStatusComboBox getThreadStatusComboBox() {
         return threadStatus;
      }

      public boolean matchThread(String threadName, String groupName) {
         // Resetting the timestamp keeps the coming selection event from being dropped as a
         // repeat.
         lastEventTime = 0;
         return threadSelector.selectByName(threadName, groupName);
      }

      public boolean matchStatus(String status) {
         lastEventTime = 0;
         return threadStatus.selectByName(status);
      }

      public boolean matchAggregation(String aggregation) {
         lastEventTime = 0;
         return aggregationSelector.selectByName(aggregation);
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         // For changes made by code, only the thread key is recorded and nothing is passed on.
         if (updating || syncing) {
            selectedKey = threadSelector.getSelection();
            return;
         }
         // ignore repeated events with the same timestamp
         if (lastEventTime != 0 && e.getWhen() == lastEventTime) {
            return;
         }
         lastEventTime = e.getWhen();

         Object source = e.getSource();
         // A thread change notifies listeners only when the key differs from the last one, and it
         // still respects the initializing phase.
         if (source == threadSelector) {
            if (selectedKey.equals(threadSelector.getSelection())) {
               return;
            }
            selectedKey = threadSelector.getSelection();
            selection = threadSelector.getSelection();
            notifyListeners();
         }
         else if (source == threadStatus) {
            // Status and aggregation changes reach all listeners at once, whether or not a
            // snapshot has arrived.
            for (SelectionListener listener : listeners) {
               listener.onRefresh();
            }
         }
         else if (source == aggregationSelector) {
            for (SelectionListener listener : listeners) {
               listener.onAggregationChanged();
            }
         }
         else if (source == viewModeSelector) {
            modeListener.onModeChanged(viewModeSelector.getMode());
         }
      }

      private void createComponents() {
         threadSelector = SwingStyles.makeTransparentIfNeeded(new ThreadChooser());
         threadStatus = SwingStyles.makeTransparentIfNeeded(new ThreadStatusComboBox());
         threadStatus.setSelectedItem(timeKind);
         aggregationSelector = SwingStyles.makeTransparentIfNeeded(new AggregationLevelComboBox(true));
         viewModeSelector = SwingStyles.makeTransparentIfNeeded(new ViewModeComboBox());
         // The root path and removed-node panels exist only for views with call-tree options; the
         // root path panel starts hidden.
         if (options != null) {
            callTreeRoot = new RootPathPanel(frontend, options.getTreeListener(), true);
            removedNodes = new RemovedNodesPanel(options.getRemovedPanel(), true);
            callTreeRoot.setVisible(false);
         }
      }

      private void layoutComponents() {
         // With no count, wrap follows the four column specs, giving two label and field pairs per
         // row. Hidemode 3 lets hidden parts take no space.
         setLayout(new MigLayout(SwingStyles.insets(SwingStyles.InsetSide.TOP) + ", wrap, hidemode 3", "[][grow, fill]para[][fill]"));
         add(new JLabel("Thread selection:"));
         add(threadSelector);
         add(new JLabel("Aggregation level:"));
         add(aggregationSelector);
         add(SwingStyles.bindVisible(new JLabel("Thread status:"), threadStatus));
         add(threadStatus);
         if (modeListener != null) {
            add(new JLabel("View mode:"));
            add(viewModeSelector);
         }
         // The owner attaches the panel after the selector rows are added and before the root path
         // and removed-node rows.
         if (owner != null) {
            owner.attachPanel(this);
         }
         if (callTreeRoot != null) {
            add(SwingStyles.bindVisible(new JLabel("Call tree root:"), callTreeRoot), "newline");
            add(callTreeRoot, "spanx");
         }
         if (removedNodes != null) {
            add(SwingStyles.bindVisible(new JLabel("Removed nodes:"), removedNodes), "newline");
            add(removedNodes, "spanx");
         }
      }

      private void registerListeners() {
         threadSelector.addActionListener(this);
         threadStatus.addActionListener(this);
         aggregationSelector.addActionListener(this);
         viewModeSelector.addActionListener(this);
      }

      public ThreadStatus getSelectedStatus() {
         return threadStatus.getStatus();
      }

      public ViewModeComboBox getViewModeSelector() {
         return viewModeSelector;
      }

      public void setStatus(ThreadStatus status) {
         // The syncing flag wraps the programmatic selection so the handler doesn't send it back
         // to listeners.
         syncing = true;
         threadStatus.setSelectedItem(status);
         syncing = false;
      }

      public void setAggregation(ElementType aggregation) {
         syncing = true;
         aggregationSelector.setSelectedItem(aggregation);
         syncing = false;
      }

      public void setSelectionFromTree(ThreadSelection threadSelection) {
         syncing = true;
         selection = threadSelection;
         threadSelector.setSelectedItem(threadSelection.getValue());
         syncing = false;
      }

      public void setNodes(List<InvocationNode> nodes) {
         if (callTreeRoot != null) {
            // The panel is updated with the controller's current aggregation level.
            callTreeRoot.update(nodes, getAggregation());
         }
      }

      public void setFilter(RemovalState filter) {
         if (removedNodes != null) {
            removedNodes.update(filter, getAggregation());
         }
      }

      public void setStatusVisible(boolean visible) {
         threadStatus.setVisible(visible);
      }
   }
}
