package no.dalnorel.app.shortloop;

/**
 * CloudBoxx commands, each with its bit in the command word.
 */
enum InversCommand {
    /**
     * The values are single distinct bits, ORed together into one command word.
     */
    CENTRAL_LOCK_CLOSE(0x01),
    CENTRAL_LOCK_OPEN(0x02),
    IMMOBILIZER_LOCK(0x04),
    IMMOBILIZER_UNLOCK(0x08),
    // Assumed: the next bit after the documented ones (the highest, TRIGGER_RELAY, is 0x100).
    TRIGGER_DISCONNECT(0x200);

    final int bit;

    InversCommand(int bit) {
        this.bit = bit;
    }
}
