package com.tjeannin.provigen.model;

/**
 * A constraint of a given type on a target column, with its conflict clause.
 */
public class Constraint {

    public String type;

    public String targetColumn;

    public String conflictClause;

    /**
     * Argument order differs from field order: target column comes first, then type.
     */
    public Constraint(String targetColumn, String type, String onConflict) {
        this.type = type;
        this.targetColumn = targetColumn;
        this.conflictClause = onConflict;

    }
}
