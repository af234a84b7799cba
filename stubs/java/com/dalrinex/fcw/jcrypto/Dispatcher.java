package com.dalrinex.fcw.jcrypto;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Security;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Stand-in for the maker's native engine fcw_jni_fipscrypto: the Java side that
 * stubs/native/fcw_jni_fipscrypto.c hands every native call to. An entry
 * Java_com_dalrinex_fcw_jcrypto_Class_method runs the static method of that name in ClassStandIn,
 * given the calling object (the class, for a static native) and the native's arguments. An
 * object's state lives here, under the handle the object keeps in its handleAddress field.
 */
public final class Dispatcher {
    private static final String PREFIX = "Java_com_dalrinex_fcw_jcrypto_";
    private static final Map<String, Method> ENTRIES = new ConcurrentHashMap<>();
    private static final Map<Long, Object> STATES = new ConcurrentHashMap<>();
    private static final AtomicLong HANDLES = new AtomicLong();

    static {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null)
            Security.addProvider(new BouncyCastleProvider());
    }

    private Dispatcher() {
    }

    static Object call(String entry, Object self, Object[] args) throws Throwable {
        Method method = ENTRIES.computeIfAbsent(entry, Dispatcher::find);
        if (method == null)
            throw new FCWJniException("The native stand-in has no " + entry + ".");
        Object[] all = new Object[args.length + 1];
        all[0] = self;
        System.arraycopy(args, 0, all, 1, args.length);
        try {
            return method.invoke(null, all);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static Method find(String entry) {
        String name = entry.substring(PREFIX.length());
        int cut = name.indexOf('_');
        try {
            Class<?> standIn = Class.forName(Dispatcher.class.getPackageName() + "." + name.substring(0, cut) + "StandIn");
            return Arrays.stream(standIn.getDeclaredMethods())
                    .filter(m -> m.getName().equals(name.substring(cut + 1))).findFirst().orElse(null);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Gives the object a new handle holding this state, dropping what it held before. */
    public static void hold(Object self, Object state) {
        long handle = HANDLES.incrementAndGet();
        STATES.put(handle, state);
        long old = handle(self, handle);
        if (old != 0)
            STATES.remove(old);
    }

    /** The object's state, if it holds one of that type. */
    public static <T> T state(Object self, Class<T> type) throws FCWJniException {
        Object state = self == null ? null : STATES.get(handle(self, null));
        if (!type.isInstance(state))
            throw new FCWJniException("No " + type.getSimpleName() + " is held by this object.");
        return type.cast(state);
    }

    /** Drops the object's state. */
    public static void release(Object self) {
        STATES.remove(handle(self, 0L));
    }

    /** Writes a file of the encode...File entries. */
    static void write(String fileName, byte[] data) throws FCWJniException {
        try {
            Files.write(Paths.get(fileName), data);
        } catch (IOException | RuntimeException e) {
            throw new FCWJniException("Cannot write " + fileName, e);
        }
    }

    /** Reads a file of the decode...File entries. */
    static byte[] read(String fileName) throws FCWJniException {
        try {
            return Files.readAllBytes(Paths.get(fileName));
        } catch (IOException | RuntimeException e) {
            throw new FCWJniException("Cannot read " + fileName, e);
        }
    }

    /** Sets a private field that the project's Java reads, such as SymmetricCipher.status or OldKey.keyData. */
    static void set(Object self, String name, Object value) {
        try {
            Field field = self.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(self, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the object's handle and, when replacement is not null, sets it. */
    private static long handle(Object self, Long replacement) {
        for (Class<?> c = self.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField("handleAddress");
                field.setAccessible(true);
                long handle = field.getLong(self);
                if (replacement != null)
                    field.setLong(self, replacement);
                return handle;
            } catch (NoSuchFieldException e) {
                continue;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException(self.getClass() + " has no handleAddress");
    }
}
