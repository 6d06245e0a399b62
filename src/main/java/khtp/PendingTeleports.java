/*
 * Holds at most one pending teleport per receiver, keyed by receiver UUID, so a new put for the
 * same receiver replaces the old entry. get hides and drops entries past the expiration window,
 * while peek returns whatever is stored regardless of age. removeFor clears every entry where a
 * player is either sender or receiver.
 */
package khtp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

final class PendingTeleports {

    /**
     * Sixty seconds, measured from createdMillis.
     */
    static final long EXPIRATION_MILLIS      = 60_000L;

    private final Map<UUID, PendingTeleport> byReceiver = new HashMap<>();

    void put( PendingTeleport pending ) {
        this.byReceiver.put( pending.receiverId(), pending );
    }

    PendingTeleport get( UUID receiver ) {
        PendingTeleport pending = this.byReceiver.get( receiver );
        // Expiry is lazy: stale entries are only removed when looked up here or cleared
        // explicitly.
        if ( pending != null && pending.expired() ) {
            this.byReceiver.remove( receiver );
            return null;
        }
        return pending;
    }

    PendingTeleport peek( UUID receiver ) {
        return this.byReceiver.get( receiver );
    }

    void remove( UUID receiver ) {
        this.byReceiver.remove( receiver );
    }

    void removeFor( UUID uuid ) {
        // The explicit iterator allows removal during traversal without a
        // ConcurrentModificationException.
        Iterator< Map.Entry< UUID, PendingTeleport > > it =
                this.byReceiver.entrySet().iterator();
        while ( it.hasNext() ) {
            PendingTeleport pending = it.next().getValue();
            if ( pending.senderId().equals( uuid ) || pending.receiverId().equals( uuid ) ) {
                it.remove();
            }
        }
    }

    record PendingTeleport( UUID senderId, UUID receiverId, String senderName, String receiverName,
                            Type type, long createdMillis ) {

        enum Type {
            REQUEST_TO_RECEIVER,
            INVITE_RECEIVER_TO_SENDER
        }

        boolean expired() {
            // Strictly greater, so an entry exactly 60000 ms old still counts as live.
            return System.currentTimeMillis() - this.createdMillis > EXPIRATION_MILLIS;
        }

    }

}
