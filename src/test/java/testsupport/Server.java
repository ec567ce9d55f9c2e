package testsupport;

import java.lang.reflect.Method;

/**
 * Starts the stand-in server (stubs/server) once per test JVM and reads its SMS outbox. The server
 * class is loaded by the system class loader, outside Robolectric's sandbox, so every sandbox of
 * the run talks to the same server on ports 80/443 of the loopback address that the test JVM's
 * hosts file gives the app's hosts (see the surefire argLine in pom.xml).
 */
public final class Server {
    private Server() {
    }

    /**
     * Loading through the system class loader on every call gives the same class and static state
     * to every sandbox. Sandbox code cannot link to it directly, hence reflection.
     */
    private static Class<?> serverClass() throws ClassNotFoundException {
        return ClassLoader.getSystemClassLoader().loadClass("stubserver.StandInServer");
    }

    public static void start() {
        try {
            // startOnce is static, so the invoke target is null. Every setUp calls it.
            serverClass().getMethod("startOnce").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** The code the server last sent by SMS to this phone number. */
    public static String sentCode(String phone) {
        try {
            Method method = serverClass().getMethod("sentCode", String.class);
            // The call goes by the name sentCode and a String parameter, and the result is cast to
            // String.
            return (String) method.invoke(null, phone);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
