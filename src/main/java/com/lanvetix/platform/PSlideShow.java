package com.lanvetix.platform;

import com.lanvetix.app.EFrame;
import com.lanvetix.q.control.Slide;
import com.lanvetix.q.control.SlideShow;
import com.lanvetix.q.gui.Greeting;
import com.lanvetix.q.paint.Graphics;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Plays the slides of a slideshow on a background thread, fading
 * between them.
 */
public class PSlideShow extends SlideShow implements Runnable {
	/**
	 * The time of the first paint operation for this slide viewing session.
	 */
	private static long firstPaintTimeMillis_;
	
	/**
	 * The image for the current slide being displayed.
	 */
	private Image currentImage_;

	/**
	 * The size of the current image to display properly.
	 */
	private int imageWidth_;

	/**
	 * The size of the current image to display properly.
	 */
	private int imageHeight_;
    
    /**
     * The alpha used to draw the current slide.
     */
    private int alpha_;
    
    /**
     * Indicates whether the current slide has yet to be painted.
     */
    private boolean slideNotYetPainted_;

	public PSlideShow(Greeting greeting, int tipToDisplay) {
		super(greeting, tipToDisplay);
	}

	/**
	 * Starts the slideshow player thread.
	 */
	public void start() {
		// The app stays disabled until the show reaches disableAppUntilSlideIndex_, which the
		// check at the top of the loop tests.
		if (disableAppUntilSlideIndex_ > 0)
			isAppDisabled_ = true;
		// Set before the thread starts; a newer show that replaces instance_ makes this thread
		// exit at its next sleep or at the check under the lock below.
		instance_ = this;
		new Thread(this).start();
	}
    
	/**
     * @see java.lang.Runnable#run()
     */
    public void run() {
    	// Indexed by slide index. Only images fetched from the web are cached; resource images are
    	// reloaded on later passes.
    	Image[] images = new Image[slideArray_.size()];
    	boolean isFirstSlide = true;
    	boolean isFirstPass = true;
    	// If every slide is null, the thread returns without showing anything.
    	int slideIndex = 0;
    	
    	// Skip null slides.
    	while (slideArray_.getElement(slideIndex) == null)
    		if (++slideIndex >= slideArray_.size())
    			return;
    	
		for (;;) {
			if (slideIndex >= disableAppUntilSlideIndex_)
				isAppDisabled_ = false;
			// With a document loaded at startup, the show calls kill() once it is past slide 0 and
			// the app is enabled.
			if (isDocumentLoadedAtStartup_ && slideIndex > 0 && !isAppDisabled_)
				synchronized (EFrame.getInstance()) {
					kill();
				}
			Slide slide = (Slide)slideArray_.getElement(slideIndex);
							
			// Get the current image to paint, and read and initialize its size.
			// On the first pass we try retrieving from resource files first, and
			// if that fails, then we go to the web and cache the result.
			Image image;
			if (isFirstPass) {
				image = ImageLoader.getImage(slide.getImageName());
				if (image == null) {
					image = ImageLoader.getWebImage(slide.getImageName());
					images[slideIndex] = image;
				}
			}
			else {
				image = images[slideIndex];
				if (image == null)
					image = ImageLoader.getImage(slide.getImageName()); // load again, it worked before
			}
			// The identity check sits inside the lock, so a replaced show never overwrites
			// currentSlide_ or currentImage_.
			synchronized (EFrame.getInstance()) {
				if (instance_ != this)
					return;
				if (image != null) {
					// With no image, slideWidth_ and slideHeight_ keep the previous slide's size;
					// only the image size drops to 0.
					slideWidth_ = imageWidth_ = image.getWidth(null);
					slideHeight_ = imageHeight_ = image.getHeight(null);
				}
				else
					imageHeight_ = imageWidth_ = 0;
				currentSlide_ = slide;
				currentImage_ = image;
				slideNotYetPainted_ = true;
			}
            	
            // Show the first slide at once, fade the others in.
            if (isFirstSlide) {
                alpha_ = 0xff;
				if (firstPaintTimeMillis_ > 0L)
					EFrame.getViewport().repaint();
            }
            else {
                alpha_ = 0;
                // The fade takes 26 steps of 62 ms (0, 10, ..., 250, then 255), about 1.6 seconds,
                // which the 1.5 s subtracted below offsets.
                while (alpha_ < 0xff) {
                	if (sleepInterrupted(62L))
                		return;
                    alpha_ = Math.min(alpha_ + 10, 0xff);
					EFrame.getViewport().repaint();
                }
            }

			// Wait for the specified display duration, but if it is ever zero,
			// that means never to proceed automatically.
			float duration = slide.getDuration();
			// A duration of 0 or less ends the loop, leaving this slide on screen and ending the
			// thread.
			if (duration <= 0)
				break;
			if (!isFirstSlide) // subtract fade duration if any
				duration -= 1.5f;
			// For example, 4 s after a fade gives 2500 ms; a duration of at most 1.5 s falls to
			// the 10 ms floor.
			int sleepTime = Math.max((int)(1000 * duration), 10);
			// Keeps sleeping whole intervals until the first paint has happened.
			do {
				if (sleepInterrupted(sleepTime))
					return;
			} while (firstPaintTimeMillis_ == 0L); // ensure full display duration is met after screen draw
			// firstPaintTimeMillis_ is static and set once per session, so the wait is measured
			// from that first paint: sleepTime 2500 with a paint 1000 ms ago sleeps 1500 more.
			long time = System.currentTimeMillis() - firstPaintTimeMillis_;
			if (time < sleepTime && sleepInterrupted(sleepTime - time))
				return;
			// if the user switches applications while this tip is running, don't count that time against the timer
			while (isHoldingUntilAppFocusRegained())
				if (sleepInterrupted(1000))
					return;
			
			// Fade the slide out.
			while (alpha_ > 0) {
				if (sleepInterrupted(62L))
					return;
				alpha_ = Math.max(alpha_ - 10, 0);
				EFrame.getViewport().repaint();
			}
			
			// Select the next slide index from the starting slide index to the ending one.
			do {
				// Past the last slide the show wraps to rollbackSlideIndex_, and later passes read
				// the cache instead of the web.
				if (++slideIndex >= slideArray_.size()) {
					slideIndex = rollbackSlideIndex_;
					isFirstPass = false;  // reuse the images cached on the first pass
				}
			} while (slideArray_.getElement(slideIndex) == null);
			isFirstSlide = false;
		}
    }

