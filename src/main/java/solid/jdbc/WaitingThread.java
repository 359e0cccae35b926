/*
 * Transparent-failover helper thread that waits on the standby server connection. SolidConnection
 * creates it with the standby connection, its previous current connection and itself.
 */
package solid.jdbc;

import ssa.SSA_DBC;

class WaitingThread extends Thread {
    SSA_DBC standby_dbc;
    SSA_DBC current_dbc;
    SolidConnection connection;

    WaitingThread(SSA_DBC standby_dbc, SSA_DBC current_dbc, SolidConnection connection) {
        this.standby_dbc = standby_dbc;
        this.current_dbc = current_dbc;
        this.connection = connection;
    }
}
