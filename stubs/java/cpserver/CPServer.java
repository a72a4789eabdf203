// Stand-in for the cross-promotion server: serves the campaign files of a folder at AdConfig's
// paths (in a .json file, "{server}" reads as this server's address) and records each click
// posted to /click. Run on its own: java cpserver.CPServer <folder> <port>
package cpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CPServer {
	public final List<String> clicks = new CopyOnWriteArrayList<String>();
	private final File mFolder;
	private final HttpServer mServer;

	public CPServer(File folder, int port) throws IOException {
		mFolder = folder;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(mFolder, path);
		int code = 200;
		byte[] body = "OK".getBytes();
		if (path.equals("/click")) {
			String click = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes()), StandardCharsets.UTF_8);
			clicks.add(click);
			System.out.println("CPServer: click " + click);
		} else if (file.isFile() && !path.contains("..")) {
			body = Files.readAllBytes(file.toPath());
			if (path.endsWith(".json")) {
				body = new String(body, StandardCharsets.UTF_8).replace("{server}", getUrl()).getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().set("Content-Type",
					path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html" : "application/json");
		} else {
			code = 404;
			body = "Not Found".getBytes();
		}
		System.out.println("CPServer: " + exchange.getRequestMethod() + " " + path + " " + code);
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		System.out.println("CPServer: serving " + args[0] + " at " + new CPServer(new File(args[0]), Integer.parseInt(args[1])).getUrl());
	}
}
