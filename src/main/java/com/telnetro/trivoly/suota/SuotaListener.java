/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package com.telnetro.trivoly.suota;

public interface SuotaListener {
}
