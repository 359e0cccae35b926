/*
 * Pairs a connection with a statement id and has no behaviour of its own.
 */
package ssa;

final class s_StmtDrop
{
	s_Dbc			dbc;
	int				stmtid;

	s_StmtDrop(s_Dbc dbc, int stmtid)
	{
		this.dbc = dbc;
		this.stmtid = stmtid;
	}
}
