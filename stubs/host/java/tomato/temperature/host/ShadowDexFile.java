// Host stand-in (stubs/host): lets Sugar ORM find its record classes under Robolectric, where the app is no dex file.
package tomato.temperature.host;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric the app is not a dex file: DexFile's native methods do nothing, so
 * {@code new DexFile(sourceDir).entries()} throws a NullPointerException. Sugar ORM 1.3 finds its
 * domain classes that way (SugarDb.getDomainClasses), so it would create no table.
 *
 * <p>This shadow makes {@code entries()} list the compiled classes of the app's domain package
 * (the DOMAIN_PACKAGE_NAME meta-data Sugar reads, else the application's package) found on the
 * test class path, in directories or jars.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    /** Sugar calls new DexFile(applicationInfo.sourceDir): open nothing (not strictly needed). */
    @Implementation
    protected void __constructor__(String fileName) {
    }

    /** The one method that must be shadowed: the real one throws NullPointerException here. */
    @Implementation
    protected Enumeration<String> entries() {
        return Collections.enumeration(classNamesIn(domainPackage()));
    }

    static String domainPackage() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            String pkg = meta == null ? null : meta.getString("DOMAIN_PACKAGE_NAME");
            return pkg == null || pkg.isEmpty() ? app.getPackageName() : pkg;
        } catch (PackageManager.NameNotFoundException e) {
            return app.getPackageName();
        }
    }

    static Set<String> classNamesIn(String pkg) {
        String dir = pkg.replace('.', '/');
        Set<String> names = new TreeSet<>();
        try {
            Enumeration<URL> roots = ShadowDexFile.class.getClassLoader().getResources(dir);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    Path base = Paths.get(url.toURI());
                    try (Stream<Path> files = Files.walk(base)) {
                        files.filter(p -> p.toString().endsWith(".class"))
                                .forEach(p -> names.add(toClassName(dir + "/" + base.relativize(p))));
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    URLConnection connection = url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = ((JarURLConnection) connection).getJarFile()) {
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            String name = entry.getName();
                            if (name.startsWith(dir + "/") && name.endsWith(".class")) {
                                names.add(toClassName(name));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return names;
    }

    private static String toClassName(String path) {
        return path.substring(0, path.length() - ".class".length())
                .replace(File.separatorChar, '.').replace('/', '.');
    }
}
