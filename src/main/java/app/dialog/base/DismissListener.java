/*
 * Notified by DialogBase after a dismissal not caused by cancel().
 */
package app.dialog.base;

public interface DismissListener {
    void onDismiss();
}
