/*
 * Builds one preferences dialog whose font combos and spinners edit the shared StyleManager
 * directly. Every listener writes its new value into the manager at once and then refreshes the
 * enabled state of the revert button. The constructor lays out all widgets at absolute coordinates
 * and records itself in the static instance_. execute later places that dialog beside the main
 * frame, shows it and refills it from the manager's current settings. Closing the window only
 * hides it, so each execute call reuses the same instance.
 */
package com.lanvetix.app;

import com.lanvetix.platform.PObjectArray;
import com.lanvetix.platform.PStyleAlternative;
import com.lanvetix.q.paint.StyleManager;
import com.lanvetix.q.util.ObjectArray;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EStyleDialog extends JDialog
{
	public EStyleDialog() throws HeadlessException
	{
		// The true passed here makes the dialog modal at first, but initializeComponent later
		// calls setModal(false), so it ends up modeless.
		super(EFrame.getInstance(), "Equator Preferences", true);
		initializeComponent();
		// Every construction overwrites instance_, so execute works on the dialog built last and
		// throws a NullPointerException if none has been built.
		instance_ = this;
	}

	/**
	 * Tries four placements in order (right, left, above, below), each with a 10 pixel gap, and
	 * takes the first where the free space exceeds the dialog's size; if none fits, the location
	 * is left as it was. For example, a 1920 pixel wide screen with the frame at x=100 and 1000
	 * wide leaves 1920-100-1000-10 = 810 > 375, so the dialog goes to x=1110, level with the
	 * frame's top.
	 */
	public static void execute()
	{
		Rectangle sR = instance_.getBounds();
		Rectangle fR = EFrame.getInstance().getBounds();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		if (screenSize.width - fR.x - fR.width - 10 > sR.width)
		{
			// Position at the right side of the main application frame.
			instance_.setLocation(fR.x + fR.width + 10, fR.y);
		}
		else if (fR.x > sR.width + 10)
		{
			// Position at the left side of the main application frame.
			instance_.setLocation(fR.x - sR.width - 10, fR.y);
		}
		else if (fR.y > sR.height + 10)
		{
			// Position above the main application frame.
			instance_.setLocation(sR.x = fR.x, fR.y - sR.height - 10);
		}
		else if (screenSize.height - fR.y - fR.height - 10 > sR.height)
		{
			// Position below the main application frame.
			instance_.setLocation(fR.x, fR.y + fR.height + 10);
		}
		instance_.setVisible(true);
		// Values are reloaded on every show, so the widgets reflect any change made to the manager
		// since the dialog was last open.
		instance_.initializeValues();
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initializeComponent()
	{
		// The manager must be fetched before the combos and spinners are built, because their
		// construct methods read the font list, the alternatives and the current values from it.
		manager_ = StyleManager.getInstance();

		//
		//  Dialog
		//
		setSize(new Dimension(INITIAL_WIDTH, INITIAL_HEIGHT));
		// The size is fixed because the content pane uses a null layout, where each component
		// keeps the absolute bounds set below and nothing reflows.
		setResizable(false);

		//
		//  Content Pane
		//
		getContentPane().setLayout(null);

		//
		//  Components
		//
		JLabel typeFaceLabel = new JLabel();
		JLabel typeSizeLabel = new JLabel();
		JLabel mathStyleLabel = new JLabel();
		JLabel mathSizeLabel = new JLabel();
		JLabel figureStyleLabel = new JLabel();
		JLabel figureSizeLabel = new JLabel();
		JLabel vPadLabel = new JLabel();
		JLabel varLabel = new JLabel();
		JLabel valLabel = new JLabel();
		JLabel unitLabel = new JLabel();
		JLabel defLabel = new JLabel();

		// The integer given to each combo and size spinner is a font slot in the manager: text
		// uses 1, equations 0 and figures 4, and initializeValues reads the same slots back.
		textFontCombo_ = constructFontComboBox(1);
		mathFontCombo_ = constructFontComboBox(0);
		figureFontCombo_ = constructFontComboBox(4);

		textSizeSpinner_ = constructFontSpinner(1);
		mathSizeSpinner_ = constructFontSpinner(0);
		figureSizeSpinner_ = constructFontSpinner(4);

		// Each spinner steps through one of the manager's alternative lists and writes to the
		// spacing parameter numbered here, 1 to 5, which initializeValues reads back with
		// getCurrentSetting.
		spaceSpinner_ = constructStyleSpinner(manager_.getVPadAlternatives(), 1);
		varSpinner_ = constructStyleSpinner(manager_.getVarWidthAlternatives(), 2);
		valSpinner_ = constructStyleSpinner(manager_.getValWidthAlternatives(), 3);
		unitsSpinner_ = constructStyleSpinner(manager_.getUnitWidthAlternatives(), 4);
		descSpinner_ = constructStyleSpinner(manager_.getDescWidthAlternatives(), 5);
		defaultButton_ = new JButton();

		//
		// Place Components on Content Pane
		//
		getContentPane().add(typeFaceLabel);
		getContentPane().add(typeSizeLabel);
		getContentPane().add(textFontCombo_);
		getContentPane().add(textSizeSpinner_);

		getContentPane().add(mathStyleLabel);
		getContentPane().add(mathSizeLabel);
		getContentPane().add(mathFontCombo_);
		getContentPane().add(mathSizeSpinner_);

		getContentPane().add(figureStyleLabel);
		getContentPane().add(figureSizeLabel);
		getContentPane().add(figureFontCombo_);
		getContentPane().add(figureSizeSpinner_);

		getContentPane().add(defLabel);
		getContentPane().add(unitLabel);
		getContentPane().add(valLabel);
		getContentPane().add(varLabel);

		getContentPane().add(varSpinner_);
		getContentPane().add(valSpinner_);
		getContentPane().add(unitsSpinner_);
		getContentPane().add(descSpinner_);

		//
		//  typeStyleLabel
		//
		JLabel typeStyleLabel = new JLabel();
		typeStyleLabel.setLocation(16, 19);
		typeStyleLabel.setSize(40, 16);
		typeStyleLabel.setText("Fonts:");
		getContentPane().add(typeStyleLabel);

		//
		//  mathStyleLabel
		//
		mathStyleLabel.setLocation(32, 38);
		mathStyleLabel.setSize(70, 23);
		mathStyleLabel.setText("Equations");

		//
		//  mathFontCombo_
		//
		mathFontCombo_.setLocation(97, 38);
		mathFontCombo_.setSize(174, 26);

		//
		//  mathSizeLabel
		//
		mathSizeLabel.setLocation(276, 40);
		mathSizeLabel.setSize(34, 23);
		mathSizeLabel.setText("Size");

		//
		//  mathSizeSpinner_
		//
		mathSizeSpinner_.setLocation(310, 37);
		mathSizeSpinner_.setSize(40, 26);

		//
		//  typeFaceLabel
		//
		typeFaceLabel.setLocation(64, 68);
		typeFaceLabel.setSize(28, 23);
		typeFaceLabel.setText("Text");

		//
		//  textFontCombo_
		//
		textFontCombo_.setLocation(97, 68);
		textFontCombo_.setSize(174, 26);

		//
		//  typeSizeLabel
		//
		typeSizeLabel.setLocation(276, 70);
		typeSizeLabel.setSize(34, 23);
		typeSizeLabel.setText("Size");

		//
		//  textSizeSpinner_
		//
		textSizeSpinner_.setLocation(310, 67);
		textSizeSpinner_.setSize(40, 26);

		//
		//  figureStyleLabel
		//
		figureStyleLabel.setLocation(53, 98);
		figureStyleLabel.setSize(50, 23);
		figureStyleLabel.setText("Figure");

		//
		//  figureFontCombo_
		//
		figureFontCombo_.setLocation(97, 98);
		figureFontCombo_.setSize(174, 26);

		//
		//  figureSizeLabel
		//
		figureSizeLabel.setLocation(276, 98);
		figureSizeLabel.setSize(34, 23);
		figureSizeLabel.setText("Size");

		//
		//  figureSizeSpinner_
		//
		figureSizeSpinner_.setLocation(310, 97);
		figureSizeSpinner_.setSize(40, 26);

		//
		//  spaceLabel
		//
		JLabel spaceLabel = new JLabel();
		spaceLabel.setLocation(16, 150);
		spaceLabel.setSize(150, 26);
		spaceLabel.setText("Space between lines:");

		//
		//  spaceSpinner_
		//
		spaceSpinner_.setLocation(158, 150);
		spaceSpinner_.setSize(45, 26);
		getContentPane().add(spaceLabel);
		getContentPane().add(spaceSpinner_);

		//
		//  defnLabel
		//
		JLabel defnLabel = new JLabel();
		defnLabel.setLocation(16, 198);
		defnLabel.setSize(240, 16);
		defnLabel.setText("Variable definition column widths:");
		getContentPane().add(defnLabel);

		//
		//  varLabel
		//
		varLabel.setLocation(32, 214);
		varLabel.setSize(32, 16);
		varLabel.setText("Var");

		//
		//  valLabel
		//
		valLabel.setLocation(96, 214);
		valLabel.setSize(40, 16);
		valLabel.setText("Value");

		//
		//  unitLabel
		//
		unitLabel.setLocation(160, 214);
		unitLabel.setSize(40, 16);
		unitLabel.setText("Units");

		//
		//  defLabel
		//
		defLabel.setLocation(212, 214);
		defLabel.setSize(74, 16);
		defLabel.setText("Description");

		//
		//  varSpinner_
		//
		varSpinner_.setLocation(32, 235);
		varSpinner_.setSize(42, 26);

		//
		//  valSpinner_
		//
		valSpinner_.setLocation(96, 235);
		valSpinner_.setSize(42, 26);

		//
		//  unitsSpinner_
		//
		unitsSpinner_.setLocation(160, 235);
		unitsSpinner_.setSize(42, 26);

		//
		//  descSpinner_
		//
		descSpinner_.setLocation(228, 235);
		descSpinner_.setSize(42, 26);

		//
		//  defaultButton_
		//
		defaultButton_.setLocation(162, 280);
		defaultButton_.setSize(190, 30);
		defaultButton_.setMargin(new java.awt.Insets(2, 2, 2, 2));
		defaultButton_.setText("Revert to Default Settings");
		// The manager is reset first and the widgets are reloaded after it; the reload ends with
		// updateDefaultButton, which disables this button while the manager reports default
		// values.
		defaultButton_.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				manager_.setDefault();
				initializeValues();
			}
		});
		getContentPane().add(defaultButton_);

		//
		//  Dialog behaviour
		//
		setModal(false);
		// Closing hides the dialog rather than disposing it, so instance_ stays usable for the
		// next execute.
		addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					setVisible(false);
				}
			}
		);
	}

	/**
	 * Fills the combo with the manager's font families at indices 0 to count-1 and preselects the
	 * name stored for fontId. The listener is attached only after that first selection, so
	 * building the combo writes nothing to the manager; later selections go straight to slot
	 * fontId.
	 */
	private JComboBox constructFontComboBox(final int fontId)
	{
		final JComboBox combo = new JComboBox();
		for (int k = 0; k < manager_.getFontFamilyCount(); k++)
			combo.insertItemAt(manager_.getFontFamily(k), k);
		combo.setSelectedItem(manager_.getFontName(fontId));
		combo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				manager_.setFontName(fontId, (String)
					(((JComboBox) e.getSource()).getSelectedItem()));
				updateDefaultButton();
			}
		});
		return combo;
	}

	/**
	 * Wrapping the alternatives in a SpinnerListModel limits the spinner to exactly those values,
	 * and the cast requires the manager to return a PObjectArray. Each change stores the chosen
	 * alternative's intValue as spacing parameter paramId.
	 */
	private JSpinner constructStyleSpinner(ObjectArray alts, final int paramId)
	{
		PObjectArray altList = (PObjectArray) alts;
		final JSpinner spinner = new JSpinner(new SpinnerListModel(
			altList.toArray()));
		JSpinner.DefaultEditor editor = new JSpinner.DefaultEditor(spinner);
		editor.getTextField().setHorizontalAlignment(SwingConstants.RIGHT);
		spinner.setEditor(editor);
		spinner.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent ce)
			{
				JSpinner sp = (JSpinner) ce.getSource();
				SpinnerListModel slm = (SpinnerListModel) sp.getModel();
				PStyleAlternative alt = (PStyleAlternative) slm.getValue();
				manager_.setSpacing(paramId, alt.intValue());
				updateDefaultButton();
			}
		});
		return spinner;
	}

	/**
	 * Built the same way as constructStyleSpinner, but from the shared font size alternatives, and
	 * it writes through setFontSize. The spinner starts on the list's first item until
	 * initializeValues selects the current size.
	 */
	private JSpinner constructFontSpinner(final int fontId)
	{
		ObjectArray alts = manager_.getFontSizeAlternatives();
		PObjectArray altList = (PObjectArray) alts;
		final JSpinner spinner = new JSpinner(new SpinnerListModel(
			altList.toArray()));
		JSpinner.DefaultEditor editor = new JSpinner.DefaultEditor(spinner);
		editor.getTextField().setHorizontalAlignment(SwingConstants.RIGHT);
		spinner.setEditor(editor);
		spinner.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent ce)
			{
				JSpinner sp = (JSpinner) ce.getSource();
				SpinnerListModel slm = (SpinnerListModel) sp.getModel();
				PStyleAlternative alt = (PStyleAlternative) slm.getValue();
				manager_.setFontSize(fontId, alt.intValue());
				updateDefaultButton();
			}
		});
		return spinner;
	}

	/**
	 * Pushes the manager's current settings into every widget; the listeners are already attached,
	 * so a widget whose value changes here may pass it back to the manager.
	 */
	private void initializeValues()
	{
		setSpinner(spaceSpinner_, manager_.getCurrentSetting(1));
		setSpinner(varSpinner_, manager_.getCurrentSetting(2));
		setSpinner(valSpinner_, manager_.getCurrentSetting(3));
		setSpinner(unitsSpinner_, manager_.getCurrentSetting(4));
		setSpinner(descSpinner_, manager_.getCurrentSetting(5));

		setSpinner(mathSizeSpinner_, manager_.getFontSize(0));
		setSpinner(textSizeSpinner_, manager_.getFontSize(1));
		setSpinner(figureSizeSpinner_, manager_.getFontSize(4));

		setFontCombo(mathFontCombo_, manager_.getFontName(0));
		setFontCombo(textFontCombo_, manager_.getFontName(1));
		setFontCombo(figureFontCombo_, manager_.getFontName(4));

		updateDefaultButton();
	}

	private void updateDefaultButton()
	{
		defaultButton_.setEnabled(!manager_.isDefault());
	}

	/**
	 * Selects the first list item whose intValue equals value; if none matches, the spinner keeps
	 * its current item. With a list of 10, 12, 14, a value of 12 selects the second item and 13
	 * changes nothing.
	 */
	private void setSpinner(JSpinner spinner, int value)
	{
		SpinnerListModel slm = (SpinnerListModel) spinner.getModel();
		List items = slm.getList();
		for (int k = 0; k < items.size(); k++)
		{
			PStyleAlternative item = (PStyleAlternative) items.get(k);
			if (item.intValue() == value)
			{
				slm.setValue(item);
				break;
			}
		}
	}

	private void setFontCombo(JComboBox combo, String family)
	{
		combo.setSelectedItem(family);
	}

	private StyleManager manager_;
	/**
	 * Set by the constructor and read by the static execute.
	 */
	private static EStyleDialog instance_;
	private JButton defaultButton_;
	private JComboBox textFontCombo_;
	private JComboBox mathFontCombo_;
	private JComboBox figureFontCombo_;
	private JSpinner spaceSpinner_;
	private JSpinner varSpinner_;
	private JSpinner valSpinner_;
	private JSpinner unitsSpinner_;
	private JSpinner descSpinner_;
	private JSpinner textSizeSpinner_;
	private JSpinner mathSizeSpinner_;
	private JSpinner figureSizeSpinner_;

	private static final int INITIAL_WIDTH = 375;
	private static final int INITIAL_HEIGHT = 343;
}
