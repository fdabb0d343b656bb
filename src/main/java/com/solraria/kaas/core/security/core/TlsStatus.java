/*
 * Describes the state of a TLS session together with an alert level and alert description, each
 * held as an enum that maps to and from a numeric code. Callers turn raw ints into constants with
 * the fromCode methods, which fall back to a default constant on unmatched input, then combine
 * three constants with TlsStatus.of into an immutable value. Equality and hashing cover all three
 * parts, and toString shows the alert parts only when the session is closed.
 */
package com.solraria.kaas.core.security.core;

import java.util.Objects;

public final class TlsStatus {

    public enum SessionState {
        OPEN(1), HANDSHAKE_ON_GOING(2), CLOSED(3);

        /**
         * Boxed Integer; comparisons against an int unbox it, so they compare by value.
         */
        private Integer code;

        SessionState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            String str = "";
            // Looks the constant up again by its own code; codes are unique, so this returns the
            // constant itself.
            switch (SessionState.fromCode(code)) {
                case OPEN:
                    str = "Open";
                    break;
                case HANDSHAKE_ON_GOING:
                    str = "Handshake on going";
                    break;
                case CLOSED:
                    str = "Closed";
                    break;
                default:
                    str = "Unknown";
                    break;
            }
            return str;
        }

        /**
         * Linear search over the three constants by code.
         */
        public static SessionState fromCode(int value) {
            for (SessionState errorState : values()) {
                if (errorState.code == value)
                    return errorState;
            }
            // Any unmatched code, such as 0 or 4, is treated as CLOSED, so an unknown session code
            // makes TlsStatus.toString print the alert parts.
            return CLOSED;
        }
    }

    /**
     * WARNING and FATAL use codes 1 and 2; NO_LEVEL uses -1 and is also what fromCode returns for
     * unmatched codes.
     */
    public enum AlertLevel {
        WARNING(1), FATAL(2), NO_LEVEL(-1);

        private Integer code;

        AlertLevel(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            String str = "";
            // Same self lookup as SessionState.toString, so each constant maps to its own label.
            switch (AlertLevel.fromCode(code)) {
                case WARNING:
                    str = "Warning";
                    break;
                case FATAL:
                    str = "Fatal";
                    break;
                case NO_LEVEL:
                    str = "No level";
                    break;
                default:
                    str = "Unknown";
                    break;
            }
            return str;
        }

        public static AlertLevel fromCode(int value) {
            for (AlertLevel alertLevel : values()) {
                if (alertLevel.code == value)
                    return alertLevel;
            }
            // For example, fromCode(3) finds nothing and returns NO_LEVEL.
            return NO_LEVEL;
        }
    }

    /**
     * Codes are distinct and not contiguous (0, 10, 20 to 22 and so on up to 100), so lookup is by
     * search rather than by index.
     */
    public enum AlertDescription {
        CLOSE_NOTIFY(0),
        UNEXPECTED_MESSAGE(10),
        BAD_RECORD_MAC(20),
        DECRYPTION_FAILED(21),
        RECORD_OVERFLOW(22),
        DECOMPRESSION_FAILURE(30),
        HANDSHAKE_FAILURE(40),
        NO_CERTIFICATE(41),
        BAD_CERTIFICATE(42),
        UNSUPPORTED_CERTIFICATE(43),
        CERTIFICATE_REVOKED(44),
        CERTIFICATE_EXPIRED(45),
        CERTIFICATE_UNKNOWN(46),
        ILLEGAL_PARAMETER(47),
        UNKNOWN_CA(48),
        ACCESS_DENIED(49),
        DECODE_ERROR(50),
        DECRYPT_ERROR(51),
        EXPORT_RESTRICTION(60),
        PROTOCOL_VERSION(70),
        INSUFFICIENT_SECURITY(71),
        INTERNAL_ERROR(80),
        USER_CANCELLED(90),
        NO_RENEGOTIATION(100),
        NO_DESCRIPTION(-1);

        /**
         * Held as Integer like the other enums; the == in fromCode unboxes it against the int
         * argument.
         */
        private Integer code;

        AlertDescription(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            String str = "";
            // Resolves through fromCode on its own code, which always lands back on this constant
            // because no two constants share a code.
            switch (AlertDescription.fromCode(code)) {
                case CLOSE_NOTIFY:
                    str = "Close notify";
                    break;
                case UNEXPECTED_MESSAGE:
                    str = "Unexpected message";
                    break;
                case BAD_RECORD_MAC:
                    str = "Bad record mac";
                    break;
                case DECRYPTION_FAILED:
                    str = "Decryption failed";
                    break;
                case RECORD_OVERFLOW:
                    str = "Record overflow";
                    break;
                case DECOMPRESSION_FAILURE:
                    str = "Decompression failure";
                    break;
                case HANDSHAKE_FAILURE:
                    str = "Handshake failure";
                    break;
                case NO_CERTIFICATE:
                    str = "No certificate";
                    break;
                case BAD_CERTIFICATE:
                    str = "Bad certificate";
                    break;
                case UNSUPPORTED_CERTIFICATE:
                    str = "Unsupported certificate";
                    break;
                case CERTIFICATE_REVOKED:
                    str = "Certificate revoked";
                    break;
                case CERTIFICATE_EXPIRED:
                    str = "Certificate expired";
                    break;
                case CERTIFICATE_UNKNOWN:
                    str = "Certificate unknown";
                    break;
                case ILLEGAL_PARAMETER:
                    str = "Illegal parameter";
                    break;
                case UNKNOWN_CA:
                    str = "Unknown ca";
                    break;
                case ACCESS_DENIED:
                    str = "Access denied";
                    break;
                case DECODE_ERROR:
                    str = "Decode error";
                    break;
                case DECRYPT_ERROR:
                    str = "Decrypt error";
                    break;
                case EXPORT_RESTRICTION:
                    str = "Export restriction";
                    break;
                case PROTOCOL_VERSION:
                    str = "Protocol version";
                    break;
                case INSUFFICIENT_SECURITY:
                    str = "Insufficient security";
                    break;
                case INTERNAL_ERROR:
                    str = "Internal error";
                    break;
                case USER_CANCELLED:
                    str = "User cancelled";
                    break;
                case NO_RENEGOTIATION:
                    str = "No renegotiation";
                    break;
                case NO_DESCRIPTION:
                    str = "No description";
                    break;
                default:
                    str = "Unknown";
                    break;
            }
            return str;
        }

        /**
         * Scans all constants in declaration order and returns the first whose code matches.
         */
        public static AlertDescription fromCode(int value) {
            for (AlertDescription alertDescription : values()) {
                if (alertDescription.code == value)
                    return alertDescription;
            }
            // Unmatched input such as 5 or 255 yields NO_DESCRIPTION, the same constant as the
            // explicit -1.
            return NO_DESCRIPTION;
        }
    }

    /**
     * The three parts are stored as given; of does not check them for null, but equals and
     * toString call methods on them and would throw NullPointerException on a null part.
     */
    private final SessionState state;
    private final AlertLevel level;
    private final AlertDescription description;

    /**
     * Private so that instances come only from of.
     */
    private TlsStatus(SessionState state, AlertLevel level, AlertDescription description) {
        this.state = state;
        this.level = level;
        this.description = description;
    }

    public static TlsStatus of(SessionState state, AlertLevel level, AlertDescription alertDescription) {
        return new TlsStatus(state, level, alertDescription);
    }

    public final SessionState getState() {
        return state;
    }

    public final AlertDescription getDescription() {
        return description;
    }

    public final AlertLevel getLevel() {
        return level;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TlsStatus tlsStatus = (TlsStatus) o;
        // Enum constants are singletons, so equals here is identity per part; Objects.hash below
        // stays consistent with it.
        return state.equals(tlsStatus.state) && level.equals(tlsStatus.level) && description.equals(tlsStatus.description);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(state, level, description);
    }

    /**
     * For example, OPEN gives "TLS session state : Open", while CLOSED with FATAL and
     * HANDSHAKE_FAILURE gives "TLS session state : Closed - Alert level: Fatal - Alert
     * description: Handshake failure".
     */
    @Override
    public final String toString() {
        String stateStr = String.format("TLS session state : %s", state.toString());
        // For OPEN and HANDSHAKE_ON_GOING the level and description are left out even if set.
        return SessionState.CLOSED.equals(state) ? String.format("%s - Alert level: %s - Alert description: %s",
                stateStr, level.toString(), description.toString()) : stateStr;
    }
}
