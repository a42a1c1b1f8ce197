/*
 * Builds a one-line preview from the last formula or constant line in a LineEnumerator, drawn as
 * one label or as a name label followed by a value label. The ascent and descent maxima are
 * static, so every RLabel built so far shares one baseline and one height from getHeight, and
 * these only grow.
 */
package com.lanvetix.q.gui;

import com.lanvetix.q.QObject;
import com.lanvetix.q.lines.LineEnumerator;
import com.lanvetix.q.mathtext.QLabel;
import com.lanvetix.q.paint.Graphics;
import com.lanvetix.q.paint.StyleManager;
import com.lanvetix.q.util.IntUtils;
import com.lanvetix.q.util.StringUtils;

public class RLabel extends QObject
{
	private static int maxAscent_;
	private static int maxDescent_;
	private QLabel qLabelA_;
	private QLabel qLabelB_;

	/**
	 * Takes ownership of the enumerator and destroys it after the scan.
	 */
	RLabel(LineEnumerator enumerator)
	{
		String textString = null;
		// 42 matches neither case below, so when no formula or constant line is found no label is
		// created and paint draws nothing.
		int lineType = 42;

		// Use the last formula (0) or constant (2) line
		while (enumerator.hasMoreLines())
		{
			enumerator.gotoNextLine();

			switch (enumerator.getLineType())
			{
				case 0:
				case 2:
				{
					textString = enumerator.getLineText();
					lineType = enumerator.getLineType();
					break;
				}
			}
		}

		switch (lineType)
		{
			case 0:
			{
				formulaInit(textString);
				break;
			}
			case 2:
			{
				constantInit(textString);
				break;
			}
		}

		enumerator.destroy();

		// Only a formula or constant line creates qLabelA_, so the shared metrics grow only then.
		if (qLabelA_ != null)
		{
			maxAscent_ = IntUtils.max(maxAscent_,qLabelA_.getAscent());
			maxDescent_ = IntUtils.max(maxDescent_,qLabelA_.getDescent());
		}
	}

	private void formulaInit(String eqString)
	{
		qLabelA_ = new QLabel(
			StyleManager.getInstance().getDefaultStyle(),
			eqString,
			0);
	}

	// The constant line holds name, value and unit, each ended by char 11
	private void constantInit(String eqString)
	{
		// For "g", "9.8" and "m/s" each followed by char 11, qLabelB_ shows "g" and qLabelA_ shows
		// "=9.8 m/s".
		int pos1 = StringUtils.firstIndexOfChar(eqString,11);
		int pos2 = StringUtils.nextIndexOfChar(eqString,11,pos1+1);
		int pos3 = StringUtils.nextIndexOfChar(eqString,11,pos2+1);

		String variableName = StringUtils.substr(eqString,0,pos1);
		String valueString = StringUtils.substr(eqString,pos1+1,pos2);
		String unitString = StringUtils.substr(eqString,pos2+1,pos3);

		qLabelA_ = new QLabel(
			StyleManager.getInstance().getDefaultStyle(),
			"=" + valueString + " " + unitString,
			0);

		qLabelB_ = new QLabel(
			StyleManager.getInstance().getDefaultStyle(),
			variableName,
			0);
	}

	public static int getHeight()
	{
		return maxAscent_ + maxDescent_;
	}

	/**
	 * Each label is shifted down by maxAscent_ minus its own ascent so all baselines sit at y +
	 * maxAscent_; the value label starts right after the name label's width.
	 */
	public void paint(Graphics graphics, int x, int y)
	{
		if (qLabelB_ != null)
		{
			qLabelB_.paint(graphics,x,y+maxAscent_-qLabelB_.getAscent());
			qLabelA_.paint(graphics,x+qLabelB_.getWidth(),y+maxAscent_-qLabelA_.getAscent());
		}
		else if (qLabelA_ != null)
		{
			qLabelA_.paint(graphics,x,y+maxAscent_-qLabelA_.getAscent());
		}
	}

	public void destroy()
	{
		if (qLabelA_ != null)
		{
			qLabelA_.destroy();
		}

		if (qLabelB_ != null)
		{
			qLabelB_.destroy();
		}
	}
}
