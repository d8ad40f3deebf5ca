package com.zendeno.frontend;

import com.google.common.collect.Lists;
import com.zendeno.cli.CliOption;
import com.zendeno.session.AppContext;
import com.zendeno.session.RecordingKind;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.settings.HeapWalkerClassesSettings;
import com.zendeno.session.settings.HeapWalkerGeneralSettings;
import com.zendeno.session.settings.ReferenceViewSettings;
import com.zendeno.session.settings.types.SizeScale;
import com.zendeno.core.comm.data.InfoUpdateMessage;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.snapshot.MethodLookup;
import com.zendeno.core.comm.data.ProfilingDataSource;
import com.zendeno.core.snapshot.SnapshotLoader;
import com.zendeno.core.snapshot.SnapshotInfo;
import com.zendeno.core.comm.data.StatsUpdateMessage;
import com.zendeno.core.comm.data.SymbolData;
import com.zendeno.core.snapshot.TraceStatusMessage;
import com.zendeno.core.comm.data.cache.LookupCache;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.comm.lookup.LookupKind;
import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.connection.ZendeNoConnection;
import com.zendeno.core.model.CallTreeNode;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.MatchMode;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.model.ProfilingCommand;
import com.zendeno.core.model.SourceInfo;
import com.zendeno.core.model.ThreadInfo;
import com.zendeno.core.transfer.SettingsTransfer;
import com.zendeno.core.transfer.SettingsTransferHandler;
import com.zendeno.core.util.collections.maps.IdIndex;
import com.zendeno.core.util.collections.maps.LongMap;
import com.zendeno.core.protocol.snapshot.SnapshotContext;
import com.zendeno.frontend.views.BrowserPanel;
import com.zendeno.frontend.views.browser.BrowserFrame;
import com.zendeno.frontend.detail.DetailDialog;
import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.detail.FilterSectionBase;
import com.zendeno.frontend.detail.FilterSectionPanel;
import com.zendeno.frontend.detail.MethodFormat;
import com.zendeno.frontend.views.detail.MethodTable;
import com.zendeno.frontend.views.detail.model.SectionModel;
import com.zendeno.frontend.sections.ActivitySection;
import com.zendeno.frontend.j.AbstractProfilerView;
import com.zendeno.frontend.j.CliOptions;
import com.zendeno.frontend.j.MBeansView;
import com.zendeno.frontend.j.MonitorsView;
import com.zendeno.frontend.j.LiveMemoryView;
import com.zendeno.frontend.j.HeapWalkerView;
import com.zendeno.frontend.views.TelemetryView;
import com.zendeno.frontend.j.TracerContext;
import com.zendeno.frontend.sections.ViewSection;
import com.zendeno.frontend.views.common.FilterContextMenu;

import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.viewselector.ItemVisitor;
import com.welneria.framework.gui.viewselector.ViewItem;
import com.welneria.framework.gui.viewselector.ViewSelector;

import java.awt.Cursor;
import java.awt.Frame;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Main frontend panel: owns the sidebar of view sections and the data of the current session or
 * snapshot, which it hands to views as their ProfilingDataSource.
 */
public class MainPanel extends JPanel implements ProfilingDataSource, MessageListener, SettingsTransferHandler, MethodTable.DescriptionSource, SnapshotContext, MethodLookup
{
    public static final Icon expectingIcon = FrontendUi.loadImage("expecting_view_data_16.png");
    public static final Icon detachedIcon = FrontendUi.loadImage("detached_16.png");
    private static final Icon sectionsIcon = FrontendUi.loadImage("sections.png");
    /** The icon of the message a view shows while it waits for its data. */
    public static final Icon MESSAGE_WAITING = expectingIcon;

    /**
     * Shared immutable result for getItemsBetween when nothing matches, so callers must not add to
     * the returned list.
     */
    private static final List<ProfilingCommand> emptyList =
	Collections.<ProfilingCommand>unmodifiableList(new ArrayList<>());

    FrontendWindow context;

    // Fields that hold the currently displayed snapshot data
    private LongMap<ClassDescriptor> objectCache;
    private Map<Long,ClassDescriptor> objectsById;
    private Map<Long,ClassDescriptor> referencedObjects;
    private SymbolData heapData;
    private Map<Long,String> descriptionCache;
    private LookupCache primaryCache;
    private LookupCache secondaryCache;
    private List<ProfilingCommand> items;

