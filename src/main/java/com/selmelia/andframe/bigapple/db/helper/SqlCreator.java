/*
 * Assembles a filtered statement: each and() call whose condition holds appends one clause and its
 * bind values, and getSQL and getArgs then give the text and arguments to run together. For
 * example, base "SELECT * FROM t", then and("a = ?", 1, true), and("b = ?", 2, false), and("c IN
 * (?, ?)", new Object[]{"x", "y"}, true) yield "SELECT * FROM t WHERE a = ? AND c IN (?, ?)" with
 * args ["1", "x", "y"].
 */
package com.selmelia.andframe.bigapple.db.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a statement from a base SQL and conditional clauses, collecting the bind arguments.
 */
public class SqlCreator {
    private final StringBuilder sql;
    private final List<String> args = new ArrayList<>();
    private boolean hasWhere;

    /**
     * @param baseSql  the statement the clauses are appended to
     * @param hasWhere true when baseSql already ends in a WHERE clause, so the first clause is joined with AND
     */
    public SqlCreator(String baseSql, boolean hasWhere) {
        this.sql = new StringBuilder(baseSql);
        this.hasWhere = hasWhere;
    }

    /**
     * Appends the clause with " WHERE " (first clause) or " AND " when condition holds.
     *
     * @param args the clause's bind arguments: an Object[], a single value, or null for none
     */
    public void and(String clause, Object args, boolean condition) {
        if (!condition) {
            return;
        }

        sql.append(hasWhere ? " AND " : " WHERE ").append(clause);
        hasWhere = true;

        // A primitive array such as int[] is not an Object[], so it falls to the next branch and
        // becomes one String.valueOf value.
        if (args instanceof Object[]) {
            for (Object arg : (Object[]) args) {
                this.args.add(arg == null ? null : String.valueOf(arg));
            }
        } else if (args != null) {
            this.args.add(String.valueOf(args));
        }
    }

    public String getSQL() {
        return sql.toString();
    }

    /**
     * @return the bind arguments in order, or null when there are none
     */
    public String[] getArgs() {
        return args.isEmpty() ? null : args.toArray(new String[0]);
    }
}
