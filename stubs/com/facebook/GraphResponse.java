/*
 * Stand-in for the Facebook SDK's Graph response: only whether it failed.
 */
package com.facebook;

public class GraphResponse {
    private final FacebookException mError;

    public GraphResponse(FacebookException error) {
        mError = error;
    }

    public FacebookException getError() {
        return mError;
    }
}
