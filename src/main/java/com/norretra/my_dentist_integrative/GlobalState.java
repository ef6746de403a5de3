package com.norretra.my_dentist_integrative;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

// The application object; UpdateTask marks here whether each downloaded page is ready to show.
public class GlobalState extends Application {

	private final Map<String, Boolean> pagesReady = new HashMap<String, Boolean>();

	/**
	 * Calling again with the same page name replaces the flag set before.
	 */
	public void setPageReady(String pageName, boolean ready) {
		pagesReady.put(pageName, ready);
	}
}
