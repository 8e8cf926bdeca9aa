/*
 * Stand-in for sun.net.ftp.FtpClient, the JDK-internal FTP client that FtpUploader was written
 * against. Later JDKs replaced it with an abstract class of another shape, so this replacement is
 * patched into java.base (see the README). It holds only the members that FtpUploader and its
 * CoconutFtpClient call, and does real FTP over sockets: a control connection, and a passive-mode
 * data connection for STOR. A command the server refuses throws an IOException with the reply.
 */
package sun.net.ftp;

import java.io.BufferedReader;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.StringTokenizer;

public class FtpClient {

    private Socket control;
    private BufferedReader in;
    private Writer out;

    public void openServer(String host, int port) throws IOException {
        control = new Socket(host, port);
        in = new BufferedReader(new InputStreamReader(control.getInputStream(), "ISO-8859-1"));
        out = new OutputStreamWriter(control.getOutputStream(), "ISO-8859-1");
        check(readReply(), "connect to " + host + ":" + port);
    }

    public void login(String user, String password) throws IOException {
        String reply = command("USER " + user);
        if (reply.startsWith("3")) {
            reply = command("PASS " + password);
        }
        check(reply, "login as " + user);
    }

    public void binary() throws IOException {
        issueCommandCheck("TYPE I");
    }

    public void cd(String remoteDirectory) throws IOException {
        if (remoteDirectory.length() > 0) {
            issueCommandCheck("CWD " + remoteDirectory);
        }
    }

    /** Starts storing the named file; closing the stream ends the upload and reads the reply. */
    public OutputStream put(final String name) throws IOException {
        String reply = check(command("PASV"), "PASV");
        // 227 Entering Passive Mode (h1,h2,h3,h4,p1,p2)
        StringTokenizer st = new StringTokenizer(
            reply.substring(reply.indexOf('(') + 1, reply.indexOf(')')), ",");
        String host = st.nextToken() + "." + st.nextToken() + "." + st.nextToken() + "." + st.nextToken();
        int port = Integer.parseInt(st.nextToken().trim()) * 256 + Integer.parseInt(st.nextToken().trim());
        final Socket data = new Socket(host, port);
        try {
            check(command("STOR " + name), "STOR " + name);
        } catch (IOException ioe) {
            data.close();
            throw ioe;
        }
        return new FilterOutputStream(data.getOutputStream()) {
            private boolean closed = false;

            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            public void close() throws IOException {
                if (closed) {
                    return;
                }
                closed = true;
                super.close();
                data.close();
                check(readReply(), "STOR " + name);
            }
        };
    }

    public void closeServer() throws IOException {
        if (control == null) {
            return;
        }
        try {
            command("QUIT");
        } finally {
            control.close();
        }
    }

    protected void issueCommandCheck(String cmd) throws IOException {
        check(command(cmd), cmd);
    }

    private String command(String cmd) throws IOException {
        out.write(cmd + "\r\n");
        out.flush();
        return readReply();
    }

    /** Reads one reply, all lines of a multi-line one, and answers its last line. */
    private String readReply() throws IOException {
        String line = in.readLine();
        if (line == null) {
            throw new IOException("FTP server closed the connection");
        }
        if (line.length() > 3 && line.charAt(3) == '-') {
            String end = line.substring(0, 3) + " ";
            while (line != null && !line.startsWith(end)) {
                line = in.readLine();
            }
            if (line == null) {
                throw new IOException("FTP server closed the connection");
            }
        }
        return line;
    }

    private static String check(String reply, String what) throws IOException {
        if (reply.startsWith("4") || reply.startsWith("5")) {
            throw new IOException(what + ": " + reply);
        }
        return reply;
    }
}
