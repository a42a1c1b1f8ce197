/*
 * Tracks whether the installation runs as a trial, under a valid license, or under an expired one,
 * and shows the license dialog. Platform subclasses supply the stored license string, today's
 * date, the installation date and ID, and date formatting through the abstract methods.
 * checkLicenseOnStartup must run first: it records whether a string can be saved and calls
 * initLicense, which parses the stored string into license_, expirationDate_, isTrial_ and
 * licenseNumber_ and then sets licenseState_. The menu dialog reads those fields, and a valid
 * newly entered string is saved and reloaded through the same path.
 */
package com.lanvetix.q.gui;

import com.lanvetix.q.QObject;
import com.lanvetix.q.control.SlideShow;
import com.lanvetix.q.util.StringList;
import com.lanvetix.q.util.StringUtils;

public abstract class LicenseMgr extends QObject
{
	private static final String TRIAL_MESSAGE =
		"This trial installation of Equator may be used for evaluation purposes only.";

	private static final String EXPIRATION_MESSAGE1 =
		"The license for this installation of Equator has EXPIRED.";

	private static final String EXPIRATION_MESSAGE2 =
		"It had been issued to:";

	private static final String LICENSE_MESSAGE =
		"This copy of Equator is licensed to:";

	private static final String LICENSE_PROMPT =
		"If you have a new license, please enter it here:";

	/**
	 * The three values returned by getLicenseState; setLicenseState picks one from license_ and
	 * isTrial_.
	 */
	public static final int STATE_TRIAL = 0;
	public static final int STATE_LICENSED = 1;
	public static final int STATE_EXPIRED = 2;

	/**
	 * Codes held in the low five bits of the license value; getLicenseDescription maps each one to
	 * the matching LICENSE_DESCR_ text.
	 */
	private static final int LICENSE_TYPE_BRIDGE = 0;
	private static final int LICENSE_TYPE_INDIVIDUAL = 1;
	private static final int LICENSE_TYPE_EVALUATOR = 2;
	private static final int LICENSE_TYPE_SITE = 3;
	private static final int LICENSE_TYPE_SITE_NINE = 4;
	private static final int LICENSE_TYPE_STUDENT = 5;
	private static final int LICENSE_TYPE_STUDENT_NINE = 6;
	private static final int LICENSE_TYPE_STUDENT_THREE = 7;
	private static final int LICENSE_TYPE_INSTRUCTOR = 8;

	private static final String LICENSE_DESCR_BRIDGE = "Bridge";
	private static final String LICENSE_DESCR_INDIVIDUAL = "Individual";
	private static final String LICENSE_DESCR_EVALUATOR = "Evaluator";
	private static final String LICENSE_DESCR_SITE = "Site";
	private static final String LICENSE_DESCR_SITE_NINE = "Site (9 months)";
	private static final String LICENSE_DESCR_STUDENT = "Student";
	private static final String LICENSE_DESCR_STUDENT_NINE = "Student (9 months)";
	private static final String LICENSE_DESCR_STUDENT_THREE = "Student (3 months)";
	private static final String LICENSE_DESCR_INSTRUCTOR = "Instructor";

	private static LicenseMgr instance_;
	private License license_;
	private String licenseNumber_;
	private String expirationDate_;
	/**
	 * True both when no valid license is loaded and when the loaded one is past its expiration;
	 * false only for a valid license that has no expiration or is still current.
	 */
	private boolean isTrial_;
	private boolean canSaveLicenseString_;
	private int licenseState_;

	/**
	 * Each construction replaces the shared instance, so getInstance returns the most recently
	 * built subclass object, or null before any is built.
	 */
	public LicenseMgr()
	{
		instance_ = this;
	}

	public static LicenseMgr getInstance()
	{
		return instance_;
	}

	public void checkLicenseOnStartup()
	{
		canSaveLicenseString_ = canSaveLicenseString();

		initLicense();
	}

