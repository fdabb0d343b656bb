package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.UpdateVirtualKeyRequest;

import io.reactivex.Single;

import javax.inject.Inject;

public class UpdateVirtualKey extends UseCase<UpdateVirtualKeyRequest, UpdateVirtualKeyResponse> {
  private final VirtualKeyRepository virtualKeyRepository;
  private final com.solraria.kaas.library.storage.SessionState sessionState;
  private final com.solraria.kaas.library.mapper.VirtualKeyResponseMapper responseMapper;

  @Inject
  public UpdateVirtualKey(com.solraria.kaas.library.executor.ThreadExecutor threadExecutor, com.solraria.kaas.library.executor.PostExecutionThread postExecutionThread,
                          com.solraria.kaas.library.storage.SessionState sessionState, com.solraria.kaas.library.mapper.VirtualKeyResponseMapper responseMapper,
                          VirtualKeyRepository virtualKeyRepository, UpdateVirtualKeyBle updateVkBleUseCase) {
    super(threadExecutor, postExecutionThread, updateVkBleUseCase);

    this.sessionState = sessionState;
    this.responseMapper = responseMapper;
    this.virtualKeyRepository = virtualKeyRepository;
  }

  @Override
  protected final Single<UpdateVirtualKeyResponse> buildUseCaseSingle(UpdateVirtualKeyRequest params) {
    if (!sessionState.isSet(com.solraria.kaas.library.storage.SessionState.Key.SESSION_OPEN)) {
      return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
    }

    // Prefer the backend id when present, otherwise fall back to the integrator id.
    UpdateVirtualKeyJsonRequest request;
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

    return virtualKeyRepository.updateVirtualKey(request)
        .map(responseMapper::map);
  }

  @Override
  protected final String getName() {
    return "UpdateVirtualKey";
  }
}
