/*
 * Static facade that creates one HttpFetcher by class name on first use and forwards every call to
 * it. The base methods return null, and each facade method returns null if creation or the call
 * throws an Exception.
 */
package game;

import java.util.Hashtable;

public class ResourceFetcher {
	/**
	 * Shared by all four entry points; each creates it if it is still null.
	 */
	private static ResourceFetcher instance = null;
	/**
	 * HttpFetcher sets this during each attempt; -999 means no status has been received.
	 */
	public static int lastResponseCode = -999;
	
	public static Hashtable fetchTags(String[] tags, StringBuffer content) {
		try {
			if (instance == null) {
				// Created by name on first use; the same instance serves every later call.
				instance = (ResourceFetcher)Class.forName("game.HttpFetcher").newInstance();
			}
			return instance.parseTags(tags, content);
		} catch (Exception e) { }
		
		// Reached when creation or the call threw an Exception, including ones fetch rethrows
		// unchecked.
		return null;
	}
	
	public static Hashtable fetchTags(String[] tags, String content) {
		try {
			if (instance == null) {
				instance = (ResourceFetcher)Class.forName("game.HttpFetcher").newInstance();
			}
			return instance.parseTags(tags, content);
		} catch (Exception e) { }
		
		return null;
	}
	
	public static Object fetchText(String url) {
		try {
			if (instance == null) {
				instance = (ResourceFetcher)Class.forName("game.HttpFetcher").newInstance();
			}
			// Type 0 asks for the body as a StringBuffer.
			return instance.fetch(url, 0);
		} catch (Exception e) { }
		
		return null;
	}
	
	public static Object fetchImages(String url) {
		try {
			if (instance == null) {
				instance = (ResourceFetcher)Class.forName("game.HttpFetcher").newInstance();
			}
			// Type 1 asks for a Vector of GifFrame decoded from the response.
			return instance.fetch(url, 1);
		} catch (Exception e) { }
		
		return null;
	}
	
	/**
	 * Base versions return null; HttpFetcher overrides these three methods.
	 */
	protected Hashtable parseTags(String[] tags, StringBuffer content) {
		return null;
	}
	
	protected Hashtable parseTags(String[] tags, String content) {
		return null;
	}
	
	protected Object fetch(String url, int type) {
		return null;
	}
}
