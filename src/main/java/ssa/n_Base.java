package ssa;

import solid.ssc.SolidServerControl;

/**
 * Base of the classes that call into the in-process engine library; loads it, so that a
 * connection can be opened whether or not SolidServerControl loaded it first.
 */
abstract class n_Base {
	static {
		System.loadLibrary(SolidServerControl.getAcceleratorDllName());
	}

	void chkNull(Object o) throws SsaException {
		if (o == null) {
			throw new SsaException("HY009");
		}
	}
}
