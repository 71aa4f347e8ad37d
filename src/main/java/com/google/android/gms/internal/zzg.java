/*
 * Final subclass of zzab whose two constructors just forward to zzab's, one passing a cw through.
 */
package com.google.android.gms.internal;

public final class zzg extends zzab {
	public zzg(cw ctx) {
		super(ctx);
	}
	
	public zzg() {
		super();
	} 
}
