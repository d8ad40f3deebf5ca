package com.welneria.framework.gui.alert;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A message or question in a dialog of the platform, built step by step: create, then the options
 * (labels, or all constants of an enum), the default and cancel options, the type and whether a
 * "don't show again" box is offered; show waits for the answer. macOS and Windows have alerts of
 * their own, loaded only there; elsewhere, or if the platform's alert can't be loaded, an option
 * pane asks.
 */
public abstract class AbstractAlert<E> {
    /**
     * Only these tags count as HTML, so text such as "a < b" stays as it is. The \b keeps "<bold"
     * from passing as "<b".
     */
    protected static final Pattern HTML_PATTERN = Pattern.compile("<\\s*/?\\s*(html|b|i|br|p|a|ul|li|table|tr|td|font|small|pre)\\b",
            Pattern.CASE_INSENSITIVE);

    private Component owner;
    private String title;
    private String header;
    private String message;
    private List<E> values;
    /**
     * With values null, the result of show is the label itself.
     */
    private List<String> options = Arrays.asList("OK");
    private String defaultOption;
    private String cancelOption;
    private AlertType type = AlertType.INFORMATION;
    private boolean suppressionAllowed;

    /** An alert of the platform with the window title, the header and the message. */
    public static <E> AbstractAlert<E> create(Component owner, String title, String header, String message) {
        String os = System.getProperty("os.name", "").toLowerCase();
        // os.version of 6 or more takes VistaAlert, anything lower WindowsAlert. Platforms other
        // than macOS and Windows get the option pane.
        String platform = os.startsWith("mac") ? "MacosAlert"
                : os.startsWith("windows") ? (windowsVersion() >= 6 ? "VistaAlert" : "WindowsAlert") : null;
        AbstractAlert<E> alert = null;
        if (platform != null) {
            // Loading by name keeps a platform's class unloaded elsewhere. A missing class, a
            // missing no-argument constructor or a link error falls back to the option pane.
            try {
                @SuppressWarnings("unchecked")
                AbstractAlert<E> platformAlert = (AbstractAlert<E>) Class.forName(AbstractAlert.class.getPackage().getName() + "." + platform)
                        .getDeclaredConstructor().newInstance();
                alert = platformAlert;
            } catch (ReflectiveOperationException | LinkageError e) {
                // the platform's alert is not available; the option pane asks instead
            }
        }
        if (alert == null) {
            alert = new OptionPaneAlert<E>();
        }
        alert.owner = owner;
        alert.title = title;
        alert.header = header;
        alert.message = message;
        return alert;
    }

    private static double windowsVersion() {
        try {
            // Keeps the leading "major.minor": "10.0 build" gives 10.0. Text without leading
            // digits stays unchanged, fails to parse and gives 0, so WindowsAlert.
            return Double.parseDouble(System.getProperty("os.version", "0").replaceAll("^(\\d+(\\.\\d+)?).*", "$1"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public AbstractAlert<E> options(String... labels) {
        // Labels replace any enum options, so results become the labels again.
        options = Arrays.asList(labels);
        values = null;
        return this;
    }

    /** Offers every constant of the value's enum, labelled by its string. */
    @SuppressWarnings("unchecked")
    public AbstractAlert<E> enumOptions(Enum<?> value) {
        // values and options stay parallel by index, so show can map a chosen index back to its
        // constant.
        values = new ArrayList<E>();
        options = new ArrayList<String>();
        for (Object constant : value.getDeclaringClass().getEnumConstants()) {
            values.add((E) constant);
            options.add(constant.toString());
        }
        return this;
    }

    public AbstractAlert<E> defaultOption(Object option) {
        // Options are matched to labels by string, so a constant passed to enumOptions works as
        // well. Null becomes "null".
        defaultOption = String.valueOf(option);
        return this;
    }

    public AbstractAlert<E> cancelOption(Object option) {
        cancelOption = String.valueOf(option);
        return this;
    }

    public AbstractAlert<E> type(AlertType type) {
        // A null type falls back to INFORMATION.
        this.type = type != null ? type : AlertType.INFORMATION;
        return this;
    }

    public AbstractAlert<E> showDontShowAgain(boolean show) {
        suppressionAllowed = show;
        return this;
    }

    /** Shows the alert and waits; closing it answers with the cancel option (else the last one). */
    @SuppressWarnings("unchecked")
    public AlertResult<E> show() {
        AlertAnswer answer = showAlert(options, defaultOption, cancelOption);
        int index = answer.answer;
        if (index < 0 || index >= options.size()) {
            // Example: with ["Yes","No","Cancel"] and cancel "No", closing gives 1. Without a
            // cancel option, or one not among the labels, closing gives 2, the last.
            index = cancelOption != null && options.contains(cancelOption) ? options.indexOf(cancelOption) : options.size() - 1;
        }
        // Without enumOptions the label is cast, so E has to be String there.
        E selected = values != null ? values.get(index) : (E) options.get(index);
        return new AlertResult<E>(selected, index, answer.suppressionChecked);
    }

    /** Shows the dialog with the options; the answer is the index of the chosen one, or -1 if closed. */
    protected abstract AlertAnswer showAlert(List<String> options, String defaultOption, String cancelOption);

    /** Prepares a text for the dialog; the platform alerts that can't show HTML make it plain text. */
    protected String formatText(String text) {
        // Used for the header and the message, never for the title.
        return text;
    }

    /** The text without HTML: breaks become line breaks, tags are dropped, entities resolved. */
    protected String toDisplayText(String text) {
        if (text == null || !HTML_PATTERN.matcher(text).find()) {
            return text;
        }
        // Opening br, p and li tags become line breaks before all tags are dropped. &amp; is
        // resolved last, so "&amp;lt;" ends as "&lt;", not "<".
        return text.replaceAll("(?i)<\\s*(br|p|li)\\s*/?>", "\n").replaceAll("<[^>]*>", "").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&quot;", "\"").replace("&nbsp;", " ").replace("&amp;", "&").trim();
    }

    protected Component getOwner() {
        return owner;
    }

    protected String getTitle() {
        return title;
    }

    protected String getHeaderText() {
        return formatText(header);
    }

    protected String getMessage() {
        return formatText(message);
    }

    protected AlertType getType() {
        return type;
    }

    protected boolean isSuppressionAllowed() {
        return suppressionAllowed;
    }

    /** What the user did: the index of the chosen option (-1: closed) and the "don't show again" box. */
    protected class AlertAnswer {
        final int answer;
        final boolean suppressionChecked;

        public AlertAnswer(int answer, boolean suppressionChecked) {
            this.answer = answer;
            this.suppressionChecked = suppressionChecked;
        }
    }
}
