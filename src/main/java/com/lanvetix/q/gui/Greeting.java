/*
 * Runs the startup slide show and picks its slides from the license state read from LicenseMgr.
 * start creates the platform subclass; its construction builds the fixed splash, tutorial and kill
 * slides, loads the license data, starts the platform's website thread, adds the trial, licensed
 * or expired slide and starts the show. Clickable slides call handleClick with a callback index
 * that starts the tutorial or opens a web page. addWebsiteSlide turns a page of tagged text into
 * the web slide and may open a page, and restart rebuilds the show as licensed.
 */
package com.lanvetix.q.gui;

import com.lanvetix.platform.PGreeting;
import com.lanvetix.q.QEnv;
import com.lanvetix.q.QObject;
import com.lanvetix.q.control.Slide;
import com.lanvetix.q.control.SlideShow;
import com.lanvetix.q.util.StringList;
import com.lanvetix.q.util.StringUtils;

public abstract class Greeting extends QObject
{
    private static Greeting getPlatformInstance()
    {
        return new PGreeting();
    }
    
    public static void start()
    {
        // The returned object is not kept; its constructor does all the setup and starts the show.
        getPlatformInstance();
    }
    
    protected Greeting()
    {
        initSlideShow();
        initLicenseInfo();
        // Called once slideShow_ exists, since addWebsiteSlide stores its slide there.
        launchWebsiteThread();
        // A state other than 0, 1 or 2 adds no state slide.
        switch (licenseState_)
        {
            case 0: // trial
            {
                initTrialSlides();
                break;
            }
            case 1: // licensed
            {
                initLicensedSlides();
                break;
            }
            case 2: // expired
            {
                initExpiredSlides();
                break;
            }
        }
        slideShow_.start();
    }
    
    /**
     * Expects a state other than trial, because initLicensedSlides reads licensee_, which
     * initLicenseInfo fills only for states other than 0.
     */
    public void restart()
    {
        SlideShow.kill();
        initLicenseInfo();
        launchWebsiteThread();
        initSlideShow();
        initLicensedSlides();
        // Slot 0 is INDEX_SPLASH, so setting it to null leaves the splash out of the restarted
        // show.
        slideShow_.setSlide(0, null);
        slideShow_.start();
    }
    
    protected String getStartupMessagePath()
    {
        String state = "";
        switch (licenseState_)
        {
            case 0:
            {
                state = "Trial";
                break;
            }
            case 1:
            {
                state = "Licensed";
                break;
            }
            case 2:
            {
                state = "Expired";
                break;
            }
        }
        // The query carries the installation id, age and state name; a state other than 0, 1 or 2
        // sends an empty state.
        String result = (new StringBuffer()).append("http://www.mathdesk.example/StartupMessage.php?")
            .append("&version=2.0.0")
            .append("&id=")
            .append(installationId_)
            .append("&age=")
            .append(installationAge_)
            .append("&state=")
            .append(state)
            .toString();

        // Set only for states other than trial, and kept from an earlier read otherwise.
        if (licenseNumber_ != null)
        {
            result = (new StringBuffer())
                .append(result)
                .append("&license=")
                .append(licenseNumber_)
                .toString();
        }

        result = (new StringBuffer())
            .append(result)
            .append("&platform=Mac")
            .toString();

        return result;
    }

    protected abstract void launchWebsiteThread();
    
