/*
 * Holds one lazily created ActionState cache whose tracker, timer-settings and refresh hooks call
 * back into this class, so subclasses steer the cache by overriding those methods. The activity
 * methods read and write the cache's state byte: isActive treats 0 as inactive, and isPaused
 * treats 3 or 7 as paused. Backup and restore park a graph view's data provider for a key in a map
 * and later put it back, and each key must be backed up before it is restored.
 */
package layout.router;

import app.core.Result;
import app.core.Tracker;
import app.base.Provider;
import app.dragdrop.ActionState;
import app.dragdrop.GraphView;
import app.dragdrop.TimerSettings;
import app.dragdrop.ViewComponent;
import app.graph.LabelDataProvider;
import app.graph.LabelLayouter;

import java.util.HashMap;

import javax.swing.SwingUtilities;

abstract public class RouterBase extends ModuleCommand {
  private ActionState cache;
  /**
   * Maps data keys to providers taken off the graph view; a null value records that the key had no
   * provider.
   */
  private HashMap backups = new HashMap();
  
  protected RouterBase(String menuKey, String key, String group) {
    super(menuKey, key, group);
  }
  
  protected RouterBase(String name) {
    super(name);
  }
  
  //cache code
  
  public ActionState getCache(){
    // Built on first use; setCache can replace it.
    if(cache == null){
      cache = createCache();
    }
    return cache;
  }
  
  protected ActionState createCache(){
    ActionState cache;
    
    cache = new ActionState(){
      protected Tracker createTracker(){
        return RouterBase.this.createTracker();
      }
      protected TimerSettings createTimerSettings(){
        TimerSettings ts = RouterBase.this.createTimerSettings();
        // Falls back to ActionState's own timer settings when the override returns null.
        if(ts == null){
          ts = super.createTimerSettings();
        }
        return ts;
      }
      protected Result compute(ViewComponent component, GraphView hostGraphView, LabelDataProvider labelDataProvider){
        return super.compute(component, hostGraphView, labelDataProvider);
      }
      
      protected boolean shouldRefresh(ViewComponent component){
        return RouterBase.this.isComponentShowing();
      }
    };
    // Repeats and coalescing are forced on whichever timer settings were chosen. The cache starts
    // in state 3, which isPaused reports as paused, not hidden, and disabled.
    cache.getTimerSettings().setRepeats(true);
    cache.getTimerSettings().setCoalesce(true);
    cache.setState((byte) 3);
    cache.setHidden(false);
    cache.setEnabled(false);
    return cache;
  }
  
  public void setCache(ActionState cache){
    this.cache = cache;
  }
  
  protected void refresh(LabelLayouter labelLayouter){
    refreshWith(labelLayouter, getCache().getState() != 0 );
  }
  
  protected void refreshWith(LabelLayouter labelLayouter, boolean forced){
    // A non-forced refresh makes the cache inactive (state 0). A forced one lifts state 0 to 1 and
    // leaves any other non-zero state as it is.
    if(!forced){
      getCache().setState((byte) 0);
    } else if(getCache().getState() == 0){
      getCache().setState((byte) 1);
    }
    
    ViewComponent component = getViewComponent();
    if(component != null){
      getCache().apply(component, labelLayouter);
    } else {
      GraphView hostGraphView = getGraphView();
      getCache().apply(hostGraphView, labelLayouter);
    }
  }

  protected Tracker createTracker(){
    return new Tracker();
  }
  
  protected TimerSettings createTimerSettings(){
    TimerSettings ts = new TimerSettings();
    ts.setDelay(300);
    ts.setRepeats(true);
    ts.setCoalesce(true);
    return ts;
  }
  
  protected boolean isComponentShowing(){
    // Always false on the event dispatch thread, so shouldRefresh never asks for a refresh there.
    if (SwingUtilities.isEventDispatchThread()) {
      return false;
    }
    ViewComponent component = getViewComponent();
    return component != null && component.isShowing();
  }
  
  //custom options for cache code
  
  public boolean canRun(){
    return true;
  }
  
  public void setActive(boolean active){
    // Activation only changes an inactive cache (0 to 3); a cache in any other state keeps it.
    if(!active){
      getCache().setState((byte) 0);
    } else if(getCache().getState() == 0){
      getCache().setState((byte) 3);
    }
  }

  public boolean isActive() {
    return getCache().getState() != 0;
  }

  public boolean isPaused() {
    return getCache().getState() == 3 || getCache().getState() == 7;
  }
  
  public void setRunning(boolean running) {
    // Running sets state 3, which isPaused counts as paused; stopping moves only states 3 or 7 to
    // 1.
    if(running){
      getCache().setState((byte) 3);
    } else if(isPaused()){
      getCache().setState((byte) 1);
    }
  }
  
  public boolean isOpen(){
    return getCache().isOpen();
  }

  public void setHidden(boolean hidden) {
    getCache().setHidden(hidden);
  }

  // backup code
  
  protected void backup(GraphView hostGraphView, Object key){
    // Calling backup twice for the same key without a restore in between throws on the second
    // call.
    if(!backups.containsKey(key)){
      Provider data = hostGraphView.getData(key);
      backups.put(key, data);
      hostGraphView.removeData(key);
    } else {
      throw new IllegalStateException("Backup data for key " + key + " already exists.");
    }
  }
  
  protected void restore(GraphView hostGraphView, Object key){
    if(backups.containsKey(key)){
      Provider backup = (Provider)backups.remove(key);
      // A null backup means no provider existed, so any provider added since is removed to bring
      // back that absence.
      if(backup != null){
        hostGraphView.putData(key, backup);
      } else if(hostGraphView.getData(key) != null){
        hostGraphView.removeData(key);
      }
    } else {
      throw new IllegalStateException("No backup data for key " + key + ".");
    }
  }
}
