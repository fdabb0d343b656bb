/*
 * Adapts a TLS communication into a command channel that can add a one-byte command prefix to
 * outgoing ciphered data and remove it from incoming payloads. Each write is a single reactive
 * chain: add the prefix, build a write request, then delegate to the communication's write. Each
 * read maps a received container to its payload, drops the prefix if it is present, and wraps the
 * result as ciphered data. The prefix flag and byte are set at construction, never changed here,
 * and used in both directions.
 */
package com.solraria.kaas.core.security.channel;

import com.solraria.kaas.core.security.CipheredDataContainer;
import com.solraria.kaas.core.security.TlsCommunication;
import com.solraria.kaas.core.security.TlsDataContainer;
import com.solraria.kaas.core.security.TlsWriteDataRequest;
import com.solraria.kaas.core.security.TlsWriteDataResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

public final class PrefixedCommandChannel implements CommandChannel {

    private final TlsCommunication communication;
    private byte commandPrefix;
    private boolean prefixEnabled;

    public PrefixedCommandChannel(final TlsCommunication tlsCommunication, final boolean prefixEnabled, final byte commandPrefix) {
        this.communication = tlsCommunication;
        this.commandPrefix = commandPrefix;
        this.prefixEnabled = prefixEnabled;
    }

    @Override
    public final Single<TlsWriteDataResponse> writeData(byte[] cipheredData) {
        // Starting from Single.just keeps prefixing and request building inside the chain, so an
        // exception from either becomes an error signal on the returned Single instead of a throw
        // from writeData.
        return Single
                .just(cipheredData)
                .map(this::addPrefix)
                .map(TlsWriteDataRequest::build)
                .flatMap(communication::writeData);
    }

    private byte[] addPrefix(byte[] cipheredData) throws Exception {
        return prefixEnabled
                ? prependByte(cipheredData, commandPrefix)
                : cipheredData;
    }

    @Override
    public final Flowable<CipheredDataContainer> dataReceived() {
        return communication.dataReceived()
                .map(TlsDataContainer::getPayload)
                .map(this::removePrefix)
                .map(CipheredDataContainer::new);
    }

    private byte[] removePrefix(byte[] cipheredData) throws Exception {
        // Only a payload whose first byte equals the prefix is stripped. With prefix 0x5A, [0x5A,
        // 0x01] becomes [0x01], but [0x01] passes unchanged. hasPrefix reads index 0, so an empty
        // payload with the prefix enabled raises an index exception that map turns into a stream
        // error.
        return prefixEnabled && hasPrefix(commandPrefix, cipheredData)
                ? stripFirstByte(cipheredData)
                : cipheredData;
    }

    /**
     * Allocates one extra slot, puts b at index 0 and copies the input after it. For example,
     * [0x01, 0x02] with 0x7F gives [0x7F, 0x01, 0x02], and the input array is not modified.
     */
    private static byte[] prependByte(final byte[] array, final byte b) {
        final byte[] output = new byte[array.length + 1];
        output[0] = b;
        System.arraycopy(array, 0, output, 1, array.length);
        return output;
    }

    /**
     * Copies every byte after index 0 into a new array that is one byte shorter.
     */
    private static byte[] stripFirstByte(final byte[] array) {
        final byte[] tmp = new byte[array.length - 1];
        System.arraycopy(array, 1, tmp, 0, array.length - 1);
        return tmp;
    }

    private static boolean hasPrefix(byte cmdPrefix, byte[] arrayToCheck) {
        return arrayToCheck[0] == cmdPrefix;
    }
}
