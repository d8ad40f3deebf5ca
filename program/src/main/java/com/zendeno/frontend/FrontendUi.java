/*
 * Static UI helpers for the desktop front end: icons are loaded once from the images resource
 * folder and cached, and a one-time setup installs the look and feel, fonts, HTML image bundle and
 * the help broker. The question, message and command-link dialogs run two ways: in dev mode they
 * become console prompts or stderr output, otherwise they show Swing alerts. A HiddenMessage
 * looked up by MessageId lets the user suppress a dialog; later calls then return a default answer
 * at once, and the choice is stored through AppContext.save(). The help methods dereference
 * helpBroker, which is only assigned once initLookAndFeel has run.
 */
package com.zendeno.frontend;

import com.welneria.framework.util.HtmlExport;
import com.welneria.framework.resources.ImageBundle;
import com.welneria.framework.gui.CustomHelpBroker;
import com.welneria.framework.gui.EmptyIcon;
import com.welneria.framework.gui.LafConfig;
import com.welneria.framework.gui.DpiSettings;
import com.welneria.framework.gui.LookAndFeelFixes;
import com.welneria.framework.gui.ScalableIcon;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.gui.alert.AbstractAlert;
import com.welneria.framework.gui.alert.AlertResult;
import com.welneria.framework.gui.alert.AlertType;
import com.welneria.framework.gui.commandlink.CommandLinkModel;
import com.welneria.framework.gui.commandlink.CommandLink;
import com.welneria.framework.gui.commandlink.CommandLinks;
import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.install4j.api.Util;
import com.install4j.api.context.UserCanceledException;
import com.install4j.runtime.installer.helper.ConsoleImpl;
import com.zendeno.session.AppContext;
import com.zendeno.session.config.GeneralSettings;
import com.zendeno.session.config.HiddenMessage;
import com.zendeno.session.messages.MessageId;
import com.zendeno.frontend.actions.OpenExternalCommandAction;
import com.zendeno.frontend.actions.OpenFileAction;
import com.zendeno.frontend.actions.OpenUrlAction;
import com.zendeno.frontend.ui.icons.DefaultIcons;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Window;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JRootPane;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.BorderUIResource;

/**
 * A utility class for UI related methods.
 */
public class FrontendUi {
    /**
     * ScalableIcon.UrlResolver implementation that returns resources in the images folder.
     */
    public final static ScalableIcon.UrlResolver resourceResolver = new ScalableIcon.UrlResolver() {
        @Override public URL resolveUrl(String fileName) {
            // Builds the same "images/<name>" resource path as getImageUrl, resolved against the
            // FrontendApplication class.
            return FrontendApplication.class.getResource(imagesPath + "/" + fileName);
        }
    };

    /**
     * Declared before the icon fields because static initializers run in textual order and
     * loadImage needs this map to exist when appIcon16 and the others are built.
     */
    private static Map<String, ScalableIcon> imageCache = new HashMap<String, ScalableIcon>();

    public final static ImageIcon appIcon16 = loadImage("zendeno_16.png");
    public final static ImageIcon appIcon256 = loadImage("zendeno_256@n.png");
    /**
     * Seven sizes from 16 to 256 pixels, handed to the help broker as window icons.
     */
    public final static List<Image> appIcons = Arrays.asList(appIcon16.getImage(),
            loadImage("zendeno_24@n.png").getImage(),
            loadImage("zendeno_32@n.png").getImage(),
            loadImage("zendeno_48@n.png").getImage(),
            loadImage("zendeno_64@n.png").getImage(),
            loadImage("zendeno_128@n.png").getImage(),
            appIcon256.getImage());
    public final static Icon defaultIcon = DefaultIcons.DEFAULT;
    public final static Icon tipIcon = loadImage("tip_16.png");
    public final static Icon emptyIcon = new EmptyIcon(16, 16);
    private final static Dimension helpWindowSize = new Dimension(800, 600);
    private static final int helpMaxWidth = 250;
    private static CustomHelpBroker helpBroker;
    private final static String helpSetPath = "help/zendeno.hs";
    public final static String imagesPath = "images";
    private static final String imageBundleName = "zendeno_images";
    private static boolean initialized;

    public static void enableHelpKey(JRootPane rootPane, String key) {
        // A null key or null root pane quietly skips the binding, where the button and component
        // variants check only the key.
        if (key != null && rootPane != null) helpBroker.enableHelpKey(rootPane, key, null);
    }

