// Stand-in for the host's dex scan. ARouter 1.5.2 finds its generated route tables by reading the
// APK's dex files (ClassUtils.getFileNameByPackageName), which do not exist on the JVM. This
// Robolectric shadow lists the classes of that package from java.class.path (folders and jars)
// instead; ARouter's init, interceptors and navigation then run unchanged. Enable it with
//   shadows=com.lanbezo.stubs.ShadowARouterClassUtils
//   instrumentedPackages=com.alibaba.android.arouter.utils
// (robolectric.properties or @Config).
package com.lanbezo.stubs;

import android.content.Context;

import com.alibaba.android.arouter.utils.ClassUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

@Implements(ClassUtils.class)
public class ShadowARouterClassUtils {

  @Implementation
  public static Set<String> getFileNameByPackageName(Context context, String packageName) throws IOException {
    Set<String> names = new HashSet<>();
    String folder = packageName.replace('.', '/') + '/';
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
      File file = new File(entry);
      if (file.isDirectory()) {
        String[] children = new File(file, folder).list();
        if (children == null) continue;
        for (String child : children) {
          if (child.endsWith(".class")) names.add(packageName + '.' + child.substring(0, child.length() - 6));
        }
      } else if (entry.endsWith(".jar") && file.isFile()) {
        try (JarFile jar = new JarFile(file)) {
          for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
            String name = e.nextElement().getName();
            if (name.startsWith(folder) && name.endsWith(".class") && name.indexOf('/', folder.length()) < 0) {
              names.add(name.substring(0, name.length() - 6).replace('/', '.'));
            }
          }
        }
      }
    }
    return names;
  }
}
