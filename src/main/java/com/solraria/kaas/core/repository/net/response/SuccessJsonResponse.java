package com.solraria.kaas.core.repository.net.response;

/**
 * Body of a call that only reports success.
 */
public class SuccessJsonResponse extends BaseJsonResponse {
}
