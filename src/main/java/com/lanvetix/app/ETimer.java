/*
 * Starts a thread on construction that every 500 ms calls doTick on the current problem while
 * holding the EFrame instance's lock. stopNicely ends the loop after the current sleep and tick,
 * and an interrupt during the sleep ends it at once.
 */
package com.lanvetix.app;

class ETimer extends Thread
{
	// Timer period, in milliseconds.
	private static final int DELAY = 500;

	ETimer()
	{
		this.start();
	}

	void stopNicely()
	{
		isActive_ = false;
	}

	public void run()
	{
		while (isActive_)
		{
			try
			{
				sleep(DELAY);
			}
			catch (InterruptedException e)
			{
				return;
			}
			synchronized (EFrame.getInstance())
			{
				EFrame.getProblem().doTick();
			}
		}
	}

	private boolean isActive_ = true;
}