    public static void enableButtonHelp(AbstractButton button, String key) {
        if (key == null) return;

        helpBroker.enableHelpOnButton(button, key, null);
    }

    public static void enableComponentHelp(Component component, String key) {
        if (key == null) return;

        helpBroker.enableHelp(component, key, null);
    }

    public static void showHelp(String key) {
        if (key == null) return;

        // Selects the topic before making the window visible, so the help viewer opens on that
        // key.
        helpBroker.setCurrentID(key);
        helpBroker.setDisplayed(true);
    }

    static void initHelpBroker() {
        // Maps link kinds in the help pages to the actions that open them: web links, mail links
        // through an external command, and local files.
        Map actions = new HashMap();
        actions.put("external", new OpenUrlAction());
        actions.put("mailto", new OpenExternalCommandAction());
        actions.put("javadoc", new OpenFileAction());
        helpBroker = new CustomHelpBroker(new HelpSetProvider(), appIcons, helpWindowSize, helpMaxWidth, actions);
    }

    public static int askOption2(Component parent, final String title, final String message, final String[] options, int type) {
        if (FrontendApplication.getInstance().isDevMode()) {
            try {
                // In dev mode the console returns the chosen index; cancelling the prompt ends the
                // application with exit code -1.
                return ConsoleImpl.getInstance().askOption(message, options, null);
            } catch (UserCanceledException e) {
                FrontendApplication.getInstance().exit(-1);
                return 0;
            }
        } else {

            // The first option is the default and the last is the cancel choice; for
            // {"Yes","No","Cancel"} Enter gives index 0 and Escape gives index 2.
            return AbstractAlert.create(parent, "ZendeNo", title, message).
                    options(options).defaultOption(options[0]).cancelOption(options[options.length-1]).
                    type(AlertType.fromValue(type)).show().getSelectedIndex();
        }
    }

    public static Object showCommandLink(Component parent, CommandLinkModel commandLinkModel, boolean isQuestion) {
        return showCommandLink(parent, commandLinkModel, isQuestion, null);
    }

    public static Object showCommandLink(Component parent, CommandLinkModel commandLinkModel, boolean isQuestion, MessageId showInfoId) {
        // Default dialog width of 400 when none is given.
        return showCommandLink(parent, commandLinkModel, isQuestion, showInfoId, 400);
    }

    public static Object showCommandLink(Component parent, CommandLinkModel commandLinkModel, boolean isQuestion, MessageId showInfoId, int width) {
        List<CommandLink> options = commandLinkModel.getOptions();
        HiddenMessage hiddenMessage;
        if (showInfoId != null) {
            hiddenMessage = AppContext.getInstance().getGeneralSettings().getHiddenMessage(showInfoId);
            // Once the user has suppressed this message, no dialog is shown; the result of the
            // option marked default is returned, or the first option's result if none is marked.
            if (!hiddenMessage.isShown()) {
                for (CommandLink option : options) {
                    if (option.isDefault()) return option.getResult();
                }
                return options.get(0).getResult();
            }
        } else hiddenMessage = null;
        if (FrontendApplication.getInstance().isDevMode()) {
            String[] strings = new String[options.size()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = options.get(i).getLabel();
            }
            // The console prompt is the title, then a blank line, then the description, with
            // either part left out when empty.
            StringBuilder sb = new StringBuilder();
            String title = commandLinkModel.getTitle();
            if (title.length() > 0) {
                sb.append(title);
            }
            String description = commandLinkModel.getDescription();
            if (description != null && description.length() > 0) {
                if (sb.length() > 0) sb.append("\n\n");
                sb.append(description);
            }
            int ret = 0;
            try {
                ret = ConsoleImpl.getInstance().askOption(sb.toString(), strings, null);
            } catch (UserCanceledException e) {
                FrontendApplication.getInstance().exit(-1);
            }
            // A negative console answer yields null, the same value the Swing path returns when no
            // link is chosen.
            if (ret >= 0) return options.get(ret).getResult();
            return null;
        } else {
            // The window handle is obtained for the dialog and released right after it closes, so
            // each show pairs one get with one release.
            Window window = CustomFrame.getWindowFor(parent);
            CommandLink commandLinkOption = CommandLinks.show(commandLinkModel, window, "ZendeNo", width, isQuestion, hiddenMessage != null);
            CustomFrame.releaseWindow(window);
            // When a hidden-message entry exists and command links are available, the entry is
            // marked not to show again after this dialog, whichever link was picked.
            if (hiddenMessage != null && CommandLinks.isAvailable()) disableDialog(hiddenMessage);
            return commandLinkOption == null ? null : commandLinkOption.getResult();
        }
    }