	/**
	 * Sleeps the current slideshow thread, and reports back whether it was
	 * asleep for the whole time, because if not, exit the method, which
	 * will kill the slideshow.
	 * @param time the amount of time in milliseconds, as for Java sleep().
	 */
	private boolean sleepInterrupted(long time) {
		try {
			Thread.sleep(time);
		}
		catch (Exception ex) {
			// Any interruption ends the show.
			return true;
		}
		// Also true once another show has replaced this one, so every caller exits.
		return instance_ != this;
	}
    
    /**
     * Paints the current slide.
     */
	protected void platformPaint(Graphics g) {		
		PGraphics pg = (PGraphics)g;
		java.awt.Graphics context = pg.getAwtGraphics();

		// Keep track of the first time we draw to screen since opening the slideshow,
		// for keeping the tip on-screen for a fixed amount of time.
		if (firstPaintTimeMillis_ == 0)
			firstPaintTimeMillis_ = System.currentTimeMillis();

		// Read the viewport size at paint time.
		JPanel viewport = EFrame.getViewport();
		viewportWidth_ = viewport.getWidth();
		// After the first paint of a slide, a repaint whose clip ends above the image top,
		// (viewportHeight_ - slideHeight_) / 2, is skipped: with a 600 viewport and a 400 slide, a
		// clip ending at y 90 draws nothing.
		viewportHeight_ = viewport.getHeight();
        
        // If the slide has not yet been painted, update the mouse pointer.
        if (slideNotYetPainted_)
        {
            slideNotYetPainted_ = false;
            EFrame.getProblem().updateMouseCursor();
        }
        else if (pg.getRepaintClipY() + pg.getRepaintClipHeight() < (viewportHeight_ - slideHeight_) / 2) {
			// don't bother redrawing the image
        	return;
        }
		
		// Offset and paint the current image
		if (currentImage_ != null) {
			int x0 = (viewportWidth_ - imageWidth_) / 2;
			int y0 = (viewportHeight_ - imageHeight_) / 2;
            
            Graphics2D g2d = (Graphics2D)context;
            Composite original = g2d.getComposite();
            AlphaComposite ac =
                AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                                           alpha_ / 255.0f);
            g2d.setComposite(ac);
            
			context.drawImage(currentImage_, x0, y0, null);
            // Restored so later drawing on this context is not faded.
            g2d.setComposite(original);
		}
		
		// Draw the slide text centered, line by line.
		String message = currentSlide_.getText();
		if (message != null) {
			context.setFont(new Font("Arial", Font.BOLD, 12));
			// The text alpha follows the same fade as the image.
			context.setColor(new Color(0, 0, 0, alpha_));
            // Splits only on "\n"; a "\r" stays at the end of a line and is measured and drawn.
            String[] lines = message.split("\n");

            // Find the width of the widest line.
            int width = 0;
            for (int i = 0; i < lines.length; ++i) {
                String line = lines[i];
                width = Math.max(width, context.getFontMetrics().stringWidth(line));
            }

            int x0 = (viewportWidth_ - width) / 2;
            int height = context.getFontMetrics().getHeight() * lines.length;
            // y0 is the first baseline, placed 18 pixels below a centered block: a 600 viewport
            // with three 15-pixel lines gives (600 + 36 - 45) / 2 = 295.
            int y0 = (viewportHeight_ + 36 - height) / 2;

            for (int i = 0; i < lines.length; ++i) {
                context.drawString(lines[i], x0, y0);
                y0 += context.getFontMetrics().getHeight();
            }
		}
    }
}
