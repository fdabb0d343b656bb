/*
 * Updates a virtual key on the backend and maps the response into the external VirtualKey type. A
 * closed session yields an error Single with SessionClosedException. Otherwise, a single
 * UpdateVirtualKeyJsonRequest is built keyed by either the backend id or the integrator id, sent
 * through VirtualKeyRepository, and passed through VirtualKeyMapper.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.UpdateVirtualKeyRequest;
import com.solraria.kaas.library.external.VirtualKey;

import io.reactivex.Single;

import javax.inject.Inject;

public class UpdateVirtualKey extends UseCase<VirtualKey, UpdateVirtualKeyRequest> {
  private final VirtualKeyRepository virtualKeyRepository;
  private final com.solraria.kaas.library.preferences.KaasPreferences sessionState;
  private final com.solraria.kaas.library.mapper.VirtualKeyMapper responseMapper;

  @Inject
  public UpdateVirtualKey(com.solraria.kaas.library.executor.ThreadExecutor threadExecutor, com.solraria.kaas.library.executor.PostExecutionThread postExecutionThread,
                          com.solraria.kaas.library.preferences.KaasPreferences sessionState, com.solraria.kaas.library.mapper.VirtualKeyMapper responseMapper,
                          VirtualKeyRepository virtualKeyRepository, CloseSession closeSession) {
    // closeSession goes only to the base constructor; this class keeps no reference to it.
    super(threadExecutor, postExecutionThread, closeSession);

    this.sessionState = sessionState;
    this.responseMapper = responseMapper;
    this.virtualKeyRepository = virtualKeyRepository;
  }

  @Override
  protected final Single<VirtualKey> buildSingle(UpdateVirtualKeyRequest params) {
    // The check happens when the Single is built and is returned as an error value rather than
    // thrown, so subscribers see it through onError.
    if (!sessionState.getBoolean(com.solraria.kaas.library.preferences.KaasPreferences.Key.SESSION_OPEN)) {
      return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
    }

    // Prefer the backend id when present, otherwise fall back to the integrator id.
    UpdateVirtualKeyJsonRequest request;
    // An empty or missing backend id falls back to the integrator id; all other fields are
    // identical in both branches, so only the key differs.
    if (com.solraria.kaas.library.Checks.isNotEmpty(params.getId())) {
      request = new UpdateVirtualKeyJsonRequest.Builder(
          params.getId(),
          params.getVersion(),
          params.getValidityStartDate(),
          params.getValidityEndDate(),
          params.getAccessDeviceNumberOfActionsAllowed(),
          params.getAccessDeviceActionsAllowed(),
          params.getFlagAccessDevicePublicKeyOnline())
          .build();
    } else {
      request = new UpdateVirtualKeyJsonRequest.Builder(
          params.getIntegratorId(),
          params.getVersion(),
          params.getValidityStartDate(),
          params.getValidityEndDate(),
          params.getAccessDeviceNumberOfActionsAllowed(),
          params.getAccessDeviceActionsAllowed(),
          params.getFlagAccessDevicePublicKeyOnline())
          .build();
    }

    // Each repository response is converted by responseMapper, so subscribers receive a VirtualKey
    // rather than the raw repository type.
    return virtualKeyRepository.updateVirtualKey(request)
        .map(responseMapper::convert);
  }

  @Override
  protected final String getName() {
    return "UpdateVirtualKey";
  }
}
