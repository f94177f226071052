/*
 * Builds and shows the application's single Swing window: a read-only HTML welcome pane with an
 * "Open..." button below it. main applies the platform look and feel and then calls startApp with
 * exit-on-close enabled. When the user picks a file, SavedGameIO turns it into a SavedGame. A load
 * that returns null brings up an error dialog and leaves the window as it was. Any other result
 * replaces the whole content pane with a scrollable SavedGameEditor, so each window handles one
 * save.
 */
package com.dornetec.rpg.andorstrainer;

import com.dornetec.rpg.andorstrainer.io.SavedGameIO;
import com.dornetec.rpg.andorstrainer.model.SavedGame;
import com.dornetec.rpg.andorstrainer.ui.SavedGameEditor;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class AndorsTrainer {
	/**
	 * In this class both version constants are only placed into the welcome text; nothing here
	 * compares them against a loaded file.
	 */
	public static final int CURRENT_SAVES_VERSION = 43;
	public static final String CURRENT_AT_VERSION = "v0.7.2";
	
	public static final String APP_NAME = "Andor's Trainer";
	public static final String APP_VERSION = "v0.1.3";
	
	/**
	 * The image source is the icon's classpath URL, resolved when the class initialises, so the
	 * HTML pane can load it from inside a jar. The links in this HTML only work through the
	 * hyperlink listener added in startApp.
	 */
	public static final String WELCOME_STRING =
			"<html><body><font size=+2>"
					+ "<img src=\"" + AndorsTrainer.class.getResource("/com/dornetec/rpg/andorstrainer/img/andorstrainer.png") + "\"/>"
					+ "Welcome to " + AndorsTrainer.APP_NAME + " " + AndorsTrainer.APP_VERSION + "</font><br/>"
					+ "<br/>"
					+ "This is a <b>very raw</b> editor for Andor's Trail save files.<br/>"
					+ "It should be able to load a save from any version up to <b>" + AndorsTrainer.CURRENT_AT_VERSION + "</b>.<br/>"
					+ "However, it writes files with version id <b>" + AndorsTrainer.CURRENT_SAVES_VERSION + "</b>.<br/>"
					+ "This means that the files created with this tool will <b>only be usable</b> with<br/>"
					+ "<b>Andor's Trail " + AndorsTrainer.CURRENT_AT_VERSION + "</b> or later.<br/>"
					+ "<br/>"
					+ "Author: <a href=\"http://forum.example/memberlist.php?mode=viewprofile&u=1000\">TrainerDev</a><br/>"
					+ "Licence: <a href=\"http://www.gnu.org/licenses/gpl-2.0.html\">GPL v2</a> or later<br/>"
					+ "Sources are included in this package.<br/>"
					+ "<br/>"
					+ "Press the \"Open\" button below to begin."
					+ "</body></html>";
	
	
	
	
	
	/**
	 * A failure to set the look and feel is only printed, and the application then starts with
	 * Swing's default look and feel.
	 */
	public static void main(final String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
		startApp(true);
	}
	
	/**
	 * With exitOnClose false the frame keeps JFrame's default close behaviour of hiding itself, so
	 * a caller that embeds the trainer keeps its JVM running.
	 */
	public static void startApp(final boolean exitOnClose) {
		final JFrame frame = new JFrame(APP_NAME + " " + APP_VERSION);
		try {
			frame.setIconImage(ImageIO.read(AndorsTrainer.class.getResourceAsStream("/com/dornetec/rpg/andorstrainer/img/andorstrainer.png")));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		frame.getContentPane().setLayout(new BorderLayout());
		
		JEditorPane welcome = new JEditorPane();
		welcome.setContentType("text/html");
		welcome.setText(WELCOME_STRING);
		welcome.setEditable(false);
		welcome.addHyperlinkListener(new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(HyperlinkEvent hle) {
				// Only clicks (ACTIVATED) open a browser; hover enter and exit events are ignored.
				if (hle.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					// Where desktop browsing is unsupported, a click does nothing, and browse
					// errors are only printed.
					if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
						try {
							Desktop.getDesktop().browse(hle.getURL().toURI());
						} catch (IOException e) {
							e.printStackTrace();
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}
				}

			}
		});
		frame.getContentPane().add(welcome, BorderLayout.CENTER);
		
		final JButton open = new JButton("Open...");
		frame.getContentPane().add(open, BorderLayout.SOUTH);
		open.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				JFileChooser fc = new JFileChooser();
				fc.setDialogTitle("Select an Andor's Trail save file");
				if (fc.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
					SavedGame save = SavedGameIO.loadFile(fc.getSelectedFile());
					
					// A null result is the only failure signal handled here, and the dialog sends
					// the user to the console for details.
					if (save == null) {
						JOptionPane.showMessageDialog(frame,
								"Hmm. Something went wrong...\nCheck the console (if you have one).",
								"Sorry...",
								JOptionPane.ERROR_MESSAGE);
					}
					else {
						// This removes both the welcome pane and the Open button, so another save
						// needs a new window.
						frame.getContentPane().removeAll();
						
						// The editor also receives the frame, which it can use as a parent.
						JScrollPane scroller = new JScrollPane(new SavedGameEditor(save, frame));
						scroller.getVerticalScrollBar().setUnitIncrement(16);
						frame.getContentPane().add(scroller, BorderLayout.CENTER);
						
						frame.pack();
						// After packing, the window is made 40 px wider and 50 px shorter; for
						// example, a packed size of 600x900 becomes 640x850.
						frame.setSize(frame.getSize().width + 40, frame.getSize().height - 50);
						frame.repaint();
					}
				}
			}
		});
		
		if (exitOnClose) frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		// The extra 10 px of width are added on top of the packed welcome layout.
		frame.setSize(frame.getSize().width + 10, frame.getSize().height);
		frame.setVisible(true);
	}
}
