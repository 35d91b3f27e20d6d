package app.lock.app;

/**
 * Shared state of the app-lock service: the login screen sets correctPinEntered once the user
 * unlocks an app the service stopped.
 */
public class ServiceWindowChangeDetecting {

    public static boolean correctPinEntered = false;
}