    private SectionModel sectionModel;
    private List<ViewSection> sections;
    ViewSelector sidebar;
    private boolean paused = true;

    // Fields for calculating the current time while running, in 10 ms units
    private int timeOffset;     // time of the last time update message
    /**
     * With timeOffset, lets getElapsedTime extrapolate between time update messages without
     * waiting for the next one.
     */
    private long baseTime;	    // system time (10 ms units) at the time of
    // the last time update message

    public MainPanel(FrontendWindow context)
    {
	this.context = context;
    }

    /**
     * Order matters: layoutComponents adds the sidebar and registerListeners attaches to it, so
     * both need createSections to have run first.
     */
    public void initialize()
    {
	createSections();
	layoutComponents();
	registerListeners();
    }

    public ViewSelector getSidebar()
    {
	return sidebar;
    }

    /**
     * The sidebar's views (getSidebar), as the view groups that add themselves to it name it.
     */
    public ViewSelector getViews()
    {
	return sidebar;
    }

    /**
     * Adds a view that a view group attaches to the sidebar, under its group where the sidebar shows
     * the group, unless it shows the view already.
     */
    public void addSection(FilterSection<FrontendWindow> section)
    {
	if (sidebar.containsItem(section)) {
	    return;
	}
	FilterSectionPanel<FrontendWindow> group = section.getSectionPanel();
	if (group != null && sidebar.containsItem(group)) {
	    sidebar.addItemTo(section, sidebar.findNode(group));
	} else {
	    sidebar.addView(section);
	}
    }

    /**
     * The sidebar (getSidebar), as the probe analyses name the container of the window's views.
     */
    public ViewSelector getContainer()
    {
	return getSidebar();
    }

    /**
     * The sidebar (getSidebar), as the views that add and select items in it name it.
     */
    public ViewSelector getViewSelector()
    {
	return getSidebar();
    }

    /**
     * The session time of the last time update message, in 10 ms units.
     */
    public int getTimeOffset()
    {
	return timeOffset;
    }

    public String getTitle()
    {
	// Assumes every sidebar item is a FilterSectionBase; any other item type throws
	// ClassCastException here.
	return ((FilterSectionBase<?>) sidebar.getSelectedItem()).getSectionTitle();
    }

    @Override
    public LongMap<ClassDescriptor> getObjectCache()
    {
	return objectCache;
    }

    /**
     * The classes of the session by id (getObjectCache), as the class choosers and display names read them.
     */
    public LongMap<ClassDescriptor> getObjectMap()
    {
	return getObjectCache();
    }

    /**
     * The classes of the session by id (getObjectCache), as the heap walker formats class and array
     * names with them.
     */
    public LongMap<ClassDescriptor> getNameFormat()
    {
	return getObjectCache();
    }

    /** The classes of the session by id (getObjectCache), as the heap walker's nodes look them up. */
    public LongMap<ClassDescriptor> getClassMap()
    {
	return getObjectCache();
    }

    /** The classes of the session by id (getObjectCache), as the inspections turn groups into class ids. */
    public LongMap<ClassDescriptor> getIdMap()
    {
	return getObjectCache();
    }

    /** The classes of the session by id (getObjectCache), as the reference graph describes objects with them. */
    public LongMap<ClassDescriptor> getObjects()
    {
	return getObjectCache();
    }

    /** The classes of the session by id (getObjectCache), as the reference filters resolve class ids. */
    public LongMap<ClassDescriptor> getClassRegistry()
    {
	return getObjectCache();
    }

    /** The session's settings and the classes by id, as the reference trees label GC roots with them. */
    public SessionConfig getSnapshotData()
    {
	return getConfig();
    }

    public LongMap<ClassDescriptor> getObjectIndex()
    {
	return getObjectCache();
    }

    /** How the heap walker exports an object's class and size: the class view's settings and the size scale. */
    public HeapWalkerClassesSettings getClassFormat()
    {
	return getConfig().getHeapWalkerClassesSettings();
    }

    public SizeScale getSizeFormat()
    {
	return getConfig().getReferenceViewSettings().getSizeScale();
    }

    /** The settings a reference is described and labelled with: the reference view's and the heap walker's. */
    public ReferenceViewSettings getDisplayOptions()
    {
	return getConfig().getReferenceViewSettings();
    }

