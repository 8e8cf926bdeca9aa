/*
 * Downloads a release's valid-values XML over hand-written HTTP/1.0 socket requests and saves it
 * to a file. run reads the host, port, URL path, credentials, release and debug flag from system
 * properties. It logs in once by POSTing to /j_security_check to obtain a session cookie, then
 * fetches the file with up to two retries and writes the trimmed body. The cookie is kept in a
 * field that every getResponse attempt sends, so getCookieString must run before getResponse.
 * getResponse builds either a path-style or a query-style request, checks the status line, skips
 * the headers and returns the body.
 */
package weblogic.coconutx;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.StringTokenizer;

/**
 * Generates an valid-values file for validating a GTLF file
 */
public class WLGTLFValidValuesGen {

    public static final String HOST_SYS_PROP = "testmgr.validate.host";
    public static final String DEFAULT_HOST = "validvalues.example";

    public static final String PORT_SYS_PROP = "testmgr.validate.port";
    /**
     * Used when the port property is absent; a non-numeric value makes Integer.parseInt in run
     * throw NumberFormatException.
     */
    public static final String DEFAUL_PORT = "8080";

    public static final String URL_SYS_PROP = "testmgr.validate.url";
    /**
     * Only an exact match with this path selects the path-style request built from the release
     * name; any other value gets a "?release=" query.
     */
    public static final String DEFAULT_URL = "/gtlfValidValues/";
    public static final String OLD_DEFAULT_URL = "/toucan/engineer/engShowPlainValidVals.jsp";

    /**
     * For example, release R1 with the default URL requests
     * /gtlfValidValues/R1-gtlf-valid-values.xml.
     */
    public static final String VALID_VALUES_FILE_EXTENSION = "-gtlf-valid-values.xml";

    private String host;
    /**
     * -1 marks the port as unset, and run rejects any port of zero or less.
     */
    private int port = -1;
    private String urlstr;
    private String username;
    private String password;
    private boolean debug;
    /**
     * The first cookie from the login response, reduced to name=value, as set by getCookieString.
     */
    private String cookieString;
    private String release;

	public static void main(String[] args) throws Exception {
		try {
            // Default output name, relative to the working directory, used when no argument is
            // given.
            String fName = "gtlf-valid-values.xml";
            if (args.length > 0) {
                fName = args[0];
            }
            run(fName);
        } catch (Throwable thr) {
            UploaderUtils.log(thr);
            System.exit(-1);
        }
	}

    public static void run(String fName) throws Exception {
        UploaderUtils.log("Writing valid values to " + fName);

        WLGTLFValidValuesGen gen = new WLGTLFValidValuesGen();
        gen.urlstr = System.getProperty(WLGTLFValidValuesGen.URL_SYS_PROP);
        gen.host = System.getProperty(WLGTLFValidValuesGen.HOST_SYS_PROP);
        gen.port = Integer.parseInt(System.getProperty(WLGTLFValidValuesGen.PORT_SYS_PROP, WLGTLFValidValuesGen.DEFAUL_PORT));
        gen.username = System.getProperty("username");
        gen.password = System.getProperty("password");
        gen.release = System.getProperty("release");
        gen.debug = "true".equals(System.getProperty("debug"));
        // All six values must be present, and the port must be positive, before any connection is
        // made.
        if (gen.urlstr==null || gen.username==null || gen.port<=0 || gen.host==null || gen.release==null || gen.password==null) {
            throw new Exception("The system property values (-D options) for urlstr, username and password must be set");
        }
        // The return value is not used here because getCookieString also stores the cookie in
        // cookieString.
        gen.getCookieString();

        // A retry count of 2 allows up to three fetch attempts in total.
        String resp = gen.getResponse(2);
        FileWriter fw = new FileWriter(fName);
        try {
            // Trimming removes surrounding whitespace, including the final newline that
            // getResponse appends after every line.
            fw.write(resp.trim());
            fw.flush();
        } finally {
            fw.close();
        }

        UploaderUtils.log("====================================");
        UploaderUtils.log("Done connecting and writing valid values");
    }

