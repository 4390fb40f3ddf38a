/*
 * Each request's headers and parameters are copied into Properties and passed to the abstract
 * five-argument serve(), whose subclass answers it, and can use serveFile() to stream a file on
 * disk. Sizes and byte offsets in serveFile() are counted from the end of the file's
 * CGartatixServer.SLATESIZE-byte header. Construction also starts the server, so the subclass's
 * fields are not yet set when the first request can arrive.
 */
package in.gartatix.httpserv;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/* The HTTP work is done by org.nanohttpd's server; this base hands each request to serve() in the
 * form CGartatixServer overrides, and serves a video file less its header through CGartatixFileStream. */
public abstract class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {

    private static final String MIME_VIDEO = "video/mp4";

    /* Starts serving on the given port at once. */
    public NanoHTTPD(int port) throws IOException
    {
        super(port);
        start();
    }

    @Override
    public Response serve(IHTTPSession session) {
        // The files argument is always an empty Properties, since uploads are never passed on.
        Properties header = new Properties(), parms = new Properties();
        header.putAll(session.getHeaders());
        parms.putAll(session.getParms());
        return serve(session.getUri(), session.getMethod().name(), header, parms, new Properties());
    }

    public abstract Response serve(String uri, String method, Properties header, Properties parms, Properties files);

    /* Answers with the file less its SLATESIZE header, whole (200) or the asked byte range (206). */
    public Response serveFile(String fileName, Properties header)
    {
        File f = new File(fileName);
        if (fileName.equals("") || !f.isFile())
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");

        // A file of SLATESIZE + 1000 bytes gives length 1000 and a default range of 0 to 999.
        long length = f.length() - CGartatixServer.SLATESIZE, start = 0, end = length - 1;
        String range = header.getProperty("range", "");
        boolean partial = range.startsWith("bytes=");
        try {
            if (partial) {
                // The -1 limit keeps a trailing empty field, so "bytes=500-" gives ["500", ""] and
                // end stays at the last byte; "bytes=-500" has an empty first field, fails to
                // parse and ends in a 416.
                String[] bounds = range.substring("bytes=".length()).split("-", -1);
                start = Long.parseLong(bounds[0].trim());
                if (bounds.length > 1 && !bounds[1].trim().equals(""))
                    end = Math.min(end, Long.parseLong(bounds[1].trim()));
            }
        } catch (NumberFormatException e) {
            // An unparsable range makes start pass end, so the 416 branch below answers it.
            start = length;
        }
        if (start > end) {
            Response r = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
            r.addHeader("Content-Range", "bytes */" + length);
            return r;
        }

        CGartatixFileStream fs;
        try {
            fs = new CGartatixFileStream(f);
            fs.skip(start);
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
        // The body length is inclusive: "bytes=100-199" sends 100 bytes.
        Response r = newFixedLengthResponse(partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK,
                MIME_VIDEO, fs, end - start + 1);
        r.addHeader("Accept-Ranges", "bytes");
        if (partial)
            r.addHeader("Content-Range", String.format("bytes %d-%d/%d", start, end, length));
        return r;
    }
}
