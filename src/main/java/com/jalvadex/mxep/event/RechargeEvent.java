/*
 * Declares nothing inside, so an instance carries only its type and no values.
 */
package com.jalvadex.mxep.event;

public class RechargeEvent {
}