    public HeapWalkerGeneralSettings getHeapSettings()
    {
	return getConfig().getHeapWalkerGeneralSettings();
    }

    public ReferenceViewSettings getLabelStyle()
    {
	return getDisplayOptions();
    }

    /** Reference labels name their target in full. */
    public boolean isLabelAbbreviated()
    {
	return false;
    }

    /** Reference labels name the declaring class of their field when the reference view shows it. */
    public boolean isLabelDecorated()
    {
	return getDisplayOptions().isShowDeclaringClass();
    }

    /** The window's session, as the call tree's payload groups read it. */
    public SessionConfig getConfig()
    {
	return context.getSessionConfig();
    }

    /** The class of the session with the given id, null if there is none. */
    public ClassDescriptor getClassInfo(long classId)
    {
	return getObjectCache().get(classId);
    }

    @Override
    public Map<Long,ClassDescriptor> getObjectsById()
    {
	return objectsById;
    }

    @Override
    public Map<Long,ClassDescriptor> getReferencedObjects()
    {
	return referencedObjects;
    }

    @Override
    public Map<Long,MethodInfo> getMethodMap()
    {
	return heapData == null ? null : heapData.getMethodMap();
    }

    /**
     * The methods of the session by id (getMethodMap).
     */
    public Map<Long,MethodInfo> getMethodInfos()
    {
	return getMethodMap();
    }

    /**
     * The top of the session's call tree as the window knows it: a root with a child for each method
     * the session reported (its address the method id); null before the session's data is loaded.
     */
    public CallTreeNode getCallTreeRoot()
    {
	Map<Long,MethodInfo> methods = getMethodInfos();
	if (methods == null) {
	    return null;
	}
	CallTreeNode root = new CallTreeNode();
	for (Long methodId : methods.keySet()) {
	    CallTreeNode child = new CallTreeNode();
	    child.setAddress(methodId);
	    root.getChildren().add(child);
	}
	return root;
    }

    /**
     * The methods of the session by id, as the execution sites look up their call path's nodes
     * (empty before the session's data is loaded).
     */
    public Map<Long,MethodInfo> getNodeMap()
    {
	Map<Long,MethodInfo> methods = getMethodMap();
	return methods == null ? Collections.<Long,MethodInfo>emptyMap() : methods;
    }

    @Override
    public Map<Long,SourceInfo> getSources()
    {
	return heapData == null ? null : heapData.getSources();
    }

    @Override
    public Map<Long,MethodInfo> getSecondaryMethodMap()
    {
	return heapData == null ? null : heapData.getSecondaryMethodMap();
    }

    @Override
    public LookupCache getPrimaryCache()
    {
	return primaryCache;
    }

    @Override
    public LookupCache getSecondaryCache()
    {
	return secondaryCache;
    }

    @Override
    public boolean isSessionFlag()
    {
	return context.getSessionController().isSessionFlag();
    }

    public Map<Long,ThreadInfo> getMethodStats()
    {
	return context.getSessionController().getObjectInfoMap();
    }

    public SectionModel getSectionModel()
    {
	return sectionModel;
    }

    /**
     * Both bounds are inclusive, so an item whose time equals start or end is returned. The result
     * list is only allocated once a match is found.
     */
    public synchronized List<ProfilingCommand> getItemsBetween(long start, long end)
    {
	ArrayList<ProfilingCommand> result = null;
	if (items != null) {
	    for (ProfilingCommand item : items) {
		int time = item.getTime();
		if (time >= start && time <= end) {
		    if (result == null)
			result = new ArrayList<>();
		    result.add(item);
		}
	    }
	}
	// Returns the shared unmodifiable list when items is null or nothing falls in range.
	return result == null ? emptyList : result;
    }

    /**
     * Needs items to be non-null, so createCaches or setData must have run first; listeners are
     * notified while this monitor is held.
     */
    public synchronized void addItem(ProfilingCommand item, JComponent source)
    {
	items.add(item);
	context.notifyListeners(item, source);
    }

    public synchronized void removeItem(ProfilingCommand item, JComponent source)
    {
	items.remove(item);
	context.notifyListeners(item, source);
    }

    /**
     * Returns a sorted copy so callers can iterate it while other threads add or remove items.
     */
    public synchronized ArrayList<ProfilingCommand> getSortedItems()
    {
	ArrayList<ProfilingCommand> result = new ArrayList<>(items);
	Collections.<ProfilingCommand>sort(result);
	return result;
    }

