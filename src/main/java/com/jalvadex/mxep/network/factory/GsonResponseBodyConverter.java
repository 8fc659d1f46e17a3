/*
 * Declares a Retrofit converter factory with no overrides, so every method keeps the
 * Converter.Factory default.
 */
package com.jalvadex.mxep.network.factory;

import retrofit2.Converter;

public class GsonResponseBodyConverter extends Converter.Factory {
}
