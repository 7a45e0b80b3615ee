package de.pelravan.starter.utils;

import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.List;

public class CustomClassLoader extends ClassLoader {

    private ChildClassLoader childClassLoader;

    /**
     * This class allows me to call findClass on a class
     * loader.
     */
    private static class DetectClass extends ClassLoader {

        public DetectClass(ClassLoader parent) {
            super(parent);
        }

        @Override
        public Class<?> findClass(String name) throws ClassNotFoundException {
            return super.findClass(name);
        }
    }

    /**
     * This class delegates (child then parent) for the findClass method for a
     * URLClassLoader. We need this because findClass is protected in
     * URLClassLoader
     */
    private static class ChildClassLoader extends URLClassLoader {

        private final DetectClass realParent;

        public ChildClassLoader(URL[] urls, DetectClass realParent, ClassLoader parent) {
            super(urls, parent);

            this.realParent = realParent;
        }

        @Override
        public Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                Class loaded = super.findLoadedClass(name);
                if (loaded != null)
                    return loaded;
                // first try to use the URLClassLoader findClass
                return super.findClass(name);
            } catch (ClassNotFoundException e) {
                // if that fails, we ask our real parent classloader to load the class (we give up)
                return realParent.loadClass(name);
            }
        }
    }

    public CustomClassLoader(List<URL> urls) {
        this(urls, null);
    }
    public CustomClassLoader(List<URL> urls, ClassLoader injectedParent) {
        super(Thread.currentThread().getContextClassLoader());
        final URL[] urlArray = urls.toArray(new URL[0]);
        AccessController.doPrivileged((PrivilegedAction<Void>) () -> {
            childClassLoader = new ChildClassLoader(urlArray, new DetectClass(getParent()), injectedParent);
            return null;
        });
    }

    @Override
    protected synchronized Class<?> loadClass(String name, boolean resolve)
            throws ClassNotFoundException {
        try {
            // first we try to find a class inside the child classloader
            return childClassLoader.findClass(name);
        } catch (ClassNotFoundException e) {
            // didn't find it, try the parent
            return super.loadClass(name, resolve);
        }
    }

}
