/*
 * Wraps one ProfileTreeData entry of a call tree as a Swing tree node, tied to its model and view.
 * The method and declaring class are looked up lazily from the view's frontend context by
 * loadMethodInfo. initializeFrame checks them and marks siblings that share the same method, class
 * and line as highlighted. appendLabel builds the styled label text and keeps the link regions of
 * the method and call sites, which getLinkRegions hands out. Percent, sort order and subtree sums
 * use inclusive values for timed probes and invocation counts otherwise. The node also exports its
 * values as properties and supplies icons, overlays and tooltips.
 */
package com.zendeno.frontend.calltree2;

import com.zendeno.frontend.detail.common.tree.DetailNode;
import com.welneria.framework.gui.StyledLabelUtil;
import com.welneria.framework.gui.UiMetrics;
import com.welneria.framework.gui.icons.OverlayIconProvider;
import com.welneria.framework.gui.hyperlink.HyperlinkPart;
import com.welneria.framework.gui.links.LinkRegionProvider;
import com.welneria.framework.gui.treemap.DepthCounter;
import com.welneria.framework.gui.treemap.TreeMapLevel;
import com.welneria.framework.util.StringUtil;
import com.google.common.base.Joiner;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.ClassKind;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.model.CallNode.CallNodeInfo;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.core.protocol.snapshot.SnapshotContext;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.core.tree.TreeUtils;
import com.zendeno.core.util.collections.lists.IntList;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.MainPanel;
import com.zendeno.frontend.detail.JumpToSiteAction;
import com.zendeno.frontend.detail.MethodFormat;
import com.zendeno.frontend.base.view.mode.DisplayMode;
import com.zendeno.frontend.shared.detail.tree.BaseTreeNode;
import com.zendeno.frontend.shared.detail.tree.LabelInvalidatable;
import com.zendeno.frontend.shared.detail.tree.TreeIcons;
import com.zendeno.frontend.shared.detail.tree.tooltip.TooltipProvider;
import com.zendeno.frontend.probes.hotspots.HotSpotData;
import com.zendeno.session.SessionConfig;
import com.zendeno.model.view.CallNodeSettings;
import com.zendeno.session.settings.types.PercentageBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class CallTreeNode extends BaseTreeNode implements OverlayIconProvider, LinkRegionProvider, TooltipProvider,
        LabelInvalidatable, Comparable<Object>, DetailNode
{
    /**
     * Shared by all nodes and used only when neither the data nor the view supplies an icon.
     */
    private static final ThreadStatusIconRenderer iconFactory = new ThreadStatusIconRenderer();
    /**
     * Read once from a system property at class load; when true, the exported self value is named
     * "inherent" instead of "self".
     */
    private static final boolean legacySelfName = Boolean.getBoolean( "zendeno.legacySelfName" );
    /**
     * Shown for CallNodeInfo data that has a positive moved value.
     */
    private static final Icon incomingEquivalentIcon = FrontendUi.loadImage( "incoming_equivalent_ancestor_16.png" );
    public static final String WITHOUT_CPU_RECORDING_LABEL = "without CPU recording";
    public static final String FILTERED_CALL_STACKS_LABEL = "filtered call stacks";

    /**
     * Null for the root node that CallTreeModel creates, so many methods below return 0, null or a
     * placeholder in that case.
     */
    private ProfileTreeData data;
    private AbstractCallTreeView view;

    private CallTreeModel model;
    /** the full text to be displayed */
    protected String text;
    /**
     * Stays null until loadMethodInfo finds the method in the frontend context.
     */
    protected MethodInfo methodInfo;
    /** the class in which the method is declared, can be <tt>null</tt> */
    protected ClassDescriptor frame;

    /**
     * Set only after initializeFrame has passed all its checks; a failed attempt leaves it false,
     * so the next call tries again.
     */
    protected boolean initialized = false;

    protected boolean selected = false;

    private boolean marked = false;

    /**
     * Filled by getLabel on the first call and returned as is afterwards.
     */
    protected String cachedLabel;

    /**
     * Set by matchAndHighlight, either during propagateHighlight or when a sibling initializes;
     * appendLabel then passes highlighting to MethodFormat.
     */
    protected boolean highlighted;

    /**
     * Set by appendLabel, and passed back to MethodFormat as the previous list on the next build;
     * null until a label has been built.
     */
    private List<HyperlinkPart> renderedParts;

    public CallTreeNode( ProfileTreeData data, CallTreeModel model)
    {
        this.data = data;
        this.model = model;
        this.view = model.getView();
        initNode();
        // In tree map mode the size of the node's rectangle is its inclusive value; the root has
        // no data and gets none.
        if ( isTreeMapMode() && data != null )
        {
            getTreeMapInfo().value = data.getInclusiveValue();
        }
    }

    public CallNodeSettings getDisplayConfig()
    {
        return view.getDisplayOptions();
    }

    @Override
    public Icon getOverlayIcon()
    {
        // The call-site overlay wins, but only for nodes that have a real icon; after that,
        // recursion is checked before merging, and merging only counts with more than one stack.
        if ( getCallSites() != null && getDefaultIcon() != TreeIcons.EMPTY_ICON )
        {
            return TreeIcons.CALL_SITE_ICON;
        }
        if ( getData() instanceof CallNodeInfo )
        {
            CallNodeInfo callNodeInfo = (CallNodeInfo)getData();
            if ( callNodeInfo.getRecursionCount() > 0 )
            {
                return TreeIcons.RECURSION_ICON;
            }
            if ( callNodeInfo.getMergedStackCount() > 1 )
            {
                return TreeIcons.MERGED_ICON;
            }
        }
        return null;
    }

    public boolean isMarked()
    {
        return marked;
    }

    public void setMarked( boolean marked )
    {
        this.marked = marked;
    }

    @Override
    public String getLabelText()
    {
        return getLabel();
    }

    @Override
    public void setParent( MutableTreeNode newParent )
    {
        super.setParent( newParent );
        if ( isTreeMapMode() )
        {
            // The level is the depth below the root: path length minus one, so a child of the root
            // gets 1. It is recomputed on every reparenting.
            getTreeMapInfo().level = new TreeMapLevel( getPath().length - 1 );
        }
    }

    @Override
    public String getRenderedText()
    {
        StringBuilder sb = new StringBuilder();
        // A label is built only once the method and class are resolved; otherwise a fixed error
        // text is shown instead of a partial label.
        if ( !initializeFrame() )
        {
            return "<error>";
        }
        appendLabel( sb );
        return sb.toString();
    }

    @Override
    public List<HyperlinkPart> getLinkRegions()
    {
        return renderedParts;
    }

    @Override
    public void refresh()
    {
        // After the text is reset, the model is notified so that the tree redraws this row.
        resetText();
        model.nodeChanged( this );
    }

    /** Whether the node's method and class were resolved ({@link #initializeFrame()}). */
    public boolean isInitialized()
    {
        return initialized;
    }

    public boolean initializeFrame()
    {
        // Once it has succeeded, later calls do nothing.
        if ( initialized )
        {
            return true;
        }
        // Only the root has no data; it reports failure with a placeholder text.
        if ( data == null )
        {
            text = "root note";
            return false;
        }
        loadMethodInfo();
        // An unresolved method counts as success, but initialized stays false, so the lookup is
        // repeated on later calls.
        if ( methodInfo == null )
        {
            return true;
        }
        // Non-Java and marker methods skip the checks. A Java method needs a declaring class, and
        // a parent because propagateHighlight walks the parent's children.
        if ( !methodInfo.isNonJavaMethod() && !methodInfo.isMarkerMethod() )
        {
            if ( frame == null )
            {
                text = "unknown class";
                return false;
            } else if ( parent == null )
            {
                text = "node without parent";
                return false;
            } else
            {
                propagateHighlight();
            }
        }
        initialized = true;
        return true;
    }

    /**
     * searches the children of this node for a node which matches <tt>data</tt> and returns it.
     * If no such node exists, <tt>null</tt> is returned.
     */
    public CallTreeNode findChildByData( ProfileTreeData data )
    {
        if ( children == null )
        {
            return null;
        }
        // Returns the first child whose data matches, in child order.
        CallTreeNode resultNode = null;
        for ( Object node : children )
        {
            CallTreeNode n = asCallTreeNode( node );
            if ( n == null )
            {
                continue;
            }
            if ( n.getData().matches( data ) )
            {
                resultNode = n;
                break;
            }
        }
        return resultNode;
    }

    public List<CallTreeNode> findChildren( InvocationNode nodeKey, boolean allowPartial )
    {
        if ( children == null )
        {
            return Collections.emptyList();
        }
        List<CallTreeNode> result = new ArrayList<CallTreeNode>();
        for ( Object node : children )
        {
            CallTreeNode n = asCallTreeNode( node );
            if ( n == null )
            {
                continue;
            }
            short lineNumber = nodeKey.line();
            if ( allowPartial && lineNumber < 0 && n.getData().getMethodId().equals( nodeKey.methodId() ) )
            {
                if ( n.getData().getLine() == 0 )
                {
                    result.add( 0, n );
                } else
                {
                    result.add( n );
                }
            } else if ( n.getData().matches( nodeKey ) )
            {
                result.add( 0, n );
            }
        }
        return result;
    }

    /**
     * returns a newly generated label for this node
     *
     * @return Label for this node
     */
    public String buildLabel()
    {
        StringBuilder sb = new StringBuilder();
        appendLabel( sb );
        return sb.toString();
    }

    /**
     * Children that are not CallTreeNodes map to null, so the loops skip them.
     */
    private CallTreeNode asCallTreeNode( Object node )
    {
        if ( node instanceof CallTreeNode )
        {
            return (CallTreeNode)node;
        } else
        {
            return null;
        }
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected( boolean selected )
    {
        this.selected = selected;
    }

    public ProfileTreeData getData()
    {
        return data;
    }

    @Override
    public ClassDescriptor getDeclaringClass()
    {
        // If the lookup fails, null is returned and the lookup is repeated on the next call.
        if ( frame == null )
        {
            loadMethodInfo();
        }
        return frame;
    }

    @Override
    public MethodInfo getMethod()
    {
        if ( methodInfo == null )
        {
            loadMethodInfo();
        }
        return methodInfo;
    }

    @Override
    protected SnapshotContext getSnapshotContext()
    {
        return view.getFrontendContext();
    }

    @Override
    protected ElementType getNodeMeasurement()
    {
        return view.getMeasurement();
    }

    public boolean isHighlighted()
    {
        return highlighted;
    }

    public void setData( ProfileTreeData data )
    {
        this.data = data;
        resetText();
    }

    public long getValue()
    {
        if ( data == null )
        {
            return 0;
        }
        return data.getInclusiveValue();
    }

    public long getCount()
    {
        if ( data == null )
        {
            return 0;
        }
        return data.getInvocationCount();
    }

    public long getSelfValue()
    {
        // The root, data with no tree node, and synthetic nodes report a self value of zero.
        if ( data == null || data.getNode() == null || data.getNode().isSynthetic() )
        {
            return 0;
        }
        // The self value is the inclusive value minus the inclusive values of the CallTreeNode
        // children. Example: 100 with children of 60 and 25 gives 15. A negative child value is
        // reported on stderr but still subtracted.
        long value = getData().getInclusiveValue();
        for ( int i = 0, size = getChildCount() ; i < size ; i++ )
        {
            TreeNode treeNode = getChildAt( i );
            if ( treeNode instanceof CallTreeNode )
            {
                CallTreeNode hn = (CallTreeNode)treeNode;
                long childValue = hn.getData().getInclusiveValue();
                if ( childValue < 0 )
                {
                    System.err.println( "child value is negative (" + childValue + ")" );
                }
                value -= childValue;
            }
        }
        return value;
    }

    public boolean matchAndHighlight( String name, Long type, short methodLineNumber )
    {
        // A node whose method or class cannot be resolved never matches.
        loadMethodInfo();
        if ( methodInfo == null || frame == null )
        {
            return false;
        }
        // A match needs the same line, class id and method name; type is unboxed, so it must not
        // be null.
        if ( getLineNumber() == methodLineNumber &&
                frame.getClassId() == type.longValue()
                && methodInfo.getMethodName().equals( name ) )
        {
            // Only the first match resets the text and schedules a repaint; later matches return
            // true and do nothing else.
            if ( !highlighted )
            {
                highlighted = true;
                resetText();
                // The node-changed event is posted to the Swing event thread, and only when the
                // node is initialized, updates are not suspended and the view is not in tree map
                // mode.
                if ( initialized && isTreeMapSupported() )
                {
                    SwingUtilities.invokeLater( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            model.nodeChanged( CallTreeNode.this );
                        }
                    } );
                }
            }
            return true;
        } else
        {
            return false;
        }
    }

    @Override
    public void invalidateLabels()
    {
        // The whole subtree is invalidated, but the model is notified only for nodes whose text
        // had been set.
        boolean update = text != null;
        text = null;
        for ( int i = 0, n = getChildCount() ; i < n ; i++ )
        {
            TreeNode childAt = getChildAt( i );
            if ( childAt instanceof LabelInvalidatable )
            {
                ((LabelInvalidatable)childAt).invalidateLabels();
            }
        }
        if ( update )
        {
            model.nodeChanged( this );
        }
    }

    public String getLabel()
    {
        if ( cachedLabel == null )
        {
            StringBuilder sb = new StringBuilder();
            appendLabel( sb );
            cachedLabel = sb.toString();
        }
        return cachedLabel;
    }

    @Override
    public String toString()
    {
        if ( text == null )
        { // only update if text was not set yet
            resetText();
        }
        return text;
    }

    // entries with method id 0 directly below the root stand for filtered call stacks
    protected boolean isRootEntry()
    {
        // True for data with method id 0 whose parent is the root, that is, whose grandparent is
        // null.
        return data != null
                && data.getMethodId() != null
                && data.getMethodId().longValue() == 0
                && getParent() != null
                && getParent().getParent() == null;
    }

    protected void appendLabel( StringBuilder sb )
    {
        // Labeled data supplies its own text. Otherwise a resolved method and class of any kind
        // except UNRECORDED is formatted, and everything else gets the view's filter label.
        if ( data instanceof LabeledTreeData )
        {
            sb.append( ((LabeledTreeData)data).getText() );
        } else if ( methodInfo != null && frame != null
                && frame.getKind() != ClassKind.UNRECORDED )
        {
            if ( frame != null && frame.getKind() == ClassKind.FILTERED_STACK )
            {
                sb.append( FILTERED_CALL_STACKS_LABEL );
            } else
            {
                ElementType fs = view.getMeasurement();
                CallNodeSettings subDisplayConfig = getDisplayConfig();
                // The class name is shown when there are no settings, when full names are
                // requested, or when the class differs from the parent's, so consecutive calls
                // within one class show only the method.
                boolean displayClassName = subDisplayConfig == null
                        || subDisplayConfig.isShowFullyQualifiedNames()
                        || !isSameClassAsParent();
                // Highlighting comes either from the "highlight all" option or from a sibling
                // match.
                boolean displayHighlight = subDisplayConfig != null && subDisplayConfig.isHighlightAll();
                displayHighlight = displayHighlight || highlighted;
                short lineNumber = getLineNumber();
                boolean displayPackages = isDetailed();
                List<HyperlinkPart> oldRenderedParts = renderedParts;
                // Returns the link regions for the method part, reusing the previous list where it
                // can.
                renderedParts = MethodFormat.appendMethod( sb, frame, methodInfo, lineNumber, fs, displayClassName, displayHighlight,
                        view.getFrontendContext(), true, displayPackages, true, oldRenderedParts );
                // Here the line number marks the run: -4 is the current run, -5 is merged runs,
                // and -6 to -505 are single runs whose details appendRunDetails adds.
                if ( isExceptionalRun() )
                {
                    if ( lineNumber == -4 )
                    {
                        sb.append( " {[current exceptional run]:f:(128,128,128)}" );
                    } else if ( lineNumber == -5 )
                    {
                        sb.append( " {[merged exceptional runs]:f:(128,128,128)}" );
                    } else if ( lineNumber >= -505 && lineNumber <= -6 )
                    {
                        sb.append( " {[exceptional run" );
                        appendRunDetails( sb );
                        sb.append( "]:f:(128,128,128)}" );
                    }
                }
                // The call sites come from the data's properties. Each is listed as "#id" after a
                // jump link, and "site" becomes "sites" for more than one. Example: sites 3 and 7
                // give "call sites: #3, #7".
                IntList siteInfo = getCallSites();
                if ( siteInfo != null )
                {
                    sb.append( " - " );
                    renderedParts = MethodFormat.appendLink( sb, new JumpToSiteAction( siteInfo ), renderedParts, true, displayPackages, oldRenderedParts );
                    sb.append( " {[call site" );
                    if ( siteInfo.size() > 1 )
                    {
                        sb.append( "s" );
                    }
                    sb.append( StyledLabelUtil.escape( ": " ) );
                    for ( int i = 0 ; i < siteInfo.size() ; i++ )
                    {
                        if ( i > 0 )
                        {
                            sb.append( ", " );
                        }
                        int siteId = siteInfo.get( i );
                        sb.append( '#' );
                        sb.append( siteId );
                    }
                    sb.append( "]:f:(128,128,128)}" );
                }
            }
        } else
        {
            // The flag passed is true when the node is the root or a direct child of the root.
            sb.append( getView().getFilterLabel( getParent() == null || getParent().getParent() == null ) );
        }
    }

    protected boolean isDetailed()
    {
        return false;
    }

    private IntList getCallSites()
    {
        return data != null ? data.getProperties() : null;
    }

    /**
     * Left empty here; overriders add text for a single exceptional run inside the brackets.
     */
    protected void appendRunDetails( StringBuilder sb )
    {
    }

    protected void resetText()
    {
        // Sets only a placeholder; the displayed label comes from getLabel or getRenderedText.
        text = "unknown";
    }

    protected String formatPercent()
    {
        float percent = getPercent();
        // The decimal point is swapped for the UI's separator; for example 12.5 becomes "12,5"
        // when the separator is a comma.
        return String.valueOf( percent ).replace( '.', UiMetrics.decimalSeparator );
    }

    /**
     * returns the percentage which this node takes from the parent's or the root's
     * value, depending on the display options.
     *
     * @return Percentage of this node
     */
    public float getPercent()
    {
        // The root and filtered-stack entries directly below it report 0.
        if ( data == null || isRootEntry() )
        {
            return 0f;
        }
        long parentDuration;
        CallNodeSettings subDisplayConfig = getDisplayConfig();
        // The base is the parent's subtree value in PARENT mode, and the root's subtree value in
        // any other mode or when there are no settings.
        if ( subDisplayConfig != null && subDisplayConfig.getPercentageMode() == PercentageBase.PARENT )
        {
            parentDuration = ((CallTreeNode)parent).getSubtreeValue();
        } else
        {
            parentDuration = ((CallTreeNode)getModel().getRoot()).getSubtreeValue();
        }
        long value = getReferenceValue();
        float percent;
        // A zero base, or a value equal to the base, gives 100. Otherwise the result is rounded to
        // one decimal and capped at 100. Example: value 1 over base 3 gives round(333.33) = 333,
        // and 333 / 10 = 33.3.
        if ( parentDuration == 0 || parentDuration == value )
        {
            percent = 100;
        } else
        {
            percent = Math.min( 100, 1.0f * Math.round( 1000.0f * value / parentDuration ) / 10.0f );
        }
        return percent;
    }

    protected long getReferenceValue()
    {
        return selectValue( data );
    }

    protected CallTreeModel getModel()
    {
        return model;
    }

    public AbstractCallTreeView getView()
    {
        return view;
    }

    /** The node's depth below the root of the tree map (its tree map info's level). */
    public static class DepthInfo
    {
        public final DepthCounter depth;

        DepthInfo( DepthCounter depth )
        {
            this.depth = depth;
        }
    }

    public DepthInfo getInfo()
    {
        // Makes a new wrapper around the tree map level on each call.
        return new DepthInfo( getTreeMapInfo().level );
    }

    protected boolean isTreeMapSupported()
    {
        AbstractCallTreeView cti = model.getView();
        // True only when the view's updates are not suspended and the view is not in tree map
        // display mode; matchAndHighlight uses this to decide on a repaint.
        return !cti.getUpdateState().isSuspended()
                && cti.getDisplayMode() != DisplayMode.TREE_MAP;
    }

    protected boolean isSameClassAsParent()
    {
        // Cumulation classes never count as the same class, so their class name is always shown;
        // the parent must be a CallTreeNode.
        if ( frame.getKind() == ClassKind.CUMULATION_CLASS )
        {
            return false;
        }
        CallTreeNode parentNode = (CallTreeNode)parent;
        ClassDescriptor parentMethnodInfo = parentNode.getDeclaringClass();
        return parentMethnodInfo == null ? false : frame.getClassName()
                .equals( parentMethnodInfo.getClassName() );
    }

    /**
     * marks all siblings with the same method and line number as highlighted;
     * this node is highlighted as well if such a sibling exists.
     */
    private void propagateHighlight()
    {
        int childCount = parent.getChildCount();
        String methodName = methodInfo.getMethodName();
        for ( int i = 0 ; i < childCount ; i++ )
        {
            TreeNode childAt = parent.getChildAt( i );
            if ( childAt instanceof CallTreeNode )
            {
                CallTreeNode cti = (CallTreeNode)childAt;
                if ( cti != this && cti.matchAndHighlight( methodName, frame.getClassId(), getLineNumber() ) )
                {
                    highlighted = true;
                }
            }
        }
    }

    long getSubtreeValue()
    {
        ProfileTreeData data = getData();
        // For the root, a positive model total is used. Otherwise the children are summed, leaving
        // out filtered-stack root entries. Example: children of 40 and 60 plus a filtered entry of
        // 10 give 100.
        if ( data == null )
        {
            if ( model.getTotalValue() > 0 )
            {
                return model.getTotalValue();
            }
            if ( children == null )
            {
                return 0;
            }
            long result = 0;
            for ( Object child : children )
            {
                CallTreeNode n = asCallTreeNode( child );
                if ( n == null )
                {
                    continue;
                }
                if ( n.isRootEntry() )
                {
                    continue;
                }
                result += selectValue( n.getData() );
            }
            return result;
        } else
        {
            return selectValue( data );
        }
    }

    private long selectValue( ProfileTreeData data )
    {
        // Timed probes use inclusive values and other probes use invocation counts; the data must
        // not be null.
        return view.isTimedProbe() ? data.getInclusiveValue() : data.getInvocationCount();
    }

    /** Resolves the node's method and class before the node is sorted by its keys ({@link #initializeFrame()}). */
    public void prepareSort()
    {
        initializeFrame();
    }

    private void loadMethodInfo()
    {
        // Once found, the method is kept; a failed lookup leaves it null, so the lookup is
        // repeated on the next call.
        if ( methodInfo != null )
        {
            return;
        }
        MainPanel mp = view.getFrontendContext();
        if ( data != null && mp != null )
        {
            methodInfo = mp.getMethodInfo( data.getMethodId() );
            if ( methodInfo != null )
            {
                frame = methodInfo.getClassDescriptor();
            }
        }
    }

    @Override
    public int compareTo( Object o )
    {
        // Root entries, and comparisons against objects that are not CallTreeNodes, sort after
        // this node.
        if ( isRootEntry() || !(o instanceof CallTreeNode) )
        {
            return 1;
        }
        CallTreeNode other = (CallTreeNode)o;
        if ( other.isRootEntry() )
        {
            return -1;
        }
        boolean byValue = this.view.isTimedProbe();
        // The other node's value comes first, so the order is descending: a node with 50 sorts
        // after one with 80.
        return Long.compare( byValue ? other.data.getInclusiveValue() : other.data.getInvocationCount(),
                byValue ? data.getInclusiveValue() : data.getInvocationCount() );
    }

    @Override
    public short getLineNumber()
    {
        if ( data != null )
        {
            return data.getLine();
        }
        return 0;
    }

    @Override
    public SessionConfig getSessionConfig()
    {
        return view.getFrontendWindow().getSessionConfig();
    }

    @Override
    protected Icon createIcon()
    {
        // Icon order: the labeled data's own icon, then the moved-value icon, then the view's
        // icon, then the shared renderer.
        if ( data instanceof LabeledTreeData )
        {
            Icon icon = ((LabeledTreeData)data).getIcon();
            if ( icon != null )
            {
                return icon;
            }
        }
        if ( data instanceof CallNodeInfo
                && ((CallNodeInfo)data).getMovedValue() > 0 )
        {
            return incomingEquivalentIcon;
        }
        Icon icon = view.getNodeIcon( this );
        if ( icon != null )
        {
            return icon;
        }
        return iconFactory.iconFor( getDeclaringClass(), getMethod(), getNodeMeasurement(), isExceptionalRun(), getLineNumber(), data, getSnapshotContext() );
    }

    @Override
    protected boolean isTreeMapMode()
    {
        return model != null && model.isTreeMap();
    }

    @Override
    protected String getValueKey()
    {
        return "value";
    }

    @Override
    public void exportProperties( Map<String, String> map )
    {
        super.exportProperties( map );
        ProfileTreeData data = getData();
        // Only nodes with a method id export anything; the root exports only the base properties.
        if ( data != null && data.getMethodId() != null )
        {
            // Values are exported for hot-spot data, for filtered entries with method id 0, and
            // for nodes whose class resolves.
            if ( data instanceof HotSpotData
                    || data.getMethodId().longValue() == 0
                    || getDeclaringClass() != null )
            {
                if ( this.view.isTimedProbe() )
                {
                    // The value is exported only for timed probes, while the count is always
                    // exported.
                    map.put( getValueKey(), String.valueOf( getValue() ) );
                }
                map.put( "count", String.valueOf( data.getInvocationCount() ) );
                putValueEntry( map, legacySelfName ? "inherent" : "self" );

                short lineNumber = getLineNumber();
                map.put( "lineNumber", String.valueOf( lineNumber == 0 ? -1 : lineNumber ) );
                map.put( "percent", formatPercent() );
            }
            StringBuilder sb = new StringBuilder();

            // The call sites are joined with commas and no spaces, for example "3,7".
            IntList callSites = data.getProperties();
            if ( callSites != null && callSites.size() > 0 )
            {
                for ( int i = 0 ; i < callSites.size() ; i++ )
                {
                    if ( i > 0 )
                    {
                        sb.append( "," );
                    }
                    sb.append( callSites.get( i ) );
                }
                map.put( "callSites", sb.toString() );
            }
            if ( data instanceof LabeledTreeData )
            {
                ((LabeledTreeData)data).putProperties( map );
            }
            // Hot-spot data is flagged as unrecorded; otherwise method id 0 is flagged as
            // filtered.
            if ( data instanceof HotSpotData )
            {
                map.put( "unrecorded", Boolean.TRUE.toString() );
            } else if ( data.getMethodId().longValue() == 0 )
            {
                map.put( "filtered", Boolean.TRUE.toString() );
            }
        }
        if ( getData() instanceof CallNodeInfo )
        {
            CallNodeInfo nodeData = (CallNodeInfo)getData();
            // These entries are written under the same thresholds the overlay icons use:
            // recursions above zero, merged stacks above one, moved amounts above zero.
            int recursions = nodeData.getRecursionCount();
            if ( recursions > 0 )
            {
                map.put( "recursions", String.valueOf( recursions ) );
            }
            int mergedStackTraces = nodeData.getMergedStackCount();
            if ( mergedStackTraces > 1 )
            {
                map.put( "mergedStacks", String.valueOf( mergedStackTraces ) );
            }
            if ( nodeData.getMovedValue() > 0 )
            {
                map.put( "moved" + StringUtil.capitalize( getValueKey() ), String.valueOf( nodeData.getMovedValue() ) );
            }
            if ( nodeData.getMovedCount() > 0 )
            {
                map.put( "movedCount", String.valueOf( nodeData.getMovedCount() ) );
            }
        }
    }

    protected void putValueEntry( Map<String, String> map, String valueName )
    {
        // Hot-spot views leave out the self value; the key is the name plus the capitalized value
        // key, for example "selfValue".
        if ( !isHotspotView() )
        {
            map.put( valueName + StringUtil.capitalize( getValueKey() ), String.valueOf( getSelfValue() ) );
        }
    }

    @Override
    public String getExportElementName()
    {
        // A direct child of the root in a hot-spot view is exported as "hotspot"; the node must
        // have a parent.
        if ( getParent().getParent() == null && isHotspotView() )
        {
            return "hotspot";
        }
        return super.getExportElementName();
    }

    private boolean isHotspotView()
    {
        return model.getView().isHotSpotView();
    }

    public String getDisplayName()
    {
        if ( data instanceof LabeledTreeData )
        {
            return ((LabeledTreeData)data).getName();
        }
        return null;
    }

    @Override
    public boolean isDisabled()
    {
        return view.isFilteredNode( this );
    }

    protected boolean shouldAppendDetails( StringBuilder sb )
    {
        // CallNodeInfo data defers to appendCountInfo, which returns true here; any other data
        // also yields true.
        if ( getData() instanceof CallNodeInfo )
        {
            return appendCountInfo( sb, (CallNodeInfo)getData() );
        }
        return true;
    }

    protected boolean appendCountInfo( StringBuilder sb, CallNodeInfo data )
    {
        return true;
    }

    /** Whether the node is part of a backtrace: below a top-level node (the hot spots of a backtrace tree). */
    public boolean isBacktraceNode()
    {
        return getLevel() > 1;
    }

    /** The kind of the node's class, null where the node has none. */
    public ClassKind getKind()
    {
        ClassDescriptor declaringClass = getDeclaringClass();
        return declaringClass != null ? declaringClass.getKind() : null;
    }

    /** The node type a node stands for: its reserved line (the method kind of a split node). */
    public static final class NodeReference
    {
        private final short id;

        NodeReference( short id )
        {
            this.id = id;
        }

        public short getId()
        {
            return id;
        }
    }

    /** The node type of the node, null where the node has no data. */
    public NodeReference getReference()
    {
        // Makes a new reference from the data's node type on each call.
        return data != null ? new NodeReference( data.getNodeType() ) : null;
    }

    /** The kind of the node's class, with which the split nodes of a node type are merged. */
    public ClassKind getVariant()
    {
        return getKind();
    }

    /** An HTML summary of the node (name and values), null where the node kind has none. */
    public String getHtmlSummary()
    {
        return null;
    }

    @Override
    public String getTooltipText( TreePath path )
    {
        if ( isSplitJavaScript() )
        {
            // For split JavaScript nodes, the view's recorded JavaScript trace lines for the
            // method name are joined with newlines.
            String methodName = getMethod().getMethodName();
            List<String> trace = getView().getFrontendWindow().getJavaScriptTraces().getTraceLines( methodName );
            return Joiner.on( '\n' ).join( trace );
        }
        return null;
    }

    private boolean isSplitJavaScript()
    {
        ClassDescriptor clsDesc = getDeclaringClass();
        return clsDesc != null
                && clsDesc.getKind() == ClassKind.SPLIT_JAVA_SCRIPT;
    }

    @Override
    public TooltipProvider.TooltipType getTooltipType( TreePath path )
    {
        if ( isSplitJavaScript() )
        {
            return TooltipProvider.TooltipType.JAVA_SCRIPT_STACKTRACE;
        }
        return TooltipProvider.TooltipType.PLAIN;
    }

    /** The thread node this node stands under (the nearest one above it), null where there is none. */
    public CallTreeNode getAncestor()
    {
        // The walk starts at the parent, so the node itself is never returned.
        for ( TreeNode parent = getParent(); parent != null; parent = parent.getParent() )
        {
            if ( parent instanceof CallTreeNode && ((CallTreeNode) parent).getThreadStatus() != null )
            {
                return (CallTreeNode) parent;
            }
        }
        return null;
    }

    /** The id the node's data carries; a thread node's is its thread's. */
    public Long getInvocation()
    {
        return data != null ? data.getId() : null;
    }

    /** The status whose thread nodes have this node's type, null where the node is no thread node. */
    public ThreadStatus getThreadStatus()
    {
        // The data's line is subtracted from the mapped value for status 0, and the result is
        // looked up as a status id.
        return data != null ? ThreadStatus.fromId( TreeUtils.mapThreadStatus( (short) 0 ) - data.getLine() ) : null;
    }

    public boolean isExpandable()
    {
        // The method is resolved first. An unresolved, non-Java or marker method is never
        // expandable. Otherwise the node needs children both here and in its underlying tree node.
        initializeFrame();
        if ( methodInfo == null || methodInfo.isNonJavaMethod() || methodInfo.isMarkerMethod() )
        {
            return false;
        }
        return !isLeaf() && data.getNode() != null && data.getNode().getChildCount() > 0;
    }

    public boolean isSelfRecorded()
    {
        // CallNodeInfo data counts as self-recorded only when nothing was moved into it; other
        // data always counts, and the root never does.
        if ( data instanceof CallNodeInfo )
        {
            return ((CallNodeInfo)data).getMovedValue() == 0;
        }
        return data != null;
    }
}
