package no.dalnorel.app.shortloop;

import java.security.GeneralSecurityException;
import java.util.EnumSet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the 20-byte COMMAND_PHONE value: a 10-byte command (the OR of the command bits as a
 * little-endian 16-bit word, then zeros) followed by the first 10 bytes of
 * HmacSHA1(session key, command || challenge).
 */
final class InversCommandTool {

    private static final int COMMAND_LENGTH = 10;

    private InversCommandTool() {}

    static byte[] signCommand(EnumSet<InversCommand> commands, byte[] challenge, byte[] sessionKey) throws GeneralSecurityException {
        // An empty set gives command word 0.
        int bits = 0;
        for (InversCommand command : commands) {
            bits |= command.bit;
        }
        byte[] result = new byte[2 * COMMAND_LENGTH];
        // Little-endian: CENTRAL_LOCK_OPEN with IMMOBILIZER_UNLOCK is 0x0A, giving bytes 0A 00;
        // TRIGGER_DISCONNECT gives 00 02.
        result[0] = (byte) (bits & 0xFF);
        result[1] = (byte) ((bits >>> 8) & 0xFF);

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(sessionKey, "HmacSHA1"));
        // The MAC covers only the 10 command bytes; the tail is still zero at this point.
        mac.update(result, 0, COMMAND_LENGTH);
        mac.update(challenge);
        // HmacSHA1 yields 20 bytes; the first 10 fill bytes 10 to 19.
        System.arraycopy(mac.doFinal(), 0, result, COMMAND_LENGTH, COMMAND_LENGTH);
        return result;
    }
}
