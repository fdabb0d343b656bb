/*
 * Use case that revokes a virtual key through the repository and maps the outcome to a public
 * result. It refuses with SessionClosedException when the SESSION_OPEN preference is false.
 * Otherwise it builds a repository request from the caller's key id. It also hands a CloseSession
 * use case to the base UseCase constructor.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.VirtualKeyRevocationResult;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.PostExecutionThread;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.external.RevokeVirtualKeyRequest;
import com.solraria.kaas.library.external.RevokeVirtualKeyResult;
import com.solraria.kaas.library.preferences.KaasPreferences;

import io.reactivex.Single;

import javax.inject.Inject;

public class RevokeVirtualKey extends UseCase {

  private final VirtualKeyRepository virtualKeyRepository;
  private final KaasPreferences sessionController;

  @Inject
  public RevokeVirtualKey(ThreadExecutor threadExecutor, PostExecutionThread postExecutionThread,
      KaasPreferences sessionController,
      VirtualKeyRepository virtualKeyRepository, CloseSession closeSession) {
    super(threadExecutor, postExecutionThread, closeSession);

    this.sessionController = sessionController;
    this.virtualKeyRepository = virtualKeyRepository;
  }

  @Override
  protected final Single buildSingle(Object object) {
    // The cast happens before the session check, so an argument of the wrong type fails even when
    // the session is closed.
    RevokeVirtualKeyRequest apiRequest = (RevokeVirtualKeyRequest) object;
    if (!sessionController.getBoolean(KaasPreferences.Key.SESSION_OPEN)) {
      return Single.error(
          new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
    }

    RevokeVirtualKeyJsonRequest repositoryRequest =
        new RevokeVirtualKeyJsonRequest.Builder(apiRequest.getId()).build();

    // The session check runs when the Single is built; the repository call and the mapping run
    // only on subscription.
    return virtualKeyRepository.revokeVirtualKey(repositoryRequest).map(
        result -> mapResult(result));
  }

  @Override
  protected final String getName() {
    return "RevokeVirtualKey";
  }

  private static RevokeVirtualKeyResult mapResult(VirtualKeyRevocationResult result)
      throws Exception {
    // Only SUCCESSFUL maps to OK. Every other revocation result becomes REVOCATION_FAILED.
    switch (result) {
      case SUCCESSFUL:
        return RevokeVirtualKeyResult.OK;
      default:
        return RevokeVirtualKeyResult.REVOCATION_FAILED;
    }
  }
}