    /********************************
    * Builds the web slide from the tagged page text and opens the
    * page named in QPAGE, if any.
    ********************************/
    protected void addWebsiteSlide(String page)
    {
        Slide slide = null;

        int qclickPosition0 = StringUtils.firstIndexOfString(page, "<QCLICK>");
        int qclickPosition1 = StringUtils.firstIndexOfString(page, "</QCLICK>");
        if (qclickPosition0 >= 0 && qclickPosition1 > qclickPosition0)
        {
            slide = new ClickableSlide(this, CALLBACK_INDEX_WEB);
            // Offset 8 is the length of "<QCLICK>", so the stored path is the text between the
            // tags; tags are found by their first occurrence only.
            clickWebPath_ = StringUtils.substr(page, qclickPosition0 + 8, qclickPosition1);
        }

        int qmsgPosition0 = StringUtils.firstIndexOfString(page, "<QMSG>");
        int qmsgPosition1 = StringUtils.firstIndexOfString(page, "</QMSG>");
        if (qmsgPosition0 >= 0 && qmsgPosition1 > qmsgPosition0)
        {
            if (slide == null)
            {
                slide = new Slide();
            }
            // Offset 6 skips "<QMSG>"; a space is added after the message, so "<QMSG>Hi</QMSG>"
            // gives the text "Hi ".
            slide.setText((new StringBuffer())
                .append(StringUtils.substr(page, qmsgPosition0 + 6, qmsgPosition1))
                .append(" ").toString());
        }

        int qimagePosition0 = StringUtils.firstIndexOfString(page, "<QIMAGE>");
        int qimagePosition1 = StringUtils.firstIndexOfString(page, "</QIMAGE>");
        if (qimagePosition0 >= 0 && qimagePosition1 > qimagePosition0)
        {
            if (slide == null)
            {
                slide = new Slide();
            }
            slide.setImageName((new StringBuffer())
                .append(StringUtils.substr(page, qimagePosition0 + 8, qimagePosition1))
                .toString());
        }
        else
        {
            // Without an image tag, a slide built from the other tags still gets blank.png.
            if (slide != null)
            {
                slide.setImageName("blank.png");
            }
        }
        // A page with none of the three tags leaves the web slot untouched.
        if (slide != null)
        {
            slide.setDuration(5.0f);
            slideShow_.setSlide(INDEX_WEB, slide);
        }

        int qpagePosition0 = StringUtils.firstIndexOfString(page, "<QPAGE>");
        int qpagePosition1 = StringUtils.firstIndexOfString(page, "</QPAGE>");
        // QPAGE is independent of the slide: the named page opens even when no slide was built;
        // offset 7 skips "<QPAGE>".
        if (qpagePosition0 >= 0 && qpagePosition1 > qpagePosition0)
        {
            String qpagePage = StringUtils.substr(page, qpagePosition0 + 7, qpagePosition1);
            String path = (new StringBuffer())
                .append("http://www.mathdesk.example/")
                .append(qpagePage)
                .toString();

            QEnv.LAUNCHER.launchBrowser(path);
        }
    }

    /**
     * Unknown indexes do nothing; CALLBACK_INDEX_WEB opens the path from the last page that had a
     * QCLICK tag.
     */
    void handleClick(int index)
    {
        switch (index)
        {
            case CALLBACK_INDEX_TUTORIAL:
            {
                startTutorial();
                break;
            }
            case CALLBACK_INDEX_TERMS:
            {
                startBrowser("freetrial.html");
                break;
            }
            case CALLBACK_INDEX_BUY:
            {
                startBrowser("buynow.html");
                break;
            }
            case CALLBACK_INDEX_HONOR:
            {
                startBrowser("codeofhonor.html");
                break;
            }
            case CALLBACK_INDEX_WEB:
            {
                startBrowser(clickWebPath_);
                break;
            }
        }
    }

    private void startTutorial()
    {
        // The show is stopped before the tutorial starts.
        SlideShow.kill();
        QEnv.LAUNCHER.launchTutorial();
    }

    private void startBrowser(String path)
    {
        // The show is told to hold until the app regains focus before the browser takes it away.
        slideShow_.setHoldingUntilAppFocusRegained();
        QEnv.LAUNCHER.launchBrowser((new StringBuffer()).append("http://www.mathdesk.example/").append(path).toString());
    }

    /**
     * Creates a show with SLIDE_COUNT slots and fills the splash, tutorial and kill slots; slots
     * 1, 3 and 4 are filled later by the state and web slides.
     */
    private void initSlideShow()
    {
        slideShow_ = SlideShow.getPlatformInstance(this, SLIDE_COUNT);
        setSlide(INDEX_SPLASH, "EquatorSplash.png", 2.0f);
        setSlide(INDEX_TUTORIAL, "tutorial.png", 3.0f, CALLBACK_INDEX_TUTORIAL);
        setSlide(INDEX_KILL, "kill.png", 3.0f);
    }

