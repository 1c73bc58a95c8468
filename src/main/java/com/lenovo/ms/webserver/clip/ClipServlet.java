/*
 * A servlet with no members of its own; all behavior comes from JsonResponse.
 */
package com.lenovo.ms.webserver.clip;

import com.lenovo.ms.webserver.base.JsonResponse;

public class ClipServlet extends JsonResponse {

}
