package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.VirtualKeyRevocationResult;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.execution.ExecutionContext;
import com.solraria.kaas.library.execution.ExecutionScheduler;
import com.solraria.kaas.library.external.RevokeVirtualKeyRequest;
import com.solraria.kaas.library.external.RevokeVirtualKeyResult;
import com.solraria.kaas.library.session.SessionController;

import io.reactivex.Single;

import javax.inject.Inject;

public class RevokeVirtualKey extends UseCase {

  private final VirtualKeyRepository virtualKeyRepository;
  private final SessionController sessionController;

  @Inject
  public RevokeVirtualKey(ExecutionScheduler scheduler, ExecutionContext context,
      SessionController sessionController,
      VirtualKeyRepository virtualKeyRepository, Cancellation cancellation) {
    super(scheduler, context, cancellation);

    this.sessionController = sessionController;
    this.virtualKeyRepository = virtualKeyRepository;
  }

  @Override
  protected final Single buildUseCaseSingle(Object object) {
    RevokeVirtualKeyRequest apiRequest = (RevokeVirtualKeyRequest) object;
    // Checked when building, before any repository call is made.
    if (!sessionController.isInState(SessionController.State.SESSION_OPEN)) {
      return Single.error(
          new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
    }

    RevokeVirtualKeyJsonRequest repositoryRequest =
        new RevokeVirtualKeyJsonRequest.Builder(apiRequest.getId()).build();

    return virtualKeyRepository.revokeVirtualKey(repositoryRequest).map(
        result -> mapResult(result));
  }

  @Override
  protected final String getName() {
    return "RevokeVirtualKey";
  }

  private static RevokeVirtualKeyResult mapResult(VirtualKeyRevocationResult result)
      throws Exception {
    // Every result other than SUCCESSFUL, including any added later, maps to REVOCATION_FAILED.
    switch (result) {
      case SUCCESSFUL:
        return RevokeVirtualKeyResult.OK;
      default:
        return RevokeVirtualKeyResult.REVOCATION_FAILED;
    }
  }
}
