// Stand-in for the Facebook SDK's FacebookRequestError: the Graph service answered with an error.
package com.facebook;

public final class FacebookRequestError {
}
