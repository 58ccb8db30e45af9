package com.belvivex.android.gravidanza.support.model.type;

/**
 * Stores the child's sex as an integer index, with M as 1 and F as 0; get returns U for 2 and for
 * any unknown value.
 */
public enum SessoBambino {
	M (1),
	F (0),
	U (2);
	
	private int index;
	
	SessoBambino(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
	
	public static SessoBambino get(int index) {
		SessoBambino t = U;
		switch (index) {
			case 0: t = SessoBambino.F; break;
			case 1: t = SessoBambino.M; break;
			case 2: t = SessoBambino.U; break;
		}
		return t;
	}
}
