package ssa;

/**
 * One row of s_TfEv.id_table: an event name and its data, and the event number they stand for.
 */
final class evtable {
	String ename;
	String edata;
	int evnum;

	evtable(String ename, String edata, int evnum) {
		this.ename = ename;
		this.edata = edata;
		this.evnum = evnum;
	}
}
