// Stand-in del server di registrazione, non il server vero: risponde "0" (non registrato) a ogni
// richiesta sotto /protezione/ e stampa ciascuna richiesta. Ascolta solo su 127.0.0.1.
// Avvio: java stubs/RegistrationServer.java [porta]   (porta 0: una libera, stampata all'avvio)
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

public class RegistrationServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/protezione/", exchange -> {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] body = "0".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("In ascolto su http://127.0.0.1:" + server.getAddress().getPort());
    }
}
