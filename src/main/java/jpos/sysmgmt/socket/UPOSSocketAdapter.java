package jpos.sysmgmt.socket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

import jpos.JposConst;
import jpos.JposException;
import jpos.sysmgmt.AbstractUPOSProtocolAdapter;
import jpos.sysmgmt.SysMgmtProperties;

/**
 * Protocol adapter that talks to the management server over a TCP connection, one
 * message a line in UTF-8. The server's host and port are read from sysmgmt.properties;
 * a System property of the same name overrides the file.
 */
public
    class UPOSSocketAdapter
    extends AbstractUPOSProtocolAdapter
{
    /** Names the management server's host. */
    public static final String HOST_PROPERTY = "jpos.sysmgmt.server.host";
    /** Names the management server's port. */
    public static final String PORT_PROPERTY = "jpos.sysmgmt.server.port";

    /**
     * Both fields are read and written only while holding writeLock.
     */
    private Socket socket = null;
    private Writer writer = null;
    /** Guards the writer, so that lines written by two threads never interleave. */
    private final Object writeLock = new Object();

    /**
     * Connects to the management server when not connected, and starts the thread that
     * answers its requests; already connected, it does nothing.
     */
    public synchronized
        void initialize() throws JposException
    {
        // A connection that is still open is kept. Once the reader has closed the socket, this
        // reconnects.
        if (isConnected()) {
            return;
        }
        SysMgmtProperties properties = new SysMgmtProperties();
        properties.loadJposProperties();
        String host = properties.getPropertyString(HOST_PROPERTY);
        // A port that is not a decimal number makes parseInt throw, which is reported below as
        // JPOS_E_NOHARDWARE.
        String port = properties.getPropertyString(PORT_PROPERTY);
        if (getTracer().isOn()) {
            getTracer().println("->initialize() connecting to " + host + ":" + port);
        }
        try {
            final Socket s = new Socket(host, Integer.parseInt(port));
            final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            // Socket and writer are set together under writeLock, so sendMessage never sees one
            // without the other.
            synchronized (writeLock) {
                socket = s;
                writer = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
            }
            // The reader gets this connection's own socket and stream, not the fields, so an old
            // reader thread only ever closes its own socket.
            Thread reader = new Thread("UPOSSocketAdapter") {
                public void run() {
                    readMessages(s, in);
                }
            };
            // Daemon, so a reader blocked on the connection does not keep the JVM from exiting.
            reader.setDaemon(true);
            reader.start();
        } catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_NOHARDWARE,
                "cannot connect to the management server " + host + ":" + port, e);
        }
    }

    /**
     * Closes the connection to the management server; its reader thread ends.
     */
    public synchronized
        void cleanup() throws JposException
    {
        if (getTracer().isOn()) {
            getTracer().println("->cleanup()<-");
        }
        // Closing the socket makes the reader thread's blocked readLine throw, which ends that
        // thread.
        synchronized (writeLock) {
            if (socket != null) {
                close(socket);
            }
            socket = null;
            writer = null;
        }
    }

    /**
     * Writes a message to the management server as one line; when not connected it is
     * dropped.
     * @param msg the message
     */
    public
        void sendMessage(String msg)
    {
        // Takes only writeLock, not the adapter's monitor, so replies from the reader thread need
        // not wait for initialize or cleanup.
        synchronized (writeLock) {
            if (!isConnected()) {
                if (getTracer().isOn()) {
                    getTracer().println("not connected, message dropped: " + msg);
                }
                return;
            }
            try {
                // msg must hold no line break, or the server reads it as two messages;
                // ResponseXmlGenerator's escape keeps its output on one line.
                writer.write(msg + "\n");
                writer.flush();
            } catch (IOException e) {
                if (getTracer().isOn()) {
                    getTracer().println("Error when sending message: " + msg);
                    getTracer().print(e);
                }
            }
        }
    }

    /**
     * Answers each line read from the connection until the server closes it.
     */
    private
        void readMessages(Socket s, BufferedReader in)
    {
        try {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                // Each request line gets exactly one reply line, and replies go out in request
                // order.
                sendMessage(receiveMessage(line));
            }
        } catch (IOException e) {
            if (getTracer().isOn()) {
                getTracer().println("connection to the management server ended.");
                getTracer().print(e);
            }
        } finally {
            // Closing here makes isConnected false, so the next initialize connects anew.
            close(s);
        }
    }

    private
        boolean isConnected()
    {
        // Reentrant: sendMessage calls this while it already holds writeLock.
        synchronized (writeLock) {
            return socket != null && !socket.isClosed();
        }
    }

    private
        void close(Socket s)
    {
        try {
            s.close();
        } catch (IOException e) {
            if (getTracer().isOn()) {
                getTracer().print(e);
            }
        }
    }
}
