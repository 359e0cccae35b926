/*
 * Metadata of one result column or parameter, filled by SolidStatement.s_createColProp and
 * s_createParamProp from the handle's property lists.
 */
package solid.jdbc;

final class SolidColProp {
    int s_ci_type;
    int s_ci_sqltype;
    int s_ci_len;
    int s_ci_scale;
    boolean s_ci_nullable;
    int s_ci_precision;
    String s_ci_name;
}
