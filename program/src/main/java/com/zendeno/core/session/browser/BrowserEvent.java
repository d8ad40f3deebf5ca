package com.zendeno.core.session.browser;

import java.util.List;

/**
 * An event of a browser page that led to recorded calls, e.g. a click on an element, with the
 * attributes of the element.
 */
public class BrowserEvent {
    private final String eventName;
    private final String elementName;
    private final List<EventAttribute> attributes;

    public BrowserEvent(String eventName, String elementName, List<EventAttribute> attributes) {
        this.eventName = eventName;
        this.elementName = elementName;
        // The list is kept as given, not copied.
        this.attributes = attributes;
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * The element the event happened on, null if it has none.
     */
    public String getElementName() {
        return elementName;
    }

    public List<EventAttribute> getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        // "click" with element "button" gives "click on button"; without an element only "click".
        return elementName == null ? eventName : eventName + " on " + elementName;
    }

    /**
     * A name and value of an attribute of the event's element.
     */
    public static class EventAttribute {
        private final String name;
        private final String value;

        public EventAttribute(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
