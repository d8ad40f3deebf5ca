package com.welneria.framework.gui.list;

import com.welneria.framework.util.StringUtil;
import com.welneria.framework.gui.GuiUtil;
import com.welneria.framework.gui.ExtensionFileFilter;
import com.welneria.framework.gui.filechooser.AbstractFileChooser;
import com.welneria.framework.gui.filechooser.FileAccessType;
import com.welneria.framework.gui.filechooser.FileChooser;
import com.welneria.framework.gui.filechooser.MultiFileChooser;
import com.welneria.framework.gui.filechooser.SelectionMode;
import com.welneria.framework.gui.list.BaseListCellRenderer;
import com.welneria.framework.gui.menu.MenuBuilder;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.filechooser.FileSystemView;

/**
 * Panel showing a list of files, with buttons to add/remove files, select files, and move files up/down.<br>
 * <br>
 * Subclasses should redefine the type of file chooser that is used, and implement all of the abstract methods.
 * 
 *
 */
public abstract class FileListPanel extends SwingItemList<File> {
	
	private static final Icon copyIcon;
	private static final Icon errorIcon;
	static {
		copyIcon = GuiUtil.loadIcon("copy_16.png");
		errorIcon = GuiUtil.loadIcon("document_error_16.png");
	}
	
	/**
	 * Static, so the last directory is shared by all instances of the panel.
	 */
	private static File lastDirectory;
	private FileSystemView fileSystemView;
	private JButton copyButton;
	
	/**
	 * Constructor
	 */
	protected FileListPanel(Component parent, List<String> paths) {
		this(parent);
		setPaths(paths);
	}
	
	/**
	 * Constructor
	 */
	protected FileListPanel(Component parent) {
		super(parent);
		// Used by the cell renderer to fetch the platform icon for each file.
		fileSystemView = FileSystemView.getFileSystemView();
	}
	
	
	/**
	 * Sets current paths
	 * @param paths
	 */
	public void setPaths(List<String> paths) {
		List<File> files = new ArrayList<File>(paths.size());
		for (String string : paths) {
			files.add(new File(string));
		}
		setItems(files);
	}
	
	/**
	 * @return current paths
	 */
	public List<String> getPaths() {
		List<File> files = getItems();
		List<String> paths = new ArrayList<String>(files.size());
		for (File file : files) {
			paths.add(file.toString());
		}
		return paths;
	}
	
	/**
	 * When selection changes, tell superclass too
	 * @param event
	 */
	@Override
	public void valueChanged(ListSelectionEvent event) {
		// The superclass still updates buttons; only the final event of a drag selection is passed
		// on to selectFile.
		super.valueChanged(event);
		if (!event.getValueIsAdjusting()) {
			int[] indexes = getSelectedIndices();
			if (indexes.length > 0) {
				// With multiple rows selected only the lowest selected file is reported.
				selectFile(getItems().get(indexes[0]));
			}
		}
	}
	
	/**
	 * @return title of the file chooser.
	 */
	protected abstract String getChooserTitle();
	
	/**
	 * @return SelectionMode for the chooser.
	 */
	protected abstract SelectionMode getSelectionType();
	
	/**
	 * @return File filter for the chooser.
	 */
	protected abstract ExtensionFileFilter getFileFilter();
	
	/**
	 * @return file to use when performing an "Add".  Return null to use the first item in the list.
	 * May or may not represent a directory or a file.
	 */
	protected abstract File getInitialFile();
	
	/**
	 * Called to tell the file list choosers that that the given file is selected.
	 * @param file
	 */
	protected abstract void selectFile(File file);
	
	/**
	 * @return true if new files are previously not existent files can be added.
	 * Defaults to false.
	 */
	protected boolean allowsFileCreation() {
		return false;
	}
	
	@Override
	protected void createComponents() {
		super.createComponents();
		
		copyButton = new JButton(copyIcon);
		copyButton.setToolTipText("Copy " + getClipboardLabel() + " from clipboard");
		GuiUtil.configureButton(copyButton);
	}
	
	/**
	 * @return Label to use when describing the "copy" action in the copy button's tool tip.
	 * Default implementation returns "path".
	 * Concrete classes may override like "Copy file from clipboard"
	 */
	protected String getClipboardLabel() {
		return "path";
	}
	
