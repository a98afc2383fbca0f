// Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.Selector: the bean class, condition and order of a DbUtils query.
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /**
     * Unlike xUtils's Selector, this one has no and, or, limit or offset.
     */
    public Selector where(String column, String op, Object value) {
        where = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = "\"" + column + "\"" + (desc ? " DESC" : " ASC");
        return this;
    }

    /** The bean class queried (used by DbUtils). */
    public Class<?> getEntityType() {
        return entityType;
    }

    /** The condition, or null for every row (used by DbUtils). */
    public WhereBuilder getWhere() {
        return where;
    }

    /** The ORDER BY term, or null (used by DbUtils). */
    public String getOrderBy() {
        return orderBy;
    }
}
