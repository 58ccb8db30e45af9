package com.belvivex.android.gravidanza.support.model.type;

/**
 * Maps event kinds to fixed integer indexes for storage and back again; get turns 0 to 3 into
 * their constants and returns Appuntamento for any other value, including 4.
 */
public enum EventTypes {
	Appuntamento (0),
	Giorno (1),
	Pesata (2),
	Contrazioni (3),
	EventTypes (4);
	
	private int index;

	EventTypes(int index) {
        this.index = index;
    }
	 
	public int getIndex() {
		return index;
	}

	public static EventTypes get(int index) {
		EventTypes t = Appuntamento;
		switch (index) {
		case 0: t = EventTypes.Appuntamento; break;
		case 1: t = EventTypes.Giorno; break;
		case 2: t = EventTypes.Pesata; break;
		case 3: t = EventTypes.Contrazioni; break;
		}
		return t;
	}
}
