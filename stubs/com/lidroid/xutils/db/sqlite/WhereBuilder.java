// Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.WhereBuilder: one "column op ?" condition whose value DbUtils binds as a parameter.
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {
    private final String column;
    private final String op;
    private final Object value;

    private WhereBuilder(String column, String op, Object value) {
        this.column = column;
        this.op = op;
        this.value = value;
    }

    /**
     * One condition only. xUtils's WhereBuilder also chains and, or and expr.
     */
    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder(column, op, value);
    }

    /** The condition with a ? in place of the value (used by DbUtils). */
    public String toSql() {
        return "\"" + column + "\" " + op + " ?";
    }

    /** The value to bind to the ? (used by DbUtils). */
    public Object getValue() {
        return value;
    }
}
