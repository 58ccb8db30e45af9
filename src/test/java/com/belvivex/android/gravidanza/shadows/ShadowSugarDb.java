package com.belvivex.android.gravidanza.shadows;

import android.content.Context;

import com.orm.SugarConfig;
import com.orm.SugarDb;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Host stand-in for the one part of Sugar ORM 1.3 that needs a device: SugarDb lists the app's
 * classes through dalvik.system.DexFile to find its record classes, and the JVM has no dex. This
 * shadow lists instead the compiled classes of the DOMAIN_PACKAGE_NAME package (manifest
 * meta-data) found on the class path; Sugar then picks the records among them and creates their
 * tables as on a device.
 */
@Implements(value = SugarDb.class, isInAndroidSdk = false)
public class ShadowSugarDb {

    @Implementation
    protected Enumeration<?> getAllClasses(Context context) throws IOException {
        // The package comes from the manifest meta-data, as on a device.
        String pkg = SugarConfig.getDomainPackageName(context);
        String path = pkg.replace('.', '/');
        // A class loader may list the same directory twice; each class is named once, as in a dex.
        Set<String> names = new TreeSet<>();
        // Every class path root holding the package, each either a directory or a jar; other kinds
        // of URL are skipped.
        Enumeration<URL> roots = context.getClass().getClassLoader().getResources(path);
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if ("file".equals(root.getProtocol())) {
                // Decoded so a path with escaped characters such as %20 names a real directory;
                // list() gives null when it is not a directory.
                String[] files = new File(URLDecoder.decode(root.getPath(), "UTF-8")).list();
                for (String file : files != null ? files : new String[0]) {
                    if (file.endsWith(".class")) {
                        // Drops the 6 characters of ".class". Subdirectories are not entered, but
                        // nested classes named with $ are kept.
                        names.add(pkg + "." + file.substring(0, file.length() - 6));
                    }
                }
            } else if ("jar".equals(root.getProtocol())) {
                JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                for (JarEntry entry : Collections.list(jar.entries())) {
                    String name = entry.getName();
                    // Only entries directly in the package, with no further slash, matching the
                    // directory branch.
                    if (name.startsWith(path + "/") && name.endsWith(".class")
                            && name.indexOf('/', path.length() + 1) < 0) {
                        names.add(name.substring(0, name.length() - 6).replace('/', '.'));
                    }
                }
            }
        }
        // In sorted order, since the names are held in a TreeSet.
        return Collections.enumeration(names);
    }
}
