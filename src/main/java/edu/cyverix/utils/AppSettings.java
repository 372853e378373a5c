package edu.cyverix.utils;

import java.util.Properties;

/**
 * Settings of an application: named values, and the directory where the application keeps its files.
 * Applications extend it with their own settings.
 */
public class AppSettings extends Properties {
	public AppSettings(String workingDirectory) {
		// The properties start empty; only the directory is set here.
		_workingDirectory = workingDirectory;
	}

	public String getWorkingDirectory() {
		return _workingDirectory;
	}

	private String _workingDirectory;
}
