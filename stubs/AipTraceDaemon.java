/*
 * Stand-in for the AIP trace daemon, a host program this machine lacks. It listens on
 * 127.0.0.1:42101, where the AipTraced tracer output connects, and prints every trace line
 * it receives.
 *
 * Run: java stubs/AipTraceDaemon.java
 */

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class AipTraceDaemon {

    public static void main(String[] args) throws Exception {
        ServerSocket server = new ServerSocket(42101, 5, InetAddress.getByName("127.0.0.1"));
        System.out.println("AipTraceDaemon listening on 127.0.0.1:42101");
        while (true) {
            Socket client = server.accept();
            new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        System.out.println(line);
                        System.out.flush();
                    }
                } catch (Exception e) {
                    System.out.println("connection ended: " + e);
                }
            }).start();
        }
    }
}
