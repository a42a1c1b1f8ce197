package com.lanvetix.q.dnd;

/**
 * A convenience class that initializes all necessary packages to use
 * drag and drop arithmetic.  Call init() once before using the others 
 * (e.g., in the main method).
 */
public class DndInitializer extends com.lanvetix.q.QObject {

	/**
	 * Handles needed initialization.
	 */
	public static void init() {
		// Builds the scripted rule table. ScriptRepository.ruleCount and getRule dereference a
		// null array until this has run.
		ScriptRepository.init();
	}
}
