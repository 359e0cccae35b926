/*
 * Transparent-failover helper thread that waits on the standby server connection. SolidConnection
 * creates it with the standby connection, its previous current connection and itself.
 */
package solid.jdbc;

import ssa.SSA_DBC;
import ssa.SsaException;
import ssa.s_TfEv;

class WaitingThread extends Thread {
    SSA_DBC standby_dbc;
    SolidConnection connection;

    WaitingThread(SSA_DBC standby_dbc, SSA_DBC current_dbc, SolidConnection connection) {
        this.standby_dbc = standby_dbc;
        this.connection = connection;
    }

    /*
     * Waits for role-switch events until the standby reports itself primary (a switch before the
     * wait began shows in the role the registration reply carries); the connection then
     * expects a rollback, which reconnects it. Ends without a word when the connection breaks the
     * standby (kill_waiting_thread). The connection's commit holds this thread's lock.
     */
    public void run() {
        s_TfEv tfev = new s_TfEv(standby_dbc, 1);
        int role = standby_dbc.getRole();
        try {
            while (!connection.is_primary(role)) {
                tfev.WaitForEvent();
                role = standby_dbc.getRole();
            }
        } catch (SsaException e) {
            return;
        }
        synchronized (this) {
            connection.wait_rollback = true;
            connection.wait_rollback_seen = 0;
        }
        tfev.done();
    }
}
