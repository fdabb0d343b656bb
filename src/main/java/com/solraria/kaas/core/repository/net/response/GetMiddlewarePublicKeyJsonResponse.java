package com.solraria.kaas.core.repository.net.response;

/**
 * Middleware public key response; no field of it is read.
 */
public class GetMiddlewarePublicKeyJsonResponse extends BaseJsonResponse {
}
