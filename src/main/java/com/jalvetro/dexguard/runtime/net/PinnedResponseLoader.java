/*
 * Fetches a web resource over an HTTPS connection with certificate pinning applied first, and
 * wraps the reply as a WebResourceResponse. loadResponse copies the caller's headers and method
 * onto the connection, connects, and takes the MIME type and encoding from the Content-Type
 * header. Each failure kind maps to a small error response built by errorResponse with a numeric
 * code, and any other exception yields null. All three methods read and rewrite the static phase
 * and cursor counters, and every fixed text comes from decryptString.
 */
package com.jalvetro.dexguard.runtime.net;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

final class PinnedResponseLoader {

    /**
     * The result holds the connection's live input stream, which the caller reads and closes. A
     * non-HTTPS URI fails the cast below with a ClassCastException, which the final catch turns
     * into null.
     */
    static WebResourceResponse loadResponse(Uri uri, String method, Map<String, String> headers, SSLPinner sslPinner, List<WrongSSLCertificateListener> listeners) {

        HttpsURLConnection connection;
        try {
            URL url = new URL(uri.toString());
            connection = (HttpsURLConnection) url.openConnection();

            // Activate certificate pinning for this connection.
            if (!sslPinner.pinHttpsURLConnection(connection)) {
                // Code 4 is returned before any network traffic when the pinner declines the
                // connection.
                return errorResponse(4);
            }

            connection.setInstanceFollowRedirects(true);

            if (headers != null) {
                // The phase and cursor counters decide which of the branches below are taken.
                int step = phase + 89;
                cursor = step % 128;
                Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
                while (iterator.hasNext()) {
                    step = phase + 45;
                    cursor = step % 128;
                    Map.Entry<String, String> entry = iterator.next();
                    // Only the key is lowercased before the comparison, and a matching header is
                    // left off the request.
                    boolean skipped = entry.getKey().toLowerCase().equals(decryptString(""));
                    if (step % 2 != 0) {
                        // Always throws a NullPointerException.
                        int length = ((Object[]) null).length;
                    }
                    if (!skipped) {
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }

            // With a null method the connection keeps its default of GET; an invalid method name
            // throws ProtocolException, which ends in null.
            if (method != null) {
                int step = phase + 101;
                cursor = step % 128;
                connection.setRequestMethod(method);
            }

            // The TLS handshake and the pin check run here, so the SSL catch blocks below are
            // reached mainly from this call.
            connection.connect();

            String mimeType = null;
            String encoding = null;
            String contentType = connection.getContentType();

            // With no Content-Type header, both mimeType and encoding stay null.
            if (contentType != null) {
                int step = cursor + 49;
                phase = step % 128;
                String[] parts;
                int start;
                if (step % 2 != 0) {
                    parts = contentType.split(decryptString(""));
                    mimeType = parts[0];
                    start = 1;
                } else {
                    parts = contentType.split(decryptString(""));
                    mimeType = parts[1];
                    start = 0;
                }
                // Each remaining segment is trimmed and tested for a prefix, and the text after
                // its separator becomes the encoding; if several segments match, the last one
                // wins.
                for (int i = start; i < parts.length; i++) {
                    String part = parts[i].trim();
                    if (part.toLowerCase().startsWith(decryptString(""))) {
                        step = phase + 65;
                        cursor = step % 128;
                        String[] tokens = part.split(decryptString(""));
                        if (tokens.length > 1) {
                            encoding = tokens[1].trim();
                        }
                    }
                }
            }
            // getInputStream throws for HTTP error statuses such as 404, and that exception ends
            // in a null result.
            return new WebResourceResponse(mimeType, encoding, connection.getInputStream());

        } catch (MalformedURLException e) {
            return errorResponse(0);
        } catch (SSLHandshakeException e) {
            // Check if the SSL certificate pinning error should be handled.
            if ((e.getCause() instanceof CertificateException) && !listeners.isEmpty()) {
                for (WrongSSLCertificateListener listener : listeners) {
                    listener.onWrongCertificate();
                }
                return errorResponse(1);
            }
            // Code 2 covers handshake failures with another cause, or a pin mismatch when no
            // listener is registered.
            WebResourceResponse response = errorResponse(2);
            int step = cursor + 43;
            phase = step % 128;
            return response;
        } catch (SSLException e) {
            return errorResponse(3);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates an error response carrying the given error code.
     */
    private static WebResourceResponse errorResponse(int errCode) {
        // The code's decimal digits sit between two fixed pieces, and getBytes uses the platform
        // default charset.
        String body = decryptString("") + errCode + decryptString("");
        WebResourceResponse response = new WebResourceResponse(decryptString(""), decryptString(""), new ByteArrayInputStream(body.getBytes()));
        int step = phase + 97;
        cursor = step % 128;
        return response;
    }

    private static String decryptString(String encodedString) {
        int step = cursor + 83;
        int state = step % 128;
        phase = state;
        if (step % 2 == 0) {
            // Always throws an ArithmeticException.
            int trap = 12 / 0;
        }
        char[] a = null;
        if (encodedString != null) {
            state += 55;
            cursor = state % 128;
            if (state % 2 == 0) {
                a = encodedString.toCharArray();
            } else {
                a = encodedString.toCharArray();
                // Always throws a NullPointerException.
                int length = ((Object[]) null).length;
            }
        }
        char a0 = a[0];
        // The first input character is kept as a seed and not copied out, so the output is one
        // character shorter than the input.
        char[] res = new char[a.length - 1];
        int i = 1;
        while (i < a.length) {
            int loopStep = phase + 77;
            cursor = loopStep % 128;
            if (loopStep % 2 != 0) {
                res[i * 0] = (char) (int) ((a[i] & i << a0) + xorKey);
                i += 42;
                continue;
            }
            // Output char i-1 is input char i XORed with i times the seed and with xorKey, whose
            // low 16 bits are all that survive the char cast.
            res[i - 1] = (char) (int) (a[i] ^ i * a0 ^ xorKey);
            i++;
        }
        return new String(res);
    }

    /**
     * Every update takes the result modulo 128, which keeps both counters between 0 and 127.
     */
    private static int phase = 1;
    private static int cursor;
    private static long xorKey = -7059988404471495608L;

}
