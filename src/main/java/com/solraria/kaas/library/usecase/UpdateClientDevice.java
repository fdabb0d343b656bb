/*
 * Sends a client device id to the backend through ClientDeviceRepository and emits the
 * repository's Boolean result. Executors come through the constructor, while the repository is
 * field-injected, so it is set only after construction.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;

import io.reactivex.Single;

import javax.inject.Inject;

public class UpdateClientDevice extends UseCase<Boolean, UpdateClientDevice.Params> {
  /**
   * Being field-injected, this is null until Dagger fills in members; buildSingle must not run
   * before that.
   */
  @Inject
  public ClientDeviceRepository clientDeviceRepository;

  @Inject
  UpdateClientDevice(com.solraria.kaas.library.executor.ThreadExecutor threadExecutor, com.solraria.kaas.library.executor.PostExecutionThread postExecutionThread) {
    super(threadExecutor, postExecutionThread);
  }

  @Override
  protected final Single<Boolean> buildSingle(Params params) {
    // The request is built from the client device id alone.
    UpdateClientDeviceJsonRequest request = new UpdateClientDeviceJsonRequest.Builder(params.clientDeviceId).build();
    return clientDeviceRepository.updateClientDevice(request);
  }

  @Override
  protected final String getName() {
    return "UpdateClientDevice";
  }

  public static final class Params {

    private final String clientDeviceId;

    public static Params of(String clientDeviceId) {
      return new Params(clientDeviceId);
    }

    private Params(String clientDeviceId) {
      this.clientDeviceId = clientDeviceId;
    }
  }
}
