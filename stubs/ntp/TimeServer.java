// Stand-in for the network time servers that TimeManager asks (0.pool.ntp.org to 3.pool.ntp.org): an NTP
// server on this machine's port 123 that answers each request from this machine's clock, a phone network's
// round trip after it (the game's start goes on meanwhile, as on a phone). The JVM's hosts
// file (stubs/ntp/hosts, set in surefire's argLine) points those names here; the device stand-in starts it
// where the phone's network is. Several runs on one machine share the port, each answering in turn.
package ntp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;

public final class TimeServer implements Runnable {
    /** A request's way to the server and its answer's way back over a phone's network. */
    private static final long ROUND_TRIP_MILLIS = 300;
    private static boolean started;

    private final DatagramSocket socket;
    private final ScheduledExecutorService network = Executors.newSingleThreadScheduledExecutor(answer -> {
        Thread thread = new Thread(answer, "NTP time server's answers");
        thread.setDaemon(true);
        return thread;
    });

    private TimeServer(DatagramSocket socket) {
        this.socket = socket;
    }

    /** Starts the server once for this process. */
    public static synchronized void start() throws IOException {
        if (started) return;
        DatagramSocket socket = new DatagramSocket(null);
        socket.setOption(StandardSocketOptions.SO_REUSEPORT, true);
        socket.bind(new InetSocketAddress("127.0.0.1", NtpV3Packet.NTP_PORT));
        Thread thread = new Thread(new TimeServer(socket), "NTP time server");
        thread.setDaemon(true);
        thread.start();
        started = true;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[48];
        while (true) {
            try {
                DatagramPacket received = new DatagramPacket(buffer, buffer.length);
                socket.receive(received);
                TimeStamp receivedAt = TimeStamp.getCurrentTime();
                NtpV3Impl request = new NtpV3Impl();
                request.setDatagramPacket(received);
                NtpV3Impl answer = new NtpV3Impl();
                answer.setMode(NtpV3Packet.MODE_SERVER);
                answer.setVersion(request.getVersion());
                answer.setStratum(1);
                answer.setReferenceTime(receivedAt);
                answer.setOriginateTimeStamp(request.getTransmitTimeStamp());
                answer.setReceiveTimeStamp(receivedAt);
                // The answer waits here after its receive time is taken and before its transmit
                // time is set, so the 300 ms fall between t2 and t3. NTP's delay, (t4 − t1) − (t3
                // − t2), then comes out near zero and the wait counts as server time. On a real
                // network the round trip lies outside t2 to t3.
                network.schedule(() -> {
                    answer.setTransmitTime(TimeStamp.getCurrentTime());
                    DatagramPacket sent = answer.getDatagramPacket();
                    sent.setSocketAddress(received.getSocketAddress());
                    try {
                        socket.send(sent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }, ROUND_TRIP_MILLIS, TimeUnit.MILLISECONDS);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
