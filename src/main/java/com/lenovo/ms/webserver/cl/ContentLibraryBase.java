/*
 * Empty subclass of JsonResponse that adds no fields or behaviour of its own.
 */
package com.lenovo.ms.webserver.cl;

import com.lenovo.ms.webserver.base.JsonResponse;

public class ContentLibraryBase extends JsonResponse {
}
