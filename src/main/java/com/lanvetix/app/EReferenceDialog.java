/*
 * Lets the user pick a reference formula to insert, showing all references, the most recently
 * inserted ones, or references ranked by search text, with ranking, titles, previews and insertion
 * delegated to the ReferenceDialogManager subclass. Each mode change or text edit re-ranks through
 * the manager, sets displayCount_ and rebuilds an EFormulaList tall enough for that many entries.
 * Pressing and releasing on the same blue title inserts that formula, moves its title to the front
 * of a recent list capped at five, stores the list in user Preferences and hides the dialog with
 * result 201; Cancel, Escape and window closing hide it with 202. platformShowDialog loads the
 * history on first use, refreshes the current mode, shows the modal dialog and returns result_.
 * Hit testing needs fontMetrics_, which the first paint sets, and shares a one-entry title-width
 * cache that must be cleared whenever the ranking changes.
 */
package com.lanvetix.app;

import com.lanvetix.platform.PGraphics;
import com.lanvetix.q.gui.ReferenceDialogManager;
import com.lanvetix.q.util.StringArray;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** 
* The dialog is used to search and access the reference list files.
*
* @see EReferenceDialog.EReferenceDialogManager
*/
class EReferenceDialog extends JDialog {
	/**
	 * Child Preferences node of the EFrame package node; each key is a decimal position ("0", "1",
	 * ...) and each value is a title.
	 */
	public static final String REFERENCE_PATH = "References";

	/** Shared fonts */
	private static Font TITLE_FONT = new Font("Arial", Font.PLAIN, 14);
	/**
	 * Each entry takes 75 pixels, so entry i spans y = i*75 to i*75+74; one scroll block moves one
	 * entry.
	 */
	private static int FORMULA_HEIGHT = 75;
	/**
	 * Title baseline within an entry; the underline is drawn one pixel lower, at 14.
	 */
	private static int TITLE_BASE = 13;
	/**
	 * Preview paint offset and the hit-test limit: a point whose y % 75 exceeds 17 counts as
	 * margin.
	 */
	private static int MATH_BASE = 17;
	private static int TITLE_INSET = 5;
	private static int FORMULA_INSET = 25;
	/**
	 * Cap on titles kept in mostRecent_ after an insert.
	 */
	private static int SAVED_RECENT = 5;
	/**
	 * Set by the constructor; the static MyDocumentListener and the manager reach the dialog
	 * through it.
	 */
	private static EReferenceDialog instance_;

	/**
	 * Number of entries EFormulaList paints, taken from the manager on every mode change; it
	 * bounds the paint loop.
	 */
	private int displayCount_;
	private JRadioButton allRadio_;
	private JRadioButton recentRadio_;
	private JRadioButton searchRadio_;
	private JTextField searchField_;
	private JScrollPane formulaPane_;
	JButton cancelButton_;
	/**
	 * Titles, most recent first; loaded once by init and rebuilt after each insert.
	 */
	private StringArray mostRecent_;
	private ActionListener escapeActionListener_;
	private EFormulaList formulaList_;
	private ReferenceDialogManager manager_;

	/**
	 * 201 after an insert, 202 after cancel or close; platformShowDialog returns it.
	 */
	private int result_;
	/**
	 * Entry under the last press, or -1 if the press missed a title or a drag left it.
	 */
	private int selectedFormulaIndex_;
	private FontMetrics fontMetrics_;
	/**
	 * Width of the title at cachedTitleWidthIndex_; an index of -1 means nothing is cached.
	 */
	private int cachedTitleWidth_;
	private int cachedTitleWidthIndex_;
	private JLabel searchLabel3_;

	/**
	 * clearTitleWidthCache is needed because both cache fields start at 0, so getTitleWidth(0)
	 * would return width 0 without measuring.
	 */
	EReferenceDialog() {
		super(EFrame.getInstance(), true);
		initializeControls();
		manager_ = new EReferenceDialogManager();
		setTitle("Insert Physics Reference");
		instance_ = this;
		clearTitleWidthCache();
	}

