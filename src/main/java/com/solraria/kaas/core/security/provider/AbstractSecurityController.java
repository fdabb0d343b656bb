/*
 * Base for security controllers; its package-private constructor limits subclasses to this
 * package.
 */
package com.solraria.kaas.core.security.provider;

import com.solraria.kaas.core.security.SecurityController;

public abstract class AbstractSecurityController implements SecurityController {

    AbstractSecurityController() {
    }
}
