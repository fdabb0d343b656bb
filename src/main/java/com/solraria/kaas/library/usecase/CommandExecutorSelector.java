/*
 * Maps a virtual key to a command executor chosen by the key's shared device module type, then
 * runs that executor once with the timeout and payload fixed at construction. SendCommand passes
 * it to flatMap on the selected key Single, so the value returned here becomes the rest of that
 * chain.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.internal.command.CommandExecutor;
import com.solraria.kaas.library.internal.command.NoOpCommandExecutor;
import com.solraria.kaas.library.internal.command.SuccessCommandExecutor;
import com.solraria.kaas.library.internal.command.TlsCommandExecutor;

import io.reactivex.functions.Function;

/**
 * Responsible on choosing the correct {@link CommandExecutor} depending on the Shared Device Module Type.
 */
final class CommandExecutorSelector implements Function {
  private int timeout;
  private byte[] payload;
  private SecurityController securityController;

  CommandExecutorSelector(int timeout, byte[] payload, SecurityController securityController) {
    this.timeout = timeout;
    this.payload = payload;
    this.securityController = securityController;
  }

  @Override
  public final Object apply(Object o)
      throws Exception {
    // Any input other than a VirtualKeyPrivate fails here with ClassCastException.
    VirtualKeyPrivate vkp = (VirtualKeyPrivate) o;
    CommandExecutor executor;
    // RABBIT and RCK_2 both get the TLS executor built on the security controller. SAE and any
    // type without a case throw UnsupportedOperationException, which flatMap delivers to the
    // subscriber as an error.
    switch (vkp.getSharedDeviceModuleType()) {
      case SAE:
        throw new UnsupportedOperationException("SAE not supported");
      case RABBIT:
        executor = new TlsCommandExecutor(securityController);
        break;
      case RCK:
        executor = new SuccessCommandExecutor();
        break;
      case RCK_2:
        executor = new TlsCommandExecutor(securityController);
        break;
      case MOUSE:
        executor = new NoOpCommandExecutor();
      break;
      default:
        throw new UnsupportedOperationException("Missing implementation");
    }

    // The same timeout and payload are used for every input this selector receives.
    return executor.execute(timeout, payload);
  }
}
