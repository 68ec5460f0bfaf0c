/*
 * Stand-in for the recipe web server that this machine lacks. It serves the recipe files of a
 * folder: GET returns the file, POST returns it inside a SOAP 1.1 envelope, a missing file is 404,
 * and when credentials are given a request without the matching basic authentication is 401.
 */
package recipeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Small HTTP server serving recipe files for HTTP GET and SOAP POST.
 */
public class RecipeServer {

	/**
	 * Starts a server on the loopback port (0 for a free one) serving the folder; credentials
	 * are "user:password", or null for none.
	 */
	public static HttpServer start(int port, final File folder, String credentials) throws IOException {
		final String expected = (credentials == null) ? null
			: "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8"));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				InputStream body = ex.getRequestBody();
				while (body.read() >= 0)
					;
				File file = new File(folder, ex.getRequestURI().getPath());
				byte[] answer;
				int code = 200;
				if (expected != null && !expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
					code = 401;
					ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"recipes\"");
					answer = "unauthorized".getBytes("UTF-8");
				} else if (!file.isFile()) {
					code = 404;
					answer = "not found".getBytes("UTF-8");
				} else if (ex.getRequestMethod().equals("POST")) {
					StringBuffer sb = new StringBuffer();
					sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
					sb.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
					sb.append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
					sb.append("</soap:Body></soap:Envelope>");
					answer = sb.toString().getBytes("UTF-8");
				} else {
					answer = Files.readAllBytes(file.toPath());
				}
				ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
				ex.sendResponseHeaders(code, answer.length);
				OutputStream out = ex.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		return server;
	}

	/**
	 * Arguments: port, folder and optional user:password.
	 */
	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: RecipeServer PORT FOLDER [USER:PASSWORD]");
			System.exit(2);
		}
		start(Integer.parseInt(args[0]), new File(args[1]), (args.length > 2) ? args[2] : null);
		System.out.println("Serving " + args[1] + " on http://localhost:" + args[0] + "/");
	}
}
