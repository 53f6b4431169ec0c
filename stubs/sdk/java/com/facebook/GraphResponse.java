// Plain stand-in for the Facebook SDK's GraphResponse (no SDK is available here): a response that
// carries no user.
package com.facebook;

public class GraphResponse {
    @Override
    public String toString() {
        return "GraphResponse{no user: stand-in Facebook SDK}";
    }
}
