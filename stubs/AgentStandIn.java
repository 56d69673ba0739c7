/*
 * Stand-in for the agent that runs on each managed system. The real agent cannot be had here,
 * so this small HTTP server answers the console's agent queries from text files instead.
 *
 * Start it with:   java stubs/AgentStandIn.java PORT DIR
 * e.g.             java stubs/AgentStandIn.java 0 stubs/agent-answers
 *
 * It listens on 127.0.0.1:PORT (PORT 0 takes any free port) and answers GET /<query> with the
 * file DIR/<query, '/' written '_'>.txt (so /software/125 gives DIR/software_125.txt) as
 * text/plain; charset=UTF-8, or 404 where there is no such file. Once listening it prints one
 * line, "AgentStandIn listening on 127.0.0.1:<port>". Stop it by ending the process.
 * Point the console at it with agentPort=<port> and the system's IP address 127.0.0.1.
 * JDK only.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AgentStandIn {

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		final File dir = new File(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> answer(exchange, dir));
		server.start();
		System.out.println("AgentStandIn listening on 127.0.0.1:" + server.getAddress().getPort());
		System.out.flush();
	}

	private static void answer(HttpExchange exchange, File dir) throws IOException {
		String query = exchange.getRequestURI().getPath().substring(1);
		File file = new File(dir, query.replace('/', '_') + ".txt");
		byte[] body = (file.isFile() ? Files.readAllBytes(file.toPath()) : null);
		if(body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}
}
