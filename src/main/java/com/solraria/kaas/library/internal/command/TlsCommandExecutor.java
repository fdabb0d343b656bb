/*
 * Sends a command over the TLS session and waits for the first decrypted message whose first byte
 * equals the command's first byte. It then judges the outcome from the write result and that
 * reply's bytes. Write and wait are joined with zip, so an error from either fails the result,
 * including a TimeoutException when no matching reply arrives in time.
 */
package com.solraria.kaas.library.internal.command;

import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.UnencryptedData;
import com.solraria.kaas.library.external.CommandResult;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.annotations.NonNull;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public final class TlsCommandExecutor implements CommandExecutor {

    private final static byte[] EXPECTED_HEADER = {(byte) 0x00, (byte) 0x90};

    private final SecurityController securityController;

    public TlsCommandExecutor(SecurityController securityController) {
        this.securityController = securityController;
    }

    @Override
    public Single<CommandResult> execute(int timeoutSeconds, byte[] command) {
        final Single<SecurityController.OperationResult> writeResult = securityController.tlsWriteData(command);
        // filters every data received from the securityController that does not match the sent command initial byte(s)
        final byte commandBytePrefix = command[0];
        final Flowable<UnencryptedData> responseData = securityController.tlsDataReceived()
                .filter((data) -> matchesHeader(commandBytePrefix, data))
                .timeout(timeoutSeconds, TimeUnit.SECONDS);

        return Single.zip(writeResult, responseData.firstOrError(), TlsCommandExecutor::createResponse)
                .map(Response::toCommandResult);

    }

    @NonNull
    private static Response createResponse(SecurityController.OperationResult operationResult, UnencryptedData unencryptedData) throws Exception {
        return new Response(operationResult, unencryptedData);
    }

    @NonNull
    private static boolean matchesHeader(byte commandByte, UnencryptedData data) throws Exception {
        // A reply with an empty payload throws here and fails the returned Single.
        return commandByte == data.getData()[0];
    }

    static final class Response {
        private final SecurityController.OperationResult result;
        private final UnencryptedData data;

        private Response(SecurityController.OperationResult result, UnencryptedData data) {
            this.result = result;
            this.data = data;
        }

        /**
         * Example: a successful write with the reply {cmd, 0x00, 0x90} gives SUCCESSFUL. Otherwise
         * a reply of four or more bytes passes its fourth byte to CommandResult.valueOf, and a
         * shorter reply gives ERROR_UNKNOWN.
         */
        final CommandResult toCommandResult() {
            return isHeaderValid() ? CommandResult.SUCCESSFUL :
                    data.getData().length > 3 ? CommandResult.valueOf(data.getData()[3]) : CommandResult.ERROR_UNKNOWN;
        }

        private boolean isHeaderValid() {
            // copyOfRange pads with zeros past the end, so a one-byte reply yields {0x00, 0x00}
            // and a two-byte reply yields {b1, 0x00}; neither can match the expected header.
            byte[] optionalBytes = Arrays.copyOfRange(this.data.getData(), 1, 3);
            return result.isSuccessful() &&
                    Arrays.equals(optionalBytes, EXPECTED_HEADER);
        }
    }

}