    /**
     * Each failure waits two seconds and recurses with one fewer retry. With retry 2, the first
     * two failures are logged and retried, and the third attempt's exception reaches the caller.
     */
    public String getResponse(int retry) throws IOException, ConnectException {
        if (retry == 0) {
            return getResponse();
        } else {
            try {
                return getResponse();
            } catch (Exception e) {
                UploaderUtils.log("Caught: " + e + "; will retry " + retry + " time(s).");
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ie) { }
                retry--;
                return getResponse(retry);
            }
        }
    }

    public String getResponse() throws IOException, ConnectException {
        Socket s = null;
        PrintWriter out = null;
        BufferedReader buffreader = null;
        // Stays -1 if the server sends no status line, which the status check below rejects as
        // response code '-1'.
        int respCode = -1;

        String target = null;
        // In the query form the release is appended unencoded. For example, urlstr "/x.jsp" and
        // release R1 give "/x.jsp?release=R1".
        if (urlstr.equals(WLGTLFValidValuesGen.DEFAULT_URL)) {
            target = urlstr + release + WLGTLFValidValuesGen.VALID_VALUES_FILE_EXTENSION;
        } else {
            // this supports older servlets
            target = urlstr + "?release=" + release;
        }

        try {
            try {
                s = new Socket(host, port);
                out = new PrintWriter(new OutputStreamWriter(s.getOutputStream()));
                UploaderUtils.log("Getting valid-values file from " + host + ":" + port + target);
                // HTTP/1.0 together with "Connection: close" makes the server close the socket
                // after the body, so reading to end of stream yields the whole file.
                out.print("GET " + target + " HTTP/1.0" + "\r\n");
                // include cookie from J_Security_Check
                out.print("Cookie: " + cookieString + "\r\n");
                out.print("Connection: close\r\n");
                out.print("Host: " + host + "\r\n");
                out.print("\r\n");
                out.flush();
            } catch (Exception ex) {
                // Any failure while connecting or sending is wrapped as a ConnectException, which
                // is still an IOException, so getResponse(int) retries it.
                throw new ConnectException("Error connecting to " + host + ":" + port + ".  " + ex.getClass().getName() + " : " + ex.getMessage());
            }

            buffreader = new BufferedReader(
                new InputStreamReader(s.getInputStream()));
                
            String line = buffreader.readLine();

            try {
                if (line != null) {
                    StringTokenizer st = new StringTokenizer(line.trim());
                    // A status line such as "HTTP/1.0 200 OK" has the code as its second token.
                    st.nextToken(); // the HTTP version
                    respCode = Integer.parseInt(st.nextToken());
                }
            } catch (NumberFormatException nfe) {
                throw new ConnectException("Got NumberFomratException trying to parse server response:\n" + line);
            }

            // Any status other than 200 throws, so redirects and errors count as failed attempts.
            if (respCode==404) {
                throw new ConnectException("404 Not found: " + target);
            } else if (respCode != 200) {
                throw new ConnectException("Server response code '" + respCode + "':" + target);
            }

            // skip the header
            while ( (line = buffreader.readLine())!=null &&
                        line.trim().length() != 0) {
            }
            
            // now read file contents
            StringBuffer buf = new StringBuffer();
            // Reading starts after the blank line that ends the headers. Each line is rejoined
            // with "\n", so CRLF line endings in the body become LF.
            while ( (line = buffreader.readLine())!=null) {
                buf.append(line).append("\n");
            }
            
            // The debug flag dumps the request target, the status code and the body to stderr.
            if (debug) {
                System.err.println(target);
                System.err.println(respCode);
                System.err.println(buf.toString());
            }

            // An empty body is treated as a failure, so the retry wrapper tries again.
            if (buf.length() == 0) {
                throw new ConnectException("Empty response.");
            }

            return buf.toString();
        } finally {
            // Each close is wrapped on its own, so a close error neither skips the other closes
            // nor replaces the result or the original exception.
            try { if (out != null) out.close(); } catch (Exception e) { };
            try { if (buffreader != null) buffreader.close(); } catch (Exception e) { };
            // If the Socket constructor failed, s is null and the resulting exception is swallowed
            // by this catch.
            try { s.close(); } catch (Exception e) { };
        }
    }

    /**
     * Logs in through a form POST and keeps the name=value part of the first Set-Cookie header.
     * Unlike getResponse, this call has no retry.
     */
    public String getCookieString() throws Exception {
        String cookieLine = null;

        Socket s = new Socket(host, port);
        PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream()));
        String target = "/j_security_check";
        out.print("POST " + target + " HTTP/1.0" + "\r\n");
        out.print("Connection: close\r\n");
        out.print("Host: " + host + "\r\n");
        out.print("Content-type: application/x-www-form-urlencoded" + "\r\n");
        // The URL-encoded form body is pure ASCII, so its String length equals the byte count sent
        // in Content-length.
        String postString = ("j_username="+URLEncoder.encode(username, "UTF-8")) + "&" + ("j_password="+URLEncoder.encode(password, "UTF-8"));
        out.print("Content-length: " + postString.length() + "\r\n");
        out.print("\r\n");
        out.print(postString + "\r\n");
        out.print("\r\n");
        out.flush();

        BufferedReader buffreader = new BufferedReader(
                new InputStreamReader(s.getInputStream()));

        String line = null;
        // Only the response headers are read; the loop stops at the blank line that ends them.
        while ((line=buffreader.readLine())!=null) {
            if (debug) {
                System.err.println(line);
            }
            if (line.trim().length() == 0)
                break;

            // The header name is matched case-insensitively. Stripping a fixed length of 11
            // characters works for any casing of "Set-Cookie:".
            if (!line.toLowerCase().startsWith("set-cookie:"))
                continue;

            // For example, "Set-Cookie: JSESSIONID=abc; path=/" becomes "JSESSIONID=abc".
            cookieLine = line.substring("Set-Cookie:".length()).trim();
            int semicolon = cookieLine.indexOf(";");
            if (semicolon != -1) {
                cookieLine = cookieLine.substring(0,semicolon).trim();
            }
            break; // only handles the first cookie
        }

        buffreader.close();
        out.close();
        s.close();

        // Remains null if no Set-Cookie header appeared before the blank line.
        cookieString = cookieLine;
        return cookieString;
    }
}
