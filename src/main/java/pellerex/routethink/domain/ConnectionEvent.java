package pellerex.routethink.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;

import java.io.Serializable;

/**
 * High level connection event.
 */
public class ConnectionEvent implements Serializable  {
    /**
     * Connection has been successfully established.
     */
    public static class ConnectedEvent extends ConnectionEvent {
    }

    /**
     * An active connection has been closed.
     */
    public static class ClosedEvent extends ConnectionEvent {
    }

    /**
     * A previously established connection dropped.
     */
    public static class DisconnectedEvent extends ConnectionEvent {
        /**
         * Optional, so a dropped connection can be reported without a throwable.
         */
        @NonNull
        public final Optional<Throwable> exception;

        public DisconnectedEvent(@NonNull Optional<Throwable> exception) {
            this.exception = exception;
        }

        @NonNull
        public Optional<Throwable> getException() {
            return this.exception;
        }
    }

    /**
     * Emitted when a connection attempt fails.
     */
    public static class ConnectionFailedEvent extends ConnectionEvent {
        @NonNull
        public final Optional<Throwable> exception;

        /**
         * Optional, so a failed attempt can be reported without a throwable.
         */
        public ConnectionFailedEvent(@NonNull Optional<Throwable> exception) {
            this.exception = exception;
        }

        public Optional<Throwable> getException() {
            return this.exception;
        }
    }

    /**
     * Emitted whenever a reconnection attempt is being made.
     */
    public static class ReconnectingEvent extends  ConnectionEvent {
    }

}
