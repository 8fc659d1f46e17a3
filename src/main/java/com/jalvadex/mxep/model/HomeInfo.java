/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.jalvadex.mxep.model;

public class HomeInfo {

}