    private void initLicenseInfo()
    {
        installationAge_ = LicenseMgr.getInstance().getInstallationAge();
        installationId_ = LicenseMgr.getInstance().getInstallationID();
        // licenseState_ is static, so each call overwrites the state shared by every Greeting.
        licenseState_ = LicenseMgr.getInstance().getLicenseState();
        // state 0 is the trial, which has no license data
        if (licenseState_ != 0)
        {
            licenseNumber_ = LicenseMgr.getInstance().getLicenseNumber();
            licensee_ = LicenseMgr.getInstance().getLicenseeLines();
        }
    }

    private void initTrialSlides()
    {
        // Index 5 is INDEX_TUTORIAL, written as a literal; the expired slides use the same value.
        slideShow_.setDisableAppUntilSlideIndex(5);
        slideShow_.setRollbackSlideIndex(5);
        setSlide(INDEX_TRIAL, "trial.png", 3.0f, CALLBACK_INDEX_TERMS);
    }

    private void initExpiredSlides()
    {
        slideShow_.setDisableAppUntilSlideIndex(5);
        slideShow_.setRollbackSlideIndex(5);
        setSlide(INDEX_TRIAL, "expired.png", 5.0f, CALLBACK_INDEX_BUY);
    }

    /**
     * Joins the licensee lines with newlines, so ["A", "B"] becomes "A\nB", puts that text on the
     * license slide and makes that slot the rollback index.
     */
    private void initLicensedSlides()
    {
        String licenseString = "";
        for (int iLine=0; iLine < licensee_.size(); ++iLine)
        {
            if (iLine > 0)
            {
                licenseString = (new StringBuffer()).append(licenseString).append("\n").toString();
            }
            licenseString = (new StringBuffer()).append(licenseString).append(licensee_.getString(iLine)).toString();
        }
        setSlide(INDEX_LICENSE, "license.png", 3.0f).setText(licenseString);
        slideShow_.setRollbackSlideIndex(INDEX_LICENSE);
    }

    /**
     * Returns the slide so callers can add text to it, as initLicensedSlides does.
     */
    private Slide setSlide(int index, String imageName, float duration)
    {
        Slide slide = new Slide();
        slide.setImageName(imageName);
        slide.setDuration(duration);
        slideShow_.setSlide(index, slide);
        return slide;
    }

    /**
     * Same as the plain overload, but the slide reports clicks with callbackIndex.
     */
    private Slide setSlide(int index, String imageName, float duration, int callbackIndex)
    {
        ClickableSlide slide = new ClickableSlide(this, callbackIndex);
        slide.setImageName(imageName);
        slide.setDuration(duration);
        slideShow_.setSlide(index, slide);
        return slide;
    }

    private SlideShow slideShow_;
    
    private int installationId_;
    
    private int installationAge_;
    
    private String licenseNumber_;
    
    private String clickWebPath_;

    private StringList licensee_;
    
    private static int licenseState_;
    
    /**
     * Slots run from INDEX_SPLASH 0 to INDEX_KILL 6; the CALLBACK_INDEX values below are a
     * separate numbering passed through ClickableSlide.
     */
    private static final int SLIDE_COUNT = 7;

    private static final int INDEX_SPLASH = 0;

    private static final int INDEX_TRIAL = 1;

    private static final int INDEX_LICENSE = 3;

    private static final int INDEX_WEB = 4;
    
    private static final int INDEX_TUTORIAL = 5;
    
    private static final int INDEX_KILL = 6;
    
    private static final int CALLBACK_INDEX_TUTORIAL = 0;
    
    private static final int CALLBACK_INDEX_TERMS = 1;
    
    private static final int CALLBACK_INDEX_BUY = 2;
    
    private static final int CALLBACK_INDEX_HONOR = 3;

    private static final int CALLBACK_INDEX_WEB = 4;
}
