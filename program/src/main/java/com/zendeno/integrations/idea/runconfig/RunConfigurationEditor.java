/*
 * Settings editor for a run configuration whose only editable value is the WINDOW flag, shown as a
 * checkbox beside a button that opens the profiler dialog. A static initializer fills a
 * twelve-slot string table, from which initComponents reads bundle names, message keys and an icon
 * path. The constructor builds the panel once; createEditor and getRootComponent both return that
 * same panel. resetEditorFrom and applyEditorTo copy the flag between the configuration and the
 * checkbox. Labels go through setButtonText, which strips '&' markers and sets a mnemonic unless
 * EditorFlags.enabled is set.
 */
package com.zendeno.integrations.idea.runconfig;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.zendeno.integrations.idea.util.ProfilerMessages;

import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

class RunConfigurationEditor extends SettingsEditor<RunConfiguration> {



    private JPanel panel;
    private JCheckBox checkBox;
    private JButton button;
    /**
     * Entries 0 and 3 are used as bundle names, 1 and 2 as keys, and 4 as the icon resource path.
     */
    private static final String[] strings;

    // decodes the obfuscated string table
    static
    {
        // Both array variables refer to the same twelve-slot array. j is the slot for the next
        // finished string, and index selects the switch case that runs once the current string is
        // done.
        String decryptedStrings[] = new String[12];
        String decryptedStrings2[] = decryptedStrings;
        int j = 0;
        String string = "";
        int index = -1;
        decrypt:
        while(true)
        {
            int currentIndex = index;
            // Each pending string is copied into a char array, and the character at position k is
            // XORed with one of five keys chosen by k % 5, so the key pattern repeats every five
            // characters.
            char decryptedStringChunk[] = string.toCharArray();
            int length = decryptedStringChunk.length;
            int k = 0;
            int end = length;
            int skipDecode;
            if(length <= 1)
                skipDecode = 0;
            else
                skipDecode = 1;
            // The loop alternates between decoding one character (skipDecode 0) and checking
            // whether all characters are done (skipDecode 1), so each character is XORed once. For
            // a string of at most one character, the decode step runs first.
            while(true)
            {
                if(skipDecode == 0)
                {
                    char chunk[] = decryptedStringChunk;
                    int position = k;
                    while(true)
                    {
                        char decryptChar = chunk[position];
                        int decryptXor;
                        switch(k % 5)
                        {
                        case 0:
                            decryptXor = 74;
                            break;

                        case 1:
                            decryptXor = 107;
                            break;

                        case 2:
                            decryptXor = 110;
                            break;

                        case 3:
                            decryptXor = 55;
                            break;

                        default:
                            decryptXor = 12;
                            break;
                        }
                        chunk[position] = (char)(decryptChar ^ decryptXor);
                        k++;
                        // end is the string length. When it is nonzero, the inner loop stops after
                        // one character and returns to the alternating loop.
                        if(end != 0)
                            break;
                        chunk = decryptedStringChunk;
                        position = end;
                    }
                    skipDecode = 1;
                    continue;
                }
                if(end <= k)
                {
                    // The finished string is interned and stored in slot j. The first pass has
                    // index -1 and reaches the default case, which stores slot 0. Cases 0 to 9
                    // store slots 1 to 10, and case 10 stores slot 11 and leaves the loop, so all
                    // twelve slots are filled in order.
                    String decryptedString = (new String(decryptedStringChunk)).intern();
                    switch(currentIndex)
                    {
                    case 0:
                        decryptedStrings2[j] = decryptedString;
                        decryptedStrings2 = decryptedStrings;
                        j = 2;
                        string = "";
                        index = 1;
                        continue decrypt;

                    case 1:
                        decryptedStrings2[j] = decryptedString;
                        decryptedStrings2 = decryptedStrings;
                        j = 3;
                        string = "";
                        index = 2;
                        continue decrypt;

                    case 2:
                        decryptedStrings2[j] = decryptedString;
                        decryptedStrings2 = decryptedStrings;
                        j = 4;
                        string = "";
                        index = 3;
                        continue decrypt;

                    case 3:
                        decryptedStrings2[j] = decryptedString;
                        decryptedStrings2 = decryptedStrings;
                        j = 5;
                        string = "";
                        index = 4;
                        continue decrypt;

                    case 4:
                        decryptedStrings2[j] = decryptedString;
                        decryptedStrings2 = decryptedStrings;
                        j = 6;
                        string = "";
                        index = 5;
                        continue decrypt;

                    case 5:
                        decryptedStrings2[j] = decryptedString;
                        decryptedStrings2 = decryptedStrings;
                        j = 7;
                        string = "";
                        index = 6;
                        continue decrypt;

                    case 6:
                        decryptedStrings2[j] = decryptedString;
                        decryptedStrings2 = decryptedStrings;
                        j = 8;
                        string = "";
                        index = 7;
                        continue decrypt;

                    case 7:
                        decryptedStrings2[j] = decryptedString;
                        decryptedStrings2 = decryptedStrings;
                        j = 9;
                        string = "";
                        index = 8;
                        continue decrypt;

                    case 8:
                        decryptedStrings2[j] = decryptedString;
                        decryptedStrings2 = decryptedStrings;
                        j = 10;
                        string = "";
                        index = 9;
                        continue decrypt;

                    case 9:
                        decryptedStrings2[j] = decryptedString;
                        decryptedStrings2 = decryptedStrings;
                        j = 11;
                        string = "";
                        index = 10;
                        continue decrypt;

                    case 10:
                        decryptedStrings2[j] = decryptedString;
                        break decrypt;

                    default:
                        decryptedStrings2[j] = decryptedString;
                        decryptedStrings2 = decryptedStrings;
                        j = 1;
                        string = "";
                        index = 0;
                        continue decrypt;
                    }
                }
                skipDecode = 0;
            }
        }
        strings = decryptedStrings;
    }

