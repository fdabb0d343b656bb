package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.repository.cache.EcuCommandCache;
import com.solraria.kaas.core.repository.entity.SharedDeviceCommand;
import com.solraria.kaas.core.repository.exception.ApiException;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.request.EcuCommandJsonRequest;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.Arrays;
import java.util.List;

/**
 * Cached {@link EcuCommandSender} implementation.
 */
public final class EcuCommandSenderImpl implements EcuCommandSender {

        /**
         * REST API instance
         */
        private final RestApi restApi;
        /**
         * Command cache
         */
        private final EcuCommandCache cache;
        /**
         * Entity to private data mapper
         */
        private final EcuCommandPrivateDataMapper mapper;

        /**
         * Cached {@link EcuCommandSender} implementation.
         * @param restApi REST API instance
         * @param cache Command cache
         * @param mapper Entity to private data mapper
         */
        public EcuCommandSenderImpl(final RestApi restApi,
                final EcuCommandCache cache,
                final EcuCommandPrivateDataMapper mapper) {
                this.restApi = restApi;
                this.cache = cache;
                this.mapper = mapper;
        }

        @Override
        public Single<Boolean> sendCommands(List<EcuCommandPrivate> commands) {
                // Pipeline: map to entities, add them to the cache, then send the whole cache, so
                // commands left from earlier failed sends go out again with these.
                return Single.just(commands) // Input commands
                        .map(mapper::transform) // Commands to entities
                        .flatMap(this::storeCommands) // Store commands to cache
                        .flatMap( cachedCommands -> sendAndHandle(commands, cachedCommands ) ); // Build and send HTTP request
        }


        /**
         * Stage 2 - Store commands to cache
         * @param events Command entities
         * @return Updated cache
         */
        private SingleSource<List<SharedDeviceCommand>> storeCommands(final List<SharedDeviceCommand> events) throws Exception {
                // The cache is updated before any network call, so commands survive a failed send.
                cache.insert(events.toArray(new SharedDeviceCommand[events.size()]));
                // Everything cached is returned, not just the commands passed in.
                return cache.getAll();
        }

        /**
         * Stage 3 - Build and send HTTP request.
         * @param commands Commands to send
         * @param entities Updated cache
         * @return Send result
         */
        private SingleSource<Boolean> sendAndHandle(final List<EcuCommandPrivate> commands,
                                           final List<SharedDeviceCommand> entities) throws Exception {
                // Check first if there is events to send
                if (entities.isEmpty()) {
                        // Nothing cached means nothing sent; false reports that no request was
                        // made.
                        return Single.just(false);
                }

                return Single.just(entities)
                        .map(EcuCommandSenderImpl::buildRequest) // Build request
                        .flatMap(restApi::sendEcuCommands)
                        .doOnSuccess(result -> this.saveResults(entities, result))
                        .onErrorResumeNext(this::handleError);
        }

        /**
         * Stage 3a - Build HTTP request.
         * @param entities Cache
         * @return HTTP request
         */
        private static EcuCommandJsonRequest buildRequest(final List<SharedDeviceCommand> entities) {
                return new EcuCommandJsonRequest.Builder(entities).build();
        }

        /**
         * Stage 4 - Remove the sent commands from the local cache
         * @param entities Sent commands
         * @param result Backend result
         */
        private void saveResults(final List<SharedDeviceCommand> entities, final Boolean result) throws Exception {
                // Drop the sent commands from the cache
                cache.delete(entities.toArray(new SharedDeviceCommand[entities.size()]));
        }

        /**
         * Stage 4.1 - Error handling.
         * Checks if server responded API exception and tries re-send each command separately.
         * @param error Error
         * @return Error, or completion indicator
         */
        private SingleSource<Boolean> handleError(final Throwable error) throws Exception {
                // Dispatch if handling error response is required
                if (!(error instanceof ApiException)) {
                        return Single.error(error);
                }

                // Let's send all the cached commands one at time
                Plop.w("Some ECU command messages are wrong, cleaning them...");
                // concatMap sends commands strictly one after another; each backend rejection is
                // turned into true, any other failure ends the re-send with that error.
                return cache.getAll().doOnSuccess(commands -> Plop.v("Got %d ECU commands to send", commands.size()))
                        .flattenAsObservable(commands -> commands)
                        .concatMap(this::sendSingleCommand)
                        .toList()
                        .doOnSuccess(this::clearCache)
                        .map(EcuCommandSenderImpl::onComplete);
        }

        /**
         * Stage 4.2 - Sending command one by one
         * @param command Command to send
         * @return Completion, or indication for error
         */
        private ObservableSource<Boolean> sendSingleCommand(final SharedDeviceCommand command) throws Exception {
                // Wraps the single command so the request format matches the batch send.
                final EcuCommandJsonRequest request = new EcuCommandJsonRequest.Builder(Arrays.asList(command))
                        .build();
                return restApi.sendEcuCommands(request)
                        .doOnSuccess(result -> cache.delete(command))
                        .toObservable()
                        .onErrorResumeNext((Throwable e) -> this.handleSingleError(command, e));
        }

        /**
         * Stage 4.2.1 - Handling command sending error
         * @param command Command instance
         * @param err Wrapped error
         * @return Observable emitting true, or the error if the backend did not reject the command
         */
        private ObservableSource<Boolean> handleSingleError(final SharedDeviceCommand command, final Throwable err) throws Exception {
                Plop.w("Got Error for current ECU command: %s", err.getLocalizedMessage());
                if (!(err instanceof ApiException)) {
                        return Observable.error(err);
                }
                // A command the backend rejects is dropped for good instead of retried.
                cache.delete(command);
                return Single.just(true).toObservable();
        }

        /**
         * Stage 4.3 - Clear commands from local cache
         * @param results Send results
         */
        private void clearCache(final List<Boolean> results) {
                cache.deleteAll();
        }

        /**
         * Stage last - Completion result
         * @return Completion result
         */
        private static Boolean onComplete(final List<Boolean> results) {
                // Result list is ignored; reaching this point always yields true.
                return true;
        }

        @Override
        public void clearCache() {
                cache.deleteAll();
        }
}
