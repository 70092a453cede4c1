package net.calvero.stubs.swiftmq;

import com.swiftmq.auth.ChallengeResponseFactoryImpl;
import com.swiftmq.jms.smqp.SMQPFactory;
import com.swiftmq.jms.smqp.v750.CreateSessionReply;
import com.swiftmq.jms.smqp.v750.GetAuthChallengeReply;
import com.swiftmq.jms.smqp.v750.GetAuthChallengeRequest;
import com.swiftmq.jms.smqp.v750.KeepAliveRequest;
import com.swiftmq.jms.smqp.v750.SMQPBulkRequest;
import com.swiftmq.jms.smqp.v750.SetClientIdReply;
import com.swiftmq.jms.smqp.v750.SetClientIdRequest;
import com.swiftmq.tools.dump.Dumpable;
import com.swiftmq.tools.dump.Dumpalizer;
import com.swiftmq.tools.requestreply.Reply;
import com.swiftmq.tools.requestreply.Request;
import com.swiftmq.tools.util.DataByteArrayInputStream;
import com.swiftmq.tools.util.DataByteArrayOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for a SwiftMQ router, which cannot be had here. It answers what the SwiftMQ client
 * sends to connect (any user and password), set a client ID, create a session, keep alive and
 * close; it relays no messages. Start: Router [port], port 4002 by default.
 */
public class Router implements Runnable {
    private final Socket socket;
    private final SMQPFactory factory = new SMQPFactory(new com.swiftmq.jms.smqp.v750.SMQPFactory());
    private DataOutputStream out;
    private int sessions = 0;

    private Router(Socket socket) {
        this.socket = socket;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 4002;
        try (ServerSocket server = new ServerSocket(port)) {
            System.out.println("Stand-in SwiftMQ router listening on port " + port);
            while (true) {
                new Thread(new Router(server.accept()), "router-connection").start();
            }
        }
    }

    /** Each frame is a 4-byte length and one dumped request, or a bulk of them. */
    public void run() {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                Dumpable request = Dumpalizer.construct(new DataByteArrayInputStream(frame), factory);
                if (request instanceof SMQPBulkRequest) {
                    SMQPBulkRequest bulk = (SMQPBulkRequest) request;
                    for (int i = 0; i < bulk.len; i++) {
                        answer((Request) bulk.dumpables[i]);
                    }
                } else {
                    answer((Request) request);
                }
                out.flush();
            }
        } catch (EOFException e) {
            // the client closed the connection
        } catch (IOException e) {
            System.out.println("Connection ended: " + e);
        }
    }

    private void answer(Request request) throws IOException {
        if (request instanceof KeepAliveRequest) {
            send(new KeepAliveRequest());
            return;
        }
        if (!request.isReplyRequired()) {
            return;
        }
        Reply reply = request.createReply();
        if (reply instanceof GetAuthChallengeReply) {
            String user = ((GetAuthChallengeRequest) request).getUserName();
            ((GetAuthChallengeReply) reply).setChallenge(new ChallengeResponseFactoryImpl().createBytesChallenge(user));
            ((GetAuthChallengeReply) reply).setFactoryClass(ChallengeResponseFactoryImpl.class.getName());
        } else if (reply instanceof SetClientIdReply) {
            ((SetClientIdReply) reply).setClientId(((SetClientIdRequest) request).getClientId());
        } else if (reply instanceof CreateSessionReply) {
            ((CreateSessionReply) reply).setSessionDispatchId(sessions++);
        }
        // Every request that wants a reply and is not named above, such as creating a producer,
        // consumer or queue, or sending a message, gets an empty reply marked OK and nothing is
        // done with it, whereas a real SwiftMQ router acts on such requests and can refuse them.
        reply.setOk(true);
        send(reply);
    }

    private void send(Dumpable dumpable) throws IOException {
        DataByteArrayOutputStream bytes = new DataByteArrayOutputStream();
        Dumpalizer.dump(bytes, dumpable);
        out.writeInt(bytes.getCount());
        out.write(bytes.getBuffer(), 0, bytes.getCount());
    }
}
