/*
 * Requests an ad and returns it as an ImageRotator built from the server's text, image frames and
 * click URL. The constructor loads a stored client id from record 20, or uses "-1" when there is
 * none. fetchAd downloads the tag text, parses the four tags, then downloads and decodes the
 * image. When no id was stored, it saves the id the server sent. Failures are rethrown unchecked
 * through rethrow.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class AdRequest {
	/**
	 * fetchAd reads these by index: 0 is the ad text, 1 the image URL, 2 the click URL and 3 a
	 * server-assigned client id.
	 */
	private static final String[] tagNames = {"tns:Text", "tns:Image", "tns:URL", "tns:Client Id"};
		
	public String baseUrl;
	private String portal;
	private String adId = Gfx.getProperty("hg-ad-property-aid");
	private String clientId;
	
	public AdRequest() {
		portal = Gfx.getProperty("hg-ad-property-portal");
		// "-1" means no client id is known; fetchAd tests for this exact value before saving the
		// server's id.
		clientId = "-1";
		if (Gfx.exists(20)) {
			try {
				DataInputStream dis = Gfx.openRead(20);
				// The record holds an int character count followed by that many chars, the same
				// layout fetchAd writes with writeInt and writeChars.
				int length = dis.readInt();
				StringBuffer sb = new StringBuffer();
				while (length-- > 0) {
					sb = sb.append(dis.readChar());
				}
				clientId = sb.toString();
				dis.close();
			} catch (Exception e) {
				clientId = "-1";
			}
		}
	}
	
	public final Object fetchAd() {
		try {
			StringBuffer tagContent;
			Hashtable tags;
			Vector imageContent;
			try {
				// baseUrl must be set before this call; the query sends the ad id, portal, client
				// id and screen size.
				tagContent = (StringBuffer)ResourceFetcher.fetchText(baseUrl + "clientRequestAd" + "?" +
				"v=" +		"Sm2m-1.5.1" + "&"+
				"aid=" +	adId + "&" +
				"po=" +		portal + "&" +
				"cid=" +	clientId + "&" +
				"w=" +		Gfx.screenWidth + "&" +
				"h=" +		Gfx.screenHeight);
			} catch (Exception e) {
				throw new Exception("");
			}
			
			tags = ResourceFetcher.fetchTags(tagNames, tagContent);
			try {
				// If the first image download and unescape throws, it is tried once more before
				// the request fails.
				imageContent = (Vector)ResourceFetcher.fetchImages(unescape((String)tags.get(tagNames[1])));
			} catch (Exception e) {
				try {
					imageContent = (Vector)ResourceFetcher.fetchImages(unescape((String)tags.get(tagNames[1])));
				} catch (Exception ex) {
					throw new IOException("");
				}
			}
			
			// Only a missing id is replaced, so an id loaded in the constructor is never
			// overwritten by the server's value.
			if (clientId.equals("-1")) {
				clientId = (String)tags.get(tagNames[3]);
				if (clientId == null) {
					clientId = "-1";
				} else {
					try {
						DataOutputStream dos = Gfx.openWrite(20);
						dos.writeInt(clientId.length());
						dos.writeChars(clientId);
						Gfx.close();
						dos.close();
					} catch (Exception e) { }
				}
			}
			
			// The click URL is required; without it no rotator is built, even when the text and
			// images were fetched.
			if (tags.get(tagNames[2]) == null) {
				throw new IOException("");
			} else {
				return new ImageRotator((String)tags.get(tagNames[0]), imageContent, unescape((String)tags.get(tagNames[2])));
			}
		} catch (Throwable t) {
			// Checked exceptions pass out of this method undeclared, as unchecked throws.
			throw rethrow(t);
		}
	}
	
	/**
	 * Turns each "&amp;" into "&" by keeping the text up to and including the ampersand, then
	 * skipping the rest of the entity. For example, "a&amp;b" finds i=1, keeps "a&", jumps j to 6
	 * and returns "a&b".
	 */
	private static String unescape(String text) {
		String result = "";
				
		int i = 0;
		int j = 0;
		while ((i = text.indexOf("&amp;", j)) != -1) {
			result = result + text.substring(j, i + 1);
			j = i += "&amp;".length();
		}
		
		return result + text.substring(j, text.length());
	}
	
	// throws a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
