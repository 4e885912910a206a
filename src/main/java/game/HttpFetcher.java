/*
 * HTTP implementation behind ResourceFetcher. fetch sends a GET, with up to six attempts. It
 * returns the body as a StringBuffer, or for type 1 decodes it as GIF frames. parseTags pulls
 * values of named XML-like tags out of a response. Each attempt resets lastResponseCode and adds
 * its outcome to the static log, which every fetch replaces.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public class HttpFetcher extends ResourceFetcher {
	/**
	 * Outcome messages from the attempts of the most recent fetch call.
	 */
	private static Vector log;

	/**
	 * Routes through the static fetchTags, which calls the String overload on the shared instance.
	 */
	protected final Hashtable parseTags(String[] tags, StringBuffer content) {
		return fetchTags(tags, content.toString());
	}
	
	/**
	 * Tags are scanned from last to first, each looked up independently in the whole content.
	 */
	protected final Hashtable parseTags(String[] tags, String content) {
		int tag = tags.length;
		Hashtable tTable = new Hashtable(tags.length);
		
		while (--tag >= 0) {
			int tEnd = -1;
			int tStart;
			// Element form: the value runs from just after "tag>" to the next closing tag. In
			// "<tns:URL>x</tns:URL>" the search finds 1, tStart becomes 9 and tEnd 10, giving "x".
			if ((tStart = content.indexOf(tags[tag] + ">")) != -1) {
				tEnd = content.indexOf("</" + tags[tag], tStart += tags[tag].length() + ">".length());
			}
			
			// Attribute form, tried only when no opening "tag>" was found. It skips "<", the tag
			// and two more characters, and stops one character before "/>". In `<tns:Text="hi"/>`
			// this gives tStart 11 and tEnd 13, which is "hi".
			if (tStart == -1 && tEnd == -1) {
				tStart = content.indexOf("<" + tags[tag]) + tags[tag].length() + 3;
				tEnd = content.indexOf("/>", tStart) - 1;
			}
			
			// Missing or empty values are left out, so callers get null from the table for them.
			if (tStart != -1 && tEnd != -1 && tStart < tEnd) {
				tTable.put(tags[tag], content.substring(tStart, tEnd));
			}
		}
		
		return tTable;
	}
	
	/**
	 * Type 1 returns a Vector of GifFrame; any other type returns the body as a StringBuffer.
	 */
	protected final Object fetch (String url, int type) {
		try {
			HttpConnection con = null;
			Object obj = null;
			DataInputStream is = null;
			boolean connected = false;
			
			// Attempts stop at the first HTTP 200, or after six tries.
			int repeat = 6;
			
			log = new Vector();
			
			while (repeat > 0 && !connected) {
				repeat--;

				try {
					// -999 means no status code was received during this attempt.
					lastResponseCode = -999;
					con = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
					con.setRequestMethod("GET");
					con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					
					// Getting the response code will open the connection, send the request, and read the HTTP response headers
					if ((lastResponseCode = con.getResponseCode()) == HttpConnection.HTTP_OK) {
						is = new DataInputStream(con.openDataInputStream());
						// The fetch counts as successful once the status is 200, even if reading
						// the body later throws.
						connected = true;
						
						switch (type) {
							case 1:
								int b = -1;
								GifDecoder decoder = new GifDecoder();
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								
								// cache entire response
								while ((b = is.read()) != -1) {
									baos.write(b);
								}
								
								// get data of gif image
								byte[] data = baos.toByteArray();
								
								// Fields are set by hand in the order GifDecoder expects before
								// readHeader and readFrames.
								decoder.error = 0;
								decoder.frameCount = 0;
								decoder.frames = new Vector();
								decoder.globalColorTable = null;
								decoder.localColorTable = null;
								if (data != null) {
									decoder.pos = 0;
									decoder.data = data;
									decoder.readHeader();
									
									if (!decoder.hasError()) {
										decoder.readFrames();
										
										if (decoder.frameCount < 0) {
											decoder.error = 1;
										}
									}
								} else {
									decoder.error = 2;
								}
								
								// When decoding fails, the raw bytes go to the platform image
								// decoder as one frame with delay 0.
								if (decoder.error != 0) {
									Vector frames = new Vector();
									frames.addElement(new GifFrame(Image.createImage(data, 0, data.length), 0));
									obj = frames;
								} else {
									obj = decoder.frames;
								}
								break;
							// Each byte becomes one char, so the body is not decoded by any
							// charset.
							default:		
								StringBuffer content = new StringBuffer();
								
								while ((b = is.read()) != -1) {
									content.append((char)b);
								}
								
								obj = content;
								break;
						}
					} else {
						// A non-200 status uses up one attempt and the loop tries again.
						log.addElement("HttpConnection != HTTP_OK");
					}
				} catch (Exception e) {
					// Errors from reading the response message are ignored; only the first
					// exception is logged.
					try { con.getResponseMessage(); } catch (Exception ex) { }
					
					log.addElement("failed: " + e);
				}
				
				// cleanup
				try {
					// The stream and connection are closed after every attempt, successful or not.
					if (is != null) {
						is.close();
					}
					
					if (con != null) {
						con.close();
					}
				} catch (Exception e) { }
				
				if (connected) {
					log.addElement("connection successful");
					break;
				}
			}
			
			// When all six attempts fail, an IOException is rethrown unchecked to the caller.
			if (!connected) {
				throw new IOException("");
			}
			
			return obj;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	// throws a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
