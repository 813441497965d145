/*
 * Collects the text of every classpath resource with a given name, one list entry per copy found,
 * so several jars can each contribute a file of the same name. Each resource is read whole as
 * UTF-8 and trimmed, and blank ones are dropped. A failure on one URL is logged and skipped
 * without stopping the rest.
 */
package kd.ai.ids.core.utils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.io.IOUtils;

public class ConfigFileUtil {
    private static final Log log = LogFactory.getLog(ConfigFileUtil.class);

    private ConfigFileUtil() {
    }

    public static List<String> loadFile(String fileName) {
        List<String> fileDataList = new ArrayList<>();
        try {
            ClassLoader classLoader = findClassLoader();
            Enumeration<URL> urls;
            // A null class loader stands for the bootstrap loader, so the system loader is
            // searched instead.
            if (classLoader != null) {
                urls = classLoader.getResources(fileName);
            } else {
                urls = ClassLoader.getSystemResources(fileName);
            }

            if (urls != null) {
                while (urls.hasMoreElements()) {
                    URL url = urls.nextElement();
                    parseUrl(fileDataList, url);
                }
            }
        } catch (Exception e) {
            log.warn("Exception when load  file: " + fileName + ").", e);
        }
        return fileDataList;
    }

    private static void parseUrl(List<String> fileDataList, URL url) {
        log.info("load ids config from " + url);
        try (InputStream is = url.openStream()) {
            String fileData = IOUtils.toString(is, StandardCharsets.UTF_8);
            // Trimming before the check means a file holding only whitespace counts as empty and
            // is not added.
            fileData = fileData.trim();
            if (!fileData.isEmpty()) {
                fileDataList.add(fileData);
            }
        } catch (Exception e) {
            log.warn("Exception when load file: " + url + ") in " + url, e);
        }
    }

    private static ClassLoader findClassLoader() {
        return ConfigFileUtil.class.getClassLoader();
    }
}
