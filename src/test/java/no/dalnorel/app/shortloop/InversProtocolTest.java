/*
 * Checks the two encodings the phone writes to the box: splitToken, which cuts a token into chunks
 * that each start with a two-byte count, and signCommand, which appends a shortened HMAC-SHA1 to a
 * command word; each test rebuilds the expected bytes itself and compares.
 */
package no.dalnorel.app.shortloop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * What the phone writes to the box: the token in chunks, and signed commands.
 */
public class InversProtocolTest {

    @Test
    public void splitTokenPrefixesEachChunkWithTheBytesStillToCome() {
        byte[] token = new byte[300];
        for (int i = 0; i < token.length; i++) token[i] = (byte) i;

        List<byte[]> chunks = InversHelpers.splitToken(token);

        assertEquals(17, chunks.size());
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        int remaining = token.length;
        for (byte[] chunk : chunks) {
            // The header is a little-endian count of the bytes from this chunk to the end of the
            // token. Here that is 300 for the first chunk, then 282, 264 and so on down to 12.
            assertEquals(remaining, (chunk[0] & 0xFF) | (chunk[1] & 0xFF) << 8);
            payload.write(chunk, 2, chunk.length - 2);
            remaining -= chunk.length - 2;
        }
        assertEquals(20, chunks.get(0).length);
        // 300 = 16 × 18 + 12, so there are sixteen full chunks of 18 bytes plus a last chunk of 12
        // bytes and its header, 17 in all.
        assertEquals(2 + 300 % 18, chunks.get(16).length);
        assertArrayEquals(token, payload.toByteArray());
    }

    @Test
    public void splitTokenSendsAnEmptyTokenAsOneEmptyChunkAndRefusesOneTooLongToCount() {
        List<byte[]> chunks = InversHelpers.splitToken(new byte[0]);
        assertEquals(1, chunks.size());
        assertArrayEquals(new byte[] {0, 0}, chunks.get(0));

        // 65536 bytes cannot be counted in the two-byte header, whose largest value is 65535.
        assertThrows(IllegalArgumentException.class, () -> InversHelpers.splitToken(new byte[0x10000]));
    }

    @Test
    public void signCommandIsTheCommandWordThenItsHmacWithTheChallenge() throws Exception {
        byte[] challenge = {1, 2, 3, 4, 5, 6, 7, 8};
        byte[] sessionKey = "0123456789abcdef".getBytes();

        byte[] signed = InversCommandTool.signCommand(
                EnumSet.of(InversCommand.CENTRAL_LOCK_OPEN, InversCommand.IMMOBILIZER_UNLOCK, InversCommand.TRIGGER_DISCONNECT),
                challenge, sessionKey);

        byte[] command = {0x0A, 0x02, 0, 0, 0, 0, 0, 0, 0, 0};
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(sessionKey, "HmacSHA1"));
        mac.update(command);
        // The key is the session key and the input is the command word followed by the challenge;
        // of the 20-byte result, only the first 10 bytes are sent.
        byte[] hmac = mac.doFinal(challenge);
        assertEquals(20, signed.length);
        assertArrayEquals(command, Arrays.copyOf(signed, 10));
        assertArrayEquals(Arrays.copyOf(hmac, 10), Arrays.copyOfRange(signed, 10, 20));
    }
}