	/**
	 * Shows the license details, or the trial notice when none is loaded, plus an input field if
	 * saving is allowed; a null input ends the call with nothing changed. A valid entry is saved,
	 * reloaded, reported as installed or expired, and the startup check is repeated; an invalid
	 * one only shows an error and leaves the stored license as it was.
	 */
	public void checkLicenseOnRequestFromMenu()
	{
		LicenseDialogManager.initNewDialog();
		LicenseDialogManager.setTitle("Equator License");

		if (license_ != null)
		{
			// With a license loaded, isTrial_ means it has expired, so the expiry wording is used.
			if (isTrial_)
			{
				LicenseDialogManager.addText(EXPIRATION_MESSAGE1);
				LicenseDialogManager.addText(EXPIRATION_MESSAGE2);
			}
			else
			{
				LicenseDialogManager.addText(LICENSE_MESSAGE);
			}

			StringList list = license_.getLicensee();
			for (int i = 0; i < list.size(); i++)
			{
				LicenseDialogManager.addIndentedText(list.getString(i));
			}

			LicenseDialogManager.addBreak();

			LicenseDialogManager.addProperty("Number:",licenseNumber_);
			LicenseDialogManager.addProperty("Type:",getLicenseDescription());

			if (expirationDate_ != null)
			{
				if (isTrial_)
				{
					LicenseDialogManager.addProperty("Expired:",expirationDate_);
				}
				else
				{
					LicenseDialogManager.addProperty("Expires:",expirationDate_);
				}
			}

			if (isTrial_)
			{
				LicenseDialogManager.addBreak();
			}
		}
		else
		{
			LicenseDialogManager.addText(TRIAL_MESSAGE);
		}

		if (canSaveLicenseString_)
		{
			LicenseDialogManager.addBreak();
			LicenseDialogManager.addText(LICENSE_PROMPT);
			LicenseDialogManager.addTextInput();
		}

		LicenseDialogManager.showDialog();

		String licenseString = LicenseDialogManager.getTextInput();

		if (licenseString == null)
		{
			return;
		}

		License license = new License(licenseString);

		if (license.isValid())
		{
			// Saving must come before initLicense, because initLicense reads the string back
			// through getLicenseString rather than using this local value.
			setLicenseString(licenseString);

			initLicense();

			if (isTrial_)
			{
				MessageDialogManager.execute(
					"The license you just installed has expired!",
					"Equator License",
					MessageDialogManager.ICON_WARNING);
			}
			else
			{
				MessageDialogManager.execute(
					"Your new license has been installed.  Thank you for using Equator.",
					"Equator License",
					MessageDialogManager.ICON_INFO);

				SlideShow.restartGreeting();
			}

			// Reruns the startup check, refreshing canSaveLicenseString_ and loading the saved
			// license again.
			checkLicenseOnStartup();
		}
		else
		{
			MessageDialogManager.execute(
				"The new license you entered is not valid.  Please try again.",
				"Equator License",
				MessageDialogManager.ICON_ERROR);
		}
	}

	public int getLicenseState()
	{
		return licenseState_;
	}

	public int getInstallationID()
	{
		return getID();
	}

	/**
	 * Difference of two abstract date values, in whatever unit the subclass uses for both.
	 */
	public int getInstallationAge()
	{
		return getTodaysDate() - getInstallationDate();
	}

	/**
	 * Joins the licensee lines with ", " and ends with "."; lines "Ann" and "Lab" give "Ann,
	 * Lab.", and no lines give "". Needs license_ loaded, since it is null in the trial state.
	 */
	public String getLicensee()
	{
		String licensee = "";

		StringList list = license_.getLicensee();

		for (int i = 0; i < list.size(); i++)
		{
			licensee += list.getString(i);
			if (i == (list.size() - 1))
			{
				licensee += ".";
			}
			else
			{
				licensee += ", ";
			}
		}

		return licensee;
	}

	public StringList getLicenseeLines()
	{
		return license_.getLicensee();
	}