    /********************************************************************
     **				Object cache
     *******************************************************************/

    public ClassDescriptor getObject(Long oid)
    {
	return objectCache.get(oid);
    }

  /**
   * The name of a call graph node's method: looked up in the data source where it is a method
   * lookup, else in this panel; "Filtered Calls" for an id without a method, as the graph labels it.
   */
  public String resolve(Long methodId, Object dataSource)
  {
    Map<Long, MethodInfo> methods = dataSource instanceof MethodLookup ? ((MethodLookup)dataSource).getMethodMap() : null;
    MethodInfo method = methods != null ? methods.get(methodId) : getMethodInfo(methodId);
    if (method == null) return "Filtered Calls";
    if (method.getClassDescriptor() == null) return method.getMethodName();
    StringBuilder name = new StringBuilder();
    MethodFormat.format(new MethodFormat.Options().kind(ElementType.METHOD).setFullName(true), name, method.getClassDescriptor(), method, 0, this);
    return name.toString();
  }

  public MethodInfo getMethodInfo(Long methodId)
  {
    // A null id yields null before the map is consulted.
    if (methodId == null) return null;
    // getMethodMap returns null before heapData is set, so this throws until caches or data exist.
    MethodInfo result = getMethodMap().get(methodId);

    // fall back to the method currently held by the session controller
    if (result == null) {
      MethodInfo controllerInfo = context.getSessionController().getMemoryStats();
      // Objects.equals handles a null controller id; controllerInfo itself must be non-null.
      if (Objects.equals(methodId, controllerInfo.getId())) {
        return controllerInfo;
      }
    }
    
    return result;
  }

    /**
     * Both times are in 10 ms units. For example, timeOffset 500 and 250 units since baseTime give
     * 750, which is 7.5 s.
     */
    public int getElapsedTime()
    {
	long current = System.currentTimeMillis() / 10;
	// The difference is cast to int, so this wraps after about 248 days without a time update.
	return timeOffset + (int) (current - baseTime);
    }

    public int getSessionSeconds()
    {
	// Dividing by 10000 turns the session time into seconds only if it is kept in 0.1 ms units,
	// the same scale handleTimeUpdate uses for timestamps.
	return (int) (context.getSessionController().getUptime() / 10000);
    }

    public boolean isPaused()
    {
	return paused;
    }

    /**
     * Pausing clears cached data and view models, so data shown while paused is rebuilt from empty
     * caches.
     */
    public void setPaused(boolean paused)
    {
	this.paused = paused;
	context.getToolbarControl().setRunning(paused);
	context.getMenuControl().setRunning(paused);
	boolean isSnapshot = context.getSessionController().isSnapshotMode();
	// Start stays disabled for snapshots, which cannot be started, whatever the pause state.
	context.getStartAction().setEnabled(!paused && !isSnapshot);

	/* clear data models when pausing
	 */
	if (paused) {
	    FilterContextMenu.clear(context);
	    reset();
	    // Runs after reset so the selected view redraws from the emptied models.
	    sidebar.refreshSelection();
	}
    }

    /**
     * New containers replace the old ones instead of clearing them, so references handed out
     * earlier keep the old data.
     */
    public void reset()
    {
	createCaches();
	for (ViewSection section : sections) {
	    section.reset();
	}
	DetailDialog dialog = context.getDetailDialog();
	if (dialog != null) {
	    dialog.showText("");
	}
	context.getStatusModel().reset();
    }

    /**
     * Creates empty containers
     */
    private void createCaches()
    {
	this.objectCache = new IdIndex<ClassDescriptor>();
	this.objectsById = new HashMap<>();
	this.referencedObjects = new HashMap<>();
	this.heapData = new SymbolData();
	this.descriptionCache = new HashMap<>();
	this.primaryCache = new LookupCache();
	this.secondaryCache = new LookupCache();
	// Replacing items also drops recorded commands, and getItemsBetween then returns the empty
	// list.
	this.items = new ArrayList<>();
    }

    /*********************************************************************
     **                        Data Updates
     ********************************************************************/

