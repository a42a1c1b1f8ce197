/*
 * Drives the startup greeting's slide show and checks what a trial user meets: whether input to
 * the program is disabled, which slide is showing, and which address is opened. Greeting.start
 * runs through Program.run. The helpers then poll the static SlideShow instance and the log named
 * by OPEN_LOG every 50 ms, failing after 300 tries (15 s) or 100 tries (5 s). After each test the
 * show is killed, so the next greet starts a show of its own.
 */
package com.lanvetix.q.control;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvetix.app.Program;
import com.lanvetix.q.gui.Greeting;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The greeting as a trial user meets it: stubs/open stands in for the browser (its log is
 * OPEN_LOG) and stubs/StartupMessageServer for the product site.
 */
public class GreetingTest
{
	/**
	 * If OPEN_LOG is unset, getenv gives null and the File constructor throws NullPointerException
	 * while the class loads.
	 */
	static final File LOG = new File( System.getenv( "OPEN_LOG" ) );

	@BeforeClass
	public static void start() throws Exception
	{
		Program.start();
	}

	@After
	public void stop() throws Exception
	{
		Program.run( new Program.Job() { public void run() { SlideShow.kill(); } } );
	}

	static void greet() throws Exception
	{
		// Deleting the log first keeps entries from an earlier test from satisfying waitForOpen.
		LOG.delete();
		Program.run( new Program.Job() { public void run() { Greeting.start(); } } );
	}

	static Slide current()
	{
		SlideShow show = SlideShow.instance_;
		return show == null ? null : show.currentSlide_;
	}

	/**
	 * Waits for the show to reach the slide of the given image.
	 */
	static Slide waitForSlide( String image ) throws Exception
	{
		for ( int i = 0; i < 300; i++ )
		{
			Slide slide = current();
			// A width above zero is also required, so that clickTheSlide's centre point lies
			// inside a laid-out viewport.
			if ( slide != null && image.equals( slide.getImageName() ) && SlideShow.instance_.viewportWidth_ > 0 )
				return slide;
			Thread.sleep( 50 );
		}
		throw new AssertionError( "no slide " + image );
	}

	static void clickTheSlide() throws Exception
	{
		Program.run( new Program.Job() { public void run() {
			SlideShow show = SlideShow.instance_;
			Program.problem().doMouseClick( show.viewportWidth_ / 2, show.viewportHeight_ / 2, 1, 0 );
		} } );
	}

	static void waitForOpen( String uri ) throws Exception
	{
		for ( int i = 0; i < 100; i++ )
		{
			// The log is read afresh on each try, and the address must match a whole line.
			if ( LOG.exists() && Files.readAllLines( LOG.toPath() ).contains( uri ) )
				return;
			Thread.sleep( 50 );
		}
		throw new AssertionError( "not opened: " + uri );
	}

	@Test
	public void theTrialBlocksInputUntilTheTutorialSlide() throws Exception
	{
		assertTrue( Program.blockedAtStart_ );
		greet();
		assertTrue( SlideShow.isAppDisabled() );
		waitForSlide( "trial.png" );
		assertTrue( SlideShow.isAppDisabled() );
		waitForSlide( "tutorial.png" );
		assertFalse( SlideShow.isAppDisabled() );
	}

	@Test
	public void clickingTheTrialSlideOpensTheFreeTrialPage() throws Exception
	{
		greet();
		waitForSlide( "trial.png" );
		clickTheSlide();
		waitForOpen( "http://www.mathdesk.example/freetrial.html" );
	}

	@Test
	public void theSiteAddsAWebSlideBuiltFromTheRequest() throws Exception
	{
		// Port 0 makes the system pick a free port; the socket is closed so the server process can
		// bind that port.
		ServerSocket free = new ServerSocket( 0 );
		int port = free.getLocalPort();
		free.close();
		Process server = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java", "stubs/StartupMessageServer.java", "" + port ).start();
		try
		{
			// Blocks until the server prints its first line, which it does only after starting, so
			// the greeting's request cannot arrive too early.
			new BufferedReader( new InputStreamReader( server.getInputStream() ) ).readLine();
			// These JVM proxy properties route the program's HTTP requests to the local server;
			// the finally block clears them for later tests.
			System.setProperty( "http.proxyHost", "127.0.0.1" );
			System.setProperty( "http.proxyPort", "" + port );
			greet();
			Slide web = waitForSlide( "blank.png" );
			// The slide text is the message the server builds from the request's version, state
			// and age, so this checks that those went out as 2.0.0 and Trial.
			assertTrue( web.getText(), web.getText().startsWith( "Equator 2.0.0 - Trial, day " ) );
			clickTheSlide();
			waitForOpen( "http://www.mathdesk.example/news.html?state=Trial" );
		}
		finally
		{
			System.clearProperty( "http.proxyHost" );
			System.clearProperty( "http.proxyPort" );
			server.destroy();
		}
	}
}
