package com.zendeno.session.filter;

import com.zendeno.agent.util.MatchOptions;
import com.zendeno.core.model.FilterAction;
import com.zendeno.core.model.MatchMode;
import com.zendeno.session.SettingsBase;
import com.zendeno.session.scripting.CompileContext;
import com.zendeno.session.sources.ScriptSource;

import org.jdom2.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters of a session, in the order they were added; what they do with a class is decided
 * by {@link FilterAction#classify} (the most specific matching filter wins). Stored as one
 * {@code filter} element each with the action and the pattern.
 */
public class FilterSettings extends SettingsBase implements ScriptSource {

    private static final String FILTER_TAG = "filter";
    private static final String ACTION_ATTRIBUTE = "type";
    private static final String PATTERN_ATTRIBUTE = "name";

    /**
     * The list keeps the order in which filters were added, and save writes them in that same
     * order.
     */
    private final List<ClassFilter> filters = new ArrayList<ClassFilter>();

    public List<ClassFilter> getFilters() {
        return filters;
    }

    /**
     * What the filters do with the methods of the class (or package prefix) of this name.
     */
    public FilterAction getAction(String name, MatchMode mode) {
        // The result depends only on classify; the list order matters only as far as classify uses
        // it.
        return FilterAction.classify(filters, name, mode, MatchOptions.DEFAULT, false);
    }

    /**
     * Whether the filters leave the methods of the class of this name unprofiled (compacted into
     * their callers or ignored).
     */
    public boolean isExcluded(String name, MatchMode mode) {
        FilterAction action = getAction(name, mode);
        // Only COMPACT and IGNORED count as excluded. PROFILED and any other action leave the
        // class profiled.
        return action == FilterAction.COMPACT || action == FilterAction.IGNORED;
    }

    @Override
    public void save(Element element) {
        for (ClassFilter filter : filters) {
            Element filterElement = new Element(FILTER_TAG);
            // The action is stored by its enum constant name, and load reads it back with valueOf.
            // Renaming a FilterAction constant therefore breaks reading stored settings.
            writeAttribute(filterElement, ACTION_ATTRIBUTE, filter.getAction().name());
            writeAttribute(filterElement, PATTERN_ATTRIBUTE, filter.getPattern());
            element.addContent(filterElement);
        }
    }

    @Override
    public void load(Element element) {
        filters.clear();
        for (Element filterElement : element.getChildren(FILTER_TAG)) {
            String pattern = filterElement.getAttributeValue(PATTERN_ATTRIBUTE);
            // A filter element without a pattern attribute is skipped. A missing action attribute
            // defaults to PROFILED, while an unknown action name makes valueOf throw
            // IllegalArgumentException.
            if (pattern != null) {
                filters.add(new ClassFilter(FilterAction.valueOf(
                        readAttribute(filterElement, ACTION_ATTRIBUTE, FilterAction.PROFILED.name())), pattern));
            }
        }
    }

    /**
     * The filters are patterns that the agent matches itself; they have no scripts to compile.
     */
    @Override
    public void generateScripts(CompileContext context) {
    }
}
