package com.lanvetix.q.control;

import com.lanvetix.platform.PSlideShow;
import com.lanvetix.q.QObject;
import com.lanvetix.q.gui.Greeting;
import com.lanvetix.q.gui.MainWindowManager;
import com.lanvetix.q.paint.Graphics;
import com.lanvetix.q.util.ObjectArray;

/**
 * This abstract class defines the interface for showing a set of Slide
 * objects in a slide show. There can be only one slide show active at any
 * given time -- this is a static instance.
 */
public abstract class SlideShow extends QObject {
    
    protected static final int TITLE_HEIGHT = 36;
    
    /** How many seconds for the fade in or out. */
    protected static final float FADE_DURATION = 1.5f;
    
    protected static final int FADE_RATE = 16;
    
    /** The one and only instance of a slide show. */
    protected static SlideShow instance_;

    /** A reference to the greeting instance that creates us. */
    private Greeting greeting_;

    /** The collection of slides. */
    protected ObjectArray slideArray_;

    /** The slide that is currently showing. */
    protected Slide currentSlide_;

    /** The width of the current slide. */
    protected int slideWidth_;

    /** The height of the current slide. */
    protected int slideHeight_;

    /** The width of the active greeting window. */
    protected int viewportWidth_;

    /** The height of the active greeting window. */
    protected int viewportHeight_;

    /** Slide index at which the greeting disables the application. */
    protected int disableAppUntilSlideIndex_;
    
    /** Slide index to roll back to if user presses escape. */
    protected int rollbackSlideIndex_;
    
    /** True if the greeting has disabled the application. */
    protected boolean isAppDisabled_;
    
    /** 
     * True if the current greeting is holding at the current slide until
     * the application regains focus. */
    protected boolean isHoldingUntilAppFocusRegained_;

    /** True if a document has been loaded at startup. */
    protected boolean isDocumentLoadedAtStartup_;

    protected SlideShow(Greeting greeting, int numSlides) {
        greeting_ = greeting;
        // The slide array is sized from numSlides, which bounds the indexes given to setSlide.
        slideArray_ = ObjectArray.getPlatformInstance(numSlides);
    }

    /**
     * Returns an instance of this class.
     */
    public static SlideShow getPlatformInstance(Greeting greeting,
                                                int numSlides) {
        // Creating an instance does not register it in instance_, so the static queries stay
        // inactive until instance_ is assigned.
        return new PSlideShow(greeting, numSlides);
    }

    /**
     * Adds a slide to the slide show.
     */
    public void setSlide(int index, Slide slide) {
        slideArray_.setElement(index, slide);
    }

    /**
     * Starts up the slideshow.
     */
    public abstract void start();

    /**
     * Kills off the slide show.
     */
    public static void kill() {

        if (instance_ != null) {
            // The instance is cleared before the repaint and cursor update, so isActive() and the
            // other static queries already report no slide show while these run.
            instance_ = null;

            // update all math displays, remove highlights.
            Display.repaintAll();
            
            // update mouse pointer
            Display cpr = MainWindowManager.getDocument().currentProblem();
            if (cpr != null) {
                cpr.updateMouseCursor();
            }
        }
    }

    /**
     * Sets the slide index at which the user may access the running program.
     */
    public void setDisableAppUntilSlideIndex(int slideIndex) {

        disableAppUntilSlideIndex_ = slideIndex;
    }

    /**
     * Sets the slide index to which the user may revert when pressing escape.
     */
    public void setRollbackSlideIndex(int slideIndex) {

        rollbackSlideIndex_ = slideIndex;
    }

    /**
     * Tells whether greeting objects should be picked for mouse click.
     */
    public static boolean isClickable(int x, int y) {

        if (!isActive()) {
            return false;
        }
        
        // isActive() above ensures currentSlide_ is non-null here.
        if (!instance_.currentSlide_.getClickable()) {
            return false;
        }

        // Maps the window point to twice its offset from the viewport centre, so it can be
        // compared with the full slide size. With viewport 800, slide 600 and x = 100, canvasX is
        // -600: on the left edge and still clickable. At x = 99 it is -602 and the click is
        // refused.
        int canvasX = 2 * x - instance_.viewportWidth_;
        int canvasY = 2 * y - instance_.viewportHeight_;

        if (canvasX > instance_.slideWidth_) {
            return false;
        }

        if (canvasX < -instance_.slideWidth_) {
            return false;
        }

        if (canvasY > instance_.slideHeight_) {
            return false;
        }

        if (canvasY < -instance_.slideHeight_) {
            return false;
        }

        return true;
    }

    /**
     * Passes click along to the currently visible slide.
     */
    public static void doMouseClick() {

        if (!isActive()) {
            return;
        }

        Slide currentSlide = instance_.currentSlide_;

        // Unclickable slides never get the click, which matches the test in isClickable.
        if (currentSlide.getClickable()) {
            currentSlide.handleClick();
        }
    }

    /**
     * Paints the global slide show on the screen.
     */
    public static void doPaint(Graphics cxt) {

        if (!isActive()) {
            return;
        }

        // platformPaint is reached only while a slide show is active.
        instance_.platformPaint(cxt);
    }

    /**
     * Paints the global slide show on the screen.
     */
    protected abstract void platformPaint(Graphics cxt);

    /**
     * Sets a flag to tell the slideshow not to proceed until the
     * application regains the focus.
     */
    public void setHoldingUntilAppFocusRegained() {

        isHoldingUntilAppFocusRegained_ = true;
    }

    /**
     * Records that a document was loaded at startup.
     */
    public static void setDocumentLoadedAtStartup() {

        // These static setters do nothing when no slide show exists.
        if (instance_ != null) {
            instance_.isDocumentLoadedAtStartup_ = true;
        }
    }
    
    /**
     * Clears the flag that tells the slideshow not to proceed until the
     * application regains the focus.
     */
    public static void clearHoldingUntilAppFocusRegained() {

        if (instance_ != null) {
            instance_.isHoldingUntilAppFocusRegained_ = false;
        }
    }

    /**
     * Tells whether the slide show is in progress.
     */
    public static boolean isActive() {

        // An instance with no current slide is not active, so clicks and painting are ignored
        // until a slide is showing.
        return (instance_ != null && instance_.currentSlide_ != null);
    }

    /**
     * Tells whether the application is disabled during certain greetings.
     */
    public static boolean isAppDisabled() {

        return (instance_ != null && instance_.isAppDisabled_);
    }
    
    /**
     * Returns true if the application cannot currently receive mouse clicks,
     * key presses, or the like... The slideshow will be terminated if the
     * application is not currently disabled.
     */
    public static boolean isUserActionBlocked() {

        if (instance_ == null) {
            return false;
        }
        
        if (instance_.isAppDisabled_) {
            return true;
        }
        
        // The application is not disabled, so end the slide show.
        kill();
        return false;
    }

    /**
     * Tells whether the current greeting is blocked until frame window
     * gets focus.
     */
    public boolean isHoldingUntilAppFocusRegained() {

        return isHoldingUntilAppFocusRegained_;
    }
    
    /**
     * Restart the current greeting.
     */
    public static void restartGreeting() {
        
        if (instance_ != null) {
            instance_.greeting_.restart();
        }
    }
}
