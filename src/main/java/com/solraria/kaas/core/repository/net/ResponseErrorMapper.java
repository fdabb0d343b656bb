/*
 * Turns a Retrofit Response into either itself, when its status is successful, or a thrown
 * exception chosen from the status code and the JSON error body. The body is parsed into
 * BaseJsonResponse. A 401 or 412 with a parsed body becomes ApiUnauthorizedException, and any
 * other 4xx or 5xx with a parsed body becomes ApiException. Everything else, including bodies that
 * could not be parsed, becomes HttpException.
 */
package com.solraria.kaas.core.repository.net;

import com.solraria.kaas.core.repository.exception.ApiException;
import com.solraria.kaas.core.repository.exception.ApiUnauthorizedException;
import com.solraria.kaas.core.repository.net.response.BaseJsonResponse;
import com.solraria.kaas.logging.Plop;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.reactivex.functions.Function;

import java.net.HttpURLConnection;

import retrofit2.HttpException;
import retrofit2.Response;

final class ResponseErrorMapper implements Function<Response, Response> {
    @Override
    public Response apply(Response response) throws Exception {
        return ResponseErrorMapper.checkResponse(response);
    }

    /**
     * Passes successful responses through and turns failed ones into exceptions.
     */
    private static Response checkResponse(Response response) throws Exception {
        if (response.isSuccessful()) {
            return response;
        }

        BaseJsonResponse error = null;
        try {
            // The error body is read once here. Malformed JSON is only logged, which leaves error
            // null so the code falls through to HttpException.
            error = new Gson().fromJson(response.errorBody().string(), BaseJsonResponse.class);
        } catch (JsonSyntaxException e) {
            Plop.e("Could not parse JSON error message: %s", e.getMessage());
        }

        // unauthorized
        if (error != null && isUnauthorized(response.code())) {
            throw new ApiUnauthorizedException(error.getCode(), error.getMessage());
        }

        // all other known exceptions
        if (error != null && (isClientError(response.code()) || isServerError(response.code()))) {
            throw new ApiException(error.getCode(), error.getMessage());
        }

        // default
        throw new HttpException(response);
    }

    private static boolean isServerError(int statusCode) {
        return statusCode >= 500 && statusCode < 600;
    }

    private static boolean isClientError(int statusCode) {
        return statusCode >= 400 && statusCode < 500;
    }

    private static boolean isUnauthorized(int statusCode) {
        // HTTP_PRECON_FAILED is 412, so a precondition failure is reported the same way as a 401.
        return statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpURLConnection.HTTP_PRECON_FAILED;
    }
}
