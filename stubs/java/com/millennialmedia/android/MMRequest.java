package com.millennialmedia.android;

/**
 * Stand-in for Millennial Media's ad request, which is not served; it carries nothing.
 */
public class MMRequest {
}