    public void refreshSections()
    {
	// Sidebar and sections are Swing components, so the refresh is posted to the event thread.
	FrontendUi.runOnEventThread(new Runnable() {
	    @Override
	    public void run()
	    {
		// show the filter sections again that are currently showing
		sidebar.forEachItem(new ItemVisitor() {
		    @Override
		    public void visit(ViewItem item)
		    {
			if (item instanceof FilterSection) {
			    FilterSection section = (FilterSection) item;
			    if (section.isShowing())
				section.onShow();
			}
		    }
		});
		// When a browser frame is active, only its section is reshown and the sidebar selection is
		// left alone.
		if (!cancelFrameEdit()) {
		    sidebar.refreshSelection();
		    sidebar.repaint();
		}
	    }
	});
    }

    /**
     * Shows the section of the active browser frame again, if there is one.
     */
    final boolean cancelFrameEdit()
    {
	// Returns true only when the active frame is a BrowserFrame whose content is a BrowserPanel.
	Frame frame = CustomFrame.getActiveFrame();
	if (frame instanceof BrowserFrame) {
	    BrowserFrame code = (BrowserFrame) frame;
	    if (code.getContent() instanceof BrowserPanel) {
		BrowserPanel cb = (BrowserPanel) code.getContent();
		cb.getSection().onShow();
		return true;
	    }
	}
	return false;
    }

    public void updateSections()
    {
	for (ViewSection panel : sections) {
	    panel.update();
	}
    }

    public void refresh()
    {
	if (!context.getSessionController().isSnapshotMode())
	    updateSectionState();
	sidebar.repaint();
    }

    /**
     * Sections get onPause before the paused state is posted to the event thread, and
     * afterStateChange is called on this thread, possibly before setPaused has run.
     */
    public void pause()
    {
	for (ViewSection panel : sections) {
	    panel.onPause();
	}
	FrontendUi.runOnEventThread(new Runnable() {
	    @Override
	    public void run()
	    {
		setPaused(true);
	    }
	});
	context.applyCursor(Cursor.getDefaultCursor());
	for (ViewSection panel : sections) {
	    panel.afterStateChange();
	}
    }

    public void resume()
    {
	FrontendUi.runOnEventThread(new Runnable() {
	    @Override
	    public void run()
	    {
		setPaused(false);
		for (ViewSection section : sections) {
		    section.onResume();
		}
	    }
	});
    }

    final void updateSectionState()
    {
	for (ViewSection panel : sections) {
	    panel.updateState();
	}
    }

    public void finishLoading()
    {
	context.applyCursor(Cursor.getDefaultCursor());
	context.notifyLoadingFinished();
	context.updateAfterLoading();
	for (ViewSection panel : sections) {
	    panel.afterStateChange();
	}
    }

    public void clearSections()
    {
	for (ViewSection panel : sections) {
	    panel.clearContents();
	}
    }

    /**
     * Installs snapshot data without a copy. heapData must be non-null because its sources are
     * walked at once.
     */
    public void setData(LongMap<ClassDescriptor> objectCache,
	    Map<Long,ClassDescriptor> objectsById,
	    Map<Long,ClassDescriptor> referencedObjects,
	    SymbolData heapData, LookupCache primaryCache,
	    LookupCache secondCache)
    {
	this.objectCache = objectCache;
	this.objectsById = objectsById;
	this.referencedObjects = referencedObjects;
	this.heapData = heapData;
	// register the source files as open
	for (SourceInfo mg : heapData.getSources().values()) {
	    FrontendApplication.getInstance().addOpenFile(mg.getFile());
	}

	this.primaryCache = primaryCache;
	this.secondaryCache = secondCache;

	// New data resumes a paused panel. setPaused(false) does not reset, so the data installed here
	// stays.
	if (paused) {
	    FrontendUi.runOnEventThread(new Runnable() {
		@Override
		public void run()
		{
		    setPaused(false);
		}
	    });
	}
    }

    /**
     * Dispatches the registered message types to their handlers.
     */
    @Override
    public void handleMessage(ProfilerMessage msg)
    {
	// Only these four message types are handled; any other data is ignored without notice.
	ProfilingData data = msg.getData();
	if (data instanceof SnapshotLoader) {
	    handleLoadRequest((SnapshotLoader) data);
	} else if (data instanceof InfoUpdateMessage) {
	    handleInfoUpdate((InfoUpdateMessage) data);
	} else if (data instanceof StatsUpdateMessage) {
	    handleStatsUpdate((StatsUpdateMessage) data);
	} else if (data instanceof TraceStatusMessage) {
	    handleTimeUpdate((TraceStatusMessage) data);
	}
    }

