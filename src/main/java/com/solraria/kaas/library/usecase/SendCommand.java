/*
 * Use case that sends one command to the vehicle for the selected virtual key and logs how long it
 * took. After the session check, the selected key goes to CommandExecutorSelector. That selector
 * picks an executor by module type and runs it with the given timeout and a one-byte payload made
 * from the command's value. The start time is kept in an AtomicReference that is set on subscribe
 * and read on success.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.PostExecutionThread;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.external.Command;
import com.solraria.kaas.library.internal.SelectedVirtualKeyProvider;
import com.solraria.kaas.library.preferences.KaasPreferences;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Single;

import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.joda.time.DateTime;

public class SendCommand extends UseCase {

  private final SecurityController securityController;
  private final SelectedVirtualKeyProvider virtualKeyProvider;
  private final KaasPreferences sessionController;

  @Inject
  public SendCommand(ThreadExecutor threadExecutor, PostExecutionThread postExecutionThread,
      KaasPreferences sessionController, SelectedVirtualKeyProvider virtualKeyProvider,
      SecurityController securityController) {
    super(threadExecutor, postExecutionThread);

    this.sessionController = sessionController;
    this.virtualKeyProvider = virtualKeyProvider;
    this.securityController = securityController;

  }

  @Override
  protected final Single buildSingle(Object object) {
    // The cast runs before the session check, so an argument of the wrong type fails even when the
    // session is closed.
    Params params = (Params) object;
    if (!sessionController.getBoolean(KaasPreferences.Key.SESSION_OPEN)) {
      return Single.error(new SessionClosedException(
          "SDK session is closed, call KAAS#openSession() first"));
    }

    // This is set in doOnSubscribe on each subscription, so a resubscription overwrites it and the
    // success log measures from the latest subscribe.
    AtomicReference<DateTime> start = new AtomicReference<>();

    // The payload is always a new one-byte array holding command.getValue(). The timeout is passed
    // to the selector unchanged.
    return virtualKeyProvider.getSelectedVirtualKey().flatMap(new CommandExecutorSelector(params.timeout,
        new byte[] {params.command.getValue()},
        securityController)).doOnSubscribe(disposable -> start.set(new DateTime()))
        .doOnSuccess(commandResult ->
            Plop.d("[SPEED] [SEND COMMAND] [%s]",
                Utils.parseToIntervalTime(start.get(), new DateTime())));
  }

  @Override
  protected final String getName() {
    return "SendCommand";
  }

  /**
   * Params keeps the command and timeout as given. of does no range or null checks, and toString
   * throws if command is null.
   */
  public static final class Params {
    private final int timeout;
    private final Command command;

    private Params(Command command, int timeout) {
      this.command = command;
      this.timeout = timeout;
    }

    public static Params of(Command command, int timeout) {
      return new Params(command, timeout);
    }

    @Override
    public final String toString() {
      return "Params{"
          + "timeout="
          + timeout
          + ", command="
          + command.toString()
          + '}';
    }
  }
}
