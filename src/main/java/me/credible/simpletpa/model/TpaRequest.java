/*
 * Immutable record of sender, target, type and creation time, where the type decides which of the
 * two UUIDs travels to the other.
 */
package me.credible.simpletpa.model;

import java.util.UUID;

public record TpaRequest(UUID sender, UUID target, RequestType type, long createdAt) {

    /**
     * Every type other than TPA falls to the second branch, so TPAHERE returns the target here and
     * the sender from destination.
     */
    public UUID traveler() {
        return type == RequestType.TPA ? sender : target;
    }

    public UUID destination() {
        return type == RequestType.TPA ? target : sender;
    }
}
