/*
 * Enumerates five choices of location for saving an output file.
 */
package com.miribex.squaremaker.bitmap.output.save;

public enum SaveDIR
{
	DCIM, SDROOT, APPDIR, PICTURES, PICTURESAPPDIR
}