	/**
	 * Builds a six-digit checksum of the concatenated licensee lines: count1 sums the character
	 * codes and count2 sums each code times its position, skipping spaces and control characters
	 * although their positions still count. For "AB", count1 = 65+66 = 131 and count2 = 0*65+1*66
	 * = 66, giving "131-066".
	 */
	public String getLicenseNumber()
	{
		StringList list = license_.getLicensee();
		String licensee = "";

		for (int i = 0; i < list.size(); i++)
		{
			licensee += list.getString(i);
		}

		int count1 = 0;
		int count2 = 0;

		for (int i = 0; i < licensee.length(); i++)
		{
			int chr = StringUtils.getChar(licensee,i);

			if (chr > ' ')
			{
				int temp1 = count1 + chr;
				count1 = temp1;
				count2 += i * chr;
			}
		}

		// Each sum keeps its last three digits and is zero-padded to width three below.
		String text1 = "" + (count1 % 1000);
		String text2 = "" + (count2 % 1000);

		while (text1.length() < 3)
		{
			text1 = "0" + text1;
		}

		while (text2.length() < 3)
		{
			text2 = "0" + text2;
		}

		return (text1 + "-" + text2);
	}

	private String getLicenseDescription()
	{
		// Only the low five bits select the type; values 9 to 31 fall to the default text.
		int t = license_.getValue() & 0x1F;

		switch (t)
		{
			case LICENSE_TYPE_BRIDGE:
				return LICENSE_DESCR_BRIDGE;

			case LICENSE_TYPE_INDIVIDUAL:
				return LICENSE_DESCR_INDIVIDUAL;

			case LICENSE_TYPE_EVALUATOR:
				return LICENSE_DESCR_EVALUATOR;

			case LICENSE_TYPE_SITE:
				return LICENSE_DESCR_SITE;

			case LICENSE_TYPE_SITE_NINE:
				return LICENSE_DESCR_SITE_NINE;

			case LICENSE_TYPE_STUDENT:
				return LICENSE_DESCR_STUDENT;

			case LICENSE_TYPE_STUDENT_NINE:
				return LICENSE_DESCR_STUDENT_NINE;

			case LICENSE_TYPE_STUDENT_THREE:
				return LICENSE_DESCR_STUDENT_THREE;

			case LICENSE_TYPE_INSTRUCTOR:
				return LICENSE_DESCR_INSTRUCTOR;

			default:
				return "Not recognized.";
		}
	}

	/**
	 * Starts from the no-license state each time, so a missing or invalid string leaves license_
	 * null and isTrial_ true.
	 */
	private void initLicense()
	{
		license_ = null;
		expirationDate_ = null;
		isTrial_ = true;

		String licenseString = getLicenseString();

		if (licenseString == null)
		{
			return;
		}

		license_ = new License(licenseString);

		if (!license_.isValid())
		{
			license_ = null;
			return;
		}

		licenseNumber_ = getLicenseNumber();

		int value = license_.getValue();

		// Bits 17 to 25 hold a nine-bit count; zero means the license never expires.
		int expirationDate = (value >> 17) & 0x01FF;

		if (expirationDate == 0)
		{
			isTrial_ = false;
		}
		else
		{
			int todaysDate = getTodaysDate();

			// Bits 5 to 16 hold a twelve-bit base date, and the license expires at base plus
			// count. With base 100, count 30 and today 131, 130 < 131 so it has expired; on day
			// 130 it is still current, and the shown date is getDateString(130).
			isTrial_ = expirationDate + (value >> 5 & 0x0FFF) < todaysDate;

			expirationDate_ = getDateString((value >> 5 & 0x0FFF) + (value >> 17 & 0x01FF));
		}

		setLicenseState();
	}

	private void setLicenseState()
	{
		if (license_ != null)
		{
			if (isTrial_)
			{
				licenseState_ = STATE_EXPIRED;
			}
			else
			{
				licenseState_ = STATE_LICENSED;
			}
		}
		else
		{
			licenseState_ = STATE_TRIAL;
		}
	}

	/**
	 * getTodaysDate, getInstallationDate and getDateString must share one date unit, since their
	 * values are subtracted, compared with the license dates and formatted.
	 */
	protected abstract boolean canSaveLicenseString();
	protected abstract String getLicenseString();
	protected abstract void setLicenseString(String licenseString);
	protected abstract int getTodaysDate();
	protected abstract int getInstallationDate();
	protected abstract int getID();
	protected abstract String getDateString(int date);
}
