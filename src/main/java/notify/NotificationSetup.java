/*
 * Declares an abstract class whose only static method, setup, does nothing.
 */
package notify;

public abstract class NotificationSetup {

    public static void setup() {}
}
