// Starts the backend stand-in on 127.0.0.1:<port> (args[0], default 8080).
package server;

public class Main {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		BackendServer server = new BackendServer();
		server.start(port);
		System.out.println("backend stand-in listening on http://127.0.0.1:" + server.getPort());
	}
}
