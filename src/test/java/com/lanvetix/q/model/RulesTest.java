/*
 * Checks the string forms that Value arithmetic yields and the text that TipText builds, each
 * inside Program.run after the program has started. value reads a result's string and then
 * destroys that result.
 */
package com.lanvetix.q.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanvetix.app.Program;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the calculator and the tips rest on.
 */
public class RulesTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Program.start();
	}

	static String value( Value v )
	{
		String s = v.getString();
		v.destroy();
		return s;
	}

	static Value of( String s )
	{
		return Value.createFromString( s );
	}

	@Test
	public void valuesKeepTheirSignificantFigures() throws Exception
	{
		Program.run( new Program.Job() { public void run() {
			// 100/9.58 is 10.438…, shown as 10.4: three figures, as many as 9.58 has.
			assertEquals( "10.4", value( Value.createDivide( of( "100" ), of( "9.58" ) ) ) );
			assertEquals( "6", value( Value.createMultiply( of( "2" ), of( "3" ) ) ) );
			assertEquals( "1024", value( Value.createPower( of( "2" ), of( "10" ) ) ) );
			// Division by zero, 0 to the power -1 and the root of -4 each give #ERR, while an
			// unknown operand gives ???.
			assertEquals( "#ERR", value( Value.createDivide( of( "1" ), of( "0" ) ) ) );
			assertEquals( "#ERR", value( Value.createPower( of( "0" ), of( "-1" ) ) ) );
			assertEquals( "#ERR", value( Value.createSqrt( of( "-4" ) ) ) );
			assertEquals( "???", value( Value.createAdd( Value.createUnknown(), of( "3" ) ) ) );
		} } );
	}

	@Test
	public void tipsShowAValueOnlyForWhatCanBeWorkedOut() throws Exception
	{
		Program.run( new Program.Job() { public void run() {
			// A tip is given only when the text works out to a value: 2+3 yields the sum, while a
			// bare number or an unknown name yields null.
			assertEquals( "2+3 = 5 ", new TipText( "2+3" ).getTipText() );
			assertNull( new TipText( "5" ).getTipText() );
			assertNull( new TipText( "q+1" ).getTipText() );
		} } );
	}
}
