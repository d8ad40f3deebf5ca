package com.zendeno.model.view;

import com.zendeno.core.comm.requests.ProfileSession;
import com.zendeno.session.requests.tree.TreeSettings;
import com.zendeno.common.viewdata.ViewData;
import com.zendeno.common.viewdata.payload.ViewDataPayload;
import com.zendeno.session.settings.ViewSettings;
import com.zendeno.session.settings.types.Alignment;
import com.zendeno.session.settings.types.PercentageBase;

import org.jdom2.Element;

/**
 * A call tree or hot spot view of times: what each node shows, the time scale, the percentage base
 * and the threshold below which calls are hidden. An analysis of a call tree is made with the
 * view's settings (its session data, {@link ProfileSession}).
 */
public class CallNodeSettings extends ViewSettings implements TreeSettings, ViewData<ViewDataPayload>, ProfileSession {
    /**
     * These initial values are also the defaults load keeps for attributes a saved element lacks.
     */
    private boolean showSizeBar = true;
    private boolean showTime = true;
    private boolean showSelfTime = false;
    private boolean showInvocationCount = true;
    private boolean showFullyQualifiedNames = false;
    private boolean showAverageTime = false;
    private boolean showSignature = false;
    private Alignment timeScale = Alignment.AUTOMATIC;
    private boolean hideCalls = false;
    private float threshold = 0.1f;
    private PercentageBase percentageMode = PercentageBase.TOTAL;
    private boolean highlightAll = false;
    private boolean movedEnabled = true;
    private boolean bottleneckEnabled = false;
    private float bottleneckRatio = 1f;
    /**
     * Not written by save or read by load, so it is null after loading a new instance.
     */
    private Object dataSource;

    public CallNodeSettings(String name) {
        super(name);
    }

    /**
     * The settings of the invocation tree that a node shows with these settings: these.
     */
    public TreeSettings getTreeSettings() {
        // The same object, so changes to these settings show at once in the tree settings.
        return this;
    }

    /**
     * The data a probe's node is built from (a payload source or a probe's node data), null when
     * none is held.
     */
    public Object getDataSource() {
        return dataSource;
    }

    public void setDataSource(Object dataSource) {
        this.dataSource = dataSource;
    }

    /** The view's settings name, the key its session events carry. */
    @Override
    public String getKey() {
        // The settings name, so renaming the view changes the key its session events carry.
        return getName();
    }

    /** A call tree's settings set up no payload columns. */
    @Override
    public ViewDataPayload getPayload() {
        // Null, since a call tree's settings set up no payload columns.
        return null;
    }

    public boolean isShowSizeBar() {
        return showSizeBar;
    }

    public void setShowSizeBar(boolean showSizeBar) {
        this.showSizeBar = showSizeBar;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public boolean isShowSelfTime() {
        return showSelfTime;
    }

    public void setShowSelfTime(boolean showSelfTime) {
        this.showSelfTime = showSelfTime;
    }

    public boolean isShowInvocationCount() {
        return showInvocationCount;
    }

    public void setShowInvocationCount(boolean showInvocationCount) {
        this.showInvocationCount = showInvocationCount;
    }

    public boolean isShowFullyQualifiedNames() {
        return showFullyQualifiedNames;
    }

    public void setShowFullyQualifiedNames(boolean showFullyQualifiedNames) {
        this.showFullyQualifiedNames = showFullyQualifiedNames;
    }

    public boolean isShowAverageTime() {
        return showAverageTime;
    }

    public void setShowAverageTime(boolean showAverageTime) {
        this.showAverageTime = showAverageTime;
    }

    public boolean isShowSignature() {
        return showSignature;
    }

    public void setShowSignature(boolean showSignature) {
        this.showSignature = showSignature;
    }

    public Alignment getTimeScale() {
        return timeScale;
    }

    public void setTimeScale(Alignment timeScale) {
        this.timeScale = timeScale;
    }

    public boolean isHideCalls() {
        return hideCalls;
    }

    public void setHideCalls(boolean hideCalls) {
        this.hideCalls = hideCalls;
    }

    public float getThreshold() {
        return threshold;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public PercentageBase getPercentageMode() {
        return percentageMode;
    }

    public void setPercentageMode(PercentageBase percentageMode) {
        this.percentageMode = percentageMode;
    }

    public boolean isHighlightAll() {
        // This and the next three have no setter here; only load changes them.
        return highlightAll;
    }

    public boolean isMovedEnabled() {
        return movedEnabled;
    }

    public boolean isBottleneckEnabled() {
        return bottleneckEnabled;
    }

    public float getBottleneckRatio() {
        return bottleneckRatio;
    }

    @Override
    public void save(Element element) {
        // The base settings are written first, in the same order load reads them.
        super.save(element);
        // Each attribute name must match the one load reads, or saved values are lost on the next
        // load.
        writeBoolean(element, "showSizeBar", showSizeBar);
        writeBoolean(element, "showTime", showTime);
        writeBoolean(element, "showSelfTime", showSelfTime);
        writeBoolean(element, "showInvocationCount", showInvocationCount);
        writeBoolean(element, "showFullyQualifiedNames", showFullyQualifiedNames);
        writeBoolean(element, "showAverageTime", showAverageTime);
        writeBoolean(element, "showSignature", showSignature);
        writeEnum(element, "timeScale", timeScale);
        writeBoolean(element, "hideCalls", hideCalls);
        writeFloat(element, "threshold", threshold);
        writeEnum(element, "percentageMode", percentageMode);
        writeBoolean(element, "highlightAll", highlightAll);
        writeBoolean(element, "movedEnabled", movedEnabled);
        writeBoolean(element, "bottleneckEnabled", bottleneckEnabled);
        writeFloat(element, "bottleneckRatio", bottleneckRatio);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        // Each read passes the current value as default, so an element without the attribute
        // leaves the field unchanged.
        showSizeBar = readBoolean(element, "showSizeBar", showSizeBar);
        showTime = readBoolean(element, "showTime", showTime);
        showSelfTime = readBoolean(element, "showSelfTime", showSelfTime);
        showInvocationCount = readBoolean(element, "showInvocationCount", showInvocationCount);
        showFullyQualifiedNames = readBoolean(element, "showFullyQualifiedNames", showFullyQualifiedNames);
        showAverageTime = readBoolean(element, "showAverageTime", showAverageTime);
        showSignature = readBoolean(element, "showSignature", showSignature);
        timeScale = readEnum(element, "timeScale", timeScale);
        hideCalls = readBoolean(element, "hideCalls", hideCalls);
        // The float is read back as written; nothing here checks its range.
        threshold = readFloat(element, "threshold", threshold);
        percentageMode = readEnum(element, "percentageMode", percentageMode);
        highlightAll = readBoolean(element, "highlightAll", highlightAll);
        movedEnabled = readBoolean(element, "movedEnabled", movedEnabled);
        bottleneckEnabled = readBoolean(element, "bottleneckEnabled", bottleneckEnabled);
        bottleneckRatio = readFloat(element, "bottleneckRatio", bottleneckRatio);
    }
}