	/**
	 * The panel uses a null layout, so every control keeps these fixed coordinates; the dialog is
	 * not resizable, so they stay valid.
	 */
	private void initializeControls() {
		setResizable(false);
		setSize(353, 440);
		
		// Escape clicks Cancel so that one handler sets result 202 and prepares the search field.
		escapeActionListener_ = new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				cancelButton_.doClick();
			}
		};
		KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		getRootPane().registerKeyboardAction(escapeActionListener_, escapeStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		getContentPane().setLayout(new BorderLayout());
		
		allRadio_ = new JRadioButton("Show All");
		allRadio_.setLocation(new Point(12, 15));
		allRadio_.setSize(120, 15);
		allRadio_.setSelected(true);
		allRadio_.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				allRadio__Click();
			}
		});
		
		recentRadio_ = new JRadioButton("Show Most Recent");
		recentRadio_.setLocation(new Point(12, 40));
		recentRadio_.setSize(140, 15);
		recentRadio_.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				recentRadio__Click();
			}
		});
		
		searchRadio_ = new JRadioButton("Search:");
		searchRadio_.setLocation(new Point(12, 65));
		searchRadio_.setSize(80, 15);
		searchRadio_.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				searchRadio__Click();
			}
		});
		// The group keeps exactly one of the three modes selected.
		ButtonGroup group = new ButtonGroup();
		group.add(allRadio_);
		group.add(recentRadio_);
		group.add(searchRadio_);
		
		searchField_ = new JTextField();
		searchField_.setLocation(100, 65);
		searchField_.setSize(200, 21);
		searchField_.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ev) {
				searchField__KeyPress(ev);
			}
		});
		searchField_.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent ev) {
				searchField__MouseClicked(ev);
			}
		});
		// Every insertion or removal of text reruns doSearch; the key listener only switches the
		// radio button.
		searchField_.getDocument().addDocumentListener(new MyDocumentListener());

		JLabel searchLabel2 = new JLabel("Examples:  force   pi   m sub p");
		searchLabel2.setLocation(100, 88);
		searchLabel2.setSize(300, 15);
		
		searchLabel3_ = new JLabel("No matches");
		searchLabel3_.setLocation(12, 373);
		searchLabel3_.setSize(100, 15);
		
		JPanel line1 = new JPanel();
		line1.setBorder(BorderFactory.createLineBorder(Color.black));
		line1.setSize(362, 1);
		line1.setLocation(0, 115);

		formulaPane_ = new JScrollPane();
		formulaPane_.setBackground(Color.WHITE);
		formulaPane_.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		formulaPane_.setLocation(12, 130);
		formulaPane_.setSize(330, 225);
		// Arrow clicks scroll 17 pixels; page scrolling moves one 75-pixel entry.
		formulaPane_.getVerticalScrollBar().setUnitIncrement(MATH_BASE);
		formulaPane_.getVerticalScrollBar().setBlockIncrement(FORMULA_HEIGHT);
		
		cancelButton_ = new JButton();
		cancelButton_.setText("Cancel");
		cancelButton_.setLocation(240, 370);
		cancelButton_.setSize(100, 30);
		cancelButton_.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// Focusing and selecting the old text means typing on the next showing replaces
				// it.
				searchField_.requestFocusInWindow();
				searchField_.selectAll();

				// Read by platformShowDialog once the modal setVisible call returns.
				result_ = 202;
				setVisible(false);
			}
		});
	
		JPanel panel = new JPanel();
		panel.setLayout(null);
		panel.add(allRadio_);
		panel.add(recentRadio_);
		panel.add(searchRadio_);
		panel.add(searchField_);
		panel.add(searchLabel2);
		panel.add(line1);
		panel.add(formulaPane_);
		panel.add(searchLabel3_);
		panel.add(cancelButton_);
		getContentPane().add(panel, BorderLayout.CENTER);

		// Closing from the title bar counts the same as Cancel.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
				result_ = 202;
				setVisible(false);
			}
		});	}

	/** Called on initial show */
	private void init() {
		// mostRecent_ must be loaded before rankByMostRecent reads it; the first list is sized by
		// the total reference count.
		loadReferenceInfo();
		manager_.rankByMostRecent(mostRecent_);
		initializeFormulaList(manager_.getRefCount());
	}

	/** Must be called whenever scrollable viewport is invalidated */
	private void initializeFormulaList(int displayCount) {
		if (formulaList_ != null) {
			formulaPane_.remove(formulaList_);
		}
		
		formulaList_ = new EFormulaList(displayCount);
		formulaPane_.getViewport().setView(formulaList_);
	}

	private void allRadio__Click() {
		clearTitleWidthCache();

		// Ranks with empty search text; the display count is the full reference count, not
		// getRankedCount.
		manager_.rankByMatchQuality("");
		displayCount_ = manager_.getRefCount();
		initializeFormulaList(displayCount_);

		formulaList_.repaint();
		searchLabel3_.setText("" + displayCount_ + " entries");
		}

	private void recentRadio__Click() {
		clearTitleWidthCache();

		manager_.rankByMostRecent(mostRecent_);
		// For example, with three saved titles the label reads "3 entries" and the list is 225
		// pixels tall.
		displayCount_ = manager_.getRankedCount();
		if (displayCount_ == 0) {
			searchLabel3_.setText("No entries");
		} else if (displayCount_ == 1) {
			searchLabel3_.setText("" + displayCount_ + " entry");
		} else {
			searchLabel3_.setText("" + displayCount_ + " entries");
		}
		initializeFormulaList(displayCount_);
		
		// Below three entries the list is shorter than the 225-pixel pane (2 × 75 = 150), so the
		// pane is repainted as well as the list.
		if (displayCount_ < 3) {
			formulaPane_.repaint();
		}
		formulaList_.repaint();
	}

	private void searchRadio__Click() {
		// Focus comes first so the selection made after the search is visible and the next
		// keystroke replaces the text.
		searchField_.requestFocusInWindow();
		doSearch();
		searchField_.selectAll();
	}

	private void searchField__MouseClicked(MouseEvent ev) {
		// Only the first click from another mode searches and selects; later clicks leave the
		// caret where the user put it.
		if (!searchRadio_.isSelected()) {
			searchRadio_.setSelected(true);
			doSearch();
			searchField_.selectAll();
		}
	}

	/** Typing selects search mode; a carriage return is consumed */
	private void searchField__KeyPress(KeyEvent event) {
		// Only the radio button changes here; the search itself runs when the document listener
		// sees the text change.
		if (!searchRadio_.isSelected()) {
			searchRadio_.setSelected(true);
		}
	
		// Consuming Enter stops the field from acting on it, so Enter never inserts a formula.
		if (event.getKeyCode() == KeyEvent.VK_ENTER) {
			event.consume();
		}
	}

	/** Ranks the references by the search text and rebuilds the list */
	private void doSearch() {
		String searchText = searchField_.getText();
		manager_.rankByMatchQuality(searchText);
		displayCount_ = manager_.getRankedCount();
		if (displayCount_ == 0) {
			searchLabel3_.setText("No matches");
		} else if (displayCount_ == 1) {
			searchLabel3_.setText("" + displayCount_ + " match");
		} else {
			searchLabel3_.setText("" + displayCount_ + " matches");
		}
		clearTitleWidthCache();

		initializeFormulaList(displayCount_);
		if (displayCount_ < 3) {
			formulaPane_.repaint();
		}
		formulaList_.repaint();
		
		cachedTitleWidthIndex_ = -1;
	}

	/** Centers on main window whenever shown */
	public void setVisible(boolean visible) {
		// Example: a parent at (100, 50) sized 800×600 places the 353×440 dialog at (323, 130).
		if (visible) {
			Point parentLoc = EFrame.getInstance().getLocation();
			Dimension parentSize = EFrame.getInstance().getSize();
			setLocation(parentLoc.x + (parentSize.width - getWidth()) / 2,
					parentLoc.y + (parentSize.height - getHeight()) / 2);
		}
		// The dialog is modal, so showing it blocks until a handler hides it.
		super.setVisible(visible);
	}

	/**
	 * Get formula index from coordinates
	 *
	 * @param x X-coordinate, 0 --> x
	 * @param y Y-coordinate, 0 --> y
	 * @return The index, or -1 if hovering over white space
	 */
	private int xyToIndex(int x, int y) {
		// Before the first paint no title width can be measured, so nothing is hittable.
		if (fontMetrics_ == null) {
			return -1;
		}
	
		// In margin?
		if ((y % FORMULA_HEIGHT) > EReferenceDialog.MATH_BASE) {
			return -1;
		}
		if (x < EReferenceDialog.TITLE_INSET) {
			return -1;
		}
		if (y <= 0) {
			return -1;
		}
		
		int index = y / EReferenceDialog.FORMULA_HEIGHT;
		//If to the right of the title, but not hovering over formula?
		if (x > (EReferenceDialog.TITLE_INSET + getTitleWidth(index))) {
			return -1;
		}
	
		return index;
	}

	/** Called on initialize */
	private void loadReferenceInfo() {
		try {
			// The EFrame Class is looked up once and cached in eFrameClass; classForName throws
			// NoClassDefFoundError, which this catch of Exception does not handle.
			Preferences prefs = Preferences.userNodeForPackage(eFrameClass == null ? (eFrameClass = classForName("com.lanvetix.app.EFrame")) : eFrameClass);
			prefs = prefs.node(REFERENCE_PATH);	//in order from most recent to least recent
			
			// Keys are read as positions, as saveReferenceInfo writes them; a non-numeric key
			// throws and falls to the catch.
			String[] keys = prefs.keys();
			mostRecent_ = StringArray.getPlatformInstance(keys.length);
			for (int i = 0; i < keys.length; i++) {
				int index = Integer.parseInt(keys[i]);
				mostRecent_.setElement(index, prefs.get(keys[i], ""));
			}
		} catch (Exception ex) {
			// Any failure leaves an empty history, so mostRecent_ is not null after loading.
			mostRecent_ = StringArray.getPlatformInstance(0);
		}
	}

	/** Called after each insert */
	private void saveReferenceInfo() {
		try {
			Preferences prefs = Preferences.userNodeForPackage(eFrameClass == null ? (eFrameClass = classForName("com.lanvetix.app.EFrame")) : eFrameClass);
			prefs = prefs.node(REFERENCE_PATH);
	
			// Clearing first removes keys left over from an earlier, longer list.
			prefs.clear();
			for (int i = 0; i < mostRecent_.size(); i++) {
				// Writes each title under its position, so the list reloads in the same order.
				prefs.put((new Integer(i)).toString(), mostRecent_.getElement(i));
			}
		} catch (Exception ex) {
		}
	}

	/** Scrollable list of blue reference titles with their formula previews */
	public class EFormulaList extends JComponent {
		public EFormulaList(int count) {
			setBackground(Color.WHITE);
			// A height of count × 75 sets the scroll range, for example 6 entries give 450 pixels.
			setPreferredSize(new Dimension(400, (int) (FORMULA_HEIGHT * count)));
	
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent ev) {
					selectedFormulaIndex_ = xyToIndex(ev.getX(), ev.getY());
				}
	
				/** On release over the pressed title, insert the formula */
				public void mouseReleased(MouseEvent ev) {
					if (selectedFormulaIndex_ < 0) {
						return;
					}
					// The release must land on the same entry that was pressed; otherwise nothing
					// is inserted.
					if (selectedFormulaIndex_ != xyToIndex(ev.getX(), ev.getY())) {
						return;
					}
	
					manager_.doInsert(selectedFormulaIndex_);
					
					// Save to most-recent list
					String recentTitle = manager_.getTitle(selectedFormulaIndex_);
					// The inserted title goes first, then older titles minus duplicates, up to
					// five. From [A,B,C,D,E], inserting C gives [C,A,B,D,E] and inserting F gives
					// [F,A,B,C,D].
					Vector temp = new Vector();
					temp.addElement(recentTitle);
	
					for (int i = 0; i < mostRecent_.size(); i++) {
						if (!recentTitle.equals(mostRecent_.getElement(i))
							&& temp.size() < SAVED_RECENT) {
							
							temp.addElement(mostRecent_.getElement(i));
						}
					}
					// The old array is destroyed before a new one of the exact size replaces it.
					mostRecent_.destroy();
					mostRecent_ = StringArray.getPlatformInstance(temp.size());
					for (int i = 0; i < temp.size(); i++) {
						mostRecent_.setElement(i, (String) temp.elementAt(i));
					}
					
					manager_.rankByMostRecent(mostRecent_);
	
					saveReferenceInfo();
					
					searchField_.requestFocusInWindow();
					searchField_.selectAll();
	
					// Switching to the recent view here means the next showing reopens in that
					// mode; hiding the dialog lets the modal call return 201.
					recentRadio_.doClick();
					result_ = 201;
					EReferenceDialog.this.setVisible(false);
				}
	
				/** Reset cursor */
				public void mouseExited(MouseEvent ev) {
					// Undoes the hand cursor that mouseMoved set on every ancestor.
					Component c = formulaList_.getParent();
					while (c != null) {
						c.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
						c = c.getParent();
					}
				}
			});
	
			addMouseMotionListener(new MouseMotionAdapter() {
				public void mouseMoved(MouseEvent ev) {
					// On hover, set cursor to hand (not in white-space or title bar)
					int newCursor;
					if (xyToIndex(ev.getX(), ev.getY()) >= 0) {
						newCursor = Cursor.HAND_CURSOR;
					} else {
						newCursor = Cursor.DEFAULT_CURSOR;
					}
					formulaList_.setCursor(new Cursor(newCursor));
					
					// The cursor is set on each ancestor up to the dialog, so the viewport and
					// pane show it too.
					Component c = formulaList_.getParent();
					while (c != null) {
						c.setCursor(new Cursor(newCursor));
						c = c.getParent();
					}
				}
	
				/** Cancels copy if user drags out and/or back in */
				public void mouseDragged(MouseEvent ev) {
					// Dragging onto another entry cancels the selection; because it becomes -1,
					// dragging back does not restore it.
					if (selectedFormulaIndex_ != xyToIndex(ev.getX(), ev.getY())) {
						formulaList_.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
						selectedFormulaIndex_ = -1;
					}
				}
			});
		}
	
		public void paint(Graphics g) {
			// Metrics come from the first Graphics, using the title font, so measured widths match
			// the drawn titles.
			if (fontMetrics_ == null) {
				g.setFont(EReferenceDialog.TITLE_FONT);
				fontMetrics_ = g.getFontMetrics();
			}

			PGraphics pg = new PGraphics(this, g);

			//Paint box for each visible formula
			int first = 0;
			// Starts one entry above the clip: a clip at y = 300 gives (300 − 75) / 75 = 3; a clip
			// at y ≤ 75 starts at 0.
			if (g.getClipBounds().y > EReferenceDialog.FORMULA_HEIGHT) {
				first = (int) ((g.getClipBounds().y - EReferenceDialog.FORMULA_HEIGHT) / EReferenceDialog.FORMULA_HEIGHT);
			}
			// Exclusive end, padded below and capped by displayCount_: y = 300 with height 225
			// gives 600 / 75 + 1 = 9.
			int last = Math.min((int) ((g.getClipBounds().y + g.getClipBounds().getHeight() + EReferenceDialog.FORMULA_HEIGHT) / EReferenceDialog.FORMULA_HEIGHT) + 1, displayCount_);
			
			for (int i = first; i < last; i++) {
				//Position of this formula
				int followingTitle = i * FORMULA_HEIGHT;

				//Underlined blue title to indicate formula is live
				g.setFont(EReferenceDialog.TITLE_FONT);
				g.setColor(Color.BLUE);
				g.drawString(manager_.getTitle(i), EReferenceDialog.TITLE_INSET, followingTitle + EReferenceDialog.TITLE_BASE);
				g.drawLine(
					EReferenceDialog.TITLE_INSET, followingTitle + EReferenceDialog.TITLE_BASE +  1,
					EReferenceDialog.TITLE_INSET + getTitleWidth(i), followingTitle + EReferenceDialog.TITLE_BASE +  1);
				g.setColor(Color.BLACK);

				// Each preview is painted through the PGraphics wrapper at (25, entry top + 17).
				manager_.getPreview(i).paint(pg, EReferenceDialog.FORMULA_INSET, followingTitle + EReferenceDialog.MATH_BASE);
			}
			
			pg.destroy();
		}
	}

	/** Called from dialog's constructor */
	private class EReferenceDialogManager extends ReferenceDialogManager {
		/**
		 * False until the first showing, which loads the history and picks the starting view.
		 */
		private boolean initialized_ = false;

		protected int platformShowDialog() {
			// Force list to be drawn
			if (!initialized_) {
				// The reference history is loaded on the first showing.
				instance_.init();
				initialized_ = true;
				// The first showing opens on the recent view when any history exists, and on all
				// references otherwise.
				if (mostRecent_.size() > 0)
					recentRadio_.doClick();
				else
					allRadio_.doClick();
			}
			// Every showing has a new engine, so the view shown is ranked again.
			else if (recentRadio_.isSelected())
				recentRadio_.doClick();
			else if (searchRadio_.isSelected())
				doSearch();
			else
				allRadio_.doClick();

			// Blocks until a click, Cancel, Escape or window close hides the dialog and sets
			// result_.
			EReferenceDialog.this.setVisible(true);
			EFrame.activate();

			return EReferenceDialog.this.result_;
		}
	}

	/** Make search responsive to user input */
	private static class MyDocumentListener implements DocumentListener {
		/**
		 * Insert and remove events both rerun the search on the current text.
		 */
		public void insertUpdate(DocumentEvent e) {
			instance_.doSearch();
		}

		public void removeUpdate(DocumentEvent e) {
			instance_.doSearch();
		}

		public void changedUpdate(DocumentEvent e) {
			instance_.doSearch();
		}
	}

	/**
	 * Only one width is cached: repeated hit tests over the same entry reuse it, and the paint
	 * loop replaces it entry by entry.
	 */
	private int getTitleWidth(int index) {
		if (index == cachedTitleWidthIndex_) {
			return cachedTitleWidth_;
		}

		cachedTitleWidthIndex_ = index;
		cachedTitleWidth_ = fontMetrics_.stringWidth(manager_.getTitle(index));
		return cachedTitleWidth_;
	}

	private void clearTitleWidthCache() {
		cachedTitleWidthIndex_ = -1;
	}
	/**
	 * Filled on the first Preferences access and reused afterwards.
	 */
	static Class eFrameClass;
	
	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
	 * original as its cause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			NoClassDefFoundError error = new NoClassDefFoundError();
			error.initCause(e);
      throw error;
		}
	}
}
