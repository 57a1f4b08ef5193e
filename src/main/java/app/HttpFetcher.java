package app;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class HttpFetcher {

    /**
     * Callers cannot tell a failure apart from a server body that is literally "Nodata".
     */
    protected final synchronized String fetch(String url) {
        HttpConnection hc = null;
        try {
            hc = (HttpConnection) Connector.open(url);
        } catch (Exception nc) {
            return "Nodata";
        }
        try {
            // Only one redirect hop is handled, and the redirected connection goes straight to
            // readResponse.
            if (hc.getResponseCode() == HttpConnection.HTTP_MOVED_TEMP) {
                // If the Location header is absent, trim throws on null and the outer catch
                // returns "Nodata".
                String actualurl = hc.getHeaderField("Location");
                System.out.println("Actual URL 302 : " + actualurl.trim());
                actualurl = urlDecode(actualurl);
                if (actualurl.startsWith("http://")) {
                    try {
                        // The first connection is closed before the redirect target is opened.
                        if (hc != null) {
                            hc.close();
                            hc = null;
                        }
                        hc = (HttpConnection) Connector.open(actualurl);
                    } catch (Exception ex) {
                        if (hc != null) {
                            hc.close();
                        }

                        return "Nodata";
                    }
                    String body = this.readResponse(hc);

                    if (hc != null) {
                        hc.close();
                    }

                    return body;
                } else {
                    System.out.println("**********Please correct the URL*************");
                    if (hc != null) {
                        hc.close();
                    }

                    return "Nodata";
                }
            } else if (hc.getResponseCode() == HttpConnection.HTTP_OK) {
                String body = this.readResponse(hc);

                if (hc != null) {
                    hc.close();
                }
                return body;
            } else {
                // Any status other than 200 or 302 closes the connection and returns "Nodata".
                hc.close();
                return "Nodata";
            }
        } catch (Exception e) {
            // Close errors are swallowed, and control falls through to the final "Nodata".
            try {
                hc.close();
            } catch (Exception ce) {
            }
        }
        return "Nodata";
    }


    /**
     * Reads the body one byte at a time and casts each byte to a char, so each byte becomes one
     * char in the range 0 to 255 and multi-byte text is not decoded. When Content-Length is known,
     * exactly that many read() calls are made. Otherwise it reads until end of stream.
     */
    private String readResponse(HttpConnection hc) {
        try {
            System.out.println("New Update URL: " + hc.getURL());
            StringBuffer s = new StringBuffer();
            InputStream is = null;
            long lengthFileSize = 0;
            try {
                is = hc.openInputStream();
            } catch (IOException e) {
                if (hc != null) {
                    hc.close();
                }
                return "Nodata";
            }
            try {
                lengthFileSize = hc.getLength();
                int iData = -1;
                // Example: a length of 5 makes five read() calls. If the stream ends after 3
                // bytes, the last two calls return -1 and append nothing.
                if (lengthFileSize != -1) {
                    for (int i = 0; i < lengthFileSize; i++) {
                        if ((iData = is.read()) != -1) {
                            s.append((char) iData);
                        }
                    }
                } else {
                    iData = 0;
                    while ((iData = is.read()) != -1) {
                        is.available();
                        s.append((char) iData);
                    }
                }
            } catch (Exception e) {
                // A failure mid-read closes both the stream and the connection and discards the
                // partial body.
                e.printStackTrace();
                is.close();
                hc.close();
                return "Nodata";
            }
            if (is != null) {
                is.close();
            }
            if (hc != null) {
                hc.close();
            }
            System.out.println("");
            System.out.println("Succseffully Response from Server::" + s.toString());
            return s.toString();
        } catch (ConnectionNotFoundException cnfe) {
            cnfe.printStackTrace();
        } catch (SecurityException se) {
            se.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Nodata";
    }


    // decodes '+' as space and %XX hex escapes
    private static synchronized String urlDecode(String s) {
        // '+' becomes a space, and "%41" becomes 'A'. A '%' with fewer than two characters after
        // it makes charAt throw, and fetch turns that into "Nodata".
        ByteArrayOutputStream out = new ByteArrayOutputStream(s.length());
        int i = 0;
        for (; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%') {
                c = (char) ((Character.digit(s.charAt(++i), 16) << 4) + Character.digit(s.charAt(++i), 16));
                // ByteArrayOutputStream keeps only the low 8 bits of the char, and toString
                // decodes the bytes with the platform default encoding.
                out.write(c);
            } else {
                out.write(c);
            }
        }
        return out.toString();
    }
}