    public static <E extends Enum<E>> E askEnum(Component parent, final String title, final String message, final E yesOption, final E noOption, int type) {
        return askEnum(parent, title, message, yesOption, noOption, type, null);
    }

    /** askEnum, as the allocation options ask whether to change the session's configuration. */
    public static <E extends Enum<E>> E askOption(Component parent, final String title, final String message, final E yesOption, final E noOption, int type) {
        return askEnum(parent, title, message, yesOption, noOption, type);
    }

    public static <E extends Enum<E>> E askEnum(Component parent, final String title, final String message, final E yesOption, final E noOption, int type, MessageId showInfoId) {
        final HiddenMessage hiddenMessage;
        if (showInfoId != null) {
            hiddenMessage = AppContext.getInstance().getGeneralSettings().getHiddenMessage(showInfoId);
            // A suppressed question is answered with yesOption without showing anything.
            if (!hiddenMessage.isShown()) return yesOption;
        } else hiddenMessage = null;
        if (FrontendApplication.getInstance().isDevMode()) {
            // The console lists every constant of the enum type, not only yesOption and noOption,
            // and the returned index is taken from that full list.
            final Enum[] options = yesOption.getClass().getEnumConstants();
            String[] strings = new String[options.length];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = options[i].toString();
            }
            int ret = 0;
            try {
                ret = ConsoleImpl.getInstance().askOption(message, strings, null);
            } catch (UserCanceledException e) {
                FrontendApplication.getInstance().exit(-1);
            }
            if (ret >= 0) return (E) options[ret];
            // A negative console answer maps to noOption.
            return noOption;
        } else {
            AlertResult alertResult = AbstractAlert.create(parent, "ZendeNo", title, message).
                    enumOptions(yesOption).defaultOption(yesOption).cancelOption(noOption).showDontShowAgain(showInfoId != null).type(AlertType.fromValue(type)).show();
            disableIfRequested(alertResult.isSuppressionSelected(), hiddenMessage);
            // The chosen button is cast back to the enum type the caller passed.
            return (E) alertResult.getSelectedButton();
        }
    }

    public static void disableIfRequested(boolean selected, HiddenMessage hiddenMessage) {
        if (hiddenMessage != null && selected) disableDialog(hiddenMessage);
    }

    public static void disableDialog(HiddenMessage hiddenMessage) {
        // Clearing the shown flag is what later makes the ask and show methods skip this dialog;
        // the save persists it across restarts.
        hiddenMessage.setShown(false);
        AppContext.getInstance().save();
    }

    public static void showMessage(Component parent, final String title, final String message, int type) {
        showMessage(parent, title, message, type, null);
    }

    public static void showMessage(Component parent, final String title, final String message, int type, MessageId showInfoId) {
        if (FrontendApplication.getInstance().isDevMode()) {
            // In dev mode, messages that can be suppressed are dropped entirely; others go to
            // stderr as the message, or the title when the message is null.
            if (showInfoId != null) return;
            if (message != null) System.err.println(message);
            else System.err.println(title);
            // Type 0 ends the JVM with status 1, so showOutOfMemoryError stops a dev-mode run.
            if (type == 0) System.exit(1);
        } else {
            final HiddenMessage hiddenMessage;
            if (showInfoId != null) {
                hiddenMessage = AppContext.getInstance().getGeneralSettings().getHiddenMessage(showInfoId);
                if (!hiddenMessage.isShown()) return;
            } else hiddenMessage = null;
            AlertResult alertResult = AbstractAlert.create(parent, "ZendeNo", title, message).
                    type(AlertType.fromValue(type)).showDontShowAgain(showInfoId != null).show();
            disableIfRequested(alertResult.isSuppressionSelected(), hiddenMessage);
        }
    }

    public static void showMessageLater(final Component parent, final String title, final String message, final int type, final MessageId showInfoId) {
        // When already on the event thread the message is shown at once, so "later" only applies
        // to calls from other threads.
        runOnEventThread(new Runnable() {
            @Override public void run() {
                showMessage(parent, title, message, type, showInfoId);
            }
        });
    }

    public static void showMessageLater(final Component parent, final String title, final String message, final int type) {
        showMessageLater(parent, title, message, type, null);
    }

    public static ScalableIcon loadImage(String fileName) {
        // Cache hits return the same ScalableIcon instance for the same file name.
        ScalableIcon img = imageCache.get(fileName);
        if (img == null) {
            img = ScalableIcon.load(fileName, resourceResolver);
            // Failed loads are not cached, so each later call retries the load, prints a stack
            // trace and the file name, and returns null.
            if (img != null) {
                imageCache.put(fileName, img);
            } else {
                Thread.dumpStack();
                System.err.println("Could not load image: " + fileName);
            }
        }
        return img;
    }

    public static URL getImageUrl(String fileName) {
        return FrontendApplication.class.getResource(imagesPath + "/" + fileName);
    }

    public static void showOutOfMemoryError() {
        // Type 0 alert; the Warning variant below uses type 2 and softer wording but the same heap
        // size and file path.
        showMessage(CustomFrame.getRootWindow(),
                "Out of memory",
                "There has been an out of memory error. Please set an -Xmx value higher than the current " + FrontendUi.getMaxHeapSize("value") + " in\n\n" +
                        FrontendUi.getVmOptionsFile(true).getAbsolutePath() +
                        "\n\nand restart ZendeNo.", 0);
    }

    public static void showOutOfMemoryWarning() {
        showMessage(CustomFrame.getRootWindow(),
                "Out of memory",
                "There has been an out of memory error. You can set an -Xmx value higher than the current " + FrontendUi.getMaxHeapSize("value") + " in\n\n" +
                        FrontendUi.getVmOptionsFile(true).getAbsolutePath() +
                        "\n\nand restart ZendeNo.", 2);
    }

    /**
     * With preferUserFolder set and the flag enabled, the file lives in the user's
     * Library/Preferences folder. Otherwise it is under .zendeno9 in the user's home directory.
     */
    public static File getVmOptionsFile(boolean preferUserFolder) {
        String userDir = System.getProperty("user.home");
        // The per-user Preferences path is used only when preferUserFolder is true and the OS is
        // macOS; every other case gets home/.zendeno9/zendeno.vmoptions.
        if (preferUserFolder && Util.isMacOS()) {
            return new File(userDir, "Library/Preferences/zendeno.vmoptions");
        } else {
            return new File(userDir, ".zendeno9" + File.separator + "zendeno.vmoptions");
        }
    }

    public static String getMaxHeapSize(String defaultValue) {
        List<String> input = ManagementFactory.getRuntimeMXBean().getInputArguments();
        if (input != null) {
            String value = null;
            // The loop keeps the last -Xmx argument, so "-Xmx512m" followed by "-Xmx2g" yields
            // "2g".
            for (String arg: input) {
                if (arg.startsWith("-Xmx")) value = arg.substring(4);
            }
            if (value != null) return value;
        }
        long maxMemory = Runtime.getRuntime().maxMemory();
        if (maxMemory != Long.MAX_VALUE && maxMemory != 0) {
            // Without an -Xmx argument the heap limit is scaled by 1.2 into megabytes: a
            // 1073741824-byte maximum gives 1228.8 and returns "1228.8m".
            return ((double) maxMemory * 1.2 / 1024 / 1024) + "m";
        } else {
            return defaultValue;
        }
    }

    static void initLookAndFeel(boolean applyLAF) {
        // The flag is set only at the very end, so a call that throws partway through leaves a
        // later call free to run the whole setup again.
        if (initialized) return;
        if (applyLAF) {
            AlloyLookAndFeel.setProperty("alloy.licenseCode", "YOUR_ALLOY_LICENSE_CODE");
            // The default locale is forced to English except in test mode with a display
            // available.
            if (!FrontendApplication.isTestMode() || SwingStyles.isHeadless()) {
                Locale.setDefault(Locale.ENGLISH);
            }
            // The look and feel is installed before the SwingStyles and LafConfig defaults below,
            // which then apply on top of it.
            applyLookAndFeel();
        }
        SwingStyles.initLookAndFeel();
        SwingStyles.initPlatformDefaults();
        initHelpBroker();
        if (SwingStyles.isWindows()) {
            UIManager.put("SplitPane.border", new BorderUIResource.EmptyBorderUIResource(0, 0, 0, 0));
        }
        GeneralSettings generalSettings = AppContext.getInstance().getGeneralSettings();
        LafConfig.setDefaults(null, generalSettings.getDefaultFont());
        LafConfig.setDefaults("editor", generalSettings.getEditorOptions().getFontName());
        LafConfig.setMode(2);
        // Registers the image folder under the bundle name so exported HTML can resolve image file
        // names through getImageUrl.
        HtmlExport.register(new ImageBundle() {
            @Override public String getBundleName() {
                return imageBundleName;
            }

            @Override public URL resolve(String fileName) {
                return getImageUrl(fileName);
            }
        });
        // The DPI option is turned off in screencast mode whatever the tabbed-style setting says.
        DpiSettings.apply(!FrontendApplication.isScreencastMode() && generalSettings.isTabbedStyle());
        initialized = true;
    }

    private static void applyLookAndFeel() {
        if (FrontendApplication.getInstance().isDevMode()) return;
        int type;
        // Test mode ignores the saved setting and uses the default type; macOS then overrides
        // either value with 3.
        if (FrontendApplication.isTestMode()) type = GeneralSettings.DEFAULT_LAF_TYPE;
        else type = AppContext.getInstance().getGeneralSettings().getLookAndFeel();
        if (Util.isMacOS()) {
            type = 3;
        }
        String info = null;
        String fallbackInfo = null;
        // 1 selects Alloy, 2 Metal, and 3 the system look (GTK on Linux, with the system class as
        // fallback); any other value leaves info null and nothing is installed.
        switch (type){
            case 1: info = "com.incors.plaf.alloy.AlloyLookAndFeel"; break;
            case 2: info = "javax.swing.plaf.metal.MetalLookAndFeel"; break;
            case 3:
                if (Util.isLinux()) {
                    info = "com.sun.java.swing.plaf.gtk.GTKLookAndFeel";
                    fallbackInfo = UIManager.getSystemLookAndFeelClassName();
                } else {
                    info = UIManager.getSystemLookAndFeelClassName();
                }
                break;
        }

        if (info != null) {
            try {
                loadLookAndFeel(info);
            } catch (Exception e) {
                // A failure with no fallback class is dropped and the current look and feel stays
                // in place.
                if (fallbackInfo != null) {
                    try {
                        loadLookAndFeel(fallbackInfo);
                    } catch (Exception ignored) {
                    }
                }
            }
            if (Util.isMacOS()) {
                if (FrontendApplication.isTestMode()) {
                    // On macOS in test mode, file choosers use the Metal UI class.
                    UIManager.put("FileChooserUI", "javax.swing.plaf.metal.MetalFileChooserUI");
                }
            }
        }
    }

    private static void loadLookAndFeel(String name) throws Exception {
        // Instantiated by class name, and the theme is applied before the look and feel is
        // installed so UIManager picks up the adjusted instance.
        LookAndFeel laf = (LookAndFeel) Class.forName(name).newInstance();
        LookAndFeelFixes.applyTheme(laf);
        UIManager.setLookAndFeel(laf);
    }

    /** Queues the task on the event thread, also when called there. */
    public static void invokeLater(Runnable run) {
        SwingUtilities.invokeLater(run);
    }

    public static void runOnEventThread(Runnable run) {
        if (SwingUtilities.isEventDispatchThread()) run.run();
        else SwingUtilities.invokeLater(run);
    }

    public static String decorateWithTip(String text) {
        // Two-cell table with the tip icon top-aligned beside the text, for HTML-capable Swing
        // labels and tooltips.
        return "<table border=\"0\"><tr><td valign=top>" + SwingStyles.iconImageHtml(tipIcon) + "</td><td>" + text + "</td></tr></table>";
    }

    private static class HelpSetProvider implements CustomHelpBroker.HelpSetSource {
        private HelpSet helpSet;

        @Override public HelpSet getHelpSet() {
            // The help set is loaded on first request only; after a failure the field stays null,
            // so the next call tries again.
            if (helpSet == null) {
                try {
                    URL url = HelpSet.findHelpSet(getClass().getClassLoader(), helpSetPath);
                    helpSet = new HelpSet(getClass().getClassLoader(), url);
                } catch (HelpSetException e) {
                    e.printStackTrace();
                    // The HelpSetException is rethrown unchecked with only its message, after its
                    // stack trace has been printed.
                    throw new RuntimeException(e.getMessage());
                }
            }

            return helpSet;
        }
    }
}
