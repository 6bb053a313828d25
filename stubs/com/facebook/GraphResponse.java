/* Stand-in for Facebook's GraphResponse: the stand-in graph request answers without a network call, so it carries nothing. */
package com.facebook;

public class GraphResponse {
}
