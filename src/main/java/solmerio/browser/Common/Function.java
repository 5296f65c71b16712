/*
 * A parameterless action with no result; BBToolbar stores one per slot and runs it when that
 * slot's button is pressed.
 */
package solmerio.browser.Common;

public interface Function {
    void run();
}
