/*
 * Builds the session request token for the cloud API as a reactive chain over one mutable
 * SessionToken. Initialising the key provider creates the token. Later steps write the online
 * public key, the offline public key when asked, and the push token into it before it is
 * serialised. When a step fails for missing user authentication or a missing lock screen,
 * AuthenticationRetryFunction resubscribes the whole chain, so a retry starts again from provider
 * initialisation with a new token.
 */
package com.solraria.kaas.library.usecase;

import android.os.Build;
import android.util.Base64;

import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.executor.PostExecutionThread;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.external.SessionRequest;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.library.internal.session.SessionRequestTokenJson;
import com.solraria.kaas.library.push.PushController;
import com.google.gson.Gson;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.nio.charset.StandardCharsets;
import java.security.KeyStoreException;

import javax.inject.Inject;

/**
 * Prepares session token for authentication in the cloud API<br>
 * <h3>Workflow</h3>  <ul> <li>Initializes keys and raises an exception if the key store is not
 * initialized</li> <li>Gets the online public key and, if requested, the offline public key</li>
 * <li>Gets a push token (if enabled) for receiving push messages</li> <li>Retries after a user
 * authentication or lock screen setup request when needed</li> </ul>
 */
public class GetSessionToken extends UseCase<SessionRequest, Boolean> {

  private final SecurityController securityController;
  private final UserAuthenticationController authenticationController;
  private final PushController pushController;

  @Inject
  public GetSessionToken(ThreadExecutor threadExecutor, PostExecutionThread postExecutionThread,
      PushController pushController, SecurityController securityController) {
    super(threadExecutor, postExecutionThread);
    this.pushController = pushController;
    this.securityController = securityController;
    // The controller is read from the shared KAAS instance at construction and is not injected. If
    // it is null, the retry function passes every error through unchanged.
    this.authenticationController = KAAS.shared.getUserAuthenticationController();
  }

  @Override
  public final Single<SessionRequest> buildSingle(Boolean autoCreation) {
    // autoCreation is used twice: as the initProvider argument and as the switch for fetching the
    // offline key. Because retryWhen sits after all key and push steps, a failure in any of them
    // can trigger a retry.
    return securityController
        .initProvider(autoCreation).map(result -> toSessionToken(result))
        .flatMap(sessionToken -> fetchOnlineKey(securityController, sessionToken))
        .flatMap(
            sessionToken -> fetchOfflineKey(autoCreation, securityController, sessionToken))
        .flatMap(
            sessionToken -> addPushToken(sessionToken))
        .retryWhen(new AuthenticationRetryFunction(authenticationController))
        .map(sessionToken -> sessionToken.toSessionRequest());
  }

  @Override
  protected final String getName() {
    return "GetSessionToken";
  }

  private static SingleSource<SessionToken> fetchOnlineKey(SecurityController securityController,
      SessionToken sessionToken) throws Exception {
    return securityController.getPublicKey(true).map(key -> setOnlineKey(sessionToken, key));
  }

  private static SessionToken setOnlineKey(SessionToken sessionToken, String key)
      throws Exception {
    sessionToken.onlinePublicKey = key;
    return sessionToken;
  }

  private static SingleSource<SessionToken> fetchOfflineKey(boolean offlineKeysRequired,
      SecurityController securityController, SessionToken sessionToken) throws Exception {
    // When offline keys are not required, offlinePublicKey keeps its initial empty string.
    if(!offlineKeysRequired) {
      return Single.just(sessionToken);
    }

    return securityController.getPublicKey(false).map(key -> setOfflineKey(sessionToken, key));
  }

  private static SessionToken setOfflineKey(SessionToken sessionToken, String key)
      throws Exception {
    sessionToken.offlinePublicKey = key;
    return sessionToken;
  }

  private SingleSource<SessionToken> addPushToken(SessionToken sessionToken) throws Exception {
    if (pushController.isEnabled()) {
      // flatMap is used here rather than map because setPushToken returns a Single.
      return pushController.getPushToken()
          .flatMap(providerToken -> setPushToken(sessionToken, providerToken));
    }
    return Single.just(sessionToken);
  }

  private static SingleSource<SessionToken> setPushToken(SessionToken sessionToken,
      String providerToken) throws Exception {
    sessionToken.pushProviderToken = providerToken;
    return Single.just(sessionToken);
  }

  /**
   * A failed init becomes a KeyStoreException. The retry function does not handle that error, so
   * it ends the chain.
   */
  private SessionToken toSessionToken(SecurityController.InitResult result) throws Exception {
    if (!result.isSuccessful()) {
      throw new KeyStoreException("Keystore not initialized");
    }

    return new SessionToken();
  }

  /**
   * SessionToken is an inner, non-static class. Only toSessionToken creates instances, and the
   * static setters fill them in one field at a time.
   */
  final class SessionToken {
    private String pushProviderToken;
    private String onlinePublicKey;
    // Stays empty when no offline key is requested
    private String offlinePublicKey = "";

    private SessionToken() {}

    @Override
    public final String toString() {
      SessionRequestTokenJson json = new SessionRequestTokenJson();
      // The version 1 here matches the "1" prefix added in front of the token below.
      json.version = 1;
      json.offlinePublicKey = offlinePublicKey;
      json.onlinePublicKey = onlinePublicKey;
      json.phoneBrand = Build.BRAND;
      json.phoneModel = Build.MODEL;
      json.phoneOS = "Android";
      json.phoneOSVersion = Integer.toString(Build.VERSION.SDK_INT);
      json.sdkVersion = "1.2.1";
      json.pushProviderToken = pushProviderToken;

      Gson gson = new Gson();
      String jsonString = gson.toJson(json);

      byte[] jsonBytes = jsonString.getBytes(StandardCharsets.UTF_8);
      // Base64.DEFAULT inserts line breaks and a trailing newline into the encoded text, so the
      // token carries them as well.
      String jsonBase64Encoded = Base64.encodeToString(jsonBytes, Base64.DEFAULT);
      // Token format: version, '$', Base64 encoded JSON
      return String.format("%s%s%s", "1", "$", jsonBase64Encoded);
    }

    final SessionRequest toSessionRequest() {
      // The request holds the text from toString. Each call serialises again and reads the Build
      // values at that moment.
      return new SessionRequest(toString());
    }
  }
}
