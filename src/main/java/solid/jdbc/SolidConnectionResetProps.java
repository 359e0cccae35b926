/*
 * Settings a pooled connection is reset to when it is returned to the pool.
 */
package solid.jdbc;

final class SolidConnectionResetProps {
    String catalog;
    int isolation;
    boolean isReadOnly;
    boolean autoCommit;
    String schema;
}
