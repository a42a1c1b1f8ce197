package com.lanvetix.platform;

import com.lanvetix.app.EFrame;
import com.lanvetix.q.gui.Greeting;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URL;

/**
 * A greeting that downloads its startup message on a separate thread.
 */
public class PGreeting extends Greeting implements Runnable {
	/**
	 * The number of times the website thread has run, which
	 * is used to prevent stale startup messages from being displayed
	 * to the user.  Only the last launched greeting thread gets to 
	 * display its message.
	 */
	private int launchCount_;

    /**
     * Retrieves the startup message.
     * @param downloadPath the URL string of the file to download.
     */
	private String getStartupMessage(String downloadPath) {
		// The reader is closed on every path, a failed read included.
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new URL(downloadPath).openStream()))) {
			StringWriter sw = new StringWriter();
			String line;
			// Lines are trimmed and joined with single spaces, so " a \n b " yields "a b".
			while ((line = r.readLine()) != null)
				sw.write(line.trim() + " ");
			return sw.toString().trim();
		}
		catch (Exception ex) {
			// Any failure, including a bad URL or a lost connection, returns null and no slide is
			// added.
			return null;
		}
	}

	/**
	 * @see com.lanvetix.q.gui.Greeting#launchWebsiteThread()
	 */
	protected void launchWebsiteThread() {
		new Thread(this).start();
	}

	/**
	 * @see java.lang.Runnable#run()
	 * Decides if the startup message is still valid or has gone stale.
	 */
	public void run() {
		// Each run takes the next count; after the download, only a run whose count is still
		// current adds its slide, so when two runs overlap the earlier one is dropped.
		int launchCount;
		synchronized (EFrame.getInstance()) {
			launchCount = ++launchCount_;
		}
		String downloadedMessage = getStartupMessage(getStartupMessagePath());
		// This is the same frame lock PSlideShow holds while swapping slides.
		synchronized (EFrame.getInstance()) {
	   		if (downloadedMessage == null || launchCount != launchCount_)
				return;
			addWebsiteSlide(downloadedMessage);
		}
    }
}