    public void showView(FilterSectionBase<FrontendWindow> section)
    {
	sidebar.selectItem((ViewItem) section);
    }

    /**
     * Matches the exact runtime class, so subclasses of c are not found. Returns the first match,
     * or null.
     */
    @SuppressWarnings("unchecked")
	public <C extends FilterSectionPanel<FrontendWindow>> C findSection(Class<C> c)
	{
		for (ViewSection section : sections) {
			if (section.getClass() == c)
		    	return c.cast(section);
		}
		return null;
	}

	/**
	 * The view group of exactly this class, as findSection finds it, for views that reach another
	 * group of their window; null if the window has none.
	 */
	public <T> T getService(Class<T> type)
	{
		for (ViewSection section : sections) {
			if (section.getClass() == type)
				return type.cast(section);
		}
		return null;
	}

	/**
	 * getService, as the thread history's tool tips name it.
	 */
	public <T> T getView(Class<T> type)
	{
		return getService(type);
	}

	/**
	 * The count of samples the telemetry overview keeps: all, as a timeline keeps them by
	 * default (nothing sets a limit).
	 */
	public int getCapacity()
	{
		return Integer.MAX_VALUE;
	}

	/**
	 * Like findSection but collects every section whose class is exactly c, such as the several
	 * CliOptions instances.
	 */
	public <C extends FilterSectionPanel<FrontendWindow>> Collection<C> findSections(Class<C> c)
	{
		List<C> result = Lists.newArrayList();
        for (ViewSection section : sections) {
			if (section.getClass() == c)
		    	result.add(c.cast(section));
		}
		return result;
	}

	/**
	 * findSections, as the call tree views name it when they look for the probe sections.
	 */
	public <C extends FilterSectionPanel<FrontendWindow>> Collection<C> findViews(Class<C> c)
	{
		return findSections(c);
	}

    /********************************************************************
     **                  Import/Export of Filter Settings
     *******************************************************************/

    @Override
    public void exportSettings(SettingsTransfer job)
    {
	job.setSessionSettings(context.getSessionConfig().getCurrentSettings());
	job.setProfilingSettings(context.getSessionController().getProfilingSettings());
	for (ViewSection panel : sections) {
	    panel.exportSettings(job);
	}
	// The items are appended to the job's own list, which must be mutable.
	List<ProfilingCommand> jobItems = job.getItems();
	for (ProfilingCommand item : items) {
	    jobItems.add(item);
	}
    }

    @Override
    public void importSettings(final SettingsTransfer job, final ZendeNoConnection connection)
    {
	SessionConfig cfg = context.getSessionConfig();
	// Only the text format carries items; XML settings update the configuration alone.
	if (job.isXml()) {
	    Element e = parseElement(job.getContent(), job.getVersion());
	    if (e != null) {
		cfg.readElement(e);
	    }
	} else {
	    cfg.readText(job.getContent());
	    items.addAll(job.getItems());
	}

	// Section updates need Swing, so they run later on the event thread, after the configuration
	// has been read here.
	FrontendUi.runOnEventThread(new Runnable() {
	    @Override
	    public void run()
	    {
		finishImport(job, connection);
	    }
	});
    }

    private void finishImport(SettingsTransfer job, ZendeNoConnection connection)
    {
	context.getStatusBar().setStatus(job.getStatusText());
	for (ViewSection panel : sections) {
	    panel.importSettings(job, connection);
	}

	// Assumes a HeapWalkerView exists; createSections always adds exactly one.
	if (job.isXml()) {
	    HeapWalkerView jmxTab = findSection(HeapWalkerView.class);
	    jmxTab.getPanel().setUpdated(true);
	}

	if (FrontendApplication.getInstance().isDevMode()) {
	    FrontendExportApplication.setSession(context.getSessionConfig());
	}
    }

    private Element parseElement(String xml, int codeVersion)
    {
	// Empty or null content gives null, and the caller then skips reading the configuration.
	if (xml == null || xml.length() == 0) return null;
	StringReader reader = new StringReader(xml);
	Document document;
	try {
	    SAXBuilder builder = new SAXBuilder();
	    // do not resolve external entities or DTDs
	    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    document = builder.build(reader);
	} catch (Exception e) {
	    // Parse errors are only printed. The import still finishes with the configuration
	    // unchanged.
	    e.printStackTrace();
	    return null;
	}
	// The version is passed as a string so AppContext can convert elements from older formats.
	return AppContext.convertElement(document.getRootElement(),
		String.valueOf(codeVersion));
    }

