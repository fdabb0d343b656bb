/*
 * Opens an SDK session from a backend token unless one is already marked open. buildSingle either
 * short-circuits with SUCCESSFUL or chains two steps: parseToken always emits a result/token pair
 * as a success value, and configureSession then writes the credentials, base URL and backend
 * public key into the two preference stores and the RestApi. Parse failures therefore reach the
 * caller as OpenSessionResult codes rather than stream errors. SESSION_OPEN is both the guard at
 * the start and the last value written, so it ties repeated calls together.
 */
package com.solraria.kaas.library.usecase;

import android.util.Base64;
import android.util.Pair;

import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.library.external.OpenSessionResult;
import com.solraria.kaas.library.internal.session.SessionResponseTokenJson;
import com.solraria.kaas.logging.Plop;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import javax.inject.Inject;

public class OpenSession extends UseCase<OpenSessionResult, OpenSession.Params> {

  private final com.solraria.kaas.library.preferences.KaasPreferences sessionState;
  private final com.solraria.kaas.library.preferences.SensitivePreferences preferences;
  private final RestApi restApi;

  @Inject
  public OpenSession(com.solraria.kaas.library.executor.ThreadExecutor threadExecutor, com.solraria.kaas.library.executor.PostExecutionThread postExecutionThread,
                     com.solraria.kaas.library.preferences.KaasPreferences sessionState,
                     com.solraria.kaas.library.preferences.SensitivePreferences preferences,
                     RestApi restApi) {
    super(threadExecutor, postExecutionThread);

    this.sessionState = sessionState;
    this.preferences = preferences;
    this.restApi = restApi;
  }

  @Override
  protected final Single<OpenSessionResult> buildSingle(Params params) {
    // A second call after a successful open returns SUCCESSFUL without reading the new token, so a
    // different token is ignored until the session is closed.
    if (sessionState.getBoolean(com.solraria.kaas.library.preferences.KaasPreferences.Key.SESSION_OPEN)) {
      Plop.w("Session already open, nothing to do here!");
      return Single.just(OpenSessionResult.SUCCESSFUL);
    }

    // Wrapping parseToken in Single.create means an unexpected exception, such as a
    // NullPointerException from a null token string, is delivered as an error instead of a result
    // code.
    return Single.<Pair<OpenSessionResult, SessionResponseTokenJson>>create(emitter -> parseToken(params, emitter))
        .flatMap(pair -> configureSession(pair));
  }

  // The token has the form "<version>$<base64 json>"; only version 1 is supported.
  private static void parseToken(Params params, SingleEmitter<Pair<OpenSessionResult, SessionResponseTokenJson>> emitter) throws Exception {
    // The dollar sign is escaped because split takes a regex; "1$abc" yields ["1", "abc"], while
    // "1" alone yields one element, and reading split[1] then throws an exception that the catch
    // below handles.
    String[] split = params.sessionResponseToken.split("\\$");

    if (!"1".equals(split[0])) {
      Plop.e("Unsupported SessionResponseToken version! Check that you are using latest SDK version!");
      // A wrong version maps to UNKNOWN_ERROR, unlike malformed content, which maps to
      // INVALID_SESSION_RESPONSE_TOKEN.
      emitter.onSuccess(new Pair<>(OpenSessionResult.UNKNOWN_ERROR, null));
      return;
    }

    try {
      String base64 = split[1];
      // Malformed base64 makes decode throw IllegalArgumentException, which the catch covers.
      byte[] decode = Base64.decode(base64, Base64.DEFAULT);
      String decodedToken = new String(decode);
      Gson gson = new Gson();
      SessionResponseTokenJson sessionResponseToken = gson.fromJson(decodedToken, SessionResponseTokenJson.class);
      // Gson returns null for empty input, so both a missing object and a missing clearTextMessage
      // count as invalid.
      if (com.solraria.kaas.library.Checks.isNull(sessionResponseToken) ||
          com.solraria.kaas.library.Checks.isNull(sessionResponseToken.clearTextMessage)) {
        Plop.e("Invalid SessionResponseToken! Please provide SessionResponseToken from the backend.");
        emitter.onSuccess(new Pair<>(OpenSessionResult.INVALID_SESSION_RESPONSE_TOKEN, null));
      } else {
        emitter.onSuccess(new Pair<>(OpenSessionResult.SUCCESSFUL, sessionResponseToken));
      }
    } catch (JsonSyntaxException | ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
      Plop.e(e, "Could not parse the SessionResponseToken!");
      emitter.onSuccess(new Pair<>(OpenSessionResult.INVALID_SESSION_RESPONSE_TOKEN, null));
    }
  }

  private Single<OpenSessionResult> configureSession(Pair<OpenSessionResult, SessionResponseTokenJson> pair) throws Exception {
    OpenSessionResult result = pair.first;
    // Only a successful pair carries a token; any other result code is passed straight through
    // unchanged.
    if (result.isSuccessful()) {
      SessionResponseTokenJson token = pair.second;

      if (com.solraria.kaas.library.Checks.isNull(token.clearTextMessage)) {
        return Single.just(OpenSessionResult.INVALID_SESSION_RESPONSE_TOKEN);
      }

      String baseUrl = String.format("%s%s", "https://", token.clearTextMessage.url);
      preferences.putString(com.solraria.kaas.library.preferences.SensitivePreferences.Key.API_KEY, token.clearTextMessage.apiKey);
      preferences.putString(com.solraria.kaas.library.preferences.SensitivePreferences.Key.SECRET_KEY, token.clearTextMessage.secretKey);

      // Credentials are applied to the RestApi here as well as persisted, so requests in this
      // process use them without rereading the preferences.
      restApi.setAuthentication(token.clearTextMessage.apiKey, token.clearTextMessage.secretKey);

      sessionState.putString(com.solraria.kaas.library.preferences.KaasPreferences.Key.BASE_URL, baseUrl);
      restApi.baseUrl(baseUrl);

      Plop.d("SDK session configured with backend: %s", baseUrl);

      // open session specific
      sessionState.putString(com.solraria.kaas.library.preferences.KaasPreferences.Key.MIDDLEWARE_PUBLIC, token.backendPublicKey);
      // This is written after every other value, so the session is only flagged open once the URL,
      // keys and public key are in place.
      sessionState.putTrue(com.solraria.kaas.library.preferences.KaasPreferences.Key.SESSION_OPEN);

      return Single.just(OpenSessionResult.SUCCESSFUL);
    } else {
      return Single.just(result);
    }
  }

  @Override
  protected final String getName() {
    return "OpenSession";
  }

  public static final class Params {

    private final String sessionResponseToken;

    private Params(String sessionResponseToken) {
      this.sessionResponseToken = sessionResponseToken;
    }

    public static Params of(String sessionResponseToken) {
      return new Params(sessionResponseToken);
    }

    @Override
    public final String toString() {
      return "Params{" +
          "sessionResponseToken='" + sessionResponseToken + '\'' +
          '}';
    }
  }
}
