/*
 * Packs operands into plain Object arrays, so expr("name", "=", x) gives a three-element term.
 */
package com.ixnenor.odoo.android.rpc;

public class DomainExp {
    public static Object[] asArray(Object... objects) {
        return objects;
    }

    public static Object[] expr(Object op1, String exp, Object op2) {
        return asArray(op1, exp, op2);
    }

}
