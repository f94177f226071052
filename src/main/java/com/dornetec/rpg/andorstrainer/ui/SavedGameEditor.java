package com.dornetec.rpg.andorstrainer.ui;

import com.dornetec.rpg.andorstrainer.io.SavedGameIO;
import com.dornetec.rpg.andorstrainer.model.SavedGame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Shows the parts of a save as a tree and the public fields of the selected part as a form. Typed
 * values stay in their inputs until "Save..." takes them all into the save. Count fields and
 * applicationVersion are not edited: writing sets them.
 */
public class SavedGameEditor extends JPanel {
	/** One node of the tree: a part of the save, and its form once it has been shown. */
	private static class Part extends DefaultMutableTreeNode {
		/**
		 * form stays null until the part is first selected; it is then built once and kept.
		 */
		final Object object;
		final String path;
		JPanel form;
		
		Part(Object object, String path) {
			// The node shows the last segment of path, e.g. "items[0]" for "save.player.items[0]".
			super(path.substring(path.lastIndexOf('.') + 1));
			this.object = object;
			this.path = path;
		}
	}
	
	/** One input of a form: a field of owner or, where index is not -1, an element of that list. */
	private static class Value {
		Object owner;
		Field field;
		/**
		 * -1 for a plain field, else the position in the list that field holds.
		 */
		int index;
		/**
		 * The declared type for a field (int.class), the element's class for a list element
		 * (Integer.class); parse accepts both.
		 */
		Class<?> type;
		String name;
		JComponent input;
	}
	
	private final SavedGame save;
	private final JFrame frame;
	/**
	 * Only enabled inputs, in the order their forms were built; saveAs takes exactly these into
	 * the save.
	 */
	private final List<Value> values = new ArrayList<Value>();
	
	public SavedGameEditor(SavedGame save, JFrame frame) {
		super(new BorderLayout());
		this.save = save;
		this.frame = frame;
		setPreferredSize(new Dimension(900, 600));
		
		Part root = new Part(save, "save");
		// The whole tree is built here, once; parts added to the save later get no node.
		addContents(root, null);
		final JTree tree = new JTree(root);
		final JScrollPane formScroller = new JScrollPane();
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent tse) {
				Part part = (Part) tree.getLastSelectedPathComponent();
				if (part == null) return;
				// Built only once per part, so selecting a part again adds no second set of
				// entries to values.
				if (part.form == null) {
					part.form = new JPanel(new BorderLayout());
					JPanel form = new JPanel(new GridLayout(0, 2));
					addContents(part, form);
					// At NORTH the grid keeps its rows at their preferred height instead of
					// stretching them to fill the view.
					part.form.add(form, BorderLayout.NORTH);
				}
				formScroller.setViewportView(part.form);
			}
		});
		// Selecting row 0 fires the listener above, so the save's own form shows first.
		tree.setSelectionRow(0);
		formScroller.getVerticalScrollBar().setUnitIncrement(16);
		add(new JScrollPane(tree), BorderLayout.WEST);
		add(formScroller, BorderLayout.CENTER);
		
		JButton saveButton = new JButton("Save...");
		saveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				saveAs();
			}
		});
		add(saveButton, BorderLayout.NORTH);
	}
	
	/**
	 * Leaf values get an input; any other non-null object is a part with its own node.
	 */
	private static boolean isValue(Object o) {
		return o instanceof String || o instanceof Number || o instanceof Boolean;
	}
	
	/**
	 * Walks the public fields of part, lists element by element. With no form, it adds a node below
	 * part for each part found, recursively; with a form, an input for each value found.
	 */
	private void addContents(Part part, JPanel form) {
		for (Field field : part.object.getClass().getFields()) {
			Object value;
			try {
				value = field.get(part.object);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			// A plain value is wrapped as a one-element list with index -1, so fields and list
			// elements share one loop. A null field yields a null element, which gets neither node
			// nor input.
			List<?> list = value instanceof List ? (List<?>) value : Arrays.asList(value);
			for (int i = 0; i < list.size(); i++) {
				int index = value instanceof List ? i : -1;
				String label = field.getName() + (index == -1 ? "" : "[" + i + "]");
				Object element = list.get(i);
				if (form == null && element != null && !isValue(element)) {
					Part child = new Part(element, part.path + "." + label);
					part.add(child);
					addContents(child, null);
				} else if (form != null && isValue(element)) {
					Value v = new Value();
					v.owner = part.object;
					v.field = field;
					v.index = index;
					v.type = index == -1 ? field.getType() : element.getClass();
					v.name = part.path + "." + label;
					v.input = element instanceof Boolean ? new JCheckBox("", (Boolean) element) : new JTextField(element.toString());
					JLabel name = new JLabel(label);
					name.setLabelFor(v.input);
					form.add(name);
					form.add(v.input);
					// applicationVersion and count fields are shown but disabled and left out of
					// values, since writing sets them. A list element's label, e.g. "x[0]", never
					// matches these.
					if (label.equals("applicationVersion") || isCount(part.object, label)) v.input.setEnabled(false);
					else values.add(v);
				}
			}
		}
	}
	
	/** Whether name is the count field of a list of owner. */
	private static boolean isCount(Object owner, String name) {
		for (Field field : owner.getClass().getFields()) {
			// E.g. "itemsCount" when a field items is declared as List; a field declared as
			// ArrayList does not count.
			if (name.equals(field.getName() + "Count") && field.getType() == List.class) return true;
		}
		return false;
	}
	
	private static Object parse(Class<?> type, String text) {
		// Text is trimmed. Out-of-range text such as "3000000000" for an int throws
		// NumberFormatException just as letters do. Other types stay the text as typed.
		if (type == int.class || type == Integer.class) return Integer.valueOf(text.trim());
		if (type == long.class) return Long.valueOf(text.trim());
		if (type == float.class) return Float.valueOf(text.trim());
		return text;
	}
	
	/**
	 * Parses every input first, so that a value that does not parse stops the save before
	 * anything is taken into it or written.
	 */
	@SuppressWarnings("unchecked")
	private void saveAs() {
		Object[] parsed = new Object[values.size()];
		for (int i = 0; i < parsed.length; i++) {
			Value v = values.get(i);
			try {
				parsed[i] = v.input instanceof JCheckBox ? ((JCheckBox) v.input).isSelected() : parse(v.type, ((JTextField) v.input).getText());
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(frame, v.name + " must be a number (" + v.type.getSimpleName() + "). Nothing was written.", "Invalid value", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle("Save the Andor's Trail save file as");
		// Cancelling the chooser leaves the save as it was.
		if (fc.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION) return;
		
		// Values are taken in before writing, and they stay in the save even if writing fails.
		for (int i = 0; i < parsed.length; i++) {
			Value v = values.get(i);
			try {
				// For an int field, Field.set unboxes the parsed Integer.
				if (v.index == -1) v.field.set(v.owner, parsed[i]);
				else ((List<Object>) v.field.get(v.owner)).set(v.index, parsed[i]);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		if (!SavedGameIO.saveFile(save, fc.getSelectedFile())) {
			JOptionPane.showMessageDialog(frame,
					"The file could not be written.\nCheck the console (if you have one).",
					"Sorry...",
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
