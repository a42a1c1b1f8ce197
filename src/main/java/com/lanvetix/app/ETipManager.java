/*
 * Shows a delayed tooltip window for the positions passed to arm and disarm. arm hides any visible
 * tip, stores the position and a deadline 1500 ms ahead, and starts a waiting thread only if none
 * is running. That thread sleeps until the deadline, checking it again because later calls can
 * move it, then asks the problem for a label and shows it. All the state is static, so every
 * instance shares one tip window, position and thread.
 */
package com.lanvetix.app;

import com.lanvetix.platform.PGraphics;
import com.lanvetix.q.control.TipManager;
import com.lanvetix.q.mathtext.QLabel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JToolTip;
import javax.swing.JWindow;

class ETipManager extends TipManager implements Runnable
{
	// Delay time, in milliseconds.
	private static final int DELAY = 1500;

	static class Tip extends JWindow
	{
		public Tip()
		{
			this.setBackground(BACKGROUND);
		}

		public void paint(java.awt.Graphics g)
		{
			// Nothing is drawn until showTip has set a label; the label is painted while holding
			// the EFrame instance's lock.
			if (qLabel_ == null)
				return;
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
			synchronized (EFrame.getInstance())
			{
				PGraphics q = new PGraphics(this, g);
				qLabel_.paint(q, MARGIN, MARGIN);
				q.destroy();
			}
		}

		private void showTip(int x, int y)
		{
			qLabel_ = EFrame.getProblem().getTip(x, y);
			if (qLabel_ == null)
				return;
			Point p = EFrame.getControl().getLocationOnScreen();
			// The window sits 12 pixels right of and below the point on the control and is the
			// label's size plus a 2 pixel margin on each side, so a 100 by 20 label gives a 104 by
			// 24 window.
			setBounds(p.x + x + DROP_X, p.y + y + DROP_Y,
				qLabel_.getWidth() + 2 * MARGIN, qLabel_.getHeight() +
				2 * MARGIN);
			setVisible(true);
		}

		private void hideTip()
		{
			setVisible(false);
			// Clearing the label after destroying it makes paint skip the hidden window and keeps
			// the next hide from destroying it again.
			if (qLabel_ != null)
			{
				qLabel_.destroy();
				qLabel_ = null;
			}
		}

		private static final int MARGIN = 2;
		private static final int DROP_X = 12;
		private static final int DROP_Y = 12;
		private static final Color BACKGROUND = (new javax.swing.JToolTip()).
			getBackground();
	}

	ETipManager()
	{
		tip_ = new Tip();
	}

	// Schedules the tip for the given position to appear after DELAY.
	protected void arm(int x, int y)
	{
		tip_.hideTip();
		x_ = x;
		y_ = y;
		t_ = System.currentTimeMillis() + DELAY;
		if (thread_ == null)
		{
			thread_ = new Thread(this);
			thread_.start();
		}
	}

	// Cancels any pending tip and hides the current one.
	protected void disarm()
	{
		t_ = System.currentTimeMillis() + DELAY;
		if (thread_ != null)
		{
			thread_.interrupt();
			thread_ = null;
		}
		tip_.hideTip();
	}

	// Thread procedure.
	public void run()
	{
		while(true)
		{
			try
			{
				long t = System.currentTimeMillis();
				int dt = (int) (t_ - t);
				if (dt <= 0)
				{
					// Show tip.
					tip_.showTip(x_, y_);
					break;
				}
				// Re-arming moves t_ forward, so the loop sleeps again instead of showing early:
				// armed at 0 and again at 1000, the thread wakes at 1500, finds dt = 1000 and
				// shows the tip at 2500.
				Thread.sleep(dt);
			}
			catch (InterruptedException e)
			{
				// null-op.
				break;
			}
		}
		// thread_ is cleared only if it still refers to this thread, so a newer thread started by
		// arm after a disarm is not lost.
		if (thread_ == Thread.currentThread())
			thread_ = null;
	}

	private static Tip tip_;
	private static QLabel qLabel_;
	private static Thread thread_;
	private static long t_;
	private static int x_;
	private static int y_;
}
