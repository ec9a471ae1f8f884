package com.quavitra.ads.requests;

/**
 * Asks the ad server for a splash unit's sources.
 */
public class SplashRequest extends BaseRequest {
}
