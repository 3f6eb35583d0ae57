/*
 * Stand-in for a network receipt printer, the device this machine lacks. It answers the
 * program's three channels on one address and prints one line for every message or request
 * it receives:
 *   UDP 9100  control: <query>, <claim>, <release> messages, one XML reply datagram each
 *   TCP 9100  data: a status at connect, a status with the sequence of each command message
 *   HTTP 80   Basic authentication; GET /get_config, POST /upload_config, /upload, /upload_font
 * A firmware file posted to /upload sets the firmware version from its EcLevel and
 * RevisionLevel header lines, and the printer restarts: its data connections are dropped.
 *
 * Run: java stubs/NetPrinter.java ADDRESS [USER PASSWORD [FIRMWARE]]
 */

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetPrinter {

    static final String SERIAL_NUMBER = "NP0000001";
    static final String MAC_ADDRESS = "02:00:00:00:00:01";
    static final String DEVICE_INFO = "0401";
    static final String BOUNDARY = "--uploadFile";

    static String address;
    static final Set<Socket> connections = ConcurrentHashMap.newKeySet();
    static volatile String firmware;

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: java stubs/NetPrinter.java ADDRESS [USER PASSWORD [FIRMWARE]]");
            System.exit(2);
        }
        address = args[0];
        final String user = args.length > 2 ? args[1] : "admin";
        final String password = args.length > 2 ? args[2] : "admin";
        firmware = args.length > 3 ? args[3] : "1A.05";
        InetAddress inet = InetAddress.getByName(address);

        HttpServer http = HttpServer.create(new InetSocketAddress(inet, 80), 0);
        http.createContext("/", NetPrinter::http).setAuthenticator(new BasicAuthenticator("printer") {
            public boolean checkCredentials(String u, String p) {
                boolean ok = user.equals(u) && password.equals(p);
                if (!ok)
                    log("HTTP refused user " + u);
                return ok;
            }
        });
        http.start();

        ServerSocket data = new ServerSocket(9100, 5, inet);
        Thread tcp = new Thread(() -> {
            while (true) {
                try {
                    Socket s = data.accept();
                    new Thread(() -> serveData(s)).start();
                } catch (Exception e) {
                    log("TCP accept failed: " + e);
                }
            }
        });
        tcp.setDaemon(true);
        tcp.start();

        // a loopback printer binds its own address; elsewhere all, so a broadcast query reaches it
        DatagramSocket control = inet.isLoopbackAddress() ? new DatagramSocket(9100, inet) : new DatagramSocket(9100);
        log("NetPrinter " + address + " firmware " + firmware + " ready");
        byte[] buffer = new byte[1024];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            control.receive(packet);
            String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            log("UDP " + message + " from " + packet.getSocketAddress());
            String reply = null;
            if (message.startsWith("<query>"))
                reply = "<query><ip4>" + address + "</ip4><serial_number>" + SERIAL_NUMBER + "</serial_number><mac_address>"
                        + MAC_ADDRESS + "</mac_address><firmware>" + firmware + "</firmware><devinfo>" + DEVICE_INFO
                        + "</devinfo></query>";
            else if (message.startsWith("<claim>"))
                reply = "<claim><position>00</position></claim>";
            else if (message.startsWith("<release>"))
                reply = "<release><queue_count>00</queue_count></release>";
            if (reply != null) {
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                control.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
            }
        }
    }

    /** Sends a status at connect, then one for each command message, with its sequence. */
    static void serveData(Socket socket) {
        log("TCP connection from " + socket.getRemoteSocketAddress());
        connections.add(socket);
        try (Socket s = socket) {
            OutputStream out = s.getOutputStream();
            sendStatus(out, "0000");
            InputStream in = s.getInputStream();
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                pending.write(buffer, 0, n);
                String text = new String(pending.toByteArray(), StandardCharsets.ISO_8859_1);
                // <printer><buffered|immediate><format>..</format><length>HHHH</length><data>bytes</data>..<sequence>HHHH</sequence></printer>
                Matcher m = Pattern.compile("<length>([0-9A-Fa-f]{4})</length><data>").matcher(text);
                while (m.find()) {
                    int end = text.indexOf("</printer>", m.end() + Integer.parseInt(m.group(1), 16));
                    if (end < 0)
                        break;
                    Matcher seq = Pattern.compile("<sequence>([0-9A-Fa-f]{4})</sequence>").matcher(text).region(m.end(), end);
                    String sequence = seq.find() ? seq.group(1) : "0000";
                    log("TCP command " + (text.contains("<immediate>") ? "immediate" : "buffered") + " sequence " + sequence
                            + ", " + Integer.parseInt(m.group(1), 16) + " data bytes");
                    sendStatus(out, sequence);
                    text = text.substring(end + "</printer>".length());
                    m = Pattern.compile("<length>([0-9A-Fa-f]{4})</length><data>").matcher(text);
                }
                pending.reset();
                pending.write(text.getBytes(StandardCharsets.ISO_8859_1));
            }
        } catch (Exception e) {
            log("TCP connection ended: " + e);
        }
        connections.remove(socket);
        log("TCP connection closed");
    }

    static void sendStatus(OutputStream out, String sequence) throws Exception {
        out.write(("<status><sequence>" + sequence + "</sequence><data>00</data></status>").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    static void http(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String reply = "";
            int code = 200;
            if (exchange.getRequestMethod().equals("GET") && path.equals("/get_config")) {
                log("HTTP GET /get_config");
                reply = "<config><firmware>" + firmware + "</firmware><serial_number>" + SERIAL_NUMBER + "</serial_number></config>";
            } else if (exchange.getRequestMethod().equals("POST") && path.matches("/upload(_config|_font)?")) {
                String content = partContent(body);
                if (path.equals("/upload_config")) {
                    log("HTTP POST /upload_config " + content.replaceAll("[^\\x20-\\x7E]", "."));
                } else if (path.equals("/upload")) {
                    Matcher ec = Pattern.compile("(?m)^EcLevel\\s+([0-9A-Fa-f]+)").matcher(content);
                    Matcher rev = Pattern.compile("(?m)^RevisionLevel\\s+([0-9A-Fa-f]+)").matcher(content);
                    if (ec.find() && rev.find()) {
                        firmware = String.format("%02X.%02X", Integer.parseInt(ec.group(1), 16), Integer.parseInt(rev.group(1), 16));
                        log("HTTP POST /upload firmware file of " + content.length() + " bytes, firmware now " + firmware
                                + ", restarting");
                        for (Socket c : connections)
                            c.close();
                    } else {
                        log("HTTP POST /upload file without firmware header");
                        code = 400;
                    }
                } else {
                    log("HTTP POST /upload_font font file of " + content.length() + " bytes");
                }
            } else {
                log("HTTP " + exchange.getRequestMethod() + " " + path + " not found");
                code = 404;
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0)
                exchange.getResponseBody().write(bytes);
        } catch (Exception e) {
            log("HTTP failed: " + e);
        } finally {
            exchange.close();
        }
    }

    /** The content of the one part of a multipart/form-data body. */
    static String partContent(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n");
        int end = text.lastIndexOf("\r\n" + BOUNDARY + "--");
        return start < 0 || end < start ? text : text.substring(start + 4, end);
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }
}