    public void refreshData()
    {
	for (ViewSection fsp : sections) {
	    fsp.refreshData();
	}
    }

    /********************************************************************
     **			Creating GUI components & event handling
     *******************************************************************/

    private void createSections()
    {
	sectionModel = new SectionModel();
	HeapWalkerView jmxTab = new HeapWalkerView(context);
	// The probes section shares the settings section's panel, so the settings section must be
	// built first.
	LiveMemoryView probesTab = new LiveMemoryView(context, jmxTab.getPanel());

	// This order is the sidebar order and also the order in which sections handle imports,
	// exports, lookups and updates.
	sections = Arrays.asList(
		new TelemetryView(context),
		probesTab,
		jmxTab,
		new TracerContext(context),
		new ActivitySection(context),
		new MonitorsView(context),
		new CliOptions(context,RecordingKind.DATABASES),
		new CliOptions(context,RecordingKind.PROBES),
		new MBeansView(context)
		);
	sidebar = new ViewSelector(190, sectionsIcon);
	sidebar.addItems(sections);
    }

    private void layoutComponents()
    {
	// Three columns: sidebar, separator, card panel, with zero gaps. The first row is the
	// full-width top separator.
	setLayout(new MigLayout("insets 0, wrap", "[]0[]0[grow]", "[]0[grow]"));

	add(SwingStyles.createThinHorizontalSeparator(), "spanx, growx");
	add(sidebar, "growy");
	add(SwingStyles.createThinVerticalSeparator(), "growy");
	add(sidebar.getCardPanel(), "grow");

	updateToolbarState();
    }

    private void registerListeners()
    {
	SessionController controller = context.getSessionController();
	controller.addMessageListener(SnapshotLoader.class, this);
	// These listeners are registered with priority -10 and the others without a priority.
	controller.addPrioritizedListener(InfoUpdateMessage.class, this, -10);
	controller.addPrioritizedListener(StatsUpdateMessage.class, this, -10);
	controller.addMessageListener(TraceStatusMessage.class, this);
	sidebar.addChangeListener(new ChangeListener()
	{
	    @Override
	    public void stateChanged(ChangeEvent e)
	    {
		updateToolbarState();
	    }
	});
    }

    protected void updateToolbarState()
    {
	// Keeps the navigation buttons in step with whether a next or previous sidebar item exists.
	context.getNavigationActions().updateState(sidebar.getNextItem() != null,
		sidebar.getPreviousItem() != null);
    }

    /********************************************************************
     **			Message Handling
     *******************************************************************/

    /**
     * When loading has finished, this is called
     */
    private void handleLoadRequest(final SnapshotLoader loader)
    {
	final SessionController controller = context.getSessionController();
	// A failed loader is ignored here, so no refresh or error dialog follows it.
	if (!loader.isFailed()) {
	    FrontendUi.runOnEventThread(new Runnable() {
		@Override
		public void run()
		{
		    updateSectionState();
		    context.getMainPanel().refreshData();
		    // The groups take the loaded snapshot; a heap dump's heap walker is loading and asks for its set.
		    SnapshotInfo info = SnapshotInfo.fromMap(Collections.singletonMap("loading", String.valueOf(controller.isSnapshotActive())));
		    for (ViewSection section : sections) {
			((AbstractProfilerView) section).onProfileDataWithTime(info, (ZendeNoConnection) controller.dataSession);
			((AbstractProfilerView) section).onDataUpdated();
		    }
		    context.getOverviewPanel().refreshActions();
		    // Reopening waits until the controller has finished the refresh started above.
		    controller.runAfterRefresh(new Runnable() {
			@Override
			public void run()
			{
			    reopenSnapshot(loader);
			}
		    });
		}
	    });
	}
    }

    public FilterSectionPanel<FrontendWindow> findSectionFor(ExportJob job)
    {
	for (ViewSection panel : sections) {
	    if (panel.handles(job)) {
		return panel;
	    }
	}
	return null;
    }