    RunConfigurationEditor(@NotNull Project project)
    {
        super();
        // The flag is read once, before the components are built. When it is set, each new editor
        // increments ProfilerMessages.counter by one.
        boolean enabled = EditorFlags.enabled;
        initComponents();
        button.addActionListener(new ProfilerButtonListener(this, project));
        if(enabled)
        {
            ProfilerMessages.counter++;
        }
    }

    /**
     * This method and applyEditorTo mirror each other: reset shows the stored WINDOW value in the
     * checkbox, and apply writes the checkbox back, so applying right after a reset leaves the
     * configuration unchanged.
     */
    protected void resetEditorFrom(RunConfiguration runconfiguration)
    {
        checkBox.setSelected(runconfiguration.WINDOW);
    }

    protected void applyEditorTo(RunConfiguration runconfiguration) throws ConfigurationException
    {
        runconfiguration.WINDOW = checkBox.isSelected();
    }

    /**
     * Returns the panel built in the constructor, so every call yields the same component.
     */
    @NotNull
    protected JComponent createEditor()
    {
        return panel;
    }

    protected void disposeEditor()
    {
    }

    static JPanel getPanel(RunConfigurationEditor runconfigurationeditor)
    {
        return runconfigurationeditor.panel;
    }

    private void initComponents()
    {
        panel = new JPanel();
        // The grid has two rows and three columns with 5-pixel insets. The checkbox sits at row 0,
        // column 0 with a spacer below it in row 1, and a second spacer in column 1 pushes the
        // button into column 2.
        panel.setLayout(new GridLayoutManager(2, 3, new Insets(5, 5, 5, 5), -1, -1, false, false));
        checkBox = new JCheckBox();
        // A missing bundle or key makes getBundle or getString throw MissingResourceException,
        // which fails the constructor.
        setButtonText(checkBox, ResourceBundle.getBundle(strings[0]).getString(strings[1]));
        checkBox.setSelected(false);
        panel.add(checkBox, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        panel.add(new Spacer(), new GridConstraints(1, 0, 1, 1, 0, 2, 1, 6, null, null, null));
        panel.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));
        button = new JButton();
        // This lookup reverses the order: strings[3] is the bundle name and strings[2] the key.
        setButtonText(button, ResourceBundle.getBundle(strings[3]).getString(strings[2]));
        button.setIcon(new ImageIcon(getClass().getResource(strings[4])));
        panel.add(button, new GridConstraints(0, 2, 1, 1, 8, 0, 3, 0, null, null, null));
    }

    public JComponent getRootComponent()
    {
        return panel;
    }

    /**
     * Copies s into the button text with each single '&' removed and "&&" kept as one '&'. The
     * first character that is not '&' becomes the mnemonic, and i records its index in the built
     * text. For example, "&Run" gives the text "Run" with mnemonic 'R' at index 0.
     */
    private void setButtonText(AbstractButton abstractbutton, String s)
    {
        boolean enabled = EditorFlags.enabled;
        StringBuffer stringbuffer = new StringBuffer();
        int i = -1;
        char c = '\0';
        boolean flag = false;
        int j;
        try
        {
            for(j = 0; j < s.length(); j++)
            {
                // With EditorFlags.enabled set, the first iteration ends the method, and only the
                // mnemonic calls inside this block can run, using the initial c and i.
                if(enabled)
                {
                    // leaves the text unset
                    if(s.charAt(j) != '\0')
                    {
                        abstractbutton.setMnemonic(c);
                        abstractbutton.setDisplayedMnemonicIndex(i);
                    }
                    return;
                }
                if(s.charAt(j) == '&')
                    try
                    {
                        // Moves past the marker. A '&' in the last position ends the scan, so the
                        // text stops before it.
                        if(++j == s.length())
                            break;
                    }
                    catch(IllegalArgumentException illegalargumentexception)
                    {
                        throw illegalargumentexception;
                    }
                // After the first eligible character sets flag, no later character changes the
                // mnemonic. Because '&' markers are dropped, i can differ from j.
                if(!flag && s.charAt(j) != '&')
                {
                    flag = true;
                    c = s.charAt(j);
                    i = stringbuffer.length();
                }
                stringbuffer.append(s.charAt(j));
            }

            abstractbutton.setText(stringbuffer.toString());
            // A string made only of '&' characters sets no mnemonic; for example, "&&" yields the
            // text "&".
            if(flag)
            {
                abstractbutton.setMnemonic(c);
                abstractbutton.setDisplayedMnemonicIndex(i);
            }
        }
        catch(IllegalArgumentException illegalargumentexception1)
        {
            throw illegalargumentexception1;
        }
    }
}
