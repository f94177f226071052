/*
 * Drives SavedGameEditor through its components. It selects a tree node so that the player's form
 * is built, finds the gold input by its label and clicks Save... twice. A repeating Swing timer
 * answers the file chooser with a temporary file and closes any error message, keeping its text.
 * Letters in gold must give one message and no file; digits must give a file whose loaded gold
 * matches.
 */
package com.dornetec.rpg.andorstrainer.ui;

import static org.junit.Assert.assertEquals;

import com.dornetec.rpg.andorstrainer.io.SavedGameIO;
import com.dornetec.rpg.andorstrainer.model.SavedGame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.Timer;

import org.junit.Test;

public class SavedGameEditorTest {
	/**
	 * Every component below c, depth first, so inputs nested in panels and scroll panes are found.
	 */
	private static List<Component> all(Container c) {
		List<Component> found = new ArrayList<Component>();
		for (Component child : c.getComponents()) {
			found.add(child);
			if (child instanceof Container) found.addAll(all((Container) child));
		}
		return found;
	}
	
	@Test
	public void savesChangedGoldAndRefusesLetters() throws Exception {
		SavedGame save = new SavedGame();
		save.player = save.new Player();
		SavedGameEditor editor = new SavedGameEditor(save, new JFrame());
		final File out = new File(System.getProperty("java.io.tmpdir"), "editor-test.sav");
		// Deleted first, so the exists check below only sees what this run writes.
		out.delete();
		for (Component c : all(editor)) {
			// Row 0 is the root; selecting row 1 makes the listener build that node's form, and
			// the gold lookup below needs that node to be the player.
			if (c instanceof JTree) ((JTree) c).setSelectionRow(1);
		}
		JTextField gold = null;
		JButton saveButton = null;
		for (Component c : all(editor)) {
			if (c instanceof JLabel && ((JLabel) c).getText().equals("gold")) gold = (JTextField) ((JLabel) c).getLabelFor();
			if (c instanceof JButton && ((JButton) c).getText().equals("Save...")) saveButton = (JButton) c;
		}
		
		// Answers the file chooser with out, and keeps and closes any message.
		final List<Object> messages = new ArrayList<Object>();
		// doClick blocks while a modal dialog is open, so the answers come from a timer firing on
		// the event thread.
		new Timer(100, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				for (Window w : Window.getWindows()) {
					for (Component c : w.isShowing() ? all(w) : new ArrayList<Component>()) {
						if (c instanceof JFileChooser) {
							((JFileChooser) c).setSelectedFile(out);
							((JFileChooser) c).approveSelection();
						} else if (c instanceof JOptionPane) {
							messages.add(((JOptionPane) c).getMessage());
							w.dispose();
						}
					}
				}
			}
		}).start();
		
		gold.setText("lots");
		saveButton.doClick();
		assertEquals("[save.player.gold must be a number (int). Nothing was written.]", messages.toString());
		// The parse failure stops saveAs before the file chooser opens, so no file appears.
		assertEquals(false, out.exists());
		gold.setText("1234");
		saveButton.doClick();
		assertEquals(1234, SavedGameIO.loadFile(out).player.gold);
		// Still one message, so the second save raised no error.
		assertEquals(1, messages.size());
		out.delete();
	}
}
