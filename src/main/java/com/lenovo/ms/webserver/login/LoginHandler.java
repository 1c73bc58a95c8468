/*
 * Adds nothing to JsonResponse; its only constructor just calls the superclass constructor.
 */
package com.lenovo.ms.webserver.login;

import com.lenovo.ms.webserver.base.JsonResponse;

public class LoginHandler extends JsonResponse {

    public LoginHandler() {
        super();
    }

}
