/*
 * Builds and sends a multipart/form-data request over one HttpURLConnection. The constructor opens
 * the connection and its output stream at once. addField and addFile then write parts straight to
 * that stream. send writes the closing boundary, closes the writer and reads the reply into a
 * ResultHolder; because it closes the writer, it must come last and be called once.
 */
package app.media;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

public class HttpMultipartRequest {

    private HttpURLConnection connection;
    private PrintWriter writer;
    private OutputStream outputStream;
    private String charset;
    private final String boundary;

    public HttpMultipartRequest(String requestMethod, String requestURL, int timeout) throws IOException {
        charset = "UTF-8";
        // creates a unique boundary based on timestamp
        boundary = "===" + System.currentTimeMillis() + "===";

        URL url = new URL(requestURL);
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(requestMethod);
        // The caller gives the read timeout in seconds; the connect timeout is fixed at 60
        // seconds.
        connection.setReadTimeout(timeout * 1000);
        connection.setConnectTimeout(60 * 1000);
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestProperty("Content-Type",
                "multipart/form-data; boundary=" + boundary);
        // Getting the output stream connects, so connection errors surface from this constructor
        // as IOException.
        outputStream = connection.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset),
                true);
    }

    private static String readStream(InputStream inputStream) {
        // The \A delimiter matches only at the start of input, so the single token is the whole
        // stream; an empty stream gives an empty string.
        Scanner scanner = new Scanner(inputStream).useDelimiter("\\A");
        if (scanner.hasNext()) {
            return scanner.next();
        }
        return "";
    }

    public void addFile(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        writer.append("--").append(boundary).append("\r\n");
        writer.append("Content-Disposition: form-data; name=\"")
                .append(fieldName).append("\"; filename=\"")
                .append(fileName)
                .append("\"")
                .append("\r\n");
        writer.append("Content-Type: ")
                .append(URLConnection.guessContentTypeFromName(fileName))
                .append("\r\n");
        writer.append("Content-Transfer-Encoding: binary").append("\r\n");
        writer.append("\r\n");
        // The writer is flushed before raw bytes go to the shared output stream; otherwise
        // buffered headers would land after the file content.
        writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            // Copies in 4096-byte chunks; the file stream is closed even if a write fails.
            byte[] buffer = new byte[4096];
            int bytesRead = -1;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }

        // The CRLF after the data ends the part before the next boundary.
        writer.append("\r\n");
        writer.flush();
    }

    public void addField(String name, String value) {
        writer.append("--").append(boundary).append("\r\n");
        writer.append("Content-Disposition: form-data; name=\"").append(name)
                .append("\"")
                .append("\r\n");
        writer.append("Content-Type: text/plain; charset=").append(charset)
                .append("\r\n");
        writer.append("\r\n");
        writer.append(value);
        writer.append("\r\n");
        writer.flush();
    }

    public ResultHolder send() throws IOException {
        // The trailing "--" after the boundary marks the end of the body.
        writer.append("--").append(boundary).append("--").append("\r\n");
        writer.close();

        ResultHolder ret = new ResultHolder();

        // checks server's status code first
        ret.code = connection.getResponseCode();
        ret.extras = connection.getHeaderFields();
        ret.content = connection.getContentType();
        // Status 400 and above reads the error stream; other statuses read the normal stream,
        // gunzipped when the first Content-Encoding value is gzip. The body text goes to title,
        // the content type to content and all headers to extras.
        if (ret.code >= 400) {
            if (connection.getErrorStream() != null) {
                ret.title = readStream(connection.getErrorStream());
            }
        } else {
            if (connection.getInputStream() != null) {
                if (ret.extras.containsKey("Content-Encoding") && ((java.util.List) ret.extras.get("Content-Encoding")).get(0).equals("gzip")) {
                    ret.title = readStream(
                            new GZIPInputStream(connection.getInputStream()));
                    ret.failed = false;
                } else {
                    ret.title = readStream(connection.getInputStream());
                }
            }
        }

        return ret;
    }

}
