/*
 * Fetches objects over HTTP GET from presigned S3 URLs, either as one string or as a list of
 * lines, and extracts the decoded object key from such a URL. Both readers open a connection with
 * a one-hour connect timeout, read the whole body as UTF-8, and log and swallow every exception.
 * Callers therefore get "" or an empty list rather than an error.
 */
package kd.ai.ids.core.utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.io.IOUtils;

public class AwsS3Utils {

    private static final Log log = LogFactory.getLog(AwsS3Utils.class);

    private AwsS3Utils() {
    }

    /**
     * Returns the body with lines joined by "\n" and no trailing newline, so "a\r\nb\n" comes back
     * as "a\nb". Returns "" when the URL is malformed, the request fails or the object is missing.
     */
    public static String readS3File(String s3Url) {
        String content = "";
        InputStream inputStream = null;
        try {
            URL presignedUrl = new URL(s3Url);
            HttpURLConnection connection = (HttpURLConnection) presignedUrl.openConnection();
            connection.setRequestMethod("GET");
            // 60 * 60 * 1000 = 3,600,000 ms, one hour, allowed for establishing the connection.
            connection.setConnectTimeout(60 * 60 * 1000);
            inputStream = connection.getInputStream();
            content = inputStreamToString(inputStream);
            // The response code is read after the body, so this line is reached only when the body
            // was read without an exception.
            log.info("readS3File {} , responseCode: {}", s3Url, connection.getResponseCode());
        } catch (FileNotFoundException ex) {
            log.info("#####s3Url:{} not exist", s3Url);
            log.info(CommonUtil.getStackTrace(ex));
        } catch (Exception ex) {
            log.info(CommonUtil.getStackTrace(ex));
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore this.
                }
            }
        }
        return content;
    }

    /**
     * Makes the same request as readS3File but returns one element per line, with terminators
     * removed and no trimming. The list stays empty on any failure.
     */
    public static List<String> readS3File2LineList(String s3Url) {
        List<String> lineList = new ArrayList<String>();
        InputStream inputStream = null;
        try {
            URL presignedUrl = new URL(s3Url);
            HttpURLConnection connection = (HttpURLConnection) presignedUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(60 * 60 * 1000);
            inputStream = connection.getInputStream();
            lineList = IOUtils.readLines(inputStream, Charset.forName("utf-8"));
            log.info("readS3File {} , responseCode: {}", s3Url, connection.getResponseCode());
        } catch (FileNotFoundException ex) {
            log.info("#####s3Url:{} not exist", s3Url);
            log.info(CommonUtil.getStackTrace(ex));
        } catch (Exception ex) {
            log.info(CommonUtil.getStackTrace(ex));
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore this.
                }
            }
        }
        return lineList;
    }

    public static String getObjectKey(String s3Url) {
        if (s3Url.contains("?")) {
            s3Url = s3Url.replaceFirst("https://", "");
            s3Url = s3Url.substring(s3Url.indexOf("/") + 1, s3Url.indexOf("?"));
            try {
                s3Url = URLDecoder.decode(s3Url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                // ignore this exception.
            }
        }
        return s3Url;
    }

    /**
     * Reading line by line normalizes "\r\n" and "\n" endings. The stream is closed here as well,
     * and on a read error the lines gathered so far are returned.
     */
    private static String inputStreamToString(InputStream inputStream) {
        StringBuilder buffer = new StringBuilder();
        try {
            InputStreamReader isr = new InputStreamReader(inputStream, StandardCharsets.UTF_8);

            BufferedReader bufferedReader = new BufferedReader(isr);

            String line = null;
            boolean firstLine = true;

            while ((line = bufferedReader.readLine()) != null) {
                // A first-line flag, not the buffer, decides the separator, so leading empty lines
                // are kept: "\n\nx" stays "\n\nx".
                if (!firstLine) {
                    buffer.append("\n").append(line);
                } else {
                    buffer.append(line);
                    firstLine = false;
                }
            }

            bufferedReader.close();

            isr.close();

            inputStream.close();

        } catch (Exception e) {
            log.info(CommonUtil.getStackTrace(e));
        }
        return buffer.toString();
    }
}
