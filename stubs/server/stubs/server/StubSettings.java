/*
 * Stands in for the app's production network settings: points BuildConfiguration's public URL fields
 * (the RRT family) at the HTTP server replacement, and writes the hosts file the JVM reads
 * (-Djdk.net.hosts.file) so that the ISP family's fixed host names resolve to 127.0.0.1.
 */
package stubs.server;

import com.brilera.isp.utils.BuildConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class StubSettings {

    /** Every fixed host name the app's code names. */
    public static final String[] HOST_NAMES = {
            "localhost",
            "inter.login-service.example", "login.app.example", "login-entry.example",
            "reg.example", "inter.school-service.example", "api.school.example", "upload.example",
            "inter.portal.example", "static.portal.example", "passport.portal.example", "www.portal.example",
            "misc.portal.example", "mobile.cardmall.example", "market.isp.example", "api.isp.example"};

    /** Points the RRT URLs at the server and writes the hosts file named by jdk.net.hosts.file, if any. */
    public static void apply(HttpStub http) throws IOException {
        String url = http.url();
        BuildConfiguration.HOST_URL = url;
        BuildConfiguration.HOST_IMG_URL = url + "/";
        BuildConfiguration.H5_PASSPORT_URL = url;
        BuildConfiguration.H5_MAIN_URL = url;
        BuildConfiguration.HOST_IMG_URL_SUBJECT = url;
        String hosts = System.getProperty("jdk.net.hosts.file");
        if (hosts != null) {
            writeHostsFile(new File(hosts));
        }
    }

    /** One line: 127.0.0.1 followed by every fixed host name. */
    public static void writeHostsFile(File file) throws IOException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        StringBuilder sb = new StringBuilder("127.0.0.1");
        for (String name : HOST_NAMES) {
            sb.append(' ').append(name);
        }
        Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
        try {
            w.write(sb.append('\n').toString());
        } finally {
            w.close();
        }
    }
}
