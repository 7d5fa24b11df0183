/*
 * Two request kinds: TPA moves the sender to the target, TPAHERE moves the target to the sender.
 */
package me.credible.simpletpa.model;

public enum RequestType {
    TPA,
    TPAHERE
}