    /**
     * The first section offering an action wins, so section order decides ties.
     */
    public FilterProvider<FrontendWindow> findActionFor(ExportJob job, boolean withLabel)
    {
	for (ViewSection panel : sections) {
	    FilterProvider<FrontendWindow> result = panel.findAction(job, withLabel);
	    if (result != null) {
		return result;
	    }
	}

	return null;
    }

    public void printExportOptions()
    {
	for (ViewSection panel : sections) {
	    for (FilterSection filter : panel.getFilterSections(true)) {
		FilterProvider<FrontendWindow> provider;
		provider = FilterProvider.forSection(filter);
		// Filters without a provider are left out of the printed list.
		if (provider == null) continue;
		printOptions(provider, panel.getCliOptions());
	    }
	}
    }

    private void printOptions(final FilterProvider<FrontendWindow> display,
	    List<CliOption> options)
    {
	String title = display.getTitle();
	// Providers without a title print nothing, even if they have options.
	if (title == null) return;
	System.out.println("* " + title);
	List<CliOption> all = new ArrayList<>();
	if (options != null) all.addAll(options);
	List<CliOption> filterOptions = display.getOptions();
	if (filterOptions != null) all.addAll(filterOptions);

	// The options header only appears when the section or the filter has at least one option.
	if (all.size() > 0) {
	    System.out.println("  options: ");
	    ExportCommand.printOptions(all);
	    System.out.println();
	}
    }

    /**
     * In dev mode an export runs on its own thread; otherwise the error, if any, is shown after
     * the connecting dialog closes.
     */
    private synchronized void reopenSnapshot(final SnapshotLoader loader)
    {
	if (FrontendApplication.getInstance().isDevMode()) {
	    new Thread()
	    {
		@Override
		public void run()
		{
		    FrontendExportApplication.runExports();
		}
	    }.start();
	} else {
	    FrontendUi.runOnEventThread(new Runnable() {
		@Override
		public void run()
		{
		    context.getSessionController().closeProgressDialog();
		    refreshSections();
		    if (loader.isLoadFailed()) {
			context.getSessionController().showError(null,
				loader.getException(),
				loader.getFile(),
				true);
		    }
		}
	    });
	}
    }

    private void handleTimeUpdate(TraceStatusMessage message)
    {
	context.getProfilingStartAction().setState(message.getStatus(), false);
	// The timestamp is divided by 10000 to get the 10 ms units used by getElapsedTime; this holds
	// only if it is in microseconds.
	timeOffset = (int) (message.getTimestamp() / 10000);
	baseTime = System.currentTimeMillis() / 10;
    }

    private void handleStatsUpdate(StatsUpdateMessage msg)
    {
	addItems(msg.getCommands());
    }

    private void handleInfoUpdate(InfoUpdateMessage msg)
    {
	addItems(msg.getCommands());
    }

    private synchronized void addItems(ProfilingCommand[] items)
    {
	// An empty batch leaves items alone and notifies no listeners. A null array throws.
	if (items.length > 0) {
	    this.items.addAll(Arrays.asList(items));
	    context.notifyListeners(null, this);
	}
    }

    /**
     * Only successful descriptions are cached; unknown methods and classes are looked up again on
     * each call.
     */
    public String getDescription(Long methodId, ElementType type)
    {
	String methodDescription = descriptionCache.get(methodId);
	if (methodDescription == null) {
	    MethodInfo method = getMethodInfo(methodId);
	    if (method == null) {
		methodDescription = "<unknown method>";
	    } else {
		ClassDescriptor cls = method.getDeclaringClass();
		if (cls == null) {
		    methodDescription = "<unknown class>";
		} else {
		    StringBuilder sb = new StringBuilder();
		    MethodFormat.appendMethod(sb, cls, method, 0, type,
			    true, true, this);
		    methodDescription = sb.toString();
		    descriptionCache.put(methodId, methodDescription);
		}
	    }
	}
	return methodDescription;
    }

    @Override
    public List<Object> lookupValues(String s) {
	return context.getSessionController().queryProbeValues(s);
    }

    @Override
    public String resolveName(String s, LookupKind type) {
	// The lookup kind is ignored; every name resolves the same way.
	return context.getSessionController().queryProbeText(s);
    }

    @Override
    public MatchMode getMatchMode() {
    return context.getSessionController().getRecordingSummary();
    }

}
