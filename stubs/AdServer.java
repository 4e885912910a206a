/*
 * A STAND-IN FOR THE AD SERVER. It is not part of the game and is not the real ad service: it only answers the
 * requests the game's ad code (game.AdRequest, game.dc) makes, so that the ads can be run and tested on this machine.
 *
 * Start it (Java 11 or newer, from the project root):  java stubs/AdServer.java [port]
 * The port defaults to 8642, the one in hg.jad's hg-ad-server-url; 0 takes any free port. It listens on loopback only,
 * prints "listening http://127.0.0.1:<port>/" and then one line per request it answers.
 *
 * GET /clientRequestAd?v=&aid=&po=&cid=&w=&h=
 *     The ad, as the tags AdRequest reads: tns:Text, tns:Image (the GIF's URL), tns:URL (the click-through) and the
 *     client id, written <tns:Client Id="..."/> (dc.parseTags reads "tns:Client Id" from the text after it up to "/>").
 *     A request with cid -1 gets a new client id; any other cid is kept. All six query values are needed.
 * GET /ad.gif?cid=&w=&h=
 *     An animated GIF (two frames) w pixels wide and h/8 high (at least 8), coloured from the client id.
 * GET /click?cid=
 *     The click-through page: a line of text.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

public class AdServer
{
	private static int ads;

	public static void main(String[] args) throws IOException
	{
		System.setProperty("java.awt.headless", "true");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/clientRequestAd", AdServer::ad);
		server.createContext("/ad.gif", AdServer::gif);
		server.createContext("/click", AdServer::click);
		server.start();
		System.out.println("listening http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	private static void ad(HttpExchange ex) throws IOException
	{
		Map<String, String> q = query(ex);
		String[] need = {"v", "aid", "po", "cid", "w", "h"};
		for (String k : need) {
			if (q.get(k) == null || q.get(k).isEmpty()) {
				send(ex, 400, "text/plain", ("missing " + k + "\n").getBytes(StandardCharsets.US_ASCII));
				return;
			}
		}
		int[] size = size(ex, q);
		if (size == null) {
			return;
		}
		int w = size[0], h = size[1];
		int n;
		synchronized (AdServer.class) {
			n = ++ads;
		}
		String cid = q.get("cid");
		if (cid.equals("-1")) {
			cid = "c" + Long.toString(System.currentTimeMillis(), 36) + n;
		}
		String hostHeader = ex.getRequestHeaders().getFirst("Host");
		String host = "http://" + (hostHeader != null ? hostHeader : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
		String c = URLEncode(cid);
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<tns:Ad xmlns:tns=\"urn:hg-ad-stand-in\">\n"
			+ "<tns:Text>Ad " + n + " for " + cid + "</tns:Text>\n"
			+ "<tns:Image>" + host + "ad.gif?cid=" + c + "&amp;w=" + w + "&amp;h=" + h + "</tns:Image>\n"
			+ "<tns:URL>" + host + "click?cid=" + c + "&amp;ad=" + n + "</tns:URL>\n"
			+ "<tns:Client Id=\"" + cid + "\"/>\n"
			+ "</tns:Ad>\n";
		log("clientRequestAd v=" + q.get("v") + " aid=" + q.get("aid") + " po=" + q.get("po") + " cid=" + q.get("cid")
			+ " w=" + w + " h=" + h + " -> ad " + n + " client " + cid);
		send(ex, 200, "text/xml", xml.getBytes(StandardCharsets.US_ASCII));
	}

	/** The query's w and h; null after answering 400 when they are not numbers. */
	private static int[] size(HttpExchange ex, Map<String, String> q) throws IOException
	{
		try {
			return new int[] {Integer.parseInt(q.get("w")), Integer.parseInt(q.get("h"))};
		} catch (NumberFormatException e) {
			send(ex, 400, "text/plain", "w and h must be numbers\n".getBytes(StandardCharsets.US_ASCII));
			return null;
		}
	}

	private static void gif(HttpExchange ex) throws IOException
	{
		Map<String, String> q = query(ex);
		int[] size = size(ex, q);
		if (size == null) {
			return;
		}
		int w = size[0], h = size[1];
		if (w < 1 || w > 2048 || h < 1 || h > 4096) {
			send(ex, 400, "text/plain", "bad size\n".getBytes(StandardCharsets.US_ASCII));
			return;
		}
		String cid = q.get("cid") == null ? "" : q.get("cid");
		int bh = Math.max(8, h / 8);
		log("ad.gif cid=" + cid + " " + w + "x" + bh);
		send(ex, 200, "image/gif", banner(cid, w, bh));
	}

	private static void click(HttpExchange ex) throws IOException
	{
		String cid = query(ex).get("cid");
		log("click cid=" + cid);
		send(ex, 200, "text/plain", ("Ad stand-in: client " + cid + " followed the ad.\n").getBytes(StandardCharsets.US_ASCII));
	}

	/** Two frames: a bar in a colour taken from the client id, with a block that moves. */
	static byte[] banner(String cid, int w, int h) throws IOException
	{
		int rgb = (cid.hashCode() & 0x7F7F7F) | 0x404040;
		Color main = new Color(rgb), light = main.brighter(), dark = main.darker();
		byte[] r = {0, (byte) 255, (byte) main.getRed(), (byte) light.getRed(), (byte) dark.getRed(), 0, 0, 0};
		byte[] g = {0, (byte) 255, (byte) main.getGreen(), (byte) light.getGreen(), (byte) dark.getGreen(), 0, 0, 0};
		byte[] b = {0, (byte) 255, (byte) main.getBlue(), (byte) light.getBlue(), (byte) dark.getBlue(), 0, 0, 0};
		IndexColorModel palette = new IndexColorModel(3, 8, r, g, b);
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		writer.setOutput(ios);
		writer.prepareWriteSequence(null);
		for (int f = 0; f < 2; f++) {
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, palette);
			Graphics2D gr = img.createGraphics();
			gr.setColor(f == 0 ? main : dark);
			gr.fillRect(0, 0, w, h);
			gr.setColor(Color.WHITE);
			gr.drawRect(0, 0, w - 1, h - 1);
			gr.setColor(light);
			gr.fillRect(f == 0 ? 2 : w / 2, 2, Math.max(1, w / 2 - 2), Math.max(1, h - 4));
			gr.dispose();
			IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), null);
			String format = meta.getNativeMetadataFormatName();
			IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
			IIOMetadataNode gce = node(root, "GraphicControlExtension");
			gce.setAttribute("disposalMethod", "none");
			gce.setAttribute("userInputFlag", "FALSE");
			gce.setAttribute("transparentColorFlag", "FALSE");
			gce.setAttribute("transparentColorIndex", "0");
			gce.setAttribute("delayTime", "50");
			if (f == 0) {
				IIOMetadataNode app = new IIOMetadataNode("ApplicationExtension");
				app.setAttribute("applicationID", "NETSCAPE");
				app.setAttribute("authenticationCode", "2.0");
				app.setUserObject(new byte[] {1, 0, 0});
				node(root, "ApplicationExtensions").appendChild(app);
			}
			meta.setFromTree(format, root);
			writer.writeToSequence(new IIOImage(img, null, meta), null);
		}
		writer.endWriteSequence();
		ios.close();
		return out.toByteArray();
	}

	private static IIOMetadataNode node(IIOMetadataNode root, String name)
	{
		for (int i = 0; i < root.getLength(); i++) {
			if (root.item(i).getNodeName().equals(name)) {
				return (IIOMetadataNode) root.item(i);
			}
		}
		IIOMetadataNode n = new IIOMetadataNode(name);
		root.appendChild(n);
		return n;
	}

	private static Map<String, String> query(HttpExchange ex)
	{
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private static String URLEncode(String s)
	{
		return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static void log(String line)
	{
		System.out.println(line);
		System.out.flush();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
