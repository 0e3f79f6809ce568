/*
 * Action run when a tapped notification's message is handled.
 */
package pl.bellenex.moja.action;

public interface FCMAction {
    void actionPerformed();
}
