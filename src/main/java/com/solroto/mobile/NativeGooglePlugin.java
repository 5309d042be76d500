/*
 * Registers a Capacitor plugin named NativeGoogle that declares no methods.
 */
package com.solroto.mobile;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "NativeGoogle")
public class NativeGooglePlugin extends Plugin {}