	@Override
	protected void addListeners() {
		super.addListeners();
		
		copyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				pasteFilesFromClipboard();
			}
		});
	}
	
	@Override
	public void onAdd() {
		SelectionMode mode = getSelectionType();
		String title;
		if (mode == SelectionMode.DIRECTORIES) {
			title = "Choose " + StringUtil.withArticle(getItemName(false));
		} else {
			title = "Choose " + getItemName(true);
		}
		runChooser(mode, title);
	}
	
	/**
	 * Runs the file/directory chooser and adds selected files
	 * @param selectionType
	 * @param title
	 */
	protected void runChooser(SelectionMode selectionType, String title) {
		
		AbstractFileChooser<?> chooser;		
		if (selectionType == SelectionMode.DIRECTORIES) {
			chooser = createDirectoryDialog();
		} else {
			chooser = createFileDialog()
				.setType(FileAccessType.OPEN)
				.setMultiSelectionEnabled(true)
				.addFilter(getFileFilter());
			
		}
		// Choose directory...
		File directory = getInitialFile();
		if (directory == null) {
			// Without an initial file the chooser opens at the first listed file, or with no
			// directory if the list is empty.
			directory = getCount() > 0 ? getItems().get(0) : null;
		}
		
		chooser.setParent(getParentComponent())
			.setDirectory(directory)
			.setTitle(title)
			.setButtonText("Choose");
	
		if (chooser.show()) {
			for (File selectedFile : chooser) {
				// Select for operations
				File dirForSelect = selectedFile.isDirectory() ? selectedFile : selectedFile.getParentFile();
				selectFile(dirForSelect);
				
				// and add file
				addFile(selectedFile);
			}
		}
	}
	
	/**
	 * @return file chooser
	 */
	protected MultiFileChooser createFileDialog() {
		return MultiFileChooser.self();
	}
	
	/**
	 * @return Directory chooser
	 */
	protected FileChooser createDirectoryDialog() {
		return FileChooser.self();
	}
	
	/**
	 * Adds the file (as converted by toAddedFile) unless it is already listed
	 * or is required to exist and does not.
	 * 
	 * @param file
	 */
	protected void addFile(File file) {
		// Existence is tested on the resolved file, so relative entries are checked against
		// whatever resolveFile maps them to.
		if (!requiresExistingFiles() || resolveFile(file).exists()) {
			File toAdd = toAddedFile(file);
			// Duplicates are detected with File.equals on the converted file, so two spellings of
			// the same path can both be added.
			if (!getItems().contains(toAdd)) {
				addItem(toAdd);
				lastDirectory = toAdd.getParentFile();
				selectLast();
			}
		}
	}
	
	/**
	 * @return resolved file that this represents (i.e. for resolving relative paths from related files)
	 */
	protected File resolveFile(File f) {		
		return f;
	}
	
	/**
	 * @return whether only existing files may be added
	 */
	protected boolean requiresExistingFiles() {
		return true;
	}

	/**
	 * Converts file to the one actually added to the list
	 * @param file
	 * @return
	 */
	protected File toAddedFile(File file) {
		return file;
	}

	@Override
	protected BaseListCellRenderer createCellRenderer() {
		return new FileCellRenderer();
	}
	
	/**
	 * @return whether or not files were copied from clipboard.
	 */
	protected boolean pasteFilesFromClipboard() {
		int count = 0;
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Clipboard clipboard = toolkit.getSystemClipboard();		
		Transferable contents = clipboard.getContents(null);
		String data;
		try {
			// Any failure, including an empty clipboard or non-text content, ends the paste with
			// nothing added.
			data = (String) contents.getTransferData(DataFlavor.stringFlavor);
		} catch (Exception e) {
			return false;
		}
	
		// Entries may be separated by the platform path separator or by line breaks; empty tokens
		// are skipped by StringTokenizer.
		StringTokenizer tokenizer = new StringTokenizer(data, File.pathSeparator + "\n\r");
		// Paste them in
		File currentDir = null;
		SelectionMode selectionType = getSelectionType();
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			File file = new File(token);
			if (!file.isAbsolute()) {
				if (currentDir == null) {
					// The default directory is looked up once, on the first relative token, and
					// reused for the rest.
					currentDir = getDefaultDirectory();
				}
				file = new File(currentDir, token);
			}
			File file2;
			try {
				// Canonical form makes duplicate checks work for different spellings of one path;
				// tokens that cannot be canonicalized are skipped.
				file2 = file.getCanonicalFile();
			} catch (IOException e) {
				continue;
			}
			// Directory-only mode accepts only directories and file-only mode only files; any
			// other mode accepts both.
			if (file2.exists()
					&& (selectionType != SelectionMode.DIRECTORIES || file2.isDirectory())
					&& (selectionType != SelectionMode.FILES || !file2.isDirectory())
					&& !getItems().contains(file2)) {
				count++;
				addItem(file2);
			}
		}
		if (count > 0) {
			// Selects only the last pasted item, and only when something was added.
			selectLast();
		}
		return count > 0;
	}

	/**
	 * @return default directory to use when pasting a single file but that file does not
	 * have an absolute path.
	 */
	protected File getDefaultDirectory() {
		try {
			return new File(".").getCanonicalFile();
		} catch (IOException e) {
			// Falls back to the uncanonicalized current directory when canonicalization fails.
			return new File(".");
		}
	}

	@Override
	protected void layoutButtons(MenuBuilder placer) {
		super.layoutButtons(placer);
		placer.addButton(copyButton, MenuBuilder.EXTRA);
	}


	protected JButton getCopyButton() {
		return copyButton;
	}
	


	/**
	 * File cell renderer
	 * 
	 *
	 */
	private class FileCellRenderer extends BaseListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			this.setOpaque(isSelected);
			// Values are expected to be File or String; anything else would fail the cast.
			File f = value instanceof File ? (File) value : new File((String) value);
			Icon icon;
			f = resolveFile(f);
			try {
				f = f.getCanonicalFile();
				// Missing or unresolvable files show the error icon instead of a system icon.
				if (!f.exists()) {
					f = null;
				}
			} catch (IOException e) {
				f = null;
			}
			if (f != null) {
				icon = fileSystemView.getSystemIcon(f);
			} else {
				icon = errorIcon;
			}
			this.setIcon(icon);
			return this;
		}
	}



	/**
	 * @return Last directory of a file added through the chooser
	 */
	protected static File getLastDirectory() {
		return lastDirectory;
	}
}
