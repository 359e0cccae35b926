package ssa;

public interface SSA_ROLECHANGE
{
	/**
	 * Notifies about role change
	 *
	 */
	public void role_change(int new_role_value);
	/**
	 * Notifies about new reading level (0,1 or 2)
	 *
	 */

	public void new_read_level(long read_level);
	/**
	 * Notifies about new connection properties
	 * @param props The property container.
	 * @param dbc The connection with the property container
	 */
	public void new_connection_properties(s_PropContainer props,s_Dbc dbc);
	/**
	 * Notifies about rebalance event
	 * @param can_i_rebalance The resulting value of the rebalancing 
	 * attempt.
	 */
	public void rebalance(boolean can_i_rebalance);

	/**
	 * Notifies about activation in spoke id dbc:s spoke
	 */
	public void new_spoke_id(int spoke_id);

	/**
	 * Notifies about activation connect_strings array dbc:s property container
	 */
	public void new_connectstrings(String[] connect_strings);

	public void set_disconnect();

	public void fall_to_primary();

}
